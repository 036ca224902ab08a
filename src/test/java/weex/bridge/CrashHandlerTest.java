/*
 * Checks that an uncaught exception on a background thread makes the installed handler write one
 * crash log and prune the crash folder to its five newest files. Six one-byte old logs with
 * staggered times are planted first. A SecurityManager turns the handler's process exit into an
 * exception, so the test JVM survives to read the folder.
 */
package weex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

/** The crash handler that the app installs at its start, in the release build. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionWritesACrashLogWithDeviceInfoAndKeepsTheNewestFive() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(StoragePaths.getCrashDir());
        long now = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            File old = new File(dir, "crash-old-" + i + ".log");
            Files.write(old.toPath(), new byte[]{1});
            // Times run from ten minutes ago for crash-old-0 to five minutes ago for crash-old-5,
            // so with the new log added, files 0 and 1 are the two that pruning must drop.
            old.setLastModified(now - 60000 * (10 - i));
        }

        // the handler ends the process after writing; here the host keeps the JVM running
        SecurityManager keep = new SecurityManager() {
            // Allowing every other permission lets the finally block below remove this manager
            // again.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("process ended with " + status);
            }
        };
        System.setSecurityManager(keep);
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom", new NullPointerException("cause"));
            });
            worker.start();
            // The thread ends once the handler returns or its blocked exit throws, and the timeout
            // keeps a hung handler from stalling the test.
            worker.join(10000);
        } finally {
            System.setSecurityManager(null);
        }

        String[] names = dir.list();
        // After sorting, the new log comes first, because the digit after "crash-" sorts before
        // the "o" of "old".
        Arrays.sort(names);
        assertEquals(5, names.length);
        assertEquals(Arrays.asList("crash-old-2.log", "crash-old-3.log", "crash-old-4.log", "crash-old-5.log"),
                Arrays.asList(names).subList(1, 5));
        assertTrue(names[0], names[0].matches("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
        String log = new String(Files.readAllBytes(new File(dir, names[0]).toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("MODEL="));
        assertTrue(log.contains("versionCode="));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(log.contains("java.lang.NullPointerException: cause"));
    }
}
