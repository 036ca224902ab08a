/*
 * Runs the app from its launcher activity inside Robolectric for 10 s of looper time, builds each
 * activity the app starts and prints the texts on its screen. main starts a backend when no base
 * URL is given, runs start through JUnitCore, prints failure traces and exits. start builds the
 * first activity, then steps the looper and takes at most one started activity per step; show and
 * collectTexts produce the printed lines.
 */
package com.prilavia.littlebee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.littlebee.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start: Robolectric is the app's host here. It creates LittleBeeApplication from the manifest,
 * starts the launcher activity, and lets the main looper and the clock run, starting each activity
 * that the app asks for, as Android would. It prints each activity that comes to the top with the
 * texts its screen shows, and writes a screenshot of the last one to target/screen.png.
 * Not a test: it asserts nothing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) throws Exception {
        // With no base URL set, both URLs point at a backend on port 8080; the chat URL swaps http
        // for ws in the backend URL and appends chat.
        if (System.getProperty("littlebee.baseUrl") == null) {
            BackendServer backend = BackendServer.start(8080);
            System.setProperty("littlebee.baseUrl", backend.url());
            System.setProperty("littlebee.imUrl", backend.url().replace("http", "ws") + "chat");
        }
        for (Failure failure : JUnitCore.runClasses(Launcher.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 whether or not the test failed, also ending any threads still running.
        System.exit(0);
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity top = show(Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get());
        // 40 steps of 250 ms make 10 s of looper time; the real 50 ms sleep lets network threads
        // deliver.
        for (int step = 0; step < 40; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            // Only one started activity is taken per step; any others stay queued for later steps.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                top = show(Robolectric.buildActivity(type, next).setup().get());
            }
        }
        View root = top.getWindow().getDecorView();
        // NATIVE graphics mode makes draw render real pixels into this bitmap, at the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static Activity show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("top: " + activity.getClass().getSimpleName() + texts);
        return activity;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view skips its whole subtree, so texts inside a gone container are left out;
        // the rest is visited depth first in child order, giving lines like "top: WelcomeActivity
        // | text | text".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
