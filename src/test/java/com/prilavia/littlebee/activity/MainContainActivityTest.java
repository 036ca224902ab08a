/*
 * Exercises the main screen: tab selection from the tab extra, new intents and clicks; the title
 * bar set from a Weex page; the unread badge; the IM red dot; stopping ImService; the error
 * layout; and double-back. setUp puts the shared backend back up and signs in one fixed bee before
 * each test, and open() builds the screen on the given tab. runImService plays Android's part for
 * the service the screen starts. bundle() reads the loaded page URL through reflection, and text()
 * finds only visible TextViews, so assertions see what the user would actually see.
 */
package com.prilavia.littlebee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.fragment.ChatFragment;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.service.ImService;
import com.prilavia.littlebee.util.MessageDao;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import weex.activity.WeexBaseActivity;
import weex.module.WXEventModule;

/** The main screen: tabs, title bar from a Weex page, badge, IM red dot, ImService, error layout, back. */
@RunWith(RobolectricTestRunner.class)
public class MainContainActivityTest {
    /**
     * The same number serves every test; setUp signs it in again each time.
     */
    private static final String PHONE = "13900000001";
    private ActivityController<MainContainActivity> controller;
    private MainContainActivity main;

    @Before
    public void setUp() throws Exception {
        // The backend is shared across tests, so this clears any outage that the error-layout test
        // left switched on.
        AppHost.backend().setDown(false);
        AppHost.signIn(PHONE);
    }

    private void open(int tab) throws Exception {
        controller = Robolectric.buildActivity(MainContainActivity.class,
                MainContainActivity.createIntent(RuntimeEnvironment.getApplication(), tab)).setup();
        main = controller.get();
        // Gives the first tab's page load and its network calls time to run before the assertions.
        AppHost.idle(300);
    }

    /** Runs the ImService that the screen started, as Android would, and waits for its socket. */
    private void runImService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Skips other services the screen may have started until the ImService start turns up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(ImService.class.getName()));
        // Creates the service and delivers one start command (flags 0, start id 1), as the system
        // would.
        ImService service = Robolectric.buildService(ImService.class, started).create().startCommand(0, 1).get();
        // Registers the service's binder, so that the screen's bindService call connects to this
        // very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class), service.onBind(started));
        // ImService.cid becomes non-empty once the IM connection is up; tests that need incoming
        // messages depend on this.
        AppHost.waitFor("the IM socket", () -> !ImService.cid.isEmpty());
    }

    private String bundle() throws Exception {
        // weexInstance is private to WeexBaseActivity, so reflection is the only way to see which
        // tab URL is loaded.
        Field field = WeexBaseActivity.class.getDeclaredField("weexInstance");
        field.setAccessible(true);
        return ((WXSDKInstance) field.get(main)).getBundleUrl();
    }

    private boolean checked(int id) {
        return ((RadioButton) main.findViewById(id)).isChecked();
    }

    private TextView text(String text) {
        return find(main.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first match in child order, or null. A match needs equal
     * text and isShown(), so views belonging to hidden tabs never match.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsFollowTheTabExtraNewIntentsAndClicks() throws Exception {
        open(2);
        assertTrue(checked(R.id.rb2));
        assertEquals(EnvConfig.TAB2_URL, bundle());
        assertNotNull(text("报价记录"));

        // Clicking rb4 moves the check from rb2, loads TAB4_URL and hides the title bar on that
        // tab.
        main.findViewById(R.id.rb4).performClick();
        assertTrue(checked(R.id.rb4));
        assertFalse(checked(R.id.rb2));
        assertEquals(EnvConfig.TAB4_URL, bundle());
        assertFalse(main.findViewById(R.id.titleBar).isShown());

        // A new intent with tab 1 switches the running screen without recreating it.
        controller.newIntent(MainContainActivity.createIntent(main, 1));
        assertTrue(checked(R.id.rb1));
        assertEquals(EnvConfig.TAB1_URL, bundle());
        assertNotNull(text("又一单"));

        // tab 3: the "not open" page while the bee's service is off, else the chat
        AppHost.backend().setServiceSwitch(PHONE, false);
        // fetchBeeInfo refreshes the switch asynchronously, so the test waits until UserManager
        // reports the new value before opening tab 3.
        UserManager.fetchBeeInfo();
        AppHost.waitFor("the service switch off", () -> !UserManager.isServiceSwitchOn());
        main.findViewById(R.id.rb3).performClick();
        assertNotNull(text("您所在的城市暂未开通在线报价服务"));
        assertFalse(main.findViewById(R.id.titleBar).isShown());

        AppHost.backend().setServiceSwitch(PHONE, true);
        UserManager.fetchBeeInfo();
        AppHost.waitFor("the service switch on", UserManager::isServiceSwitchOn);
        // The chat tab needs ImService running, which the test has to provide itself.
        runImService();
        main.findViewById(R.id.rb3).performClick();
        // Lets the fragment transaction commit before the container is inspected.
        AppHost.idle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment);
    }

    @Test
    public void titleBarFromWeexPageAndMessageBadgeOnResume() throws Exception {
        open(1);
        // The module is built by hand and bound to the main screen, acting as the page that calls
        // setNavBar.
        WXEventModule page = new WXEventModule();
        page.mWXSDKInstance = new WXSDKInstance(main);
        String icon = EnvConfig.baseUrl + "img/icon.png";
        // A count of 120 is above 99, so the badge shows "99+".
        page.setNavBar("{\"title\":\"首页\",\"leftIcon\":\"" + icon + "\",\"rightIcon\":\"" + icon + "\",\"rightNoticeMsgCount\":120}");
        assertNotNull(text("首页"));
        assertNotNull(text("99+"));

        // on resume the badge shows the server's count of unread messages (the welcome message)
        controller.pause().resume();
        AppHost.waitFor("the badge count", () -> text("1") != null);

        // An empty title leaves the previous title in place, and a count of 0 removes the badge.
        page.setNavBar("{\"title\":\"\",\"rightNoticeMsgCount\":0}");
        assertNull(text("1"));
        assertNotNull(text("首页"));
    }

    @Test
    public void imMessageOffTheChatTabShowsRedDotAndIsStored() throws Exception {
        open(1);
        runImService();

        final View dot = main.findViewById(R.id.tv_dot);
        // A message that arrives while tab 1 is shown turns on the red dot and is stored through
        // MessageDao.
        AppHost.backend().sendDeskMessage(PHONE, 1, "您好");
        AppHost.waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals("您好", MessageDao.getInstance().queryAllMessages().get(0).realmGet$data());

        // Opening the chat tab clears the dot; a second message is stored but brings no dot,
        // because chat is now showing.
        main.findViewById(R.id.rb3).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        AppHost.backend().sendDeskMessage(PHONE, 1, "在吗");
        AppHost.waitFor("the second message", () -> MessageDao.getInstance().queryAllMessages().size() == 2);
        assertEquals(View.GONE, dot.getVisibility());

        // Destroying the screen must stop the ImService it started.
        controller.pause().stop().destroy();
        assertEquals(ImService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void errorLayoutWhenTheBundleCannotLoadAndItsRefresh() throws Exception {
        // Both the network and the backend are down, so the first page cannot load and the screen
        // shows the no_internet toast.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        AppHost.backend().setDown(true);
        open(1);
        final View error = main.findViewById(R.id.ll_error);
        AppHost.waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setDefaultNetworkActive(true);
        AppHost.backend().setDown(false);
        // Once both are restored, refresh reloads TAB1_URL and hides the error layout.
        main.findViewById(R.id.tv_refresh).performClick();
        AppHost.idle(1000);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(EnvConfig.TAB1_URL, bundle());
    }

    @Test
    public void secondBackWithinOneAndAHalfSecondsGoesHome() throws Exception {
        open(1);
        // Drains the starts made during opening, so the back presses below are the only source of
        // new starts.
        while (AppHost.nextStarted() != null) {
        }
        // The first back only shows quit_app; the second one starts the home screen while this
        // activity stays alive.
        main.onBackPressed();
        assertEquals(main.getString(R.string.quit_app), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
        main.onBackPressed();
        assertTrue(AppHost.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
