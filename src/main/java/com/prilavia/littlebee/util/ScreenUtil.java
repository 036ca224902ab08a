/*
 * Reads the display size in pixels from the context's resources, and converts dp to px using the
 * display density.
 */
package com.prilavia.littlebee.util;

import android.content.Context;

public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		Logger.logInfo("ScreenUtil","屏幕宽度："+width);
		return width;
	}

	public static int getScreenHeight(Context context) {
		int height = context.getResources().getDisplayMetrics().heightPixels;
		Logger.logInfo("ScreenUtil","屏幕高度："+height);
		return height;
	}

    // dp 转 px
	public static int dpToPx(Context context,float dp){
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
		// 27.5 + 0.5, which becomes 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
