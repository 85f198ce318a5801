/*
 * Confirmation popup for removing a group chat member. A remove row and a cancel row report
 * through GroupchatMemberManagerListener, and the popup closes only after the listener has been
 * called.
 */
package com.melrerex.base.pop;

import com.github.basepopup.BasePopupWindow;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class PopupRemoveGroupChatMember extends BasePopupWindow implements View.OnClickListener{
	private GroupchatMemberManagerListener groupchatMemberManagerListener;
	/**
	 * Looked up in field initializers, which Java runs after super(context) and before the
	 * constructor body registers these views as click targets.
	 */
	private TextView remove_groupchat_member = (TextView) findViewById(R.id.remove_groupchat_member);
	private TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
	public PopupRemoveGroupChatMember(Activity context) {
		super(context);
		setViewClickListener(this, remove_groupchat_member,tv_cancel);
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
		switch (v.getId()) {
		case R.id.remove_groupchat_member:{
			if(groupchatMemberManagerListener!=null){
				groupchatMemberManagerListener.onDelete();
				dismiss();
			}
			break;
		}
		case R.id.tv_cancel:{
			// Both branches need a listener. With none set, neither remove nor cancel closes the
			// popup, so the listener must be set before showing for the buttons to do anything.
			if(groupchatMemberManagerListener!=null){
				groupchatMemberManagerListener.onCancle();
				dismiss();
			}
			break;
		}
		default:{
			break;
		}
		}
	}

	/**
	 * Replaces any earlier listener; passing null makes both rows inert.
	 */
	public void setGroupchatMemberManagerListener(GroupchatMemberManagerListener l){
		this.groupchatMemberManagerListener=l;
	}
	public GroupchatMemberManagerListener getGroupchatMemberManagerListener(){
		return groupchatMemberManagerListener;
	}
	
	public static interface GroupchatMemberManagerListener{
		void onDelete();
		void onCancle();
	}
}
