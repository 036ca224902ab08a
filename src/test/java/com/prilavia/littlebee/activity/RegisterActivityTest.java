/*
 * Drives registration end to end under Robolectric. Each test reaches RegisterActivity through
 * registerFrom, which logs its own phone number in on LoginActivity. The test then fills the form,
 * opens the area picker, turns its wheels with scroll and confirms with btnSubmit before
 * submitting. Assertions check the joined area label in tv_city, the toast raised by each form
 * check, the screen that AppHost.next reports as started, and the session that UserManager keeps
 * afterwards.
 */
package com.prilavia.littlebee.activity;

import static com.prilavia.littlebee.activity.BindCardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.NumberPicker;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.view.picker2.BasePickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Registration of a new bee reached from login, with the area wheels and the recommender's area. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Runs once before all tests of the class, not before each one, so the tests share one backend
     * and each uses a phone number no other test uses.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void newBeePicksAreaAndRegistersToMainScreen() throws Exception {
        // Kept in a variable so that the test can check that registration finishes the login
        // screen as well.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = registerFrom(login, "13900000001");
        ((EditText) register.findViewById(R.id.et_name)).setText("张蜂");
        // Confirming without turning a wheel takes the first row of every wheel, which gives the
        // label checked below.
        register.findViewById(R.id.ll_city).performClick();
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals("北京市 北京市 东城区", text(register, R.id.tv_city));
        // A complete form registers, opens MainContainActivity, finishes both screens and leaves a
        // session whose city id matches the confirmed area.
        register.findViewById(R.id.bt_register).performClick();
        AppHost.next(MainContainActivity.class);
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(UserManager.isLoggedIn());
        assertEquals(110100, UserManager.getCityId());
    }

    @Test
    public void formChecksAndUnservedCity() throws Exception {
        RegisterActivity register = registerFrom(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000002");
        // With every field empty the name check fires first.
        register.findViewById(R.id.bt_register).performClick();
        assertEquals(register.getString(R.string.must_name), ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_name)).setText("李蜂");
        ((EditText) register.findViewById(R.id.et_recommendPerson)).setText("1390");
        // A four-digit recommender number is refused before the missing area is reached, so the
        // recommender check runs ahead of the area check.
        register.findViewById(R.id.bt_register).performClick();
        assertEquals(register.getString(R.string.must_phone_card), ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_recommendPerson)).setText("");
        // With the recommender cleared again, only the missing area is left to refuse.
        register.findViewById(R.id.bt_register).performClick();
        assertEquals(register.getString(R.string.must_selected_area), ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.ll_city).performClick();
        // Turning loopView1 to row 1 changes the region part of the label, and the parts after it
        // fall back to their first rows.
        scroll(register.findViewById(R.id.loopView1), 1);
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals("上海市 上海市 黄浦区", text(register, R.id.tv_city));
        register.findViewById(R.id.bt_register).performClick();
        // For this area, registration goes to NoContentActivity instead of the main screen, and
        // the stored status reads 0.
        AppHost.next(NoContentActivity.class);
        assertEquals(0, UserManager.getStatus());
    }

    @Test
    public void recommenderFixesCityAndCountyMustBePicked() throws Exception {
        // Signs a phone in so that it exists as the recommender, then logs out so the registration
        // below runs with no session.
        AppHost.signIn("13900000003");
        UserManager.logout();
        RegisterActivity register = registerFrom(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000004");
        ((EditText) register.findViewById(R.id.et_name)).setText("赵蜂");
        ((EditText) register.findViewById(R.id.et_recommendPerson)).setText("13900000003");
        // Typing the full recommender number starts a lookup, so the test polls until the label
        // takes on the recommender's region.
        AppHost.waitFor("the recommender's area", () -> text(register, R.id.tv_city).startsWith("浙江省 杭州市"));
        // The last part still shows the prompt, so the area counts as unchosen and the register
        // button is refused on the area check.
        assertEquals("浙江省 杭州市 请选择", text(register, R.id.tv_city));
        register.findViewById(R.id.bt_register).performClick();
        assertEquals(register.getString(R.string.must_selected_area), ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.ll_city).performClick();
        // Only loopView is turned, to row 2, and the first two parts stay as the recommender set
        // them.
        scroll(register.findViewById(R.id.loopView), 2);
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals("浙江省 杭州市 滨江区", text(register, R.id.tv_city));
        register.findViewById(R.id.bt_register).performClick();
        AppHost.next(MainContainActivity.class);
        // After registration the session keeps the recommender's phone and that recommender's city
        // id.
        assertEquals("13900000003", UserManager.getRecommendPhone());
        assertEquals(330100, UserManager.getCityId());
    }

    @Test
    public void areaWheelsTurnBeforeAnAreaIsChosen() throws Exception {
        RegisterActivity register = registerFrom(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000005");
        // The screen's own area picker, told to close before it was ever shown, still closes later.
        Field picker = RegisterActivity.class.getDeclaredField("areaPicker");
        // The field is private, so reflection is needed to reach the picker and call dismiss on it
        // before it was ever shown.
        picker.setAccessible(true);
        ((BasePickerView) picker.get(register)).dismiss();
        register.findViewById(R.id.ll_city).performClick();
        // loopView3 is turned before any area has been confirmed, and only the last part of the
        // label changes.
        scroll(register.findViewById(R.id.loopView3), 1);
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals("北京市 北京市 西城区", text(register, R.id.tv_city));
        // The picker's views leave the hierarchy once it closes, so the test polls until btnSubmit
        // can no longer be found.
        AppHost.waitFor("the picker closed", () -> register.findViewById(R.id.btnSubmit) == null);
    }

    /** Logs a new phone in through the login screen, which opens registration for it. */
    private static RegisterActivity registerFrom(LoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        // Requests a code, and the test then waits for the button to disable, which it treats as
        // the sign that the request went through.
        login.findViewById(R.id.bt_getCaptcha).performClick();
        AppHost.waitFor("the code", () -> !login.findViewById(R.id.bt_getCaptcha).isEnabled());
        ((EditText) login.findViewById(R.id.et_verifyCode)).setText(AppHost.backend().lastCaptcha(phone));
        login.findViewById(R.id.bt_login).performClick();
        // Returns the RegisterActivity that the login started for the phone.
        return AppHost.next(RegisterActivity.class);
    }

    /** Turns a wheel to the row, as a swipe does. */
    private static void scroll(NumberPicker wheel, int row) {
        // The previous value is kept for the listener, which receives both the old and the new
        // row.
        int old = wheel.getValue();
        wheel.setValue(row);
        // NumberPicker.setValue does not notify the value-change listener, so the test calls the
        // listener through the shadow to act the way a real swipe does.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, row);
    }
}
