/*
 * Converts a Bitmap to PNG bytes and makes a resized copy of a Bitmap through Android's Bitmap
 * API. scaleBitmap first checks the source with isValidBitmap, so a null or recycled source gives
 * null instead of a copy.
 */
package com.prilavia.littlebee.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static byte[] toPngBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling comes after compress has written the whole image into the stream, so the
        // returned array is complete even when the bitmap is freed.
        if (isRecycle) {// 是否回收内存的传递值，如果不需要就设置为false
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static boolean isValidBitmap(Bitmap originBitmap) {
        return originBitmap != null && !originBitmap.isRecycled();
    }

    public static Bitmap scaleBitmap(Bitmap originBitmap, int newWidth, int newHeight) {
        Bitmap resizedBitmap = null;
        if (isValidBitmap(originBitmap)) {
            int width = originBitmap.getWidth();
            int height = originBitmap.getHeight();
            Matrix matrix = new Matrix();
            // 第一个参数为宽度变化比例，第2个参数为高度变化比例
            matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
            // Scale factors are target size over source size: 200x100 to 100x100 gives 0.5 by 1.0.
            // The last argument turns on filtering.
            resizedBitmap = Bitmap.createBitmap(originBitmap, 0, 0, /* 起始点 */
                    width, height, /* 原图的宽和高设置 */
                    matrix, true);
        }
        return resizedBitmap;
    }
}
