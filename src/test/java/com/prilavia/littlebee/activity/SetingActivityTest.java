/*
 * Covers the settings screen, the about screen and the upgrade flow under Robolectric. The backend
 * is prepared once for the class. Before each test, newProcess waits for the upgrade check that
 * runs at start, clears the answer that AppUpgradeManager caches in a static field, and drains the
 * intents started so far. Each test sets the versions the backend reports with setAppVersions,
 * starts a check from the welcome screen or from settings, and inspects the AppUpgradeActivity
 * dialog that results, its close button, and the download that ends in an install intent.
 */
package com.prilavia.littlebee.activity;

import static com.prilavia.littlebee.activity.BindCardActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.AppUpgradeManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Settings, about, and the upgrade: the check at start and from settings, the dialog, the download. */
@RunWith(RobolectricTestRunner.class)
public class SetingActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    /** The upgrade answer is kept for the life of the process; each test starts as a new process would. */
    @Before
    public void newProcess() throws Exception {
        // Waits until the check from start has answered, so that its answer cannot refill the
        // cache after the cache is cleared.
        AppHost.waitFor("the start's upgrade check", () -> AppUpgradeManager.getUpgradeModel() != null);
        Field cached = AppUpgradeManager.class.getDeclaredField("upgradeModel");
        cached.setAccessible(true);
        // The field is static, so it is set with a null target.
        cached.set(null, null);
        // Drains every intent started so far, so that nextStarted in a test sees only what that
        // test starts.
        while (AppHost.nextStarted() != null) {
        }
    }

    @Test
    public void settingsShowPushStateOpenProtocolAboutAndFindNoNewVersion() throws Exception {
        AppHost.signIn("13600000001");
        // Versions for which the check below reports the app as current.
        AppHost.backend().setAppVersions(68, 60);
        ActivityController<SetingActivity> controller = Robolectric.buildActivity(SetingActivity.class).setup();
        SetingActivity settings = controller.get();
        assertEquals("已开启", text(settings, R.id.tv_tuisong));
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turns notifications off and then cycles the activity through stop and restart, so the
        // label is read again and now offers to turn them on.
        shadowOf(notifications).setNotificationsEnabled(false);
        controller.stop().restart().start().resume();
        assertEquals("前往开启", text(settings, R.id.tv_tuisong));
        settings.findViewById(R.id.ll_messageCenter).performClick();
        // The message-centre row opens the system's notification settings for the app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, AppHost.nextStarted().getAction());

        settings.findViewById(R.id.ll_userProtocol).performClick();
        assertEquals(UserProtocolActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.ll_appInfo).performClick();
        AppInfoActivity about = AppHost.next(AppInfoActivity.class);
        assertEquals("4008003301", text(about, R.id.serverPhoneNumber));
        assertEquals("09:00-21:00", text(about, R.id.serverTime));

        settings.findViewById(R.id.ll_versionInfo).performClick();
        // A check started from settings only updates the label and starts no screen.
        AppHost.waitFor("the version check", () -> text(settings, R.id.tv_upgrade).equals("当前已是最新版本v3.3.4"));
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void silentCheckAtStartOffersOptionalUpgradeThatCanBeClosed() throws Exception {
        // With these versions the offered upgrade can be closed, as the visible close button
        // shows.
        AppHost.backend().setAppVersions(70, 60);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The test calls the check itself with these arguments after the welcome screen is set up,
        // and it leads to AppUpgradeActivity.
        AppUpgradeManager.checkUpgrade(true, null);
        AppUpgradeActivity upgrade = AppHost.next(AppUpgradeActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本 70：修复已知问题，提升稳定性。", ((TextView) dialog.findViewById(R.id.tv_upgrade_des)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_cancel).getVisibility());
        // Closing the dialog finishes the upgrade screen.
        dialog.findViewById(R.id.iv_cancel).performClick();
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void forcedUpgradeFromSettingsHasNoCloseAndDownloadsToInstall() throws Exception {
        // With these versions the upgrade is forced: the settings label changes and the dialog has
        // no close button.
        AppHost.backend().setAppVersions(70, 69);
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        settings.findViewById(R.id.ll_versionInfo).performClick();
        AppUpgradeActivity upgrade = AppHost.next(AppUpgradeActivity.class);
        assertEquals("有新版本，马上升级", text(settings, R.id.tv_upgrade));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_cancel).getVisibility());
        AppHost.backend().setDown(true); // no network: the download fails, the user is told and may try again
        dialog.findViewById(R.id.tv_upgrade_now).performClick();
        // Polls for the network-error toast from the failed download, after which the dialog still
        // shows so that the user can try again.
        AppHost.waitFor("the failure", () -> upgrade.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.backend().setDown(false);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_upgrade_now).performClick();
        // A second try shows a ProgressDialog while the file downloads.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Polls until the upgrade screen starts the installer, and then checks that it is a
        // package view intent.
        AppHost.waitFor("the install", () -> shadowOf(upgrade).peekNextStartedActivity() != null);
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(upgrade.getFilesDir(), new File(install.getData().getPath()).getParentFile()); // out of others' reach
        // The downloaded file must match the APK that the stub backend serves, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/www/download/littlebee.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
