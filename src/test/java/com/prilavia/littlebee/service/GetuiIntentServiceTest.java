/*
 * Tests push routing from start to finish. A payload is put into an intent for GetuiIntentService
 * and the service is run through Robolectric. The activities the app then starts are collected in
 * start order and checked by class and extras. Payloads carry either a transmissionType with a
 * pageUrl, or a pageConfig that is itself a JSON string built by page(). Signing in or logging out
 * first decides whether the page or LoginActivity opens.
 */
package com.prilavia.littlebee.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.activity.ExternalWebActivity;
import com.prilavia.littlebee.activity.LoginActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.activity.MessageCenterActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.global.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import weex.activity.WeexWebActivity;
import weex.bridge.ActivityRegistry;

/** Push routing: a payload given to the app's Getui intent service reaches the app's handler, which opens the page. */
@RunWith(RobolectricTestRunner.class)
public class GetuiIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
    }

    /** Delivers the payload as the push SDK does; answers the activities the app then starts, in order. */
    private List<Intent> push(String payload, int screens) throws Exception {
        // Robolectric only records this start; the loop below finds the recorded intent among any
        // other services started before it.
        app.startService(new Intent(app, GetuiIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        Intent delivery;
        do {
            delivery = shadowOf(app).getNextStartedService();
        } while (!delivery.getComponent().getClassName().equals(GetuiIntentService.class.getName()));
        // Creating the service and giving it one start command makes it handle the payload.
        Robolectric.buildService(GetuiIntentService.class, delivery).create().startCommand(0, 1);
        final List<Intent> started = new ArrayList<>();
        AppHost.waitFor(screens + " screens", () -> {
            for (Intent next; (next = AppHost.nextStarted()) != null; ) {
                // Each popped intent goes to the front, turning newest-first into start order, so
                // index 0 is the first screen started, such as the main screen under a page.
                started.add(0, next); // the most recent comes first
            }
            return started.size() >= screens;
        });
        // After a short idle nothing more may have been started, so a push that opens extra
        // screens fails the test.
        AppHost.idle(200);
        assertNull(AppHost.nextStarted());
        return started;
    }

    private static String page(String pageName, String params) {
        // pageConfig is a JSON string inside the outer JSON, hence the doubled escaping; params is
        // pasted in raw, so callers must escape quotes in it one level further.
        return "{\"transmissionType\":2,\"pageConfig\":\"{\\\"modelName\\\":\\\"another\\\",\\\"pageName\\\":\\\"" + pageName
                + "\\\",\\\"params\\\":\\\"" + params + "\\\"}\"}";
    }

    private static void assertScreen(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void detailsPushOpensThePriceDetailsPageOverTheMainScreen() throws Exception {
        AppHost.signIn("13900000003");
        // The params carry a result JSON that the app must store unescaped under
        // CALC_PRICE_DETAILS in the weex_storage preferences.
        List<Intent> started = push(page("details.html", "result={\\\\\\\"plateNumber\\\\\\\":\\\\\\\"浙A12345\\\\\\\"}"), 2);
        assertScreen(MainContainActivity.class, started.get(0));
        assertEquals(1, started.get(0).getIntExtra("TAB", 0));
        assertEquals(EnvConfig.DETAILS_PAGE_URL, started.get(1).getStringExtra("url"));
        assertEquals("{\"plateNumber\":\"浙A12345\"}", app.getSharedPreferences("weex_storage", Context.MODE_PRIVATE)
                .getString("CALC_PRICE_DETAILS", null));

        // Building the details activity from the pushed intent must register it as DetailsView in
        // ActivityRegistry.
        WeexWebActivity details = Robolectric.buildActivity(WeexWebActivity.class, started.get(1)).setup().get();
        assertEquals(details, ActivityRegistry.getInstance().getActivity("DetailsView"));
    }

    @Test
    public void pushOpensLoginExternalWebChatOrMessagePages() throws Exception {
        UserManager.logout();
        // While logged out, even an im push opens only LoginActivity.
        assertScreen(LoginActivity.class, push(page("im", ""), 1).get(0));

        AppHost.signIn("13900000004");
        String url = EnvConfig.baseUrl + "another/activity.html";
        // Type 1 with a pageUrl opens that URL in ExternalWebActivity alone, with no main screen
        // under it.
        Intent external = push("{\"transmissionType\":1,\"pageUrl\":\"" + url + "\"}", 1).get(0);
        assertScreen(ExternalWebActivity.class, external);
        assertEquals(url, external.getStringExtra("url"));

        // When the pageName is a full URL, CommonWebActivity opens over the main screen and
        // receives the URL as its pageName extra.
        List<Intent> web = push(page(url, "a=1"), 2);
        assertScreen(MainContainActivity.class, web.get(0));
        assertScreen(CommonWebActivity.class, web.get(1));
        assertEquals(url, web.get(1).getStringExtra("pageName"));

        // Signed in, an im push opens only the main screen, on tab 3.
        Intent chat = push(page("im", ""), 1).get(0);
        assertScreen(MainContainActivity.class, chat);
        assertEquals(3, chat.getIntExtra("TAB", 0));

        assertScreen(MessageCenterActivity.class, push(page("message.html", ""), 2).get(1));
        // Type 0 has no page and starts a single screen whose TAB extra is 1.
        assertEquals(1, push("{\"transmissionType\":0}", 1).get(0).getIntExtra("TAB", 0));
    }
}
