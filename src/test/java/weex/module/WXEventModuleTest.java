/*
 * Drives the Weex event module's bridge methods directly from a signed-in main screen or a Weex
 * page screen, and checks which activities they start, which dialogs they show and what they hand
 * to page callbacks. Each test makes a module through page(), which wraps the chosen host activity
 * in a new WXSDKInstance. Intents the module starts are taken one at a time from AppHost's queue.
 * Callback values collect in Answer objects, which asynchronous cases poll through
 * AppHost.waitFor.
 */
package weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.BalanceActivity;
import com.prilavia.littlebee.activity.CashActivity;
import com.prilavia.littlebee.activity.AppInfoActivity;
import com.prilavia.littlebee.activity.BindCardActivity;
import com.prilavia.littlebee.activity.CertificationNameActivity;
import com.prilavia.littlebee.activity.ChatActivity;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.activity.CustomScanActivity;
import com.prilavia.littlebee.activity.LoginActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.activity.MyBankCardActivity;
import com.prilavia.littlebee.activity.PhotoActivity;
import com.prilavia.littlebee.activity.RegisterActivity;
import com.prilavia.littlebee.activity.ServiceExchangeActivity;
import com.prilavia.littlebee.activity.SetingActivity;
import com.prilavia.littlebee.activity.UserInfoActivity;
import com.prilavia.littlebee.activity.UserProtocolActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.Address;
import com.prilavia.littlebee.model.UploadImgModel;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import weex.activity.WeexBaseActivity;
import weex.activity.WeexWebActivity;
import weex.bridge.ActivityRegistry;

/** The "wyevent" module as a Weex page calls it, hosted by the main screen (or a Weex page screen). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXEventModuleTest {
    /**
     * Signs the bee in during setUp, and is expected back from getBeePhoneNumber and in the mobile
     * field of getUserInfo.
     */
    private static final String PHONE = "13900000002";
    private MainContainActivity main;

    /** What a page's callback is given. */
    static class Answer implements JSCallback {
        /**
         * Records every value a callback gets, in order. invoke and last are synchronized because
         * tests poll last through AppHost.waitFor while answers may arrive from another thread.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public synchronized void invoke(Object data) {
            got.add(data);
        }

        /**
         * Keep-alive answers are recorded like one-shot ones, so tests can't tell which one the
         * module used.
         */
        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        /**
         * Null until an answer arrives, which the waitFor conditions treat as still pending.
         */
        synchronized Object last() {
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        AppHost.signIn(PHONE);
        main = Robolectric.buildActivity(MainContainActivity.class,
                MainContainActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        AppHost.idle(300);
        // Consumes the intents the main screen started while opening, so started() and
        // nextStarted() in each test see only what that test's calls started.
        while (AppHost.nextStarted() != null) {
        }
    }

    /**
     * A bare module whose only wiring is a new WXSDKInstance over the given activity. Passing main
     * or a Weex page screen is how tests compare the module's behaviour on each host.
     */
    private static WXEventModule page(Activity host) {
        WXEventModule module = new WXEventModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        return module;
    }

    /**
     * Class name of the next started intent, or null when none is queued. Asserting null after
     * several pushes therefore proves that none of them started anything.
     */
    private static String started() {
        Intent intent = AppHost.nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Reads the private weexInstance by reflection, so refresh can be checked by that object's
     * identity changing.
     */
    private static Object weexInstance(WeexBaseActivity activity) throws Exception {
        Field field = WeexBaseActivity.class.getDeclaredField("weexInstance");
        field.setAccessible(true);
        return field.get(activity);
    }

    /**
     * Fails unless the latest dialog exists and is still showing.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void pushOpensWebPagesWeexPagesAndEachNativePage() throws Exception {
        WXEventModule page = page(main);
        // Type 0 is expected to open CommonWebActivity, passing pageName and rightItemEvent as
        // extras.
        page.push("{\"type\":0,\"modelName\":\"another\",\"pageName\":\"record.html\",\"params\":\"a=1\",\"rightItemEvent\":2}");
        Intent web = AppHost.nextStarted();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("record.html", web.getStringExtra("pageName"));
        assertEquals(2, web.getIntExtra("rightItemEvent", 0));

        // Type 1 opens a WeexWebActivity, which registers itself in ActivityRegistry under its
        // pageName.
        page.push("{\"type\":1,\"pageName\":\"details.html\",\"url\":\"" + EnvConfig.DETAILS_PAGE_URL + "\"}");
        WeexWebActivity weex = AppHost.next(WeexWebActivity.class);
        assertSame(weex, ActivityRegistry.getInstance().getActivity("details.html"));

        // Maps each type 2 page name to the screen it should open. editaddress opens the web
        // screen, and cash opens BindCardActivity because its params say exists 0.
        Object[][] natives = {{"myinfo", UserInfoActivity.class}, {"setting", SetingActivity.class},
                {"register", RegisterActivity.class}, {"userprotocol", UserProtocolActivity.class},
                {"appinfo", AppInfoActivity.class}, {"editaddress", CommonWebActivity.class},
                {"balance", BalanceActivity.class}, {"bindcard", BindCardActivity.class},
                {"cash", BindCardActivity.class}, {"exchange", ServiceExchangeActivity.class},
                {"scan", CustomScanActivity.class}, {"chat", ChatActivity.class},
                {"certification", CertificationNameActivity.class}, {"mybankcard", MyBankCardActivity.class}};
        for (Object[] route : natives) {
            // params is a JSON string nested inside the push JSON, hence the doubled escaping.
            page.push("{\"type\":2,\"pageName\":\"" + route[0] + "\",\"params\":\"{\\\"exists\\\":0}\"}");
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), started());
        }
        // For main the tab comes from params and lands in the TAB extra. For messagecenter it is a
        // top-level field and lands in RETURN_TAB.
        page.push("{\"type\":2,\"pageName\":\"main\",\"params\":\"{\\\"tab\\\":2}\"}");
        assertEquals(2, AppHost.nextStarted().getIntExtra("TAB", 0));
        page.push("{\"type\":2,\"pageName\":\"messagecenter\",\"tab\":3}");
        assertEquals(3, AppHost.nextStarted().getIntExtra("RETURN_TAB", 0));
        // Opening login is expected to sign the bee out as well.
        page.push("{\"type\":2,\"pageName\":\"login\"}");
        assertEquals(LoginActivity.class.getName(), started());
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void pushRulesOfTabsCardsAndMissingParams() throws Exception {
        WXEventModule page = page(main);
        // Without params the main screen opens on tab 1.
        page.push("{\"type\":2,\"pageName\":\"main\"}");
        assertEquals(1, AppHost.nextStarted().getIntExtra("TAB", 0));
        // Each of these must start nothing: bad params, bindcard with no params, an unknown name
        // and type 3. started() returns the first queued intent, so one null check covers all four
        // pushes.
        page.push("{\"type\":2,\"pageName\":\"main\",\"params\":\"not json\"}");
        page.push("{\"type\":2,\"pageName\":\"bindcard\"}");
        page.push("{\"type\":2,\"pageName\":\"nosuchpage\"}");
        page.push("{\"type\":3,\"pageName\":\"setting\"}");
        assertNull(started());

        // bankInfo is a third level of JSON inside params. Status 3 opens CashActivity, while
        // status 1 reopens BindCardActivity with CARD_TYPE 0.
        page.push("{\"type\":2,\"pageName\":\"cash\",\"params\":\"{\\\"exists\\\":1,\\\"bankInfo\\\":\\\"{\\\\\\\"status\\\\\\\":3}\\\"}\"}");
        assertEquals(CashActivity.class.getName(), started());
        page.push("{\"type\":2,\"pageName\":\"cash\",\"params\":\"{\\\"exists\\\":1,\\\"bankInfo\\\":\\\"{\\\\\\\"status\\\\\\\":1}\\\"}\"}");
        Intent rebind = AppHost.nextStarted();
        assertEquals(BindCardActivity.class.getName(), rebind.getComponent().getClassName());
        assertEquals(0, rebind.getIntExtra("CARD_TYPE", -1));
        // The certification type travels in an extra keyed by the activity's simple class name.
        page.push("{\"type\":2,\"pageName\":\"certification\",\"params\":\"{\\\"type\\\":2}\"}");
        assertEquals(2, AppHost.nextStarted().getIntExtra("CertificationNameActivity", 0));
    }

    @Test
    public void jumpNativePageOpensTheMainScreenOrLogsOut() throws Exception {
        WXEventModule page = page(main);
        // Mapping 1 opens the main screen. Mapping 2 opens login, signs the bee out and finishes
        // the host.
        page.jumpNativePage("{\"nativePageMapingType\":1}");
        assertEquals(MainContainActivity.class.getName(), started());
        page.jumpNativePage("{\"nativePageMapingType\":2}");
        assertEquals(LoginActivity.class.getName(), started());
        assertFalse(UserManager.isLoggedIn());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshReloadsThePageRegisteredUnderTheNameAndCloseFinishesIt() throws Exception {
        Intent open = WeexWebActivity.createIntent(main, "details.html", EnvConfig.DETAILS_PAGE_URL);
        // Two screens share the same pageName, and creating the newer one finishes the older.
        ActivityController<WeexWebActivity> older = Robolectric.buildActivity(WeexWebActivity.class, open).setup();
        WeexWebActivity newer = Robolectric.buildActivity(WeexWebActivity.class, open).setup().get();
        assertTrue(older.get().isFinishing());
        // The older screen is torn down before the registry check, so the assertion also shows
        // that its destruction leaves the newer registration in place.
        older.pause().stop().destroy();
        assertSame(newer, ActivityRegistry.getInstance().getActivity("details.html"));

        Object before = weexInstance(newer);
        // refresh finds the page by name, not through the calling module's host, and must replace
        // that page's Weex instance.
        page(main).refresh("{\"pageName\":\"details.html\"}");
        assertFalse(before == weexInstance(newer));

        // close finishes only a Weex page host, and the main screen stays open.
        page(main).close();
        assertFalse(main.isFinishing());
        page(newer).close();
        assertTrue(newer.isFinishing());
    }

    @Test
    public void userAppAndDeviceInfoAnswers() throws Exception {
        // The config fetch completes asynchronously, so the test waits for the supplier list that
        // getAppConfigInfo later reports.
        AppConfigManager.fetchConfig();
        AppHost.waitFor("the dictionary", () -> AppConfigManager.getSupplierArray() != null);
        WXEventModule page = page(main);
        Answer token = new Answer(), name = new Answer(), tel = new Answer(), phone = new Answer(),
                user = new Answer(), config = new Answer(), device = new Answer();
        page.token(token);
        page.beeName(name);
        page.customerServiceTel(tel);
        page.getBeePhoneNumber(phone);
        page.getUserInfo(user);
        page.getAppConfigInfo(config);
        page.getDeviceInfo(device);

        assertFalse(((String) token.last()).isEmpty());
        assertEquals("测试蜂0002", name.last());
        assertEquals("4008003301", tel.last());
        assertEquals(PHONE, phone.last());
        JSONObject info = new JSONObject((String) user.last());
        assertEquals(PHONE, info.getString("mobile"));
        // The user info carries the same token that the token callback answered.
        assertEquals(token.last(), info.getString("token"));
        assertEquals("杭州市", info.getString("cityName"));
        JSONObject app = new JSONObject((String) config.last());
        assertTrue(app.getJSONArray("cityList").length() > 0);
        assertTrue(app.getJSONObject("appDictionary").getJSONArray("supplierList").length() > 0);
        JSONObject about = new JSONObject((String) device.last());
        assertEquals("com.prilavia.littlebee", about.getString("appIdentifer"));
        assertEquals("Android", about.getString("appPlatform"));
    }

    @Test
    public void hudStatusBarColourAndTracking() throws Exception {
        WXEventModule page = page(main);
        // Event 0 shows a loading dialog and event 1 dismisses it.
        page.showHud("{\"event\":0}");
        Dialog loading = shownDialog();
        page.showHud("{\"event\":1}");
        assertFalse(loading.isShowing());

        page.changeStatusColor("{\"color\":\"#FC9D18\"}");
        assertEquals(Color.parseColor("#FC9D18"), main.getWindow().getStatusBarColor());
        // A colour string that can't be parsed is expected to leave the status bar black.
        page.changeStatusColor("{\"color\":\"orange-ish\"}");
        assertEquals(Color.BLACK, main.getWindow().getStatusBarColor());

        // Tracking, with or without a JSON attribute string, is only checked not to throw.
        page.track("imEnter");
        page.track("imEnter", "{\"imEnter_from\":\"bottomButton\"}");
    }

    @Test
    public void plateNumberPickerAnswersTheTappedPrefix() throws Exception {
        Answer answer = new Answer();
        page(main).plateNumberPicker("{\"selectedIndex\":1,\"provinces\":[\"京\",\"沪\",\"浙\"]}", answer);
        Dialog grid = shownDialog();
        AdapterView<?> cells = grid.findViewById(R.id.gridview);
        // Lets the grid lay out, so getChildAt(2) has a cell to click.
        AppHost.idle(100);
        // The answer follows the tapped cell, the third province, not selectedIndex 1, and the
        // dialog then closes.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        AppHost.waitFor("the prefix", () -> answer.last() != null);
        assertEquals("浙", answer.last());
        assertFalse(grid.isShowing());
    }

    @Test
    public void addressPickerAnswersTheChosenOrTheBeesOwnArea() throws Exception {
        Answer answer = new Answer();
        // With all three ids given, the answered Address carries the county id and the province,
        // city and county names joined by spaces.
        page(main).showSelectAddressPicker("{\"provinceId\":440000,\"cityId\":440300,\"countyId\":440305}", answer);
        // The picker's submit button is found among the host's own views rather than in a dialog.
        main.findViewById(R.id.btnSubmit).performClick();
        Address chosen = (Address) answer.last();
        assertEquals(440305, chosen.countyId);
        assertEquals("广东省 深圳市 南山区", chosen.name);

        AppHost.idle(500);
        // provinceId 0 is expected to fall back to the signed-in bee's own city and province.
        page(main).showSelectAddressPicker("{\"provinceId\":0}", answer);
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals(330100, ((Address) answer.last()).cityId);
        assertEquals(330000, ((Address) answer.last()).provinceId);
    }

    /**
     * Writes a 1600 by 1200 JPEG at quality 90 to the given path. Tests hand it back as the picked
     * or camera photo.
     */
    private static File jpeg(String path) throws Exception {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void uploadPictureUploadsThePickedPhotoAndAnswersItsAddress() throws Exception {
        WeexWebActivity host = Robolectric.buildActivity(WeexWebActivity.class,
                WeexWebActivity.createIntent(main, "details.html", EnvConfig.DETAILS_PAGE_URL)).setup().get();
        Answer start = new Answer(), done = new Answer();
        page(host).uploadPicture("{}", start, done);
        // The album item of the chooser dialog starts an ACTION_PICK intent, and receiveResult
        // then returns the file as if the user had chosen it.
        shownDialog().findViewById(R.id.tv_ablum).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = jpeg(RuntimeEnvironment.getApplication().getCacheDir() + "/picked.jpg");
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        AppHost.waitFor("the upload", () -> done.last() != null);
        // The first callback gets a local copy with loading 1, expected 800 pixels wide, half the
        // 1600-pixel source. The second gets loading 0 and a URL under the backend's files path.
        UploadImgModel local = (UploadImgModel) start.last();
        assertEquals(1, local.loading);
        assertEquals(800, BitmapFactory.decodeFile(local.data).getWidth());
        UploadImgModel uploaded = (UploadImgModel) done.last();
        assertEquals(0, uploaded.loading);
        assertTrue(uploaded.data, uploaded.data.startsWith(EnvConfig.baseUrl + "files/"));

        // Without network the page gets status 0 with no address, on a page screen and on the main screen.
        for (Activity screen : new Activity[] {host, main}) {
            Answer failed = new Answer();
            page(screen).uploadPicture("{\"photoWidth\":400}", start, failed);
            shownDialog().findViewById(R.id.tv_ablum).performClick();
            pick = shadowOf(screen).getNextStartedActivity();
            // The backend is marked down only inside the try, and finally brings it back, so the
            // next pass and later tests upload normally.
            AppHost.backend().setDown(true);
            try {
                shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
                AppHost.waitFor("the failed upload", () -> failed.last() != null);
            } finally {
                AppHost.backend().setDown(false);
            }
            assertEquals(0, ((UploadImgModel) failed.last()).loading);
            assertEquals("", ((UploadImgModel) failed.last()).data);
        }
    }

    @Test
    public void ocrFromTheCameraAnswersTheRecognizedFields() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.mediaScanner();
        Answer answer = new Answer();
        page(main).showOCRRecognized("{\"type\":1}", answer);
        shownDialog().findViewById(R.id.tv_take_pic).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo where the module asked the camera to save it, then returns RESULT_OK
        // with no data, so recognition has to read that file.
        jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        AppHost.waitFor("the recognition", () -> answer.last() != null);
        // Request type 1 is expected to yield an answer with an idNo field.
        assertTrue(new JSONObject((String) answer.last()).has("idNo"));
    }

    @Test
    public void photoBrowserShowsThePhotosAndAnswersTheReuploadedIndex() throws Exception {
        Answer answer = new Answer();
        String photos = "[\"" + EnvConfig.baseUrl + "img/a.png\",\"" + EnvConfig.baseUrl + "img/b.png\"]";
        // pageIndex 1 opens the browser on the second photo. Tapping that page's reupload control
        // answers its index and closes the browser.
        page(main).showPhotoBrowser("{\"photos\":" + photos + ",\"uploadTag\":1,\"pageIndex\":1}", answer);
        PhotoActivity browser = AppHost.next(PhotoActivity.class);
        android.support.v4.view.ViewPager pager = browser.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(1).findViewById(R.id.tv_reupload).performClick();
        assertEquals(1, answer.last());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void onlinePayAnswersUnpaidAndShareOpensWeChatOrItsDialogs() throws Exception {
        Answer paid = new Answer();
        page(main).onlinePay("{\"payType\":1,\"url\":\"biz_content={}\"}", paid);
        // The pay flow shows an alert after a delay, and confirming it is expected to answer 3.
        AppHost.waitFor("the pay dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the pay answer", () -> paid.last() != null);
        assertEquals(3, paid.last());

        WXEventModule page = page(main);
        // Type 0 sends plain text by starting the external launcher activity checked below. Type 1
        // with a link shows a share dialog, and so does inviteFriends.
        page.sendWeChatMessage("{\"type\":0,\"message\":\"hi\"}");
        assertEquals("com.tencent.mm.ui.LauncherUI", started());
        page.sendWeChatMessage("{\"type\":1,\"title\":\"t\",\"desc\":\"d\",\"link\":\"" + EnvConfig.baseUrl + "\"}");
        assertNotNull(shownDialog().findViewById(R.id.share_path_gv));
        page.inviteFriends();
        assertNotNull(shownDialog().findViewById(R.id.ll_share));
    }

    @Test
    public void smsAndServiceCalls() throws Exception {
        WXEventModule page = page(main);
        // The SMS intent uses ACTION_SENDTO with the text in sms_body.
        page.sendSMS("{\"message\":\"加入小蜜蜂\"}");
        Intent sms = AppHost.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("加入小蜜蜂", sms.getStringExtra("sms_body"));

        // serverPhoneType 0 places the call to the service number at once, while 1 only opens the
        // dialer.
        page.newPhoneCall("{\"serverPhoneType\":0}");
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008003301", call.getDataString());
        page.newPhoneCall("{\"serverPhoneType\":1}");
        assertEquals(Intent.ACTION_DIAL, AppHost.nextStarted().getAction());

        // phoneCall first asks for confirmation through a DialogFragment. The loop keeps the last
        // one found, and if none is found the test fails with a null pointer at the click.
        page.phoneCall("{\"serverPhoneType\":1}");
        // Lets the fragment transaction commit before the fragments are listed.
        AppHost.idle(100);
        DialogFragment ask = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ask = (DialogFragment) f;
            }
        }
        ask.getDialog().findViewById(R.id.ok).performClick();
        assertEquals("tel:4008003301", AppHost.nextStarted().getDataString());
    }
}
