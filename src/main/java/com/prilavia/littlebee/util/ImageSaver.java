/*
 * Helpers for the app's pictures. loadScaledBitmap decodes a content Uri and then shrinks the
 * result with scaleBitmap. compressBitmapToBytes and encodeToBase64 turn a bitmap into JPEG bytes
 * and then Base64 text. The saveBitmap and saveImage methods write a JPEG under
 * StoragePaths.getImageDir and ask the media scanner to index it. Errors are printed and reported
 * as null rather than thrown; a null bitmap passes through scaling, compression and saving as
 * null, and encodeToBase64 turns null into an empty string.
 */
package com.prilavia.littlebee.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import weex.bridge.StoragePaths;

/**
 * Loads, scales, encodes and saves the pictures the user picks or takes. Widths are the largest
 * width in pixels; smaller pictures keep their size.
 */
public class ImageSaver {

    /**
     * The image is decoded at full size before it is scaled. Failing to open or decode the Uri
     * yields null.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, double width) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaleBitmap(bitmap, width);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, double width) {
        // Only bitmaps wider than width shrink, and the aspect ratio is kept. For example,
        // 4000x3000 at width 1000 becomes 1000x750. The height is kept at 1 or more, so a very
        // flat image still gives a valid bitmap.
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        int height = (int) (bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, (int) width, Math.max(height, 1), true);
    }

    /**
     * The bitmap scaled to width, as JPEG bytes; null for no bitmap.
     */
    public static byte[] compressBitmapToBytes(Bitmap bitmap, double width) {
        Bitmap scaled = scaleBitmap(bitmap, width);
        if (scaled == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100. JPEG has no alpha channel, so transparent pixels are lost.
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static String encodeToBase64(byte[] data) {
        // NO_WRAP omits line breaks, so the text fits in one form field or JSON string.
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Saves the bitmap as a JPEG in the image folder and returns its path, or null when it can't.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The name is the current time in milliseconds, appended directly to getImageDir's result,
        // so that result needs a trailing separator.
        String path = StoragePaths.getImageDir() + System.currentTimeMillis() + ".jpg";
        try {
            // Any failure to open, write or close the file returns null, so callers never get a
            // path to an unwritten file.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    /**
     * Saves the bitmap and adds it to the gallery.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        String path = saveBitmap(bitmap);
        if (path != null) {
            // Asks the media scanner to index the new file, so it appears in the gallery.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }

    /**
     * Downloads the picture at url and adds it to the gallery.
     */
    public static void saveImage(final Context context, String url) {
        // Glide loads asynchronously and calls onResourceReady on the main thread, so the file is
        // written there. A failed load is ignored, because onLoadFailed is not overridden.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                saveBitmap(context, resource);
            }
        });
    }

    /**
     * Draws a rounded rectangle as a mask, then draws the bitmap with SRC_IN so only pixels inside
     * the mask remain. The corners become transparent, which is why the output uses ARGB_8888;
     * radius is in bitmap pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
