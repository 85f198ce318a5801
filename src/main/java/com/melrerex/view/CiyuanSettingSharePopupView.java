/*
 * Builds a popup menu by inflating one layout, looking up its rows and dividers, and routing every
 * row click to a single registered CiyuanShareCallback. The constructor flags decide the first set
 * of visible rows. The public setters can then show or hide further rows, and they swap row
 * backgrounds between the middle and bottom item selectors. isShareComment is fixed at
 * construction and passed to every share callback. isStick is stored by setStickVisibility and
 * read when the stick row is clicked. All setters rely on the view lookups done in the
 * constructor, so they only work after construction.
 */
package com.melrerex.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

/**
 * Each click listener reads the callback field at click time, so setShareCallback may be called
 * before or after the view is shown.
 */
public class CiyuanSettingSharePopupView extends LinearLayout {
	private LinearLayout shareToweiboLinearLayout;
	private LinearLayout shareToqqLinearLayout;
	private LinearLayout shareToWechatLinearLayout;
	private LinearLayout shareToQzoneLinearLayout;
	private LinearLayout shareToWechatMomentLinearLayout;
	private LinearLayout announceLinearLayout;
	private LinearLayout reportLinearLayout;
	private LinearLayout deleteLinearLayout;
	private LinearLayout cancleLinearLayout;
	private LinearLayout foldedLinearLayout;
	private LinearLayout shareInCiyuanLinearLayout;
	private LinearLayout stickLinearLayout;
	private LinearLayout shareCiyuanLinearLayout;
	private TextView stickTipsTextView;

	/**
	 * isShowDelete and isShareComment are only assigned in the constructor. isStick stays false
	 * until setStickVisibility stores a value.
	 */
	private boolean isShowDelete = false;
	private boolean isShareComment = false;
	private boolean isStick = false;

	/**
	 * May stay null. Every click handler checks for null, so clicks before setShareCallback do
	 * nothing.
	 */
	private CiyuanShareCallback callback;
	private Context context;
	private View dividerView;
	private View foldedDividerView;
	private View reportDividerView;
	private View shareInCiyuanDividerView;
	private View sharetoCiyuanDividerView;
	private View stickDividerView;
	private View announceDividerView;

	/**
	 * Only setFromNewsGallery uses these four dividers, hiding all of them when it is passed
	 * false.
	 */
	private View shareToqqDividerView, shareToWechatDividerView, shareToWechatMomentView, shareToWeiboDividerView;

	/**
	 * Both flags must be assigned before init(), because initViews reads them to decide which rows
	 * to hide.
	 */
	public CiyuanSettingSharePopupView(Context context, boolean isShowDelete, boolean isShareComment) {
		super(context);
		this.context = context;
		this.isShareComment = isShareComment;
		this.isShowDelete = isShowDelete;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the layout root's own layout params, so the
		// MATCH_PARENT params given here decide its size inside this LinearLayout.
		addView(inflater.inflate(R.layout.ciyuan_share_popup_view, null), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	/**
	 * findViewById searches this view's children, which include the layout inflated just before,
	 * so every row and divider resolves from that layout.
	 */
	private void initViews() {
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

		// When the delete row shows, the stick, report and announce rows get the middle-item
		// selector. setStickVisibility and setAnnounceVisibility can apply the same selector again
		// later.
		if (isShowDelete) {// 显示删除按钮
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

		// A comment share hides the report, repost, in-app share and stick rows with their
		// dividers, and gives the weibo row the bottom-item selector.
		if (isShareComment) {// 分享评论的话要隐藏一些东西
			reportLinearLayout.setVisibility(View.GONE);
			reportDividerView.setVisibility(View.GONE);
			shareCiyuanLinearLayout.setVisibility(View.GONE);
			sharetoCiyuanDividerView.setVisibility(View.GONE);
			// These lookups return the same views already held in shareInCiyuanDividerView,
			// shareInCiyuanLinearLayout, stickDividerView and stickLinearLayout.
			findViewById(R.id.v_share_in_ciyuan).setVisibility(View.GONE);
			findViewById(R.id.ll_share_in_ciyuan).setVisibility(View.GONE);
			findViewById(R.id.v_stick).setVisibility(View.GONE);
			findViewById(R.id.ll_stick).setVisibility(View.GONE);
			shareToweiboLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_bottom_item_selector));
		}else {
			// The repost row and its divider are hidden in both branches, and no method in this
			// class makes them visible again.
			shareCiyuanLinearLayout.setVisibility(View.GONE);
			sharetoCiyuanDividerView.setVisibility(View.GONE);
		}

		// The five share listeners pass isShareComment, so the callback can tell a comment share
		// from a normal share.
		shareToQzoneLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onQzoneShare(isShareComment);
				}
			}
		});

		shareToweiboLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onWeiboShare(isShareComment);
				}
			}
		});
		shareToqqLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onQQShare(isShareComment);
				}
			}
		});
		shareToWechatLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onWechatShare(isShareComment);
				}
			}
		});
		shareToWechatMomentLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onWechatMomentShare(isShareComment);
				}
			}
		});
		reportLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onReport();
				}
			}
		});
		cancleLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCancle();
				}
			}
		});
		deleteLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onDelete();
				}
			}
		});
		shareCiyuanLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onRepost();
				}
			}
		});
		foldedLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onFloded();
				}
			}
		});
		// Passes isStick as last stored by setStickVisibility, or false if that was never called.
		stickLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onStick(isStick);
				}
			}
		});
		shareInCiyuanLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onShareInCiyuan();
				}
			}
		});
		announceLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onAnnounce();
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && findViewById(R.id.ll_cancel) != null) {
		}
	}

	/**
	 * Hides the same rows as the comment-share branch of initViews but leaves isShareComment
	 * unchanged, so share callbacks still receive the constructor value.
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
	 * visibility is one of View.VISIBLE, INVISIBLE or GONE, and it applies to the folded row and
	 * its divider together.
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
	 * isStick is stored even when the row is being hidden, so a later click reports it. Only when
	 * the row becomes VISIBLE does the report row get the middle selector and the tips text get
	 * updated from isStick.
	 */
	public void setStickVisibility(int visibility, boolean isStick) {
		stickDividerView.setVisibility(visibility);
		stickLinearLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			reportLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_middle_item_selector));
			stickTipsTextView.setText(isStick ? "置顶" : "取消置顶");
		}
		this.isStick = isStick;
	}

	/**
	 * Making the announce row VISIBLE also gives the stick row the middle-item selector. Other
	 * visibilities leave backgrounds unchanged.
	 */
	public void setAnnounceVisibility(int visibility) {
		announceDividerView.setVisibility(visibility);
		announceLinearLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			stickLinearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_menu_middle_item_selector));
		}
	}

	public void setShareCallback(CiyuanShareCallback callback) {
		this.callback = callback;
	}

	/**
	 * The five share methods receive the view's isShareComment flag. onStick receives the current
	 * isStick, and the other methods take no arguments.
	 */
	public static interface CiyuanShareCallback {
		void onQzoneShare(boolean isShareWeiboComment);

		void onWeiboShare(boolean isShareWeiboComment);

		void onWechatShare(boolean isShareWeiboComment);

		void onWechatMomentShare(boolean isShareWeiboComment);

		void onQQShare(boolean isShareWeiboComment);

		void onDelete();

		void onCancle();

		void onReport();

		void onRepost();

		void onFloded();

		void onStick(boolean isStick);

		void onShareInCiyuan();

		void onAnnounce();
	}

	/**
	 * Set only through setFromNewsGallery. The getter returns the flag and does not look at which
	 * rows are visible.
	 */
	private boolean isFromNewsGallery = false;

	public boolean isFromNewsGallery() {
		return isFromNewsGallery;
	}

	/**
	 * true hides only the in-app share row and its divider. false hides the five external share
	 * rows, their dividers and the in-app share divider, but leaves the in-app share row itself as
	 * it was. Neither branch shows anything, so calling true and then false leaves both groups
	 * hidden.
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
