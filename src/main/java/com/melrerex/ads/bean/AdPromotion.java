package com.melrerex.ads.bean;

import com.melrerex.model.LZPromotion;

/**
 * A promotion banner: its picture and the page it opens. The same record as LZPromotion (the
 * other screens name it AdPromotion), so both read the same JSON and go to the same banner.
 */
public class AdPromotion extends LZPromotion {
	private static final long serialVersionUID = 1L;
}
