package com.melrerex.base.utils;

import android.app.Activity;
import android.content.Context;

import com.melrerex.erciyuan.R;

/**
 * Screen change animations, applied right after startActivity (or finish). A context that is not
 * an Activity keeps the system's animation.
 */
public class SwitchActivityTransitionUtil {

	/** The new screen rises from the bottom over the old one. */
	public static void transitionVerticalIn(Context context) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_translate);
		}
	}

	/** As transitionVerticalIn, fading in as it rises. */
	public static void transitionVerticalWithAlphaIn(Context context) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_bottom_with_alpha, R.anim.no_translate);
		}
	}

	/** The closing screen slides down (the pair of transitionVerticalIn). */
	public static void transitionVerticalOnFinish(Activity activity) {
		activity.overridePendingTransition(R.anim.no_translate, R.anim.slide_out_bottom);
	}

	/** The new screen comes in from the right, pushing the old one left. */
	public static void transitionHorizontalIn(Context context) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
