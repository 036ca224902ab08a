/*
 * Tests the profile screen and what it leads to under Robolectric: logout, change of phone,
 * real-name verification with its routing by source, and the older MyInfoActivity profile. Each
 * test signs in its own phone on a backend prepared once for the class, reads labels with text and
 * dialogText, follows navigation through AppHost.next and nextStarted, and polls asynchronous
 * answers with waitFor. verify runs the certification screen again from a numbered source and
 * reports the screen it goes on to, which is how the routing is checked.
 */
package com.prilavia.littlebee.activity;

import static com.prilavia.littlebee.activity.BindCardActivityTest.request;
import static com.prilavia.littlebee.activity.BindCardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.ChatModel;
import com.prilavia.littlebee.util.MessageDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The profile and what it opens: change of phone and real-name verification; logout. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void profileShowsBeeAndLogoutEndsSessionToLogin() throws Exception {
        AppHost.signIn("13700000001");
        // Waits until UserManager can name the city, because the profile's city label shows that
        // name.
        AppHost.waitFor("the city list", () -> UserManager.getCityName() != null);
        // Stores a chat message so that the test can check that logout empties MessageDao.
        MessageDao.getInstance().addMessage(new ChatModel(1, "你好", 1));
        // The main screen is built only so that the test can see logout finish it as well.
        MainContainActivity main = Robolectric.buildActivity(MainContainActivity.class,
                MainContainActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("测试蜂0001", text(info, R.id.tv_name));
        assertEquals("13700000001", text(info, R.id.tv_phone));
        assertEquals("杭州市", text(info, R.id.tv_city));
        // The real-name state comes from a later answer, so the test polls for it.
        AppHost.waitFor("the real-name state", () -> "未认证".equals(text(info, R.id.tv_certification_tag)));

        info.findViewById(R.id.bt_logout).performClick();
        // Lets the confirmation dialog appear before its text is read.
        AppHost.idle(100);
        assertEquals(info.getString(R.string.logout), dialogText(R.id.content));
        // Confirming the dialog opens LoginActivity, finishes both screens, ends the session and
        // removes the stored messages.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppHost.next(LoginActivity.class);
        assertTrue(info.isFinishing());
        assertTrue(main.isFinishing());
        assertFalse(UserManager.isLoggedIn());
        assertTrue(MessageDao.getInstance().queryAllMessages().isEmpty());
    }

    @Test
    public void changePhoneNeedsBothFieldsAndTheNewNumbersCode() throws Exception {
        AppHost.signIn("13700000002");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_phone).performClick();
        ChangePhoneActivity change = AppHost.next(ChangePhoneActivity.class);
        EditText phone = change.findViewById(R.id.et_phone);
        View send = change.findViewById(R.id.tv_code);

        phone.setText("13700000002");
        send.performClick();
        // The current number is refused as the new one as soon as a code is requested for it.
        AppHost.waitFor("the refusal", () -> "新手机号不能与原手机号相同".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13700000092");
        // View.performClick returns false when no listener runs, so the confirm button stays inert
        // until a code has been typed.
        assertFalse(change.findViewById(R.id.ll_ok).performClick());
        send.performClick();
        AppHost.waitFor("the code", () -> !send.isEnabled());
        ((EditText) change.findViewById(R.id.et_verifyCode)).setText(AppHost.backend().lastCaptcha("13700000092"));
        assertTrue(change.findViewById(R.id.ll_ok).performClick());
        AppHost.waitFor("the change", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Fetches the account again so that UserManager picks up the changed phone.
        UserManager.fetchBeeInfo();
        AppHost.waitFor("the new phone", () -> "13700000092".equals(UserManager.getBeePhone()));
    }

    @Test
    public void realNameVerificationRoutesBySource() throws Exception {
        AppHost.signIn("13700000003");
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = profile.get();
        AppHost.waitFor("the real-name state", () -> "未认证".equals(text(info, R.id.tv_certification_tag)));
        info.findViewById(R.id.rl_real_name).performClick();
        CertificationNameActivity cert = AppHost.next(CertificationNameActivity.class);
        // The certification form starts with the account's name filled in.
        assertEquals("测试蜂0003", ((EditText) cert.findViewById(R.id.et_name)).getText().toString());
        EditText id = cert.findViewById(R.id.et_id);
        id.setText("3301061990010112");
        // A 16-character ID leaves the confirm button with no listener; the 18-character one below
        // gives it one.
        assertFalse(cert.findViewById(R.id.ll_ok).performClick());
        id.setText("330106199001011231");
        cert.findViewById(R.id.ll_ok).performClick();
        // The backend rejects this ID, and the rejection comes as a dialog titled with the
        // failure, which the test dismisses.
        AppHost.waitFor("the mismatch dialog", () -> "认证失败".equals(dialogText(R.id.title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        id.setText("33010619900101123X");
        cert.findViewById(R.id.ll_ok).performClick();
        // An accepted ID finishes the screen and shows a success toast.
        AppHost.waitFor("the verification", () -> cert.isFinishing());
        assertEquals("实名成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the profile makes it read the real-name state again.
        profile.pause().resume();
        AppHost.waitFor("the certified state", () -> "已认证".equals(text(info, R.id.tv_certification_tag)));
        assertEquals("测试蜂0003", text(info, R.id.tv_certification_text));
        AppHost.idle(100);
        View row = info.findViewById(R.id.rl_real_name), tag = info.findViewById(R.id.tv_certification_tag);
        // Layout check: the tag sits against the row's right padding and starts to the right of
        // the label, so the two never overlap.
        assertEquals(row.getWidth() - row.getPaddingRight(), tag.getRight());
        assertTrue(tag.getLeft() > info.findViewById(R.id.tv_real_name_label).getRight());

        // From source 1 without a bank card, verification goes on to BindCardActivity.
        assertEquals(BindCardActivity.class, verify(1, "33010619900101123X"));
        HashMap<String, String> card = new HashMap<>();
        String[] fields = {"realName", "测试蜂0003", "idNumber", "33010619900101123X", "bankCode", "ICBC", "bankNumber",
                "6222021234567890", "provinceId", "330000", "cityId", "330100", "branchName", "西湖支行", "phoneNumber", "13700000003"};
        // The array holds key and value pairs, so the loop steps by two to build the form for
        // addBankInfo.html.
        for (int i = 0; i < fields.length; i += 2) {
            card.put(fields[i], fields[i + 1]);
        }
        request(1, "addBankInfo.html", card);
        // Once a card exists, source 1 leads to CashActivity and source 2 leads to
        // MyBankCardActivity.
        assertEquals(CashActivity.class, verify(1, "33010619900101123X"));
        assertEquals(MyBankCardActivity.class, verify(2, "33010619900101123X"));

        UserManager.logout();
        AppHost.signIn("13700000004");
        CertificationNameActivity other = Robolectric.buildActivity(CertificationNameActivity.class,
                CertificationNameActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        ((EditText) other.findViewById(R.id.et_id)).setText("33010619900101123X");
        other.findViewById(R.id.ll_ok).performClick();
        // An ID already verified by another account brings a dialog whose button offers to contact
        // customer service.
        AppHost.waitFor("the used-id dialog", () -> "联系客服".equals(dialogText(R.id.ok)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // That button starts a dial intent and leaves the certification screen open.
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertFalse(other.isFinishing());
    }

    @Test
    public void oldProfileShowsAddressBlocksAndErrorToast() throws Exception {
        UserManager.logout();
        MyInfoActivity signedOut = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Without a session the old profile shows the token-invalid toast.
        AppHost.waitFor("the error toast", () -> signedOut.getString(R.string.token_invalid).equals(ShadowToast.getTextOfLatestToast()));

        AppHost.signIn("13700000005");
        MyInfoActivity none = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        AppHost.idle(300);
        // With no default address, only the add-address block shows.
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_add_address).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.ll_edit_address).getVisibility());
        // Once the backend holds a default address, the edit block shows with its name.
        AppHost.backend().setDefaultAddress("13700000005", "王五", "13700000005", "浙江省 杭州市 西湖区 文三路1号");
        MyInfoActivity set = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        AppHost.waitFor("the address", () -> set.findViewById(R.id.ll_edit_address).getVisibility() == View.VISIBLE);
        assertEquals("王五", text(set, R.id.tv_address_name));
    }

    /** Verifies again from the given source and answers the screen it goes on to. */
    private static Class<?> verify(int source, String idNumber) throws Exception {
        // The source number passed through createIntent decides where the screen goes after a
        // successful verification.
        CertificationNameActivity cert = Robolectric.buildActivity(CertificationNameActivity.class,
                CertificationNameActivity.createIntent(RuntimeEnvironment.getApplication(), source)).setup().get();
        ((EditText) cert.findViewById(R.id.et_id)).setText(idNumber);
        cert.findViewById(R.id.ll_ok).performClick();
        // The screen finishes after verification and starts the next one, whose class name is read
        // back and loaded with Class.forName.
        AppHost.waitFor("the next screen", () -> cert.isFinishing());
        return Class.forName(AppHost.nextStarted().getComponent().getClassName());
    }

    private static String dialogText(int id) {
        // Returns an empty string when there is no dialog or no such view, so that waitFor
        // predicates can call equals on it before a dialog exists.
        View view = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
