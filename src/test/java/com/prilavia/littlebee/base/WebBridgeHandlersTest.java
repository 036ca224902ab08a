/*
 * Drives each JS bridge handler of a web page screen from the page's side and checks what native
 * does in reply: a dialog, a toast, a started Intent, stored user data, or the answer sent back to
 * the page. Each test opens screens with WebPage.open, plays a bridge message with send, and reads
 * native's reply with answer or call, which match it by the callback id that send returned.
 * Intents the handlers start are taken in order from AppHost.nextStarted, so each test reads them
 * in the order it triggered them. The backend from AppHost serves the pages and APIs the handlers
 * reach, and tearDown destroys every screen a test opened, so each test starts with no pages open.
 */
package com.prilavia.littlebee.base;

import static com.prilavia.littlebee.base.WebPage.answer;
import static com.prilavia.littlebee.base.WebPage.back;
import static com.prilavia.littlebee.base.WebPage.call;
import static com.prilavia.littlebee.base.WebPage.lastMessage;
import static com.prilavia.littlebee.base.WebPage.open;
import static com.prilavia.littlebee.base.WebPage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.activity.ExternalWebActivity;
import com.prilavia.littlebee.activity.LoginActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.view.KeyboardHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;
import weex.activity.WeexWebActivity;

/** The handlers a web page calls through the JS bridge (BaseWebViewFragment registers them), a test per group. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeHandlersTest {
    /**
     * The shared test backend; its url() is the root that page, file and API addresses in these
     * tests are built on, for example base + "another/record.html".
     */
    private BackendServer backend;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Read before every test, so base always follows the backend AppHost currently returns.
        backend = AppHost.backend();
        base = backend.url();
    }

    @After
    public void tearDown() {
        // Destroys every screen WebPage opened, so handlers that search open pages, such as
        // nativePopPage or nativeRefreshWebPage, never find pages left over from an earlier test.
        WebPage.closeAll();
    }

    /**
     * Builds a JSONObject from alternating key and value arguments: json("id", "plate", "content",
     * "") gives {"id":"plate","content":""}, and json() gives {}. Keys must be Strings, and an odd
     * argument count fails with an index error on the missing value.
     */
    private static JSONObject json(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /**
     * Takes the next Intent the app started and asserts that it targets the given activity class;
     * each call consumes that Intent, so later reads see the one after it.
     */
    private static Intent started(Class<?> type) {
        Intent intent = AppHost.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void alertToastAndHud() throws Exception {
        CommonWebActivity page = open("another", "address.html", "", 0);
        // The alert carries its title, message and both button labels; the id is kept because the
        // reply comes only after a button is pressed.
        String id = send(page, "nativeAlertView", json("title", "提示", "message", "确定删除?", "confirmTitle", "删除", "cancelTitle", "算了"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm label appears on the dialog's own ok view rather than on a stock dialog
        // button.
        assertEquals("删除", ((android.widget.TextView) dialog.findViewById(R.id.ok)).getText().toString());
        // No message has reached the page yet: the handler answers only once a button is tapped.
        assertNull(lastMessage(page.getWebFragment().getWebView()));
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel is answered as index 1 inside the response's data object.
        assertEquals(1, answer(page, id).getJSONObject("data").getInt("index"));

        // The short message gets Toast.LENGTH_SHORT and the much longer one below gets
        // LENGTH_LONG, so the handler chooses the duration from the message length.
        send(page, "nativeToast", json("message", "已保存"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        send(page, "nativeToast", json("message", "这是一条超过二十个字的提示信息，所以它显示得久一些"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // While the page's HUD shows, home only marks the page to close; closing the HUD closes it.
        send(page, "nativeHud", json("event", 0));
        // Event 0 shows the HUD dialog, and event 1 further down hides it again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric's clickMenuItem delivers the action bar's home item to the activity as if
        // the user had tapped it.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertFalse(page.isFinishing());
        send(page, "nativeHud", json("event", 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void jumps() throws Exception {
        // The user signs in first, so the final jump to the login screen has a token to clear; the
        // last assertion checks that it is empty.
        AppHost.signIn("13800001201");
        CommonWebActivity page = open("another", "quoted.html", "", 0);
        // The new screen's Intent carries pageName, params and rightItemEvent as extras under the
        // same names the page used.
        send(page, "nativeJumpNewWebView", json("modelName", "another", "pageName", "record.html", "params", "id=7", "rightItemEvent", 3));
        Intent web = started(CommonWebActivity.class);
        assertEquals("record.html", web.getStringExtra("pageName"));
        assertEquals("id=7", web.getStringExtra("params"));
        assertEquals(3, web.getIntExtra("rightItemEvent", 0));

        // webOpenType 1 opens the URL in the app's ExternalWebActivity, while webOpenType 2 hands
        // it to the system as an ACTION_VIEW Intent.
        send(page, "nativeJumpExternalWebView", json("webOpenType", 1, "url", base + "another/activity.html"));
        assertEquals(base + "another/activity.html", started(ExternalWebActivity.class).getStringExtra("url"));
        send(page, "nativeJumpExternalWebView", json("webOpenType", 2, "url", base + "files/sample.pdf"));
        // Read with nextStarted instead of started because an ACTION_VIEW Intent names no
        // component, so started would fail on its class name.
        Intent view = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "files/sample.pdf", view.getDataString());

        // Mapping type 1 opens the main screen with its TAB extra set to 1. Type 2 signs out: the
        // login screen starts, this page finishes, and the stored token becomes empty.
        send(page, "nativeJumpNativePage", json("nativePageMapingType", 1));
        assertEquals(1, started(MainContainActivity.class).getIntExtra("TAB", 0));
        send(page, "nativeJumpNativePage", json("nativePageMapingType", 2));
        started(LoginActivity.class);
        assertTrue(page.isFinishing());
        assertEquals("", UserManager.getToken());
    }

    @Test
    public void popAndRefreshPages() throws Exception {
        // Two pages are stacked, with record.html under quoted.html, so quoted.html has an open
        // page to pop back to.
        CommonWebActivity first = open("another", "record.html", "", 0);
        CommonWebActivity second = open("another", "quoted.html", "", 0);
        // Popping to a page that is not open answers error 2 and leaves the calling page open.
        assertEquals(2, call(second, "nativePopPage", json("modelName", "another", "pageName", "none.html")).getInt("error"));
        assertFalse(second.isFinishing());

        // A page reloads another open page with new params.
        send(second, "nativeRefreshWebPage", json("modelName", "another", "pageName", "record.html", "newParams", "month=5"));
        // The reload address is base + modelName + "/" + pageName + "?" + newParams, here base +
        // "another/record.html?month=5", and it is loaded into the first page's own WebView.
        assertEquals(base + "another/record.html?month=5", shadowOf(first.getWebFragment().getWebView()).getLastLoadedUrl());

        // Popping to the open record.html answers data 1 and finishes the page that asked, here
        // second.
        assertEquals(1, call(second, "nativePopPage", json("modelName", "another", "pageName", "record.html")).getInt("data"));
        assertTrue(second.isFinishing());
        // Closing everything leaves the next page as the only one open.
        WebPage.closeAll();
        CommonWebActivity only = open("another", "record.html", "", 0);
        // With no target given and a single page open, the handler answers error 3 and keeps the
        // page.
        assertEquals(3, call(only, "nativePopPage", json()).getInt("error"));
        assertFalse(only.isFinishing());
    }

    @Test
    public void navigationBar() throws Exception {
        CommonWebActivity page = open("another", "payResult.html", "", 0);
        // payResult.html starts with back disabled; the page enables it again.
        back(page);
        assertFalse(page.isFinishing());
        // setNavigationType 5 hides the action bar and 6 shows it again. Type 2 turns back
        // handling on, so the second back press finishes the screen where the first one did not.
        send(page, "nativeSetNavigation", json("setNavigationType", 5));
        assertFalse(page.getActionBar().isShowing());
        send(page, "nativeSetNavigation", json("setNavigationType", 6));
        assertTrue(page.getActionBar().isShowing());
        send(page, "nativeSetNavigation", json("setNavigationType", 2));
        back(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void userAppAndDeviceInfo() throws Exception {
        AppHost.signIn("13800001202");
        // fetchConfig loads asynchronously, so the test polls until both the city list and the
        // dictionary are set before opening the page whose answer includes them.
        AppConfigManager.fetchConfig();
        AppHost.waitFor("the city list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfigManager.getCitys() != null && AppConfigManager.getDictionary() != null;
            }
        });
        CommonWebActivity page = open("another", "address.html", "", 0);
        // The user info answer carries the signed-in mobile number and the same token that
        // UserManager holds.
        JSONObject user = call(page, "nativeUserInfo", json()).getJSONObject("data");
        assertEquals("13800001202", user.getString("mobile"));
        assertEquals(UserManager.getToken(), user.getString("token"));
        JSONObject config = call(page, "nativeAppConfigInfo", json()).getJSONObject("data");
        assertTrue(config.getJSONArray("cityList").length() > 0);
        assertTrue(config.getJSONObject("appDictionary").getJSONArray("supplierList").length() > 0);
        // Device info names the platform and the app's package name, which it sends under the key
        // appIdentifer.
        JSONObject device = call(page, "nativeDeviceInfo", json()).getJSONObject("data");
        assertEquals("Android", device.getString("appPlatform"));
        assertEquals("com.prilavia.littlebee", device.getString("appIdentifer"));

        // The page hands back a changed login and the bee's address.
        JSONObject login = json("status", 1, "xToken", UserManager.getToken(), "bee", json("beeName", "新名字", "beePhone", "13800001202"));
        // dataType 1 replaces the stored login, so the bee name read back from UserManager
        // changes; dataType 2 below stores the recipient address model instead.
        send(page, "nativeUpdateNativeData", json("dataType", 1, "dataObj", login));
        assertEquals("新名字", UserManager.getBeeName());
        send(page, "nativeUpdateNativeData", json("dataType", 2, "dataObj", json("recipientName", "张三", "mobile", "13900000000")));
        assertEquals("张三", UserManager.getRecipientModel().getRecipientName());
    }

    @Test
    public void smsPhoneAndPasteboard() throws Exception {
        AppHost.signIn("13800001203");
        AppConfigManager.fetchConfig();
        // The service phone number comes from the fetched config, and the dial step below builds
        // its tel: address from it, so the test waits until it is non-empty.
        AppHost.waitFor("the city list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UserManager.getServiceTelephone().isEmpty();
            }
        });
        CommonWebActivity page = open("another", "address.html", "", 0);
        // The SMS Intent has an empty smsto: recipient and carries the text in the sms_body extra.
        send(page, "nativeSendSMS", json("message", "您的报价已出"));
        Intent sms = AppHost.nextStarted();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("您的报价已出", sms.getStringExtra("sms_body"));

        // serverPhoneType 0 first asks the user to confirm; only the ok button starts the
        // ACTION_CALL Intent to tel: followed by the service number.
        send(page, "nativePlayPhone", json("serverPhoneType", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        Intent callIntent = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, callIntent.getAction());
        assertEquals("tel:" + UserManager.getServiceTelephone(), callIntent.getDataString());

        // Text stored through the bridge reads back unchanged.
        send(page, "nativeSetStringToPasteboard", json("text", "浙A12345"));
        assertEquals("浙A12345", call(page, "nativeGetStringFromPasteboard", json()).getString("data"));
        // another app copies a link to a contact
        ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://contacts/people/1")));
        // A clip that holds only a URI has no text, so the handler answers an empty string rather
        // than the URI.
        assertEquals("", call(page, "nativeGetStringFromPasteboard", json()).getString("data"));
    }

    @Test
    public void httpRequest() throws Exception {
        CommonWebActivity page = open("another", "address.html", "", 0);
        // type 1 is a GET: its answer's data is the response body and its error is empty. type 2
        // POSTs the data object, here a captcha request, and the backend's JSON reply comes back
        // as a string.
        JSONObject get = call(page, "nativeHttpRequest", json("type", 1, "url", base + "another/address.html"));
        assertTrue(get.getString("data").contains("<title>收货地址</title>"));
        assertEquals("", get.getString("error"));
        JSONObject post = call(page, "nativeHttpRequest", json("type", 2, "url", base + "api/captcha.html",
                "data", json("phone", "13800001204")));
        assertEquals(0, new JSONObject(post.getString("data")).getInt("code"));
        // Confirms that the POST really reached the backend: a captcha now exists for that phone.
        assertTrue(backend.lastCaptcha("13800001204") != null);
        // A missing page answers with empty data and a non-empty error instead of the error page's
        // body.
        JSONObject missing = call(page, "nativeHttpRequest", json("type", 1, "url", base + "another/none.html"));
        assertEquals("", missing.getString("data"));
        assertFalse(missing.getString("error").isEmpty());
        // Type 3 is refused with the error string TypeNotSupport.
        assertEquals("TypeNotSupport", call(page, "nativeHttpRequest", json("type", 3, "url", base)).getString("error"));
    }

    @Test
    public void photoUpload() throws Exception {
        AppHost.signIn("13800001205");
        CommonWebActivity page = open("another", "address.html", "", 0);
        // photoWidth 100 is passed along with the request; the answer comes only after a photo is
        // chosen and uploaded, so the id is kept.
        String id = send(page, "nativeGetPhoto", json("photoWidth", 100));
        // The chooser dialog's album item starts an ACTION_PICK for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ablum).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 x 200 PNG is registered as the content behind the picked URI, so the app can open
        // and read it through the ContentResolver.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Returning the URI as the pick result starts the upload; the answer's data is the
        // uploaded file's address on the backend.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        JSONObject answer = answer(page, id);
        assertTrue(answer.getString("data").startsWith(base));
        assertEquals("", answer.getString("error"));

        // From the camera (no width given: the default one): the photo it wrote goes up the same way.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage reported mounted and AppHost's media scanner in place, the camera
        // item's capture Intent below carries an EXTRA_OUTPUT path for the photo.
        AppHost.mediaScanner();
        id = send(page, "nativeGetPhoto", json());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_pic).performClick();
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo bytes are written to the EXTRA_OUTPUT path, as a camera would do, before the
        // result arrives with no data Intent.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png.toByteArray());
        }
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(answer(page, id).getString("data").startsWith(base));

        // Without network the page is told the upload failed.
        id = send(page, "nativeGetPhoto", json());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ablum).performClick();
        pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // The backend goes down after the pick starts and before the result arrives, so the upload
        // itself fails; the finally block brings the backend back so later tests have a working
        // server.
        backend.setDown(true);
        try {
            shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            assertEquals("fail", answer(page, id).getString("error"));
        } finally {
            backend.setDown(false);
        }
    }

    /**
     * Returns the listener that the page's keyboard view sends its keys to. KeyboardView's getter
     * for it is not public, so the test reaches it by reflection and makes it accessible. The view
     * with id kv is looked up from the window's decor view.
     */
    private static KeyboardView.OnKeyboardActionListener keys(CommonWebActivity page) throws Exception {
        java.lang.reflect.Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        return (KeyboardView.OnKeyboardActionListener) listener.invoke(page.getWindow().getDecorView().findViewById(R.id.kv));
    }

    /**
     * Lets the app run, then reads the keyboard value message native last sent to the page and
     * returns it as id:content. For example, typing 2 into field plate holding 浙A1 gives
     * plate:浙A12. Fails if the last message came from another handler.
     */
    private static String typed(CommonWebActivity page) throws Exception {
        AppHost.idle(100);
        JSONObject sent = lastMessage(page.getWebFragment().getWebView());
        assertEquals("nativecustomkeyboardvaluecallback", sent.getString("handlerName"));
        JSONObject data = new JSONObject(sent.getString("data"));
        return data.getString("id") + ":" + data.getString("content");
    }

    @Test
    public void customKeyboard() throws Exception {
        CommonWebActivity page = open("another", "quoted.html", "", 0);
        // Activating the keyboard passes the field's id and its current content, and later key
        // presses edit that content.
        send(page, "nativecustomkeyboardactive", json("id", "plate", "content", "浙A1"));
        assertTrue(KeyboardHelper.getInstance(page).isShowing());
        keys(page).onKey('2', null);
        assertEquals("plate:浙A12", typed(page));
        // Delete removes the last character, and Done hides the keyboard.
        keys(page).onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("plate:浙A1", typed(page));
        keys(page).onKey(Keyboard.KEYCODE_DONE, null);
        assertFalse(KeyboardHelper.getInstance(page).isShowing());

        // The next page gets its own keyboard, and its typing.
        WebPage.closeAll();
        CommonWebActivity next = open("another", "record.html", "", 0);
        // Typing 9 into an empty field gives engine:9, so the second page's keyboard starts from
        // its own content and reports to its own WebView.
        send(next, "nativecustomkeyboardactive", json("id", "engine", "content", ""));
        keys(next).onKey('9', null);
        assertEquals("engine:9", typed(next));
    }

    @Test
    public void weexPageRefresh() throws Exception {
        // The Weex screen is opened under the page name calcPage, which is the name the web page
        // asks to refresh below.
        WeexWebActivity weex = WebPage.start(WeexWebActivity.class,
                WeexWebActivity.createIntent(RuntimeEnvironment.getApplication(), "calcPage", base + "weex/calc.js"));
        ViewGroup container = (ViewGroup) weex.findViewById(R.id.container);
        View before = container.getChildAt(0);
        CommonWebActivity page = open("another", "quoted.html", "", 0);
        send(page, "nativeFreshWeexPage", json("pageName", "calcPage"));
        // After the refresh, the container's first child is a different view, which shows the Weex
        // page was rendered again.
        assertNotSame(before, container.getChildAt(0));
    }

    @Test
    public void shareAndPay() throws Exception {
        CommonWebActivity page = open("another", "activity.html", "", 0);
        // type 1 shares a link with a title, description and cover image, and a share dialog lists
        // the possible targets.
        send(page, "nativeSendWeixinMessage", json("type", 1, "title", "邀请", "desc", "一起来", "link", base + "another/activity.html", "img_url", base + "img/cover.png"));
        Dialog share = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) share.findViewById(R.id.share_path_gv);
        // Tapping the first target closes the dialog; the not-installed toast arrives later, so
        // the test polls for it.
        items.getChildAt(0).performClick();
        assertFalse(share.isShowing());
        AppHost.waitFor("the cover and the share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您还未安装微信请先安装".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The toast record is reset so the next assertion sees a toast from the text share, not
        // the earlier one.
        ShadowToast.reset();
        // type 0 shares plain text and shows the same toast within send's short idle, with no wait
        // needed.
        send(page, "nativeSendWeixinMessage", json("type", 0, "message", "快来报价"));
        assertEquals("您还未安装微信请先安装", ShadowToast.getTextOfLatestToast());

        // Alipay answers unpaid: the cancel notice, then code 3 for the page.
        String id = send(page, "nativeOnlinePay", json("payType", 1, "url", "app_id=1&biz_content={\"out_trade_no\":\"T1\"}"));
        // The pay result arrives asynchronously, so the test polls until an alert dialog exists,
        // checks its message, and presses its positive button; only then is the page answered.
        AppHost.waitFor("the pay notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals("支付已取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, answer(page, id).getInt("data"));
    }
}
