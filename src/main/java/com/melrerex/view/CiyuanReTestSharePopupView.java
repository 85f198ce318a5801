/*
 * A popup content view with three share rows and a cancel row, each forwarding its click to one
 * method of CiyuanReTestShareCallback. Unlike the find-friend popup, the callback is not passed to
 * the constructor but set later through setCallback. Clicks that happen before it is set, or after
 * it is set to null, do nothing.
 */
package com.melrerex.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class CiyuanReTestSharePopupView extends LinearLayout {
	
	// 分享到微信好友圈
	private LinearLayout shareToWechatMomentLinearLayout;
	// 分享到qq空间
	private LinearLayout shareToQzoneLinearLayout;
	// 分享到微博
	private LinearLayout shareToweiboLinearLayout;
	// cancle
	private LinearLayout cancleLinearLayout;
	
	private Context context;
	
	/**
	 * This stays null until setCallback is called, and every listener checks it at click time, so
	 * it can be swapped after the view is shown.
	 */
	private CiyuanReTestShareCallback callback;
	
	public CiyuanReTestSharePopupView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent means the explicit MATCH_PARENT params decide the inflated
		// root's size within this view.
		addView(inflater.inflate(R.layout.ciyuan_retest_share_popup_view, null), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		shareToQzoneLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_qzone);
		shareToWechatMomentLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_wechat_moment);
		shareToweiboLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_weibo);
		cancleLinearLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		
		// Setting the listeners depends on the lookups just above; an id absent from the layout
		// would fail here, during construction.
		shareToQzoneLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onQzoneShare();
				}
			}
		});
		
		shareToWechatMomentLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onWechatMomentShare();
				}
			}
		});
		
		shareToweiboLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onWeiboShare();
				}
			}
		});
		
		cancleLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCancle();
				}
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (findViewById(R.id.ll_cancel) != null) {
			}
		}
	}
	
	public interface CiyuanReTestShareCallback {
		/**
		 * 分享至qq空间
		 */
		void onQzoneShare();
		/**
		 * 分享至微信好友圈
		 */
		void onWechatMomentShare();
		/**
		 * 分享至微博
		 */
		void onWeiboShare();
		/**
		 * 取消
		 */
		void onCancle();
	}

	public CiyuanReTestShareCallback getCallback() {
		return callback;
	}

	public void setCallback(CiyuanReTestShareCallback callback) {
		this.callback = callback;
	}
}
