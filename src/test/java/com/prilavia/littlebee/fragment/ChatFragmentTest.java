/*
 * Runs the chat from the user's side against the test backend. A signed-in main screen is built,
 * and the ImService it asks Android to start is created and bound by hand; the backend then pushes
 * desk messages to the app and acknowledges what the app sends. Results are read in three ways:
 * rows renders each list row and joins its visible texts, stored searches MessageDao by part of a
 * message's data, and AppHost's next and nextStarted return the screens and Intents the app
 * opened. Each test signs in with a new number and an empty message store.
 */
package com.prilavia.littlebee.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bugtags.library.core.ui.HorizontalListView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.ChatActivity;
import com.prilavia.littlebee.activity.FilePreviewActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.model.ChatModel;
import com.prilavia.littlebee.service.ImService;
import com.prilavia.littlebee.util.MessageDao;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import weex.activity.WeexWebActivity;
import weex.bridge.StoragePaths;
import weex.module.WXEventModule;

/**
 * The chat (ChatFragment in the main screen's tab 3 and in ChatActivity, ImService, MessageDao,
 * FilePreviewActivity) against the backend's chat socket, from a signed-in main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatFragmentTest {
    /**
     * Counts tests so each one signs in with its own number: the first gets 13901000 and the next
     * 13901001.
     */
    private static int bees;
    /**
     * The Application Robolectric created; its shadow records started services and lets a binder
     * be registered for bindService.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * The ImService built in startMainScreen; it is null when none was built or when a test
     * destroyed it itself.
     */
    private ServiceController<ImService> service;
    private String phone;

    @Before
    public void signIn() throws Exception {
        backend = AppHost.backend();
        phone = "1390000" + (1000 + bees++);
        AppHost.signIn(phone);
        // Messages and the socket id from earlier tests are cleared, so the wait in mainScreen
        // passes only once this test's own connection sets cid again.
        MessageDao.getInstance().clearAllMessages();
        ImService.cid = "";
    }

    @After
    public void stopService() {
        // Destroying the service closes its socket; tests that already destroyed it set this field
        // to null so it is not destroyed twice.
        if (service != null) service.destroy();
    }

    /** The main screen as after sign-in, with the ImService it starts run as Android would; waits for the socket. */
    private MainContainActivity mainScreen() throws Exception {
        MainContainActivity main = startMainScreen();
        // ImService.cid stays empty until the chat socket connects, so this polls until it is set.
        AppHost.waitFor("the chat socket", () -> !ImService.cid.isEmpty());
        return main;
    }

    /** The same, not waiting for the socket. */
    private MainContainActivity startMainScreen() throws Exception {
        MainContainActivity main = Robolectric.buildActivity(MainContainActivity.class, MainContainActivity.createIntent(app, 1)).setup().get();
        Intent started;
        // Robolectric does not run started services, so the queue of started services is read
        // until ImService's Intent comes up, and any earlier ones are dropped.
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ImService.class.getName()));
        // The service is created from that Intent, and its binder is registered so the activity's
        // bindService gets this instance. startCommand then runs onStartCommand with flags 0 and
        // start id 1.
        service = Robolectric.buildService(ImService.class, started).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class), service.get().onBind(started));
        service.startCommand(0, 1);
        return main;
    }

    private MainContainActivity chatTab() throws Exception {
        MainContainActivity main = mainScreen();
        // rb3 is the chat tab; the short idle gives the fragment time to fill its list.
        main.findViewById(R.id.rb3).performClick();
        AppHost.idle(200);
        return main;
    }

    /** What the main screen's Weex page does to open a native page (WXEventModule.push). */
    private static void push(Activity host, String json) {
        // The module is built by hand with a Weex instance on the host activity, so push starts
        // the native page from that activity.
        WXEventModule module = new WXEventModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        module.push(json);
    }

    private static ListView list(Activity host) {
        // The pull-to-refresh wrapper holds the real ListView, whose header view is the pull
        // indicator.
        return ((PullToRefreshListView) host.findViewById(R.id.lv)).getRefreshableView();
    }

    /** The texts of each row the chat list shows. */
    private static List<String> rows(Activity host) {
        // Each row between the header and footer positions is rendered fresh, and collect joins
        // its texts; a file row, for example, reads |报价单.pdf|12KB.
        ListView list = list(host);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder texts) {
        // Walks the view tree depth first, skipping hidden or gone subtrees and empty TextViews.
        // Each text is prefixed with |, so the texts keep both their order and their boundaries.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append('|').append(((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static String last(Activity host) {
        List<String> rows = rows(host);
        // Returns an empty string when the list has no rows, so a contains check simply fails
        // instead of throwing.
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
    }

    private static ChatModel stored(String dataPart) {
        // Returns the first stored message whose data contains the part, in the order
        // queryAllMessages gives; messages with null data are skipped, and null is returned when
        // none match.
        for (ChatModel m : MessageDao.getInstance().queryAllMessages()) {
            if (m.realmGet$data() != null && m.realmGet$data().contains(dataPart)) return m;
        }
        return null;
    }

    private static void waitSent(final String dataPart) throws Exception {
        // Polls until the message is stored with status 0, which this wait treats as acknowledged,
        // and then requires its stored id to be below Long.MAX_VALUE.
        AppHost.waitFor("the acknowledgement of " + dataPart, () -> stored(dataPart) != null && stored(dataPart).realmGet$status() == 0);
        assertTrue(stored(dataPart).realmGet$id() < Long.MAX_VALUE);
    }

    private static File jpeg(String path) throws Exception {
        // A 160 x 120 single-colour bitmap saved as JPEG at quality 90. Its width is what the
        // image row later halves to 80, and its first byte is the JPEG marker 0xFF that the upload
        // test checks.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(250, 200, 40));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void tapRow(Activity host, int index) {
        ListView list = list(host);
        // index counts message rows only; the header count is added so index 0 is the first
        // message, and the same position is passed as the row id.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void sendsTextAndReceivesTheDesk() throws Exception {
        MainContainActivity main = mainScreen();
        // Kind 1 is plain text. It arrives before the chat tab is opened, so the main screen
        // stores it and shows the unread dot.
        backend.sendDeskMessage(phone, 1, "在吗？");
        AppHost.waitFor("the message stored by the main screen", () -> stored("在吗？") != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_dot).getVisibility());

        main.findViewById(R.id.rb3).performClick();
        // The tab's header shows the desk's name and hides the back button, since the chat here is
        // a tab rather than its own screen.
        AppHost.waitFor("the desk header", () -> "小蜜蜂客服".equals(((TextView) main.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.iv_back).getVisibility());
        // The desk's head image is loaded through Glide, so the test waits for a GlideDrawable in
        // the header.
        AppHost.waitFor("the desk head image", () -> ((ImageView) main.findViewById(R.id.headerView)).getDrawable() instanceof GlideDrawable);
        assertTrue(last(main).contains("在吗？"));

        ((TextView) main.findViewById(R.id.et_input)).setText("请帮我报价");
        // The sent text shows at once and the input is cleared before the backend acknowledges it.
        main.findViewById(R.id.tv_send).performClick();
        assertTrue(last(main).contains("请帮我报价"));
        assertEquals("", ((TextView) main.findViewById(R.id.et_input)).getText().toString());
        waitSent("请帮我报价");

        backend.sendDeskMessage(phone, 1, "您好，马上为您报价");
        AppHost.waitFor("the desk message", () -> last(main).contains("您好，马上为您报价"));
        // There are three rows: the first desk message, the user's text and the reply. Desk
        // messages are stored with sourceType 3.
        assertEquals(3, rows(main).size());
        assertEquals(3, stored("您好，马上为您报价").realmGet$sourceType());
    }

    @Test
    public void sendsWhileTheSocketStillConnects() throws Exception {
        try {
            backend.setDown(true); // no network as the app starts: its socket fails
            MainContainActivity main = startMainScreen();
            AppHost.idle(1000);
            backend.setDown(false);
            backend.setChatDelay(5000); // then a slow one: a socket takes five seconds to open
            // Opening the chat screen from the main screen's Weex page makes it send a greeting on
            // its own. That greeting must still be acknowledged once the slow socket opens,
            // leaving one row.
            push(main, "{\"type\":2,\"pageName\":\"chat\",\"params\":{}}");
            ChatActivity chat = AppHost.next(ChatActivity.class);
            waitSent("报价员你好");
            assertEquals(1, rows(chat).size());
        } finally {
            // Restores the backend even if a wait times out, so later tests get a working socket.
            backend.setDown(false);
            backend.setChatDelay(0);
        }
    }

    @Test
    public void showsEachKindOfDeskMessage() throws Exception {
        MainContainActivity main = chatTab();
        // Kind 3 is a file; its fileSize of 12 is shown as 12KB.
        backend.sendDeskMessage(phone, 3, "{\"fileUrl\":\"" + backend.url() + "files/sample.pdf\",\"fileName\":\"报价单.pdf\",\"fileSuffix\":\"pdf\",\"fileSize\":\"12\"}");
        AppHost.waitFor("the file", () -> last(main).equals("|报价单.pdf|12KB"));
        // Kind 13 is a text card. carPrice 15000000 shows as ￥150,000.00, the amount divided by
        // 100 with grouping and two decimals.
        backend.sendDeskMessage(phone, 13, "{\"companyName\":\"杭州某4S店\",\"plateNumber\":\"浙A12345\",\"carOwner\":\"张三\",\"carPrice\":15000000}");
        AppHost.waitFor("the text card", () -> last(main).contains("|杭州某4S店") && last(main).contains("|浙A12345|") && last(main).contains("￥150,000.00"));
        // Kinds 10 and 11 are the ID card and the licence, each checked by one field it shows.
        backend.sendDeskMessage(phone, 10, "{\"idName\":\"张三\",\"idNo\":\"330106199001011234\"}");
        AppHost.waitFor("the ID card", () -> last(main).contains("330106199001011234"));
        backend.sendDeskMessage(phone, 11, "{\"plateNo\":\"浙A12345\",\"owner\":\"张三\",\"vin\":\"LSVAB123\"}");
        AppHost.waitFor("the licence", () -> last(main).contains("LSVAB123"));
        // An unknown kind, here 99, still gets a row, showing the upgrade notice.
        backend.sendDeskMessage(phone, 99, "{}");
        AppHost.waitFor("an unknown kind", () -> last(main).contains("暂不支持该消息类型，请升级最新版本"));
        assertEquals(5, MessageDao.getInstance().queryAllMessages().size());

        // Kind 50 with 1 adds a typing row and with 0 removes it. These rows are not stored, so
        // the stored count stays at 5.
        backend.sendDeskMessage(phone, 50, "1");
        AppHost.waitFor("the typing row", () -> rows(main).size() == 6);
        backend.sendDeskMessage(phone, 50, "0");
        AppHost.waitFor("the typing row to go", () -> rows(main).size() == 5);
        backend.sendDeskMessage(phone, 50, "1");
        AppHost.waitFor("the typing row", () -> rows(main).size() == 6);
        // Destroying the service closes the socket, which also removes the typing row; clearing
        // the field keeps stopService from destroying it again.
        service.destroy(); // the socket closes: nobody is typing any more
        service = null;
        AppHost.waitFor("the typing row to go", () -> rows(main).size() == 5);
        assertEquals(5, MessageDao.getInstance().queryAllMessages().size());
    }

    @Test
    public void syncsOnConnectAndPullsHistory() throws Exception {
        long newest = 0;
        // Twelve desk messages are sent while the app is not running; sendDeskMessage returns each
        // message's id, and newest keeps the twelfth.
        for (int i = 1; i <= 12; i++) newest = backend.sendDeskMessage(phone, 1, "离线消息" + i);
        // this device already has message 11, read ten minutes ago
        ChatModel known = new Gson().fromJson("{\"type\":1,\"sourceType\":3,\"status\":0,\"data\":\"离线消息11\"}", ChatModel.class);
        // Message 11 is seeded as already known, using the desk hash and id the backend gave it:
        // if newest were 12, its hash would be desk11. Its send time is ten minutes ago.
        known.realmSet$hashValue("desk" + (newest - 1));
        known.realmSet$id(newest - 1);
        known.realmSet$sendTime(System.currentTimeMillis() - 600000);
        MessageDao.getInstance().addMessage(known);

        MainContainActivity main = mainScreen();
        // On connect, only messages newer than the known one are fetched, so the store holds
        // messages 11 and 12.
        AppHost.waitFor("the offline message", () -> stored("离线消息12") != null);
        assertEquals(2, MessageDao.getInstance().queryAllMessages().size());
        main.findViewById(R.id.rb3).performClick();
        AppHost.idle(200);
        assertEquals(2, rows(main).size());
        // The first row carries no time text.
        assertFalse(rows(main).get(0).contains(":"));
        assertTrue(rows(main).get(1).matches("\\|\\d.*\\d\\d:\\d\\d\\|离线消息12")); // five minutes or more: the time shows

        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.lv);
        // A drag from y 100 down to y 600, ending with the finger up, pulls the list past its
        // refresh point and asks the backend for older history.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
        // The pull loads the ten messages before message 11, giving twelve rows with message 1 at
        // the top.
        AppHost.waitFor("the history", () -> rows(main).size() == 12);
        assertTrue(rows(main).get(0).endsWith("|离线消息1"));
        assertEquals(12, MessageDao.getInstance().queryAllMessages().size());
        assertFalse(pull.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode()); // the first message came: nothing more to pull
    }

    @Test
    public void sendsPriceCardsFromRecentPriceChecks() throws Exception {
        MainContainActivity main = chatTab();
        // The add button opens the menu, and tv4 lists recent price checks; with none, a toast
        // says there are none.
        main.findViewById(R.id.iv_add).performClick();
        main.findViewById(R.id.tv4).performClick();
        AppHost.waitFor("no recent price checks", () -> "暂无最近算价车辆".equals(ShadowToast.getTextOfLatestToast()));

        // One price record for this phone; its amount of 123456 shows as ￥1,234.56, so amounts are
        // kept in hundredths.
        backend.addPriceRecord(phone, "浙A12345", 2, 123456);
        main.findViewById(R.id.iv_add).performClick();
        main.findViewById(R.id.tv4).performClick();
        HorizontalListView cars = (HorizontalListView) main.findViewById(R.id.hlv);
        // The car list becomes visible once the records load. Tapping a car shows its plate as the
        // title along with its companies' prices.
        AppHost.waitFor("the cars", () -> main.findViewById(R.id.ll_menu_one).getVisibility() == View.VISIBLE);
        cars.performItemClick(cars.getAdapter().getView(0, null, cars), 0, 0);
        assertEquals("浙A12345", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        HorizontalListView prices = (HorizontalListView) main.findViewById(R.id.hlv_company);
        StringBuilder price = new StringBuilder();
        collect(prices.getAdapter().getView(0, null, prices), price);
        assertTrue(price.toString(), price.toString().contains("平安产险") && price.toString().contains("￥1,234.56"));
        // Tapping a company price closes the second menu and sends a price card, which is stored
        // as type 12 with the plate under carNumber.
        prices.performItemClick(prices.getAdapter().getView(0, null, prices), 0, 0);
        assertEquals(View.GONE, main.findViewById(R.id.ll_menu_two).getVisibility());
        assertTrue(last(main), last(main).contains("浙A12345") && last(main).contains("实付金额：￥1,234.56"));
        waitSent("\"carNumber\":\"浙A12345\"");
        assertEquals(12, stored("\"carNumber\":\"浙A12345\"").realmGet$type());

        tapRow(main, 0); // a card without pageFrom opens the discount page
        Intent page = AppHost.nextStarted();
        assertEquals(WeexWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(EnvConfig.discountPageRoot, page.getStringExtra("url"));
    }

    @Test
    public void startsWithTheCardItWasOpenedFor() throws Exception {
        MainContainActivity main = mainScreen();
        // imFrom 3 with a plate, a company and imTotalRealAmount opens the chat screen, which
        // sends a price card first; 98700 shows as ￥987.00.
        push(main, "{\"type\":2,\"pageName\":\"chat\",\"params\":{\"imFrom\":3,\"plateNumber\":\"浙B54321\",\"companyName\":\"人保财险\",\"imTotalRealAmount\":98700}}");
        ChatActivity card = AppHost.next(ChatActivity.class);
        AppHost.waitFor("the price card", () -> last(card).contains("浙B54321") && last(card).contains("￥987.00"));
        // Opened as its own screen, the chat shows the back button that the tab hides.
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_back).getVisibility());
        waitSent("浙B54321");
        assertEquals(12, stored("浙B54321").realmGet$type());
        tapRow(card, 0); // pageFrom 3: the price details page
        Intent page = AppHost.nextStarted();
        assertEquals(WeexWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(EnvConfig.DETAILS_PAGE_URL, page.getStringExtra("url"));

        // imFrom 6 sends a text card instead, which is stored as type 13.
        push(main, "{\"type\":2,\"pageName\":\"chat\",\"params\":{\"imFrom\":6,\"plateNumber\":\"浙C11111\",\"carOwner\":\"李四\",\"vin\":\"LFV998877\"}}");
        ChatActivity textCard = AppHost.next(ChatActivity.class);
        AppHost.waitFor("the text card", () -> last(textCard).contains("浙C11111") && last(textCard).contains("LFV998877"));
        waitSent("LFV998877");
        assertEquals(13, stored("LFV998877").realmGet$type());
    }

    @Test
    public void uploadsAnAlbumPhotoInTheChatScreen() throws Exception {
        MainContainActivity main = mainScreen();
        push(main, "{\"type\":2,\"pageName\":\"chat\",\"params\":{}}");
        ChatActivity chat = AppHost.next(ChatActivity.class);
        // The test waits for the greeting first, so the photo becomes the second row.
        waitSent("报价员你好");
        chat.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ablum).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = jpeg(new File(app.getCacheDir(), "album.jpg").getPath());
        // The album result is a file URI pointing at a JPEG written to the cache directory.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        waitSent("constantImageUrl");
        ChatModel image = stored("constantImageUrl");
        // The image message is type 2, and its data JSON holds the uploaded address under
        // constantImageUrl, on the backend's files path.
        assertEquals(2, image.realmGet$type());
        assertEquals(2, rows(chat).size());
        String url = new org.json.JSONObject(image.realmGet$data()).getString("constantImageUrl");
        assertTrue(url, url.startsWith(backend.url() + "files/"));
        // Fetching that address returns bytes that begin with 0xFF, the first byte of a JPEG, so
        // the photo itself was stored.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertEquals((byte) 0xFF, r.body().bytes()[0]); // the JPEG reached the backend
        }
        ListView list = list(chat);
        // The image row is rendered fresh; its iv_me view is resized once the image has loaded.
        ImageView shown = (ImageView) list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.iv_me);
        AppHost.waitFor("the photo in its row", () -> shown.getLayoutParams().width == 80); // half the 160 px photo
        tapRow(chat, 1); // an image row opens it large
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadsACameraPhotoOfAnIdCardInTheMainTab() throws Exception {
        // The camera is chosen below with external storage reported mounted and AppHost's media
        // scanner in place, so its capture Intent carries an output path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.mediaScanner();
        MainContainActivity main = chatTab();
        main.findViewById(R.id.iv_add).performClick();
        // tv3 is the ID card entry; its dialog's camera item starts ACTION_IMAGE_CAPTURE with an
        // EXTRA_OUTPUT path.
        main.findViewById(R.id.tv3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_pic).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        jpeg(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()); // the camera writes the photo
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        waitSent("constantImageUrl");
        // The photo message's data carries type 2 and the upload address, and it is the only row.
        assertEquals(2, new org.json.JSONObject(stored("constantImageUrl").realmGet$data()).getInt("type"));
        assertEquals(1, rows(main).size());
        assertEquals("未能识别证件信息，请重新拍摄清晰的照片", ShadowToast.getTextOfLatestToast()); // no card: the stand-in can't read it
    }

    @Test
    public void opensADeskFileAndIgnoresTheListHeader() throws Exception {
        // A PDF viewer activity is registered so the ACTION_VIEW Intent that the preview starts
        // can resolve to it.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        ComponentName viewer = new ComponentName("com.example.reader", "com.example.reader.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        MainContainActivity main = chatTab();
        backend.sendDeskMessage(phone, 3, "{\"fileUrl\":\"" + backend.url() + "files/sample.pdf\",\"fileName\":\"sample.pdf\",\"fileSuffix\":\"pdf\",\"fileSize\":\"1\"}");
        AppHost.waitFor("the file", () -> rows(main).size() == 1);
        while (AppHost.nextStarted() != null) ;

        // Every Intent started so far was drained just above, so any Intent read later comes from
        // the taps below.
        ListView list = list(main);
        list.performItemClick(list.getChildAt(0), 0, 0); // the pull header
        // Clicking the header position opens nothing.
        assertNull(AppHost.nextStarted());

        tapRow(main, 0);
        FilePreviewActivity preview = AppHost.next(FilePreviewActivity.class);
        assertEquals("sample.pdf", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        // The open button's text changes once the download completes; the view Intent for the
        // downloaded PDF is started at that point.
        AppHost.waitFor("the download", () -> "打开".equals(((TextView) preview.findViewById(R.id.tv_open)).getText().toString()));
        Intent open = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The downloaded file matches the backend's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/www/files/sample.pdf").toPath()),
                Files.readAllBytes(new File(open.getData().getPath()).toPath()));

        // a file the server does not have, and one whose download breaks off halfway: the user is told, nothing is kept
        MockWebServer cut = new MockWebServer();
        // A server that sends the PDF body but disconnects partway through it.
        cut.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File(open.getData().getPath()).toPath())))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        String[] urls = {backend.url() + "files/gone.pdf", cut.url("/cut.pdf").toString()};
        for (int i = 0; i < urls.length; i++) {
            // Each failed file adds one row: two rows after the first failure and three after the
            // second.
            final int rows = i + 2;
            backend.sendDeskMessage(phone, 3, "{\"fileUrl\":\"" + urls[i] + "\",\"fileName\":\"failed" + i + ".pdf\",\"fileSuffix\":\"pdf\",\"fileSize\":\"1\"}");
            AppHost.waitFor("the file", () -> rows(main).size() == rows);
            ShadowToast.reset();
            tapRow(main, i + 1);
            AppHost.next(FilePreviewActivity.class);
            AppHost.waitFor("the failure", () -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
            // No partial file is left under the storage root, and no viewer is started.
            assertFalse(new File(StoragePaths.getRootDir(), "failed" + i + ".pdf").exists());
            assertNull(AppHost.nextStarted());
        }
        cut.shutdown();
    }

    @Test
    public void resendsAMessageThatFailedWhenItsIconIsTapped() throws Exception {
        // A message stored with status 2 shows its status icon. Tapping the icon sends the message
        // again, and once it is acknowledged the icon becomes invisible.
        ChatModel failed = new ChatModel(1, "上次没发出去", 1);
        failed.realmSet$status(2);
        MessageDao.getInstance().addMessage(failed);
        MainContainActivity main = chatTab();
        ListView list = list(main);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.iv_status).performClick();
        waitSent("上次没发出去");
        assertEquals(View.INVISIBLE, list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.iv_status).getVisibility());
    }
}
