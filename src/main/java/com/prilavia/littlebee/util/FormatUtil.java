/*
 * Formats money amounts given in hundredths as strings with two decimals, adding thousands
 * grouping from 1.00 up. It also formats a size given in kilobytes as KB, MB or GB.
 */
package com.prilavia.littlebee.util;

import java.text.DecimalFormat;

public class FormatUtil {
    public static String formatYuan(double fen) {
        double yuan = fen / 100;
        // Below 1, the pattern #,###.00 would drop the leading zero (0.5 gives ".50"), so
        // String.format keeps "0.50". From 1 up the pattern is used, so 123456 fen gives
        // "1,234.56".
        if (yuan < 1) {
            return String.format("%.2f", fen / 100);
        } else {
            return new DecimalFormat("#,###.00").format(yuan);
        }
    }

    public static String formatYuanFixed(double fen) {
        return String.format("%.2f", fen / 100);
    }

    public static String formatCents(long cents) {
        double value = cents / 100.0;
        if (value < 1) {
            return String.format("%.2f", cents / 100.0);
        } else {
            return new DecimalFormat("#,###.00").format(value);
        }
    }

    /**
     * The input is in KB: 500 gives "500KB", 2048 gives "2.00MB" and 1048576 gives "1.00GB".
     * Negative values and values from 1024*1048576 up give "", and a non-numeric string throws
     * NumberFormatException.
     */
    public static String formatFileSize(String size) {
        long fileSize = Long.parseLong(size);
        String showSize = "";
        if (fileSize >= 0 && fileSize < 1024) {
            showSize = size + "KB";
        } else if (fileSize >= 1024 && fileSize < 1048576) {
            double sc = fileSize / 1024.0;
            showSize = String.format("%.2f", sc) + "MB";
        } else if (fileSize >= 1048576 && fileSize < 1048576 * 1024) {
            double sc = fileSize / (1024.0 * 1024.0);
            showSize = String.format("%.2f", sc) + "GB";
        }
        return showSize;
    }
}
