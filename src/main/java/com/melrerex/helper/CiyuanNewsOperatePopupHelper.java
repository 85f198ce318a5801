/*
 * Runs the operations menu for one news post. show(news) stores the post and opens a
 * PopupMenuWindow that was created with this helper as its action listener, so each menu choice
 * calls back into report, toggleStick, announce or delete here. report sends the report at once
 * and toasts the result. The other three ask for confirmation through AlertDialogHelper, giving
 * the dialog callback this helper. Each action also forwards to popupListener when it is non-null,
 * and only in that case is the popup dismissed here.
 */
package com.melrerex.helper;

import android.app.Activity;

import com.melrerex.erciyuan.R;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.widget.popup.PopupMenuWindow;
import com.melrerex.widget.popup.listener.PopupActionListener;

public class CiyuanNewsOperatePopupHelper implements PopupActionListener {

	PopupMenuWindow popupWindow;

	Activity activity;

	private PopupActionListener popupListener;

	boolean isAdminMode = false;

	LZNews news;

	/**
	 * Held for callers through getStickCallback and setStickCallback; announceCallback below works
	 * the same way.
	 */
	NewsManager.NewsCallback4 stickCallback;
	
	NewsManager.NewsCallback4 announceCallback;
	
	public CiyuanNewsOperatePopupHelper(Activity activity, boolean isAdminMode) {
		this.activity = activity;
		this.isAdminMode = isAdminMode;
		// One popup is made per helper and reused on every show call; registering this helper as
		// its listener is what routes the menu choices back to the methods below.
		popupWindow = new PopupMenuWindow(activity);
		popupWindow.setActionListener(this);
	}

	public CiyuanNewsOperatePopupHelper(Activity activity) {
		this(activity, false);
	}

	/**
	 * A null news is ignored, so the popup never opens without one. The news stored here is what
	 * the actions use, so report() before any show call would dereference a null news.
	 */
	public void show(LZNews news) {
		if (news != null) {
			this.news = news;
			popupWindow.setNews(news);
			popupWindow.showPopupWindow();
		}

	}

	@Override
	public void report() {
		// The id is sent as a string. The callback only toasts: the good style on success and the
		// bad style on failure.
		NewsManager.getInstance().reportNews(String.valueOf(news.getId()), new NewsManager.ReportCallback() {

			@Override
			public void onReportCallback(boolean successful) {
				String message = successful ? "举报成功" : "举报失败";
				if (successful) {
					UIHelper.ToastGoodMessage(message);
				} else {
					UIHelper.ToastBadMessage(message);
				}
			}
		});

		if (popupListener != null) {
			popupListener.report();
			popupWindow.dismiss();
		}
	}

	@Override
	public void toggleStick(boolean isStick) {
		if (popupListener != null) {
			popupListener.toggleStick(isStick);
			popupWindow.dismiss();
		}
		// isStick is the post's current state: false leads to the dialog that confirms pinning and
		// true to the one that confirms unpinning; each has its own dialog callback.
		if (!isStick) {
			AlertDialogHelper dialogHelper = new AlertDialogHelper(
					activity, StringUtil.getResourceString(R.string.app_name),
					"确定置顶帖子?", 0, new StickDialogCallback(this));
			dialogHelper.setCancelText("取消");
			dialogHelper.setConfirmText("确定");
			dialogHelper.show();
		} else {
			AlertDialogHelper dialogHelper = new AlertDialogHelper(
					activity, StringUtil.getResourceString(R.string.app_name),
					"确定取消置顶?", 0, new UnstickDialogCallback(this));
			dialogHelper.setCancelText("取消");
			dialogHelper.setConfirmText("确定");
			dialogHelper.show();
		}
		
		

	}

	@Override
	public void announce() {
		if (popupListener != null) {
			popupListener.announce();
			popupWindow.dismiss();
		}
		
		
		// Asks whether to publish an announcement to all members; the confirm button reads
		// "publish" rather than the usual confirm text.
		AlertDialogHelper dialogHelper = new AlertDialogHelper(
				activity, StringUtil.getResourceString(R.string.app_name),
				"是否向全体成员发布公告", 0, new AnnounceDialogCallback(this));
		dialogHelper.setCancelText("取消");
		dialogHelper.setConfirmText("发布");
		dialogHelper.show();
	}

	@Override
	public void delete() {
		// Both texts come from resources and the button labels are left at the dialog's defaults;
		// the dialog is shown before any forwarding to popupListener.
		AlertDialogHelper dialogHelper = new AlertDialogHelper(activity,
				StringUtil.getResourceString(R.string.app_name),
				StringUtil.getResourceString(R.string.delete_post_tips),
				0, new DeleteDialogCallback(this));
		dialogHelper.show();
		if (popupListener != null) {
			popupListener.delete();
			popupWindow.dismiss();
		}

	}

	public NewsManager.NewsCallback4 getStickCallback() {
		return stickCallback;
	}

	public void setStickCallback(NewsManager.NewsCallback4 stickCallback) {
		this.stickCallback = stickCallback;
	}

	public NewsManager.NewsCallback4 getAnnounceCallback() {
		return announceCallback;
	}

	public void setAnnounceCallback(
			NewsManager.NewsCallback4 announceCallback) {
		this.announceCallback = announceCallback;
	}

}
