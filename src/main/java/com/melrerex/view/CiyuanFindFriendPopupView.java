/*
 * A popup content view with three clickable rows, each forwarding its click to the matching
 * ShareCallback method. The layout is inflated in the constructor before the rows are looked up,
 * so the three row ids must exist in that layout. A null callback turns every click into a no-op.
 */
package com.melrerex.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class CiyuanFindFriendPopupView extends LinearLayout {

	// to wechat
	private LinearLayout shareToWechatLinearLayout;
	// to qq
	private LinearLayout shareToQQLinearLayout;
	// cancle
	private LinearLayout cancelLinearLayout;
	
	private ShareCallback shareCallback;
	
	public CiyuanFindFriendPopupView(Context context, ShareCallback shareCallback) {
		super(context);
		// The callback is stored before init runs and has no setter, so it stays fixed for the
		// life of the view.
		this.shareCallback = shareCallback;
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.ciyuan_find_friend_share_view, null), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		shareToQQLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_qq);
		shareToWechatLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_wechat);
		cancelLinearLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		
		// Each listener reads the shareCallback field when the click happens rather than at setup.
		shareToQQLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (shareCallback != null) {
					shareCallback.onShareToQQ();
				}
			}
		});
		
		
		shareToWechatLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (shareCallback != null) {
					shareCallback.onShareToWechat();
				}
			}
		});
		
		cancelLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareCallback != null) {
					shareCallback.onCancle();
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (findViewById(R.id.ll_cancel) != null) {
			}
		}
	}
	
	public interface ShareCallback {
		/**
		 * 分享到QQ
		 */
		public void onShareToQQ();
		/**
		 * 分享到微信
		 */
		public void onShareToWechat();
		/**
		 * cancle
		 */
		public void onCancle();
	}
}
