/*
 * Builds a configurable popup of share and action rows: external shares, repost and in-app share,
 * report, fold, stick, announce, delete and cancel. Each row forwards its tap to one callback. The
 * two constructor flags are stored before the layout is inflated, and initViews uses them once to
 * hide rows and pick row backgrounds. The public visibility setters, setLayoutForTestShare and
 * setFromNewsGallery adjust the rows afterwards. Listeners read the callback, the comment flag and
 * the stick flag at tap time, so setShareCallback and setStickVisibility still take effect when
 * called after construction.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class CiyuanSettingSharePopupView extends LinearLayout {
	private LinearLayout shareToQzoneLinearLayout;
	private LinearLayout shareToqqLinearLayout;
	private LinearLayout shareToWechatLinearLayout;
	private LinearLayout shareToWechatMomentLinearLayout;
	private LinearLayout shareToweiboLinearLayout;
	private LinearLayout shareCiyuanLinearLayout;
	private LinearLayout shareInCiyuanLinearLayout;
	private LinearLayout reportLinearLayout;
	private LinearLayout foldedLinearLayout;
	private LinearLayout stickLinearLayout;
	private LinearLayout cancleLinearLayout;
	private LinearLayout deleteLinearLayout;
	private LinearLayout announceLinearLayout;

	private View dividerView;
	private View reportDividerView;
	private View sharetoCiyuanDividerView;
	private View foldedDividerView;
	private View announceDividerView;

	private View stickDividerView;
	private View shareInCiyuanDividerView;
	private View shareToqqDividerView;
	private View shareToWechatDividerView;
	private View shareToWechatMomentView;
	private View shareToWeiboDividerView;

	private Context context;

	private TextView stickTipsTextView;

	/**
	 * isShareComment and isShowDelete must be assigned before init, because initViews branches on
	 * them. Their field initialisers to false run right after super, so they do not overwrite
	 * these values.
	 */
	public CiyuanSettingSharePopupView(Context context, boolean isShowDelete, boolean isShareComment) {
		super(context);
		this.context = context;
		this.isShareComment = isShareComment;
		this.isShowDelete = isShowDelete;

		addView(LayoutInflater.from(context).inflate(R.layout.ciyuan_share_popup_view, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {

		// Every row and divider is looked up here, before the flag branches and listeners below
		// use them.
		shareToqqDividerView = findViewById(R.id.v_share_to_qq_divider);
		shareToWechatDividerView = findViewById(R.id.v_share_to_wechat);
		shareToWechatMomentView = findViewById(R.id.v_share_to_wechat_moment);
		shareToWeiboDividerView = findViewById(R.id.v_share_to_weibo);
		shareInCiyuanDividerView = findViewById(R.id.v_share_in_ciyuan);
		announceDividerView = findViewById(R.id.v_announce);
		dividerView = findViewById(R.id.v_delete);
		reportDividerView = findViewById(R.id.v_report);
		stickDividerView = findViewById(R.id.v_stick);
		foldedDividerView = findViewById(R.id.v_folded);

		shareInCiyuanLinearLayout = (LinearLayout) findViewById(R.id.ll_share_in_ciyuan);
		stickTipsTextView = (TextView) findViewById(R.id.tv_stick_tips);
		stickLinearLayout = (LinearLayout) findViewById(R.id.ll_stick);
		foldedLinearLayout = (LinearLayout) findViewById(R.id.ll_folded);

		shareToweiboLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_weibo);
		shareToqqLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_qq);
		shareToWechatLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_wechat);
		shareToWechatMomentLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_wechat_moment);
		reportLinearLayout = (LinearLayout) findViewById(R.id.ll_report);
		cancleLinearLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		deleteLinearLayout = (LinearLayout) findViewById(R.id.ll_delete);
		announceLinearLayout = (LinearLayout) findViewById(R.id.ll_announce);
		shareToQzoneLinearLayout = (LinearLayout) findViewById(R.id.ll_share_to_qzone);
		shareCiyuanLinearLayout = (LinearLayout) findViewById(R.id.ll_share_ciyuan);

		sharetoCiyuanDividerView = findViewById(R.id.v_share_to_ciyuan);

		// With delete shown, the stick, report and announce rows switch to the middle-item
		// selector. With delete hidden, their backgrounds stay as the layout defines them.
		if (isShowDelete) {
			deleteLinearLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			stickLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_middle_item_selector));
			reportLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_middle_item_selector));
			announceLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_middle_item_selector));
		} else {
			dividerView.setVisibility(View.GONE);
			deleteLinearLayout.setVisibility(View.GONE);
		}

		// For a comment share, the report, repost, in-app share and stick rows are hidden along
		// with their dividers, and the weibo row takes the bottom-item selector.
		if (isShareComment) {
			reportLinearLayout.setVisibility(View.GONE);
			reportDividerView.setVisibility(View.GONE);

			shareCiyuanLinearLayout.setVisibility(View.GONE);
			sharetoCiyuanDividerView.setVisibility(View.GONE);

			// These lookups by id return the same views that shareInCiyuanDividerView,
			// shareInCiyuanLinearLayout, stickDividerView and stickLinearLayout already hold.
			findViewById(R.id.v_share_in_ciyuan).setVisibility(View.GONE);
			findViewById(R.id.ll_share_in_ciyuan).setVisibility(View.GONE);

			findViewById(R.id.v_stick).setVisibility(View.GONE);
			findViewById(R.id.ll_stick).setVisibility(View.GONE);

			shareToweiboLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_bottom_item_selector));

		} else {
			// The repost row and its divider end up hidden whether or not this is a comment share.
			shareCiyuanLinearLayout.setVisibility(View.GONE);
			sharetoCiyuanDividerView.setVisibility(View.GONE);
		}

		// Each share listener passes the isShareComment flag fixed at construction on to the
		// callback.
		shareToQzoneLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onQzoneShare(isShareComment);
				}
			}
		});
		shareToweiboLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onWeiboShare(isShareComment);
				}
			}
		});
		shareToqqLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onQQShare(isShareComment);
				}
			}
		});
		shareToWechatLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onWechatShare(isShareComment);
				}
			}
		});
		shareToWechatMomentLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onWechatMomentShare(isShareComment);
				}
			}
		});
		reportLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onReport();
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
		deleteLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onDelete();
				}
			}
		});
		shareCiyuanLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (callback != null) {
					callback.onRepost();
				}
			}
		});
		foldedLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (callback != null) {
					callback.onFloded();
				}
			}
		});
		// isStick is read at tap time, so it holds the last value given to setStickVisibility, or
		// false if that was never called.
		stickLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (callback != null) {
					callback.onStick(isStick);
				}
			}
		});

		shareInCiyuanLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (callback != null) {
					callback.onShareInCiyuan();
				}
			}
		});

		announceLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (callback != null) {
					callback.onAnnounce();
				}
			}
		});

		if (Build.VERSION.SDK_INT >= 19) {
			findViewById(R.id.ll_cancel);
		}
	}

	/**
	 * Applies the same hiding and weibo background as the comment-share branch of initViews, for
	 * views constructed with isShareComment false. It only hides rows and never shows them again.
	 */
	public void setLayoutForTestShare() {

		reportLinearLayout.setVisibility(View.GONE);
		reportDividerView.setVisibility(View.GONE);

		shareCiyuanLinearLayout.setVisibility(View.GONE);
		sharetoCiyuanDividerView.setVisibility(View.GONE);

		findViewById(R.id.v_share_in_ciyuan).setVisibility(View.GONE);
		findViewById(R.id.ll_share_in_ciyuan).setVisibility(View.GONE);

		findViewById(R.id.v_stick).setVisibility(View.GONE);
		findViewById(R.id.ll_stick).setVisibility(View.GONE);

		shareToweiboLinearLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_menu_bottom_item_selector));

	}

	/**
	 * visibility is one of the View visibility constants, and the row and its divider always
	 * change together.
	 */
	public void setFoldedVisibility(int visibility) {
		foldedDividerView.setVisibility(visibility);
		foldedLinearLayout.setVisibility(visibility);
	}

	public void setDeleteVisibility(int visibility) {
		deleteLinearLayout.setVisibility(visibility);
		dividerView.setVisibility(visibility);
	}

	/**
	 * Shows or hides the stick row and records stick for the next onStick call, even when the row
	 * is being hidden. When the row is visible, the report row takes the middle-item selector and
	 * the tip label follows stick: true shows 置顶 and false shows 取消置顶.
	 */
	public void setStickVisibility(int visibility, boolean stick) {
		stickDividerView.setVisibility(visibility);
		stickLinearLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			reportLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_middle_item_selector));
			stickTipsTextView.setText(stick ? "置顶" : "取消置顶");
		}
		this.isStick = stick;
	}

	/**
	 * When the row is made visible, the stick row takes the middle-item selector. Hiding it leaves
	 * that background unchanged.
	 */
	public void setAnnounceVisibility(int visibility) {
		announceDividerView.setVisibility(visibility);
		announceLinearLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			stickLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_middle_item_selector));
		}
	}

	/**
	 * 分享回调接口
	 * 
	 */
	public interface CiyuanShareCallback {
		/**
		 * Each share method receives the isShareComment flag the popup was built with.
		 */
		void onQzoneShare(boolean isShareComment);

		void onWechatShare(boolean isShareComment);

		void onWechatMomentShare(boolean isShareComment);

		void onWeiboShare(boolean isShareComment);

		void onQQShare(boolean isShareComment);

		void onReport();

		void onRepost();

		void onShareInCiyuan();

		void onCancle();

		void onDelete();

		void onStick(boolean stick);

		void onFloded();

		void onAnnounce();
	}

	/**
	 * Set through setShareCallback and null until then, in which case every tap is ignored.
	 */
	private CiyuanShareCallback callback;
	/**
	 * These flags default to false. The constructor overwrites isShowDelete and isShareComment,
	 * setStickVisibility sets isStick, and setFromNewsGallery sets isFromNewsGallery.
	 */
	private boolean isShowDelete = false;
	private boolean isShareComment = false;
	private boolean isStick = false;
	private boolean isFromNewsGallery = false;

	public void setShareCallback(CiyuanShareCallback callback) {
		this.callback = callback;
	}

	public boolean isFromNewsGallery() {
		return isFromNewsGallery;
	}

	/**
	 * Only hides rows and never makes any visible, so a second call with the other value leaves
	 * both sets hidden. true hides the in-app share row and its divider. false hides the Qzone,
	 * QQ, WeChat, Moments and Weibo rows, the QQ, WeChat, Moments and Weibo dividers, and the
	 * in-app share divider, but leaves the in-app share row itself.
	 */
	public void setFromNewsGallery(boolean isFromNewsGallery) {
		this.isFromNewsGallery = isFromNewsGallery;

		if (isFromNewsGallery) {

			shareInCiyuanDividerView.setVisibility(View.GONE);
			shareInCiyuanLinearLayout.setVisibility(View.GONE);

		} else {
			shareToQzoneLinearLayout.setVisibility(View.GONE);
			shareToqqDividerView.setVisibility(View.GONE);
			shareToqqLinearLayout.setVisibility(View.GONE);

			shareToWechatDividerView.setVisibility(View.GONE);
			shareToWechatLinearLayout.setVisibility(View.GONE);
			shareToWechatMomentLinearLayout.setVisibility(View.GONE);
			shareToWechatMomentView.setVisibility(View.GONE);

			shareToWeiboDividerView.setVisibility(View.GONE);
			shareToweiboLinearLayout.setVisibility(View.GONE);

			shareInCiyuanDividerView.setVisibility(View.GONE);
		}
	}

}
