/*
 * Builds a small share popup with three share rows and a cancel row, inflated from one layout, and
 * forwards each row's tap to a single callback. The constructor inflates and wires every row, so
 * the view works as soon as it exists. The callback can be set at any time afterwards, because
 * each click reads it only when the tap happens.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class CiyuanReTestSharePopupView extends LinearLayout {
	private LinearLayout shareToQzoneLinearLayout;
	private LinearLayout shareToWechatMomentLinearLayout;
	private LinearLayout shareToweiboLinearLayout;
	private LinearLayout cancleLinearLayout;
	private Context context;

	/**
	 * The inflated layout becomes the only child and is sized to fill this view. initViews must
	 * run after this, since the rows are looked up inside that child.
	 */
	public CiyuanReTestSharePopupView(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.ciyuan_retest_share_popup_view, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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

		// While no callback is set, taps on any row are ignored.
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
		if (Build.VERSION.SDK_INT >= 19) {
			findViewById(R.id.ll_cancel);
		}
	}

	/**
	 * 测试分享回调接口
	 * 
	 */
	public interface CiyuanReTestShareCallback {
		void onQzoneShare();

		void onWechatMomentShare();

		void onWeiboShare();

		void onCancle();
	}

	private CiyuanReTestShareCallback callback;

	public CiyuanReTestShareCallback getCallback() {
		return callback;
	}

	public void setCallback(CiyuanReTestShareCallback callback) {
		this.callback = callback;
	}
}
