/*
 * Gives tests the web page's half of the JS bridge conversation. open and start create screens
 * through Robolectric and record their controllers, send plays a message from the page, and answer
 * polls the WebView for native's reply. Replies are read by lastMessage from the last script
 * native evaluated, so only the newest message is ever visible. Screens stay recorded in OPENED
 * until closeAll destroys them.
 */
package com.prilavia.littlebee.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.activity.CommonWebActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The page's side for tests: Robolectric's WebView runs no script, so the WebView's events (page
 * finished) and the page script's bridge messages are played from here, and what native sends to
 * the page is read from the WebView's last evaluated script.
 */
public final class WebPage {
    /**
     * Controllers of every screen started here, in start order; the list is static so closeAll can
     * reach them from any test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    /**
     * Counter behind the callback ids. It is static and never reset, so ids stay unique across
     * tests: the first send gives cb_1 and the next gives cb_2.
     */
    private static int ids;

    private WebPage() {
    }

    /** Opens a web page screen the way the app's callers do and lets the page finish loading. */
    public static CommonWebActivity open(String modelName, String pageName, String params, int rightItemEvent) {
        CommonWebActivity page = start(CommonWebActivity.class,
                CommonWebActivity.createIntent(RuntimeEnvironment.getApplication(), modelName, pageName, params, rightItemEvent));
        BridgeWebView w = page.getWebFragment().getWebView();
        // Fires the page-finished callback with the URL the screen loaded, as a real WebView would
        // once the page was ready.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        return page;
    }

    /** Starts a screen as Android would; closeAll destroys it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so it is ready to receive
        // bridge messages.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    /** Destroys the screens opened here (they leave the app's activity stack and registry). */
    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            c.destroy();
        }
        OPENED.clear();
    }

    /** The page calls a native handler through the bridge; returns the callback id. */
    public static String send(CommonWebActivity page, String handler, Object data) throws Exception {
        // The message uses the bridge's field names. data goes in as text through String.valueOf,
        // so a JSONObject becomes its JSON string.
        String id = "cb_" + (++ids);
        page.getWebFragment().getWebView().send(new JSONObject().put("handlerName", handler)
                .put("data", String.valueOf(data)).put("callbackId", id).toString());
        // Lets the app run on its side before the caller inspects the results.
        AppHost.idle(200);
        return id;
    }

    /** The page calls a handler and waits for its answer ({data, error}). */
    public static JSONObject call(CommonWebActivity page, String handler, Object data) throws Exception {
        return answer(page, send(page, handler, data));
    }

    /** Waits for native's answer to the page's call with this callback id. */
    public static JSONObject answer(CommonWebActivity page, final String id) throws Exception {
        final BridgeWebView w = page.getWebFragment().getWebView();
        // A one-element array lets the anonymous poller hand its result back out.
        final JSONObject[] answer = new JSONObject[1];
        AppHost.waitFor("the answer to " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject m = lastMessage(w);
                // Only the newest evaluated script is checked, and only a reply whose responseId
                // matches counts; its responseData text is parsed into the object returned.
                if (m != null && id.equals(m.optString("responseId"))) {
                    answer[0] = new JSONObject(m.getString("responseData"));
                }
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /** The back key, pressed and released. */
    public static void back(Activity activity) {
        // An activity handles back by tracking the down event and acting on the up event, so both
        // are dispatched.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The last message native sent to the page ({handlerName, data, callbackId} or {responseId, responseData}). */
    public static JSONObject lastMessage(BridgeWebView w) throws JSONException {
        String js = shadowOf(w).getLastEvaluatedJavascript();
        // Having no script yet, or a script that is not a bridge delivery, reads as null.
        if (js == null || !js.startsWith("WebViewJavascriptBridge._handleMessageFromNative(")) {
            return null;
        }
        // The argument between the first ( and the last ) is a quoted JSON string. Wrapping it in
        // brackets lets JSONArray unquote it: ("{\"responseId\":\"cb_1\"}") gives the text
        // {"responseId":"cb_1"}, which is then parsed as the message.
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }
}
