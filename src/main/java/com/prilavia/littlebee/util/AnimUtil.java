package com.prilavia.littlebee.util;

import android.view.Gravity;

import com.prilavia.littlebee.R;

public class AnimUtil {

	/**
	 * Only Gravity.BOTTOM is mapped. Any other gravity returns -1, which is not a resource id.
	 * slideIn picks slide-in over slide-out.
	 */
	public static int getSlideAnimation(int gravity, boolean slideIn) {
		int anim = -1;
		switch (gravity) {
			case Gravity.BOTTOM:
				anim = slideIn ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
				break;
		}
		return anim;
	}
}
