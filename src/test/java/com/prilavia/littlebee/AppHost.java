/*
 * Static helpers for the Robolectric tests. They provide one lazily started backend, loops that
 * advance the main looper's clock while real time passes for network threads, capture of
 * activities the app starts, a media provider for the camera, and a sign-in through the app's own
 * request code. waitFor is the core: next, signIn and the request helpers all poll a condition
 * with it while the looper runs the app's callbacks.
 */
package com.prilavia.littlebee;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.Request;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.LoginModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The host's part for tests: the backend stand-in at littlebee.baseUrl (set by surefire), the main
 * looper and the clock run until a condition holds, and the activities that the app starts.
 * Surefire gives each test class a JVM of its own, so the app's static state starts fresh.
 */
public final class AppHost {
    private static BackendServer backend;

    private AppHost() {
    }

    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            // The port comes from the littlebee.baseUrl system property; synchronized and the null
            // check keep it to one server per JVM.
            backend = BackendServer.start(URI.create(System.getProperty("littlebee.baseUrl")).getPort());
        }
        return backend;
    }

    /** Runs the main looper and its clock, in steps of 100 ms, until the condition holds (10 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 100 steps of 100 ms give 10 s of looper time; the 50 ms real sleep lets background
        // threads, such as network responses, post their results before the next check.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked only after a step, so even a condition already true costs one 100 ms step;
            // an exception it throws ends the wait and the test.
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper and its clock for the given time. */
    public static void idle(long millis) throws Exception {
        // Steps are whole 100 ms, so idle(150) runs two steps, 200 ms of looper time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and starts it, as Android would. */
    public static <T extends Activity> T next(final Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // getNextStartedActivity removes each intent it returns, so intents for other
                // activities are dropped while waiting, and those with no component are skipped.
                while ((intent = nextStarted()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        started[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        // setup() runs create, start, postCreate, resume and visible, bringing the activity to the
        // front as the system would.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * The system's media scanner, as far as the camera needs it: for an app with targetSdk below 30 Android
     * hands the file:// EXTRA_OUTPUT of ACTION_IMAGE_CAPTURE to MediaStore.scanFile, which Robolectric lacks.
     */
    public static void mediaScanner() {
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every call gets the file path in arg back as a file Uri under EXTRA_STREAM; method
            // and extras are ignored.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Asks the backend for a code and logs in with it through the app's own request code; registers a new bee. */
    public static void signIn(String phone) throws Exception {
        final BackendServer server = backend();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // One slot holds each request's outcome: null while pending, the data (or "") on success,
        // an AssertionError on failure. It is cleared before each request, so done waits for that
        // request's answer.
        final Object[] result = new Object[1];
        RequestManager.sendRequest(Request.Method.POST, "captcha.html", params, null, listener(result));
        waitFor("captcha", done(result));
        // The code is read from the backend's record of the last code sent to this phone.
        params.put("captcha", server.lastCaptcha(phone));
        result[0] = null;
        RequestManager.sendRequest(Request.Method.POST, "login.html", params, LoginModel.class, listener(result));
        waitFor("login", done(result));
        UserManager.setLoginModel((LoginModel) result[0]);
        if (UserManager.getStatus() == 0) {
            HashMap<String, String> form = new HashMap<>();
            // The name ends with the phone from index 7: "13911000001" gives "0001"; a phone
            // shorter than 7 characters throws.
            form.put("name", "测试蜂" + phone.substring(7));
            form.put("cityId", "330100");
            form.put("countryId", "330106");
            result[0] = null;
            RequestManager.uploadFormData("register.html", form, new HashMap<String, byte[]>(), LoginModel.class, listener(result));
            waitFor("register", done(result));
            UserManager.setLoginModel((LoginModel) result[0]);
        }
        assertNotNull(UserManager.getToken());
    }

    private static RequestManager.ResponseListener listener(final Object[] result) {
        return new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T data) {
                // Null data becomes "" so a success with no body still counts as done.
                result[0] = data == null ? "" : data;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                result[0] = new AssertionError(errorCode + " " + errorMsg);
            }
        };
    }

    private static Callable<Boolean> done(final Object[] result) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rethrowing inside the condition ends waitFor at once with the server's code and
                // message, instead of waiting out the 10 s.
                if (result[0] instanceof AssertionError) {
                    throw (AssertionError) result[0];
                }
                return result[0] != null;
            }
        };
    }
}
