/*
 * Exercises CommonWebActivity with its web fragment and ExternalWebActivity through the WebPage
 * helpers, which open pages by module and page name under the test backend's base URL. The shadow
 * WebView's recorded loads, chrome and view clients, JS bridge messages and history stand in for a
 * browser, so each test calls the clients directly and asserts what the activity did. setUp
 * records the base URL that expected loads are built from, and tearDown closes every page WebPage
 * opened so that pages cannot carry over between tests.
 */
package com.prilavia.littlebee.activity;

import static com.prilavia.littlebee.base.WebPage.back;
import static com.prilavia.littlebee.base.WebPage.lastMessage;
import static com.prilavia.littlebee.base.WebPage.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.WebPage;
import com.prilavia.littlebee.fragment.HomeFragment;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.jsInterface.JsInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import weex.activity.WeexWebActivity;

/** The web page screen (CommonWebActivity with BaseWebViewFragment) and the external page. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        // Pages load at this base followed by module/page, e.g. base + "another/address.html".
        base = AppHost.backend().url();
    }

    @After
    public void tearDown() {
        WebPage.closeAll();
    }

    private static BridgeWebView web(CommonWebActivity page) {
        return page.getWebFragment().getWebView();
    }

    /** What the WebView would fetch: the page's body over HTTP. */
    private static String served(String url) throws Exception {
        // Real HTTP to the test backend; anything but 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole stream a single token.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void showsThePageWithItsTitleProgressAndUser() throws Exception {
        AppHost.signIn("13800001211");
        // The params are appended as a query string; the last argument chooses the right-side
        // menu, as rightItemMenus shows.
        CommonWebActivity page = open("another", "address.html", "result=1", 0);
        BridgeWebView w = web(page);
        ShadowWebView shadow = shadowOf(w);
        assertEquals(base + "another/address.html?result=1", shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        String html = served(shadow.getLastLoadedUrl());
        // +7 skips the "<title>" tag itself, and the title is fed to the chrome client as the
        // WebView would.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadow.getWebChromeClient().onReceivedTitle(w, title);
        assertEquals("收货地址", page.getActionBar().getTitle());

        // The bar hides when a page is done and shows again for the next one.
        View bar = page.findViewById(R.id.myProgressBar);
        // Progress 100 hides the bar, lower progress shows it, and a finished page hides it again.
        shadow.getWebChromeClient().onProgressChanged(w, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(w, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadow.getWebViewClient().onPageFinished(w, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, bar.getVisibility());

        // The bridge interface is registered as "native"; getUserInfo returns JSON with
        // data.mobile and an empty error.
        JSONObject user = new JSONObject(((JsInterface) shadow.getJavascriptInterface("native")).getUserInfo());
        assertEquals("13800001211", user.getJSONObject("data").getString("mobile"));
        assertEquals("", user.getString("error"));
    }

    @Test
    public void fullUrlAndSubclassParams() throws Exception {
        // A full URL passed as the page name is loaded unchanged.
        CommonWebActivity page = open("another", base + "another/activity.html", "", 0);
        assertEquals(base + "another/activity.html", shadowOf(web(page)).getLastLoadedUrl());
        HomeFragment home = new HomeFragment();
        // initData builds the quoted page URL with a time parameter.
        home.initData();
        assertTrue(home.getUrl().startsWith(base + "another/quoted.html?time="));
    }

    @Test
    public void rightItemMenus() throws Exception {
        // Menu type 1 adds the show switch; clicking it sends switchShowPercent with isShowPercent
        // false over the bridge.
        CommonWebActivity percent = open("another", "quoted.html", "", 1);
        shadowOf(percent).clickMenuItem(R.id.action_show_switch);
        AppHost.idle(100);
        JSONObject sent = lastMessage(web(percent));
        assertEquals("switchShowPercent", sent.getString("handlerName"));
        assertFalse(new JSONObject(sent.getString("data")).getBoolean("isShowPercent"));

        // The phone item needs the default city's service number, which loads asynchronously.
        AppHost.waitFor("the city list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfigManager.getDefaultCity() != null;
            }
        });
        CommonWebActivity phone = open("another", "quoted.html", "", 2);
        shadowOf(phone).clickMenuItem(R.id.action_phone);
        Intent call = AppHost.nextStarted();
        // Unlike the balance detail, this item places the call directly with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + AppConfigManager.getDefaultCity().serviceTelephone, call.getDataString());

        // The gold rule item takes its title and its page from the page, asked when the title comes.
        CommonWebActivity gold = open("another", "activity.html", "", 3);
        BridgeWebView w = web(gold);
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "活动");
        AppHost.idle(100);
        // The title triggers a navigationRightItem request; the test answers it as the page would,
        // a message whose responseId is the request's callbackId.
        JSONObject ask = lastMessage(w);
        assertEquals("navigationRightItem", ask.getString("handlerName"));
        JSONObject rule = new JSONObject().put("rightTitle", "规则说明").put("modelName", "another")
                .put("pageName", "success.html").put("params", "from=gold").put("rightItemEvent", 0);
        w.send(new JSONObject().put("responseId", ask.getString("callbackId")).put("responseData", rule.toString()).toString());
        AppHost.idle(100);
        // The menu item takes its title from the answer, and clicking it opens the page the answer
        // named.
        assertEquals("规则说明", shadowOf(gold).getOptionsMenu().findItem(R.id.action_gold_rule).getTitle());
        shadowOf(gold).clickMenuItem(R.id.action_gold_rule);
        Intent next = AppHost.nextStarted();
        assertEquals("success.html", next.getStringExtra("pageName"));
        assertEquals("from=gold", next.getStringExtra("params"));
    }

    @Test
    public void backAndHome() throws Exception {
        // A lottery page walks its page history, then closes.
        CommonWebActivity lottery = open("lottery", "draw.html", "", 0);
        ShadowWebView history = shadowOf(web(lottery));
        history.pushEntryToHistory(base + "lottery/draw.html");
        // Two history entries let the page go back, so home calls goBack once instead of
        // finishing.
        history.pushEntryToHistory(base + "lottery/prize.html");
        shadowOf(lottery).clickMenuItem(android.R.id.home);
        assertEquals(1, history.getGoBackInvocations());
        history.setCanGoBack(false);
        // With no history left, back finishes the page.
        back(lottery);
        assertTrue(lottery.isFinishing());

        // discount.html pops back to the named page under it.
        WeexWebActivity list = WebPage.start(WeexWebActivity.class,
                WeexWebActivity.createIntent(RuntimeEnvironment.getApplication(), "ListView", base + "weex/discount.js"));
        CommonWebActivity middle = open("another", "quoted.html", "", 0);
        CommonWebActivity discount = open("another", "discount.html", "", 0);
        back(discount);
        assertTrue(middle.isFinishing());
        assertTrue(discount.isFinishing());
        assertFalse(list.isFinishing());

        CommonWebActivity record = open("another", "record.html", "", 0);
        shadowOf(record).clickMenuItem(android.R.id.home);
        // Home on record.html starts the main screen with TAB set to 1 and finishes the page.
        assertEquals(1, AppHost.nextStarted().getIntExtra("TAB", 0));
        assertTrue(record.isFinishing());
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // The detailed state follows the given state: connected or disconnected.
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
    }

    @Test
    public void offlineErrorPageAndRefreshLinks() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // With both mobile and Wi-Fi down, the page loads the bundled error page instead of
            // its URL.
            shadowOf(cm).setNetworkInfo(type, network(type, NetworkInfo.State.DISCONNECTED));
        }
        CommonWebActivity page = open("another", "record.html", "", 0);
        BridgeWebView w = web(page);
        ShadowWebView shadow = shadowOf(w);
        assertEquals("file:///android_asset/html/error.html", shadow.getLastLoadedUrl());
        // The refresh:reload link is intercepted; still offline, it only shows the no-network
        // toast.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(w, "refresh:reload"));
        assertEquals("无法连接,请检查网络后点击刷新", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(w, "refresh:reload"));
        // With Wi-Fi back, the same link reloads the page's own URL.
        assertEquals(base + "another/record.html", shadow.getLastLoadedUrl());
        // Ordinary links are left to the WebView.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(w, base + "another/success.html"));
        // A load error swaps the error page in again.
        shadow.getWebViewClient().onReceivedError(w, -2, "net::ERR_NAME_NOT_RESOLVED", base + "another/record.html");
        assertEquals("file:///android_asset/html/error.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void externalPageBackAndHome() throws Exception {
        ExternalWebActivity page = WebPage.start(ExternalWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExternalWebActivity.class).putExtra("url", base + "another/activity.html"));
        WebView w = (WebView) page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(w);
        assertEquals(base + "another/activity.html", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(w, "活动");
        assertEquals("活动", page.getActionBar().getTitle());
        shadow.setCanGoBack(true);
        back(page);
        shadowOf(page).clickMenuItem(android.R.id.home);
        // Back and home both walk the history while it can go back: two goBack calls and no
        // finish.
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        shadowOf(page).clickMenuItem(android.R.id.home);
        // With no history, home finishes the page.
        assertTrue(page.isFinishing());
    }
}
