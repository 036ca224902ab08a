package com.prilavia.littlebee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.global.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weex.activity.WeexWebActivity;

/** The deep link littlebee://openPage?... from a browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserOpenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
    }

    /** Opens the link as a browser does: the system picks the app's activity by its intent filter. */
    private void open(String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("littlebee://openPage?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the declared intent filters, so this fails if the scheme, host
        // or BROWSABLE category stop matching.
        String handler = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(BrowserOpenActivity.class.getName(), handler);
        ActivityController<BrowserOpenActivity> controller = Robolectric.buildActivity(BrowserOpenActivity.class, link).setup();
        // setup() runs create through resume; the activity must already have called finish by
        // then.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    private static String started() {
        Intent intent = AppHost.nextStarted();
        // Returns null once no started intent is left, which lets callers assert that nothing else
        // was launched.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void weexPageLinkStoresItsParamsAndOpensOverTheMainScreen() throws Exception {
        AppHost.signIn("13900000005");
        // url and params are URI-encoded so their own '=', '&' and quotes survive inside the
        // query; the JSON after "result=" ends up stored under storageName in the "weex_storage"
        // preferences.
        open("weexPage=1&storageName=CALC_PRICE_DETAILS&pageName=details.html&url="
                + Uri.encode(EnvConfig.DETAILS_PAGE_URL) + "&params=" + Uri.encode("result={\"plateNumber\":\"浙A12345\"}"));
        Intent page = AppHost.nextStarted(); // the most recent first
        assertEquals(WeexWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(EnvConfig.DETAILS_PAGE_URL, page.getStringExtra("url"));
        // The main screen was started before the page, so it comes out second when popping newest
        // first.
        assertEquals(MainContainActivity.class.getName(), started());
        assertEquals("{\"plateNumber\":\"浙A12345\"}", app.getSharedPreferences("weex_storage", Context.MODE_PRIVATE)
                .getString("CALC_PRICE_DETAILS", null));
        Robolectric.buildActivity(WeexWebActivity.class, page).setup().pause().stop().destroy();

        // This url points at a host other than the configured page server, so only the main screen
        // opens.
        open("weexPage=1&storageName=CALC_PRICE_DETAILS&pageName=details.html&url=" + Uri.encode("http://example.com/weex/details.js"));
        assertEquals(MainContainActivity.class.getName(), started()); // a page of another server is not opened
        assertNull(started());
    }

    @Test
    public void webPageLinkOverAnOpenMainScreenAndLoginWhenLoggedOut() throws Exception {
        AppHost.signIn("13900000006");
        ActivityController<MainContainActivity> main =
                Robolectric.buildActivity(MainContainActivity.class, MainContainActivity.createIntent(app, 1)).setup();
        // Drains whatever the main screen started on creation, so the next checks see only the
        // link's intents.
        while (AppHost.nextStarted() != null) {
        }
        open("modelName=another&pageName=record.html&params=" + Uri.encode("plateNumber:浙A12345,type:1"));
        Intent web = AppHost.nextStarted();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // Colon-and-comma params from the link reach the web page as a key=value query.
        assertEquals("plateNumber=浙A12345&type=1", web.getStringExtra("params"));
        // With a main screen already open, the link starts no second one.
        assertNull(started());

        main.pause().stop().destroy();
        UserManager.logout();
        open("modelName=another&pageName=record.html");
        // After logout the same link opens only the login screen.
        assertEquals(LoginActivity.class.getName(), started());
        assertNull(started());
    }
}
