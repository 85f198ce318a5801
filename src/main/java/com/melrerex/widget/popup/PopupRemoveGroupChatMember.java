/*
 * A two-item menu to remove a group chat member or cancel. Both texts share one onClick, which
 * passes the choice to a RemoveGroupChatMemberCallback set by setRemoveMemberCallback. A row
 * dismisses the popup only after a callback has run, so with no callback set the rows do nothing.
 * Entry and exit use swapped translate arguments: 600 to 0 and 0 to 600, both with 400.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

/**
 * 移除群聊成员弹窗
 * 
 */
public class PopupRemoveGroupChatMember extends BasePopupWindow implements View.OnClickListener {
	private TextView removeMemberView;
	private TextView cancelView;
	/**
	 * Set only through setRemoveMemberCallback, and this class has no getter for it.
	 */
	private RemoveGroupChatMemberCallback callback;

	public PopupRemoveGroupChatMember(Activity context) {
		super(context);
		removeMemberView = (TextView) findViewById(R.id.remove_groupchat_member);
		cancelView = (TextView) findViewById(R.id.tv_cancel);

		setViewClickListener(this, removeMemberView, cancelView);
	}

	@Override
	protected Animation getShowAnimation() {
		return getTranslateAnimation(600, 0, 400);
	}

	@Override
	public Animation getExitAnimation() {
		return getTranslateAnimation(0, 600, 400);
	}

	@Override
	protected View getClickToDismissView() {
		return mPopupView;
	}

	@Override
	public View getPopupView() {
		return getPopupViewById(R.layout.popup_remove_groupchat_member);
	}

	@Override
	public View getAnimaView() {
		return findViewById(R.id.popup_content);
	}

	@Override
	public void onClick(View v) {
		// The callback runs before dismiss in both branches, so it acts while the popup is still
		// showing.
		switch (v.getId()) {
		case R.id.tv_cancel:
			if (callback != null) {
				callback.onCancel();
				dismiss();
			}
			break;

		case R.id.remove_groupchat_member:
			if (callback != null) {
				callback.onRemoveMember();
				dismiss();
			}
			break;

		default:
			break;
		}
	}

	public void setRemoveMemberCallback(RemoveGroupChatMemberCallback callback) {
		this.callback = callback;
	}

	public interface RemoveGroupChatMemberCallback {
		public void onRemoveMember();

		public void onCancel();
	}
}
