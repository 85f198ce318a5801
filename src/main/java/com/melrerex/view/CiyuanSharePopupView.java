/*
 * Builds a share-and-actions popup whose visible rows depend on two constructor flags: isMe adds
 * the delete row, and isShareComment removes the report row and gives the weibo row the bottom
 * background. The constructor inflates the layout and then runs initViews, which looks up every
 * row, applies the flags and attaches the click listeners. Each listener forwards to the optional
 * CiyuanShareCallback. The five share callbacks receive the isShareComment flag, so one handler
 * can serve both modes. Taps made before setShareCallback are ignored.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class CiyuanSharePopupView extends LinearLayout {
	
	private Context context;
	
	private LinearLayout shareToweiboLinearLayout;
	
	private LinearLayout shareToqqLinearLayout;
	
	private LinearLayout shareToWechatLinearLayout;
	
	private LinearLayout shareToWechatMomentLinearLayout;
	
	private LinearLayout reportLinearLayout;
	
	private LinearLayout cancleLinearLayout;
	
	private LinearLayout deleteLinearLayout;
	
	private LinearLayout shareToQzoneLinearLayout;
	
	private LinearLayout shareCiyuanLinearLayout;
	
	private View dividerView;
	
	private View reportDividerView;
	
	private View sharetoCiyuanDividerView;
	
	private CiyuanShareCallback callback;
	
	/**
	 * Set only by the constructor and read while initViews runs, so later layout changes go
	 * through setLayoutForTestShare rather than this flag.
	 */
	private boolean isMe = false;
	
	/**
	 * Set only by the constructor; besides shaping the layout, it is passed unchanged to each of
	 * the five share callbacks.
	 */
	private boolean isShareComment = false;
		
	
	public CiyuanSharePopupView(Context context,boolean isMe,boolean isShareComment) {
		
		super(context);
		
		this.context = context;
		
		this.isShareComment = isShareComment;
		
		this.isMe = isMe;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// The layout is inflated with a null parent, so its own root params are dropped and the
		// fill-parent params given here apply instead.
		addView(inflater.inflate(R.layout.ciyuan_share_popup_view, null),new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		init();
		
	}
	
	private void init(){
		initViews();
		
	}
	
	private void initViews(){
		shareToweiboLinearLayout = (LinearLayout)findViewById(R.id.ll_share_to_weibo);
		shareToqqLinearLayout = (LinearLayout)findViewById(R.id.ll_share_to_qq);
		shareToWechatLinearLayout = (LinearLayout)findViewById(R.id.ll_share_to_wechat);
		shareToWechatMomentLinearLayout = (LinearLayout)findViewById(R.id.ll_share_to_wechat_moment);
		reportLinearLayout = (LinearLayout)findViewById(R.id.ll_report);
		cancleLinearLayout = (LinearLayout)findViewById(R.id.ll_cancel);
		deleteLinearLayout = (LinearLayout)findViewById(R.id.ll_delete);
		shareToQzoneLinearLayout = (LinearLayout)findViewById(R.id.ll_share_to_qzone);
		shareCiyuanLinearLayout = (LinearLayout)findViewById(R.id.ll_share_ciyuan);
		dividerView = findViewById(R.id.v_delete);
		reportDividerView = findViewById(R.id.v_report);
		sharetoCiyuanDividerView = findViewById(R.id.v_share_to_ciyuan);
		// When isMe and isShareComment are both true, delete is shown and report is hidden below,
		// so the middle background set here on report has no visible effect.
		if(isMe){
			deleteLinearLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			reportLinearLayout.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.popup_menu_middle_item_selector));
		}else{
			dividerView.setVisibility(View.GONE);
			deleteLinearLayout.setVisibility(View.GONE);
		}
		
		// In comment mode the report and repost rows and their dividers are removed, and the weibo
		// row takes the bottom-item background.
		if(isShareComment){
			reportLinearLayout.setVisibility(View.GONE);
			reportDividerView.setVisibility(View.GONE);
			
			shareCiyuanLinearLayout.setVisibility(View.GONE);
			sharetoCiyuanDividerView.setVisibility(View.GONE);
			shareToweiboLinearLayout.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.popup_menu_bottom_item_selector));
		}else{
			// The repost row is hidden in this branch as well, so after construction it is gone in
			// both modes. Its listener below can only fire if the row is made visible again.
			shareCiyuanLinearLayout.setVisibility(View.GONE);
			sharetoCiyuanDividerView.setVisibility(View.GONE);
		}
		
		shareToQzoneLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onQzoneShare(isShareComment);
				}
			}
		});
		
		shareToweiboLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onWeiboShare(isShareComment);
				}
			}
		});
		
		shareToqqLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onQQShare(isShareComment);
				}
			}
		});
		
		shareToWechatLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onWechatShare(isShareComment);
				}
			}
		});
		
		shareToWechatMomentLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onWechatMomentShare(isShareComment);
				}
			}
		});
		
		reportLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onReport();
				}
			}
		});
		
		cancleLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onCancle();
				}
			}
		});
		
		deleteLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onDelete();
				}
			}
		});
		
		shareCiyuanLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onRepost();
				}
			}
		});
		
	}
	

	/**
	 * Applies the same hiding and weibo background as comment mode to a panel that is already
	 * built. It leaves isShareComment untouched, so share callbacks still receive the
	 * constructor's value.
	 */
	public void setLayoutForTestShare() {
		reportLinearLayout.setVisibility(View.GONE);
		reportDividerView.setVisibility(View.GONE);
		
		shareCiyuanLinearLayout.setVisibility(View.GONE);
		sharetoCiyuanDividerView.setVisibility(View.GONE);
		shareToweiboLinearLayout.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.popup_menu_bottom_item_selector));
	}

	/**
	 * Each listener reads this field at click time, so a new callback takes effect at once and
	 * null silences every row.
	 */
	public void setShareCallback(CiyuanShareCallback callback){
		this.callback = callback;
	}
	
	public interface CiyuanShareCallback{
		
		public void onWeiboShare(boolean isShareComment);
		
		public void onQQShare(boolean isShareComment);
		
		public void onQzoneShare(boolean isShareComment);
		
		public void onWechatShare(boolean isShareComment);
		
		public void onWechatMomentShare(boolean isShareComment);
		
		public void onReport();
		
		public void onRepost();
		
		public void onCancle();
		
		public void onDelete();
	}
}
