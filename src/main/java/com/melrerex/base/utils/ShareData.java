package com.melrerex.base.utils;

import android.content.res.Resources;

/**
 * Screen measures shared by the screens laid out in code against a 720 px wide (xhdpi) design.
 */
public class ShareData {

	/** The design width the px values are given for. */
	private static final int DESIGN_WIDTH_PX = 720;

	/** A length of the 720 px design in px of this screen: 30 becomes 45 on a 1080 px wide screen. */
	public static int PxToDpi_xhdpi(int px) {
		return Math.round(px * (float) Resources.getSystem().getDisplayMetrics().widthPixels / DESIGN_WIDTH_PX);
	}
}
