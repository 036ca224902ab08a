/*
 * Tests the message centre that the main screen's page opens through WXEventModule.push: tab
 * titles and red dots, the message, event and notice lists, read marking, paging and the pages
 * each entry opens. Each test signs in a new bee, so its message list starts from the backend's
 * welcome message alone. The helpers read the lists as the adapter builds them. Row indices skip
 * the pull-to-refresh header and footer views, and redDot() decides whether the dot is present by
 * drawing the real tab view to a bitmap.
 */
package com.prilavia.littlebee.activity;

import static com.prilavia.littlebee.activity.BindCardActivityTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.fragment.EventFragment;
import com.prilavia.littlebee.fragment.MessageFragment;
import com.prilavia.littlebee.fragment.NoticeFragment;
import com.prilavia.littlebee.model.BalanceModel;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

import backend.BackendServer;
import weex.activity.WeexWebActivity;
import weex.module.WXEventModule;

/** The message centre (MessageCenterActivity, MessageFragment, EventFragment, NoticeFragment), opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageCenterActivityTest {
    /**
     * Static so it keeps counting across the fresh instance JUnit makes per test; the numbers run
     * 13900021000, 13900021001 and so on.
     */
    private static int bees;
    private BackendServer backend;
    private MainContainActivity main;

    @Before
    public void signIn() throws Exception {
        backend = AppHost.backend();
        AppHost.signIn("1390002" + (1000 + bees++));
    }

    /** The main screen's page asks for the message centre (WXEventModule.push), and Android starts it. */
    private ActivityController<MessageCenterActivity> messageCentre() throws Exception {
        // Builds the main screen on tab 1 and drains its starts, so the next started intent is the
        // one push() makes.
        Context app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainContainActivity.class, MainContainActivity.createIntent(app, 1)).setup().get();
        while (AppHost.nextStarted() != null) ;
        WXEventModule module = new WXEventModule();
        module.mWXSDKInstance = new WXSDKInstance(main);
        module.push("{\"type\":2,\"pageName\":\"messagecenter\",\"tab\":1}");
        Intent intent = AppHost.nextStarted();
        assertEquals(MessageCenterActivity.class.getName(), intent.getComponent().getClassName());
        // The centre is built from the intent the main screen produced, so it reads the same
        // extras as in the app.
        return Robolectric.buildActivity(MessageCenterActivity.class, intent).setup();
    }

    /**
     * Returns the first fragment of the given type, or null if the centre holds none.
     */
    private static <T extends Fragment> T page(MessageCenterActivity centre, Class<T> type) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static ListView list(Fragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.lv)).getRefreshableView();
    }

    /**
     * Builds a fresh row from the adapter (no convertView), shifted past the header views. The row
     * therefore reflects the adapter's current data even if the list has not been laid out again.
     */
    private static View row(Fragment page, int index) {
        ListView list = list(page);
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    /**
     * Counts data rows only; for example, 13 items with 1 header and 2 footers give 10.
     */
    private static int rows(Fragment page) {
        ListView list = list(page);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Clicks the same header-shifted position the user's tap would report, using the position as
     * the id too.
     */
    private static void tap(Fragment page, int index) {
        int position = index + list(page).getHeaderViewsCount();
        list(page).performItemClick(row(page, index), position, position);
    }

    private static String title(Fragment page, int index) {
        return ((TextView) row(page, index).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Whether the tab draws its red dot. */
    private static boolean redDot(MessageCenterActivity centre, int tab) {
        // Measures and lays the tab view out at exactly 240 by 90, then draws it with native
        // graphics. Any one pixel of pure opaque red counts as a dot; other shades never match.
        View view = ((ViewGroup) centre.findViewById(R.id.mTabPage)).getChildAt(tab);
        view.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 240, 90);
        Bitmap bitmap = Bitmap.createBitmap(240, 90, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int x = 0; x < 240; x++) for (int y = 0; y < 90; y++) if (bitmap.getPixel(x, y) == Color.RED) return true;
        return false;
    }

    @Test
    public void listsMessagesMarksThemReadAndOpensTheirPage() throws Exception {
        HashMap<String, String> voucher = new HashMap<>();
        voucher.put("exchangeCode", "880020000001");
        voucher.put("plateNumber", "浙A12345");
        // The voucher request through BindCardActivityTest.request gives this bee a second message
        // besides the welcome message, so the list expects two rows.
        request(1, "exchangeCoupon.html", voucher);

        ActivityController<MessageCenterActivity> controller = messageCentre();
        MessageCenterActivity centre = controller.get();
        ViewGroup tabs = (ViewGroup) centre.findViewById(R.id.mTabPage);
        assertEquals("消息", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("公告", ((TextView) tabs.getChildAt(2)).getText().toString());
        AppHost.waitFor("the red dot", () -> redDot(centre, 0));
        assertFalse(redDot(centre, 1));
        MessageFragment messages = page(centre, MessageFragment.class);
        AppHost.waitFor("the messages", () -> rows(messages) == 2);
        assertEquals("兑换成功", title(messages, 0)); // newest first
        // An unread title is drawn in #282828; after a tap it turns #9B9B9B.
        assertEquals(Color.parseColor("#282828"), ((TextView) row(messages, 0).findViewById(R.id.tv_title)).getCurrentTextColor());

        tap(messages, 0);
        assertEquals(Color.parseColor("#9B9B9B"), ((TextView) row(messages, 0).findViewById(R.id.tv_title)).getCurrentTextColor());
        Intent detail = AppHost.nextStarted();
        assertEquals(BalanceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the exchange message opens BalanceDetailActivity with a BalanceModel whose
        // amount is 2000.
        assertEquals(2000, ((BalanceModel) detail.getSerializableExtra(BalanceDetailActivity.BALANCE)).amount, 0);
        AppHost.idle(500);
        // Resuming makes the centre fetch the unread state again.
        controller.pause().resume();
        AppHost.idle(500);
        assertTrue(redDot(centre, 0)); // the welcome message is still unread

        // Tapping the welcome message starts nothing, yet still marks it read, so the next resume
        // removes the dot.
        tap(messages, 1); // it names no page
        assertNull(AppHost.nextStarted());
        AppHost.idle(500);
        controller.pause().resume();
        AppHost.waitFor("the red dot to go", () -> !redDot(centre, 0));
    }

    @Test
    public void opensThePageEachMessageNames() throws Exception {
        MessageCenterActivity centre = messageCentre().get();
        MessageFragment messages = page(centre, MessageFragment.class);
        // details.html opens WeexWebActivity on DETAILS_PAGE_URL, and the value after "result=" is
        // saved to weex_storage under CALC_PRICE_DETAILS.
        messages.handlePageParam("{\"pageConfig\":{\"modelName\":\"another\",\"pageName\":\"details.html\",\"params\":\"result={\\\"plateNumber\\\":\\\"浙A1\\\"}\"}}");
        Intent details = AppHost.nextStarted();
        assertEquals(WeexWebActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(EnvConfig.DETAILS_PAGE_URL, details.getStringExtra("url"));
        assertEquals("{\"plateNumber\":\"浙A1\"}", centre.getSharedPreferences("weex_storage", Context.MODE_PRIVATE).getString("CALC_PRICE_DETAILS", null));

        messages.handlePageParam("{\"pageConfig\":{\"modelName\":\"another\",\"pageName\":\"renewal.html\",\"params\":\"\"}}");
        assertEquals(EnvConfig.RENEWAL_PAGE_URL, AppHost.nextStarted().getStringExtra("url"));

        // Any other page name goes to CommonWebActivity, with pageName and params passed through
        // unchanged.
        messages.handlePageParam("{\"pageConfig\":{\"modelName\":\"another\",\"pageName\":\"activity.html\",\"params\":\"id=3\"}}");
        Intent web = AppHost.nextStarted();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("activity.html", web.getStringExtra("pageName"));
        assertEquals("id=3", web.getStringExtra("params"));

        // A payload without pageConfig must start nothing.
        messages.handlePageParam("{\"other\":1}");
        assertNull(AppHost.nextStarted());

        // record.html starts no activity; it checks tab 2 on the main screen built in
        // messageCentre and finishes the centre.
        messages.handlePageParam("{\"pageConfig\":{\"modelName\":\"another\",\"pageName\":\"record.html\",\"params\":\"result=浙A1\"}}");
        assertTrue(((RadioButton) main.findViewById(R.id.rb2)).isChecked()); // the main screen shows its tab 2 instead
        assertTrue(centre.isFinishing());
    }

    /** The network is down as each list first loads; once it is back, a pull-up brings the first page (or the empty notice). */
    @Test
    public void aFailedPageLoadsOnTheNextPull() throws Exception {
        // The backend is down while the first two lists make their initial request; the idle lets
        // those failures complete before the backend comes back.
        backend.setDown(true);
        MessageCenterActivity centre = messageCentre().get();
        AppHost.idle(1000);
        backend.setDown(false);
        pullUpFirstPage(page(centre, MessageFragment.class));
        pullUpFirstPage(page(centre, EventFragment.class));
        // The backend goes down again before page 2 of the pager is shown, so the notice list's
        // first load fails as well.
        backend.setDown(true);
        ((ViewPager) centre.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppHost.idle(1000);
        backend.setDown(false);
        pullUpFirstPage(page(centre, NoticeFragment.class));
    }

    private static void pullUpFirstPage(Fragment page) throws Exception {
        // Expects an empty list after the failure. It then calls the pull-up handler directly, and
        // accepts either rows or the empty notice as a successful first page.
        assertEquals(0, rows(page));
        ((PullToRefreshBase.OnRefreshListener2) page).onPullUpToRefresh((PullToRefreshListView) page.getView().findViewById(R.id.lv));
        View empty = page.getView().findViewById(R.id.ll_no_message);
        AppHost.waitFor("the first page", () -> rows(page) > 0 || empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void listsEventsAndNoticesPageByPage() throws Exception {
        // Ten notices, each with a link in its HTML body, back both the paging checks and the link
        // check at the end.
        for (int i = 1; i <= 10; i++) backend.postNotice("公告" + i, "<p>第" + i + "条 <a href=\"" + backend.url() + "another/activity.html\">详情</a></p>");
        MessageCenterActivity centre = messageCentre().get();
        ((ViewGroup) centre.findViewById(R.id.mTabPage)).getChildAt(1).performClick();
        AppHost.idle(200);
        EventFragment events = page(centre, EventFragment.class);
        AppHost.waitFor("the events", () -> rows(events) == 1);
        // The events list holds a single entry; tapping it opens CommonWebActivity with the full
        // link URL as pageName.
        assertEquals("邀请好友加入小蜜蜂", title(events, 0));
        tap(events, 0);
        Intent event = AppHost.nextStarted();
        assertEquals(CommonWebActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(backend.url() + "another/activity.html", event.getStringExtra("pageName"));

        ((ViewPager) centre.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppHost.idle(200);
        NoticeFragment notices = page(centre, NoticeFragment.class);
        AppHost.waitFor("the first page", () -> rows(notices) == 10);
        // The newest notice comes first, so the last one posted heads the list.
        assertEquals("公告10", title(notices, 0));
        PullToRefreshListView pull = (PullToRefreshListView) notices.getView().findViewById(R.id.lv);
        notices.onPullUpToRefresh(pull);
        // The second page adds one row, making 11, and the list still allows pull-up.
        AppHost.waitFor("the second page", () -> rows(notices) == 11);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());
        notices.onPullUpToRefresh(pull);
        // A pull that brings no more rows disables pulling and adds the end-of-list footer, giving
        // two footers in all; the 11 rows and the list itself stay visible.
        AppHost.waitFor("the end of the list", () -> pull.getMode() == PullToRefreshBase.Mode.DISABLED);
        assertEquals(2, list(notices).getFooterViewsCount()); // the list_bottom footer
        assertEquals(11, rows(notices));
        assertEquals(View.VISIBLE, pull.getVisibility());

        WebView content = (WebView) row(notices, 0).findViewById(R.id.tv_content);
        // A link inside a notice's WebView content is intercepted (the client returns true) and
        // opened as CommonWebActivity with that URL.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, backend.url() + "another/activity.html"));
        assertEquals(backend.url() + "another/activity.html", AppHost.nextStarted().getStringExtra("pageName"));
    }
}
