/*
 * Popup for a comment with a main delete-or-report row, an optional reply row and cancel.
 * updateMainText sets the main row's label and remembers the mode, which is handed back through
 * DeleteCallback when that row is clicked. setMenuStyle switches between the two-row and three-row
 * layouts. With a callback set, each click forwards to it and then closes the popup.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

/**
 * 回复删除或举报的弹出框
 */
public class PopupCommentDelete extends BasePopupWindow implements View.OnClickListener{

	private TextView deleteOrReportView,replyView,cancelView;
	private View dividerView;
	private boolean reportMode;
	private DeleteCallback deleteCallback;
	
	public PopupCommentDelete(Activity context) {
		super(context);
		deleteOrReportView = (TextView) findViewById(R.id.tv_delete_or_report);
		replyView = (TextView) findViewById(R.id.tv_reply);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		dividerView = findViewById(R.id.divider);
		
		setViewClickListener(this, deleteOrReportView, replyView, cancelView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reply:
			
			if(deleteCallback != null){
				deleteCallback.onReply();
				dismiss();
			}
			
			break;

		case R.id.tv_cancel:
			if(deleteCallback != null){
				deleteCallback.onCancel();
				dismiss();
			}
			break;
			
		case R.id.tv_delete_or_report:
			if(deleteCallback != null){
				// reportMode stays false until updateMainText is called, so by default this click
				// reports a delete.
				deleteCallback.onDeleteOrReport(reportMode);
				dismiss();
			}
			break;
		}
		
	}

	@Override
	protected Animation getShowAnimation() {
		// The offsets here are raw values and are not passed through dipToPx.
		return getTranslateAnimation(600, 0, 400);
	}

	@Override
	public Animation getExitAnimation() {
		return getTranslateAnimation( 0,600, 400);
	}

	@Override
	protected View getClickToDismissView() {
		return mPopupView;
	}

	@Override
	public View getPopupView() {
		return  getPopupViewById(R.layout.popup_comment_delete);
	}

	@Override
	public View getAnimaView() {
		return findViewById(R.id.popup_content);
	}
	
	/**
	 * 设置主文本显示为“删除”或“举报”
	 * @param reportMode 如果为false，显示主文本为“删除”，否则显示为“举报”
	 */
	public void updateMainText(boolean reportMode){
		this.reportMode = reportMode;
		if(this.reportMode){
			deleteOrReportView.setText(R.string.report);
		}else{
			deleteOrReportView.setText(R.string.delete);
		}
	}
	
	/**
	 * 显示2个或3个选项
	 * @param replyMode 是否显示回复文本
	 */
	public void setMenuStyle(boolean replyMode){
		if(replyMode){
			// Reply and its divider appear and disappear together. The main row swaps to a
			// different background selector to match.
			replyView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			deleteOrReportView.setBackgroundResource(R.drawable.popup_menu_top_item_selector);
		}else{
			replyView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			deleteOrReportView.setBackgroundResource(R.drawable.popup_menu_item_selector);
		}
	}

	public DeleteCallback getDeleteCallback() {
		return deleteCallback;
	}

	/**
	 * Until a callback is set, clicks on the rows do nothing.
	 */
	public void setDeleteCallback(DeleteCallback deleteCallback) {
		this.deleteCallback = deleteCallback;
	}

	public interface DeleteCallback{
		public void onReply();
		public void onCancel();
		public void onDeleteOrReport(boolean reportMode);
	}

}
