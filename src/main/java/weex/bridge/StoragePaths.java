/*
 * Builds app directories under a "youyidan" folder at the external storage root and creates any
 * that are missing before returning the path.
 */
package weex.bridge;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

  public static String getImageDir() {
    // Subdirectory paths end with a separator so callers can append a file name directly; the path
    // from getRootDir has none.
    String imageDir = getRootDir() + File.separator + "image" + File.separator;
    File imageDirFile = new File(imageDir);
    if (imageDirFile != null && !imageDirFile.exists()) {
      imageDirFile.mkdirs();
    }
    return imageDir;
  }

  public static String getThumbImageDir() {
    String imageDir = getRootDir() + File.separator + "thumb_image" + File.separator;
    File imageDirFile = new File(imageDir);
    if (imageDirFile != null && !imageDirFile.exists()) {
      imageDirFile.mkdirs();
    }
    return imageDir;
  }

  public static String getCrashDir() {
    String logDir = getRootDir() + File.separator + "crash" + File.separator;
    File logDirFile = new File(logDir);
    if (logDirFile != null && !logDirFile.exists()) {
      logDirFile.mkdirs();
    }
    return logDir;
  }

  /**
   * Every getter calls this, so the root folder is created before its subfolder.
   */
  public static String getRootDir() {
    String rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "youyidan";
    File rootDirFile = new File(rootDir);
    if (rootDirFile != null && !rootDirFile.exists()) {
      rootDirFile.mkdirs();
    }
    return rootDir;
  }
}
