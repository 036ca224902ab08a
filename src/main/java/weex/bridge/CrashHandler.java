/*
 * Installs itself as the default uncaught-exception handler; in non-debug builds it turns a crash
 * into a toast, a log file and a process kill. On a crash it first clears ActivityRegistry.
 * handleException then shows the toast on a separate looper thread and gathers the app version and
 * the Build fields into deviceInfo. saveCrashInfo writes those entries plus the full cause chain
 * to the crash directory and prunes it to the newest five files. In debug builds, or for a null
 * throwable, the exception goes to the previously installed handler when one exists.
 */
package weex.bridge;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtExcetpion 处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

  /**
   * 系统默认的UncaughtException处理类
   */
  private Thread.UncaughtExceptionHandler defaultHandler;

  /**
   * 程序的Application对象
   */
  private Application application;
  /**
   * 用来存储设备的信息
   */
  private Map<String, String> deviceInfo = new HashMap<String, String>();
  /**
   * 用于格式化日期
   */
  private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

  private static CrashHandler instance;

  private CrashHandler(Context context) {
    application = (Application) context.getApplicationContext();
    // The previous handler is saved before this one replaces it, so cases this class does not
    // handle can still be passed on.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  /**
   * Double-checked creation: only the first caller's context is used, and later contexts are
   * ignored.
   */
  public static CrashHandler getInstance(Context context) {
    if (instance == null) {
      synchronized (CrashHandler.class) {
        if (instance == null) {
          instance = new CrashHandler(context.getApplicationContext());
        }
      }
    }
    return instance;
  }


  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    ActivityRegistry.getInstance().clear();
    // If handleException returns false and an earlier handler exists, the exception goes to that
    // handler. Otherwise the process is killed, either because the exception was handled or
    // because there is no earlier handler to pass it to.
    if (!handleException(ex) && defaultHandler != null) {
      defaultHandler.uncaughtException(thread, ex);
    } else {
      try {
        // The 3-second pause gives the toast thread time to show its message before the process
        // ends.
        Thread.sleep(3000);
      } catch (InterruptedException e) {
        Logger.logError("CrashHandler", "error : " + e.getMessage());
      }
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
    }
  }

  /**
   * 自定义错误处理,收集错误信息并保存到文件.
   *
   * @return true:如果处理了该异常信息;否则返回false
   */
  private boolean handleException(Throwable ex) {
    if (ex == null || EnvConfig.isDebug()) {
      return false;
    }
    //使用Toast来显示异常信息
    new Thread() {
      public void run() {
        // A Toast needs a Looper on the thread that creates it, so this background thread prepares
        // one and then loops until the process is killed.
        Looper.prepare();
        Toast toast = Toast.makeText(application.getApplicationContext(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT);
        toast.show();
        Looper.loop();
      }
    }.start();
    collectDeviceInfo(application.getApplicationContext());
    saveCrashInfo(ex);
    return true;
  }

  /**
   * 收集设备参数信息
   */
  public void collectDeviceInfo(Context ctx) {
    try {
      PackageManager pm = ctx.getPackageManager();

      PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
              PackageManager.GET_ACTIVITIES);
      if (pi != null) {
        // A missing versionName is stored as the text "null".
        String versionName = pi.versionName == null ? "null" : pi.versionName;
        String versionCode = pi.versionCode + "";
        deviceInfo.put("versionName", versionName);
        deviceInfo.put("versionCode", versionCode);
      }
    } catch (PackageManager.NameNotFoundException e) {
    }

    // Reads every static field of Build by reflection; a field whose read or toString fails is
    // skipped without notice.
    Field[] fields = Build.class.getDeclaredFields();
    for (Field field : fields) {
      try {
        field.setAccessible(true);
        deviceInfo.put(field.getName(), field.get(null).toString());
      } catch (Exception e) {
      }
    }
  }

  /**
   * 保存错误信息到文件中
   *
   * @return 返回文件名称
   */
  private String saveCrashInfo(Throwable ex) {
    StringBuffer stringBuffer = new StringBuffer();
    for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      stringBuffer.append(key + "=" + value + "\n");
    }

    Writer writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    ex.printStackTrace(printWriter);
    Throwable cause = ex.getCause();
    while (cause != null) {
      // Each nested cause is printed again on its own after the top-level trace.
      cause.printStackTrace(printWriter);
      cause = cause.getCause();
    }
    printWriter.close();
    stringBuffer.append(writer.toString());

    String fileName = null;
    try {
      long timestamp = System.currentTimeMillis();
      String time = dateFormat.format(new Date());
      // The name is "crash-", the formatted local time, a dash, the epoch milliseconds, then
      // ".log".
      fileName = "crash-" + time + "-" + timestamp + ".log";
      // Without mounted external storage no file is written, yet the generated name is still
      // returned. Any exception while writing returns null instead.
      if (Environment.getExternalStorageState().equals(
              Environment.MEDIA_MOUNTED)) {
        String path = StoragePaths.getCrashDir();
        File dir = new File(path);
        if (!dir.exists()) {
          dir.mkdirs();
        }

        // StoragePaths returns directories that end in a separator, so the file name can be
        // appended directly.
        FileOutputStream fos = new FileOutputStream(path + fileName);
        fos.write(stringBuffer.toString().getBytes());
        fos.close();

        deleteOldLogs(path);
      }
    } catch (Exception e) {
      fileName = null;
    }
    return fileName;
  }

  /**
   * 只保留最新的5个日志文件
   */
  public static void deleteOldLogs(String folderPath) {
    File folder = new File(folderPath);
    File[] files = folder.listFiles();
    if (files != null && files.length > 0) {
      Arrays.sort(files, new Comparator() {
        public int compare(Object file1, Object file2) {
          return compareFiles((File) file1, (File) file2);
        }

        public int compareFiles(File file1, File file2) {
          // The long difference is reduced to its sign because compare must return an int.
          long diff = file1.lastModified() - file2.lastModified();
          if (diff > 0)
            return 1;
          else if (diff == 0)
            return 0;
          else
            return -1;
        }

        @Override
        public boolean equals(Object obj) {
          return true;
        }
      });
      int count = 0;
      // Walks from the newest file to the oldest and deletes everything after the fifth. With
      // seven files, indices 1 and 0, the two oldest, are removed. Every file in the folder
      // counts, not only crash logs.
      for (int i = files.length - 1; i > -1; i--) {
        count++;
        if (count > 5) files[i].delete();
      }
    }
  }
}
