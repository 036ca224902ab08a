/*
 * Tests RequestManager's handling of responses and errors against the backend that AppHost starts
 * once for the class. A session-ending response must log the user out, finish the open screen,
 * empty the stored messages and lead to LoginActivity. Refusals and failures must reach the
 * listener exactly once, with a code and a message. The send helper makes a real request and waits
 * for the Answer listener, while direct calls to handleResponse and handleError feed in bodies
 * without the network. The tests share static state in UserManager, MessageDao, AppConfigManager
 * and ActivityStack, so each one that needs a user signs in with its own phone number.
 */
package com.prilavia.littlebee.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.AppInfoActivity;
import com.prilavia.littlebee.activity.LoginActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.activity.SetingActivity;
import com.prilavia.littlebee.activity.UserInfoActivity;
import com.prilavia.littlebee.model.ChatModel;
import com.prilavia.littlebee.model.LoginModel;
import com.prilavia.littlebee.util.MessageDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** The request gateway's rules (session end, errors) and the state the start-up requests keep. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    /**
     * Started once for the class, because the requests made in every test go to this backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void sessionEndingCodesLogOutCloseScreensClearMessagesAndOpenLogin() throws Exception {
        AppHost.signIn("13500000001");
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        MessageDao.getInstance().addMessage(new ChatModel(1, "你好", 1));
        // A real request to logout.html is the first session-ending path checked; the body loop
        // below covers the others.
        send(1, "logout.html", null);
        profile.pause().resume();
        assertSessionEnded(profile.get());

        // The same session end must follow from a code at the top level and from one nested under
        // ret, so each body gets a fresh sign-in, screen and stored message.
        for (String body : new String[]{"{\"code\":11,\"msg\":\"a\"}", "{\"ret\":{\"code\":5603,\"msg\":\"b\"},\"data\":{}}"}) {
            AppHost.signIn("13500000002");
            SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
            MessageDao.getInstance().addMessage(new ChatModel(1, "你好", 1));
            Answer answer = new Answer();
            // No model class is given, so only the code decides the outcome; the listener must get
            // the token_invalid text rather than the body's own msg ("a" or "b").
            RequestManager.handleResponse(body, null, answer);
            assertEquals(settings.getString(R.string.token_invalid), answer.msg);
            assertSessionEnded(settings);
        }
    }

    @Test
    public void refusalsAndErrorsGiveTheirMessagesOnce() throws Exception {
        // A missing page, an unparseable body and data that does not fit the model all map to this
        // one server_error text.
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.server_error);
        HashMap<String, String> badPhone = new HashMap<>();
        badPhone.put("phone", "12345");
        // A five-digit phone is refused, and the listener gets code 1001 with the refusal's own
        // message rather than a generic text.
        Answer refused = send(1, "captcha.html", badPhone);
        assertEquals(1001, refused.code);
        assertEquals("请输入正确的手机号", refused.msg);
        // A path the backend lacks gives the listener 404 as the code, with the generic
        // server_error text.
        Answer missing = send(0, "nothing.html", null);
        assertEquals(404, missing.code);
        assertEquals(serverError, missing.msg);

        Answer unreadable = new Answer();
        // The body parses and has code 0, but its data cannot become a LoginModel; the listener
        // must be called once, with the failure only and not also with success.
        RequestManager.handleResponse("{\"code\":0,\"data\":{\"status\":\"x\"}}", LoginModel.class, unreadable);
        assertEquals(1, unreadable.calls);
        assertEquals(serverError, unreadable.msg);
        Answer garbled = new Answer();
        // A body that is not JSON at all is reported with code -1.
        RequestManager.handleResponse("<html>", null, garbled);
        assertEquals(-1, garbled.code);
        assertEquals(serverError, garbled.msg);
        Answer offline = new Answer();
        // A VolleyError that carries no response is reported with the network_error text.
        RequestManager.handleError(new VolleyError(), offline);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), offline.msg);
    }

    @Test
    public void fetchedMessageCountAndConfigArraysAreKept() throws Exception {
        AppHost.signIn("13500000003");
        // Both fetches finish asynchronously, so each one is followed by a wait on the value it
        // stores; 3 is the unread count this user is expected to have.
        UserManager.fetchMessageCount();
        AppHost.waitFor("the message count", () -> UserManager.getMsgCount() == 3);
        AppConfigManager.fetchConfig();
        AppHost.waitFor("the config", () -> AppConfigManager.getCityArray() != null && AppConfigManager.getSupplierArray() != null);
        // After a short idle, init runs; the 8 cities and 3 suppliers must still be there, so init
        // has to leave the fetched arrays in place.
        AppHost.idle(300);
        AppConfigManager.init();
        assertEquals(8, AppConfigManager.getCityArray().length());
        assertEquals(3, AppConfigManager.getSupplierArray().length());
    }

    @Test
    public void closedScreensLeaveTheActivityStack() throws Exception {
        AppHost.signIn("13500000004");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        ActivityController<MainContainActivity> main = Robolectric.buildActivity(MainContainActivity.class,
                MainContainActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup();
        // Each screen that is set up goes on top of ActivityStack, and destroying it must drop the
        // top back to the screen below.
        assertSame(main.get(), ActivityStack.getTopActivity());
        main.pause().stop().destroy();
        assertSame(settings, ActivityStack.getTopActivity());
        // AppInfoActivity is set up and destroyed above settings, so settings must end up on top
        // again.
        Robolectric.buildActivity(AppInfoActivity.class).setup().pause().stop().destroy();
        assertSame(settings, ActivityStack.getTopActivity());
    }

    /**
     * Checks the four effects of a session end: AppHost.next is given LoginActivity as the next
     * screen, the given screen is finishing, the user is logged out and no messages remain.
     */
    private static void assertSessionEnded(Activity screen) throws Exception {
        AppHost.next(LoginActivity.class);
        assertTrue(screen.isFinishing());
        assertFalse(UserManager.isLoggedIn());
        assertTrue(MessageDao.getInstance().queryAllMessages().isEmpty());
    }

    /**
     * Sends with no model class and waits until the listener has been called at least once, so
     * callers can read code and msg right after it returns.
     */
    private static Answer send(int method, String path, HashMap<String, String> params) throws Exception {
        final Answer answer = new Answer();
        RequestManager.sendRequest(method, path, params, null, answer);
        AppHost.waitFor(path, () -> answer.calls > 0);
        return answer;
    }

    /**
     * Keeps the last failure's code and message and counts callbacks of both kinds, so a test can
     * tell one report from two.
     */
    private static class Answer implements RequestManager.ResponseListener {
        int calls;
        int code;
        String msg;

        @Override
        public <T> void onSuccess(T data) {
            calls++;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            calls++;
            code = errorCode;
            msg = errorMsg;
        }
    }
}
