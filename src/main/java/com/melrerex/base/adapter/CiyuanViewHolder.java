/*
 * Lets a row holder look up its child views once, right after the row is inflated.
 */
package com.melrerex.base.adapter;

import android.view.View;

public interface CiyuanViewHolder {

	/**
	 * 初始化组件
	 *
	 * @param itemView
	 */
	void onInFlate(View itemView);

}
