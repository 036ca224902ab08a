/*
 * Drives the start flow and the login screen under Robolectric, with every test sharing the
 * backend that AppHost sets up once for the class. The first test walks the welcome screen into
 * the four-page guide, then hands the guide's result back to the welcome screen by hand, and
 * checks that a later launch by a signed-in user goes straight to the main screen. The other tests
 * check three things: leaving the splash with back starts nothing; login validates phone, code and
 * agreement in that order before a new number reaches registration; and a registered number
 * reaches the main screen. started() polls, because several of these starts follow asynchronous
 * backend replies.
 */
package com.prilavia.littlebee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.UserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start (splash and guide) and the login screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs once before any test, so every test works against the same backend; each test therefore
     * uses its own phone number so that sign-ins and issued codes do not mix.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void firstLaunchShowsGuideThenLoginAndLaterLaunchGoesToMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        GuideActivity guide = AppHost.next(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // The guide has four pages; index 3 is the last one, which holds the start button.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        AppHost.idle(100);
        guide.findViewById(R.id.start_btn).performClick();
        ShadowActivity shadowGuide = shadowOf(guide);
        assertTrue(guide.isFinishing());
        // Robolectric does not pass results between activities itself, so the guide's result code
        // and intent are delivered to the welcome screen here; only then does it open login and
        // finish.
        shadowOf(welcome).receiveResult(guide.getIntent(), shadowGuide.getResultCode(), shadowGuide.getResultIntent());
        AppHost.next(LoginActivity.class);
        assertTrue(welcome.isFinishing());

        // With a signed-in user, a fresh welcome screen must skip both the guide and login.
        AppHost.signIn("13800000001");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainContainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void splashLeftWithBackOpensNothingLater() throws Exception {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back during the splash, followed by a full teardown, must drop the delayed launch;
        // idling 1000 ms gives any still-pending start time to fire, so an empty start queue
        // proves it was cancelled.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        AppHost.idle(1000);
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void loginChecksPhoneCodeAndAgreementThenOpensRegistrationOrMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone);
        EditText code = login.findViewById(R.id.et_verifyCode);
        Button captcha = login.findViewById(R.id.bt_getCaptcha);
        Button submit = login.findViewById(R.id.bt_login);

        // Checks run in a fixed order: an empty phone gives must_phone; a ten-digit number gives
        // phone_error for both buttons; a valid eleven-digit number with no code gives
        // must_captcha.
        phone.setText("");
        captcha.performClick();
        assertEquals(login.getString(R.string.must_phone), ShadowToast.getTextOfLatestToast());
        phone.setText("1380000000");
        captcha.performClick();
        assertEquals(login.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        submit.performClick();
        assertEquals(login.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        phone.setText("13800000002");
        submit.performClick();
        assertEquals(login.getString(R.string.must_captcha), ShadowToast.getTextOfLatestToast());

        // A real code request shows captcha_sended, disables the button and starts the countdown,
        // whose first visible text is "59s".
        captcha.performClick();
        AppHost.waitFor("the code", () -> login.getString(R.string.captcha_sended).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(captcha.isEnabled());
        AppHost.waitFor("the countdown", () -> "59s".equals(captcha.getText().toString()));

        // Reads the code the backend issued to this number and types one that is certainly
        // different: 000001 if the right code is 000000, otherwise 000000.
        String right = AppHost.backend().lastCaptcha("13800000002");
        code.setText(right.equals("000000") ? "000001" : "000000");
        submit.performClick();
        // The refusal text comes from the backend's reply, not from a string resource, so it is
        // compared literally.
        AppHost.waitFor("the refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(right);
        // The agreement toggle starts checked; this click unchecks it so that submit is refused
        // with observe_protocol, and the click at 100 checks it again.
        login.findViewById(R.id.bt_agree_protocol).performClick();
        submit.performClick();
        assertEquals(login.getString(R.string.observe_protocol), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.bt_agree_protocol).performClick();
        submit.performClick();
        // A number the backend has not registered leads to RegisterActivity; login stays open and
        // the user status is still 0.
        AppHost.next(RegisterActivity.class);
        assertFalse(login.isFinishing());
        assertEquals(0, UserManager.getStatus());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen fills in the phone number used last.
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
        again.findViewById(R.id.tv_agree_protocol).performClick();
        assertEquals(UserProtocolActivity.class.getName(), started().getComponent().getClassName());
        // The call button must produce an ACTION_CALL intent carrying a tel: URI.
        again.findViewById(R.id.bt_playPhone).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001101", call.getDataString());
    }

    @Test
    public void registeredBeeLogsInToMainScreen() throws Exception {
        // Signing in once makes the number known to the backend; logging out then leaves a
        // registered bee that has to log in again.
        AppHost.signIn("13800000003");
        UserManager.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000003");
        login.findViewById(R.id.bt_getCaptcha).performClick();
        // The code button turns disabled once the code request has been accepted.
        AppHost.waitFor("the code", () -> !login.findViewById(R.id.bt_getCaptcha).isEnabled());
        ((EditText) login.findViewById(R.id.et_verifyCode)).setText(AppHost.backend().lastCaptcha("13800000003"));
        login.findViewById(R.id.bt_login).performClick();
        // Login finishes itself when it opens the main screen, so finishing marks the end of the
        // asynchronous login.
        AppHost.waitFor("the main screen", () -> login.isFinishing());
        assertEquals(MainContainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(UserManager.isLoggedIn());
    }

    /**
     * The one-element array lets the lambda keep the intent it polled; each call consumes exactly
     * one started activity from the queue and returns it.
     */
    private static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        AppHost.waitFor("an activity to start", () -> (next[0] = AppHost.nextStarted()) != null);
        return next[0];
    }
}
