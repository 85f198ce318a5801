/*
 * Turns the choices made in a user's follow/block popup into follow, unfollow, block and unblock
 * requests through UserManager, and reports how they turn out. showFollowOrBlackPopup must run
 * first, since it stores the user that every later handler and response callback reads. A follow
 * change is announced to the rest of the app by an EventBus event and a broadcast as soon as the
 * request is sent. The user's own flags and the listener callbacks change only when a response
 * arrives. Blocking asks for confirmation in a dialog that is built once; unblocking does not.
 */
package com.melrerex.helper;

import android.app.Activity;
import android.content.Context;

import com.melrerex.base.callback.FollowCallbacks;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.widget.popup.PopupCiyoBlockList;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.busevents.RefreshNewsStaetEvent;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Popup callback that follows, unfollows, blocks or unblocks the user held in `user`, which
 * showFollowOrBlackPopup sets. Results go to the optional followCallback and blackCallback
 * listeners.
 */
public class CiyuanFollowOrBlackListPopupHelper  implements PopupCiyoBlockList.BlockListener{

	private Context context;
	private AlertDialogHelper dialog;
	private PopupCiyoBlockList popup;
	private FollowStateCallback followCallback;
	/**
	 * The user the popup was last opened for. Response callbacks read this field when answers
	 * arrive, so if another user is shown before a reply comes back, the reply updates the newer
	 * user.
	 */
	private LZUser user;
	private UserManager.PostBlackCallback blackCallback;
	/**
	 * Told of every unfollow reply, including a false result and errors; follow replies never
	 * reach it.
	 */
	private FollowCallbacks.ResultCallback unFollowCallback;
	
	
	public CiyuanFollowOrBlackListPopupHelper(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Shows the popup for the given user. The popup is made once, on the context, which must be
	 * an Activity; each call points it and the request callbacks at the new user.
	 */
	public void showFollowOrBlackPopup(LZUser user){
		this.user = user;
		if(popup == null){
			popup = new PopupCiyoBlockList((Activity) context);
			popup.setCallback(this);
		}
		popup.setUser(user);
		popup.showPopupWindow();
	}
	
	public void dismissPopup(){
		if(popup != null)popup.dismiss();
	}
	
	@Override
	public void onFollowChanged(boolean followed) {
		dismissPopup();
		// Built with -1 as its own id, then filled with the user id and the requested follow flag
		// rather than the server's answer.
		NewsState newsState = new NewsState(-1l);
		newsState.setUserid(user.getId());
		if(followed){
			UserManager.getInstance().follow(String.valueOf(user.getId()), followResponseCallback);
			newsState.setFollowed(true);
		}else{
			UserManager.getInstance().unfollow(String.valueOf(user.getId()), unFollowResponseCallback);
			newsState.setFollowed(false);
		}
		// Sent right after the request starts, so listeners see the requested state even if the
		// request later fails.
		EventBus.getDefault().post(new RefreshNewsStaetEvent(newsState));
		BroadCastUtil.refreshTopicLikeCount(CiyuanFollowOrBlackListPopupHelper.this.context, newsState);
	}

	@Override
	public void onBlockChanged(boolean blocked) {
		dismissPopup();
		if(user == null)return;
		if(blocked){
			// The dialog is built once and reused. Its confirm button reads the user field when
			// pressed, so it blocks whichever user was shown last.
			if(dialog == null){
				String title = context.getResources().getString(R.string.app_name);
				String message = "拉黑后Ta不能和你聊天和评论，聊天会话也会被删除喔~";
				dialog = new AlertDialogHelper(context, title, message, 0, new AlertDialogHelper.ButtonClickListener() {
					
					@Override
					public void onPositiveClick() {
						UserManager.getInstance().block(String.valueOf(user.getId()), blockDialogCallback);
					}
					
					@Override
					public void onNegativeClick() {
						
					}
				});
				dialog.setNegativeButtonText("取消");
				dialog.setPositiveButtonText("确定");
			}
			dialog.show();
		}else{
			// Unblocking skips the dialog and goes straight to the request; both paths report
			// through blockDialogCallback.
			UserManager.getInstance().unblock(String.valueOf(user.getId()), blockDialogCallback);
		}
	}



	/**
	 * Shared by block and unblock. It stores the server's block state on the user before passing
	 * it on, so blackCallback sees the updated user.
	 */
	private UserManager.PostBlackCallback blockDialogCallback = new UserManager.PostBlackCallback() {
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if(blackCallback != null)blackCallback.onErrorResponse(errorData);
		}

		@Override
		public void onBlackCallback(boolean isBlocked) {
			if(user != null)user.setBlocked(isBlocked);
			if(blackCallback != null)blackCallback.onBlackCallback(isBlocked);
		}
	};
	
	private FollowCallbacks.ResultCallback unFollowResponseCallback = new FollowCallbacks.ResultCallback() {
		
		@Override
		public void onResponse(boolean result) {
			// A false result leaves the user and followCallback untouched but is still forwarded
			// below.
			if(result && user != null){
				UIHelper.ToastGoodMessage("取关成功");
				user.setFollowed(false);
				if(followCallback != null)followCallback.onFollowStateChanged(false);
			}
			if(unFollowCallback != null)unFollowCallback.onResponse(result);
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			// Only the first error entry is turned into a message.
			UIHelper.ToastBadMessage(ErrorCodeTable
					.getErrorMessage(errorData.getErrors().get(0)));
			if(unFollowCallback != null)unFollowCallback.onErrorResponse(errorData);
		}
	};
	
	/**
	 * Unlike the unfollow handler, this one forwards nothing to unFollowCallback, whether the
	 * result is success, false or an error.
	 */
	private FollowCallbacks.ResultCallback followResponseCallback = new FollowCallbacks.ResultCallback() {
		
		@Override
		public void onResponse(boolean result) {
			if(result && user != null){
				UIHelper.ToastGoodMessage("关注成功");
				user.setFollowed(true);
				if(followCallback != null)followCallback.onFollowStateChanged(true);
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			UIHelper.ToastBadMessage(ErrorCodeTable
					.getErrorMessage(errorData.getErrors().get(0)));
		}
	};
	
	public interface FollowStateCallback{
		public void onFollowStateChanged(boolean isFollowed);
	}

	
	public void setFollowCallback(FollowStateCallback followCallback) {
		this.followCallback = followCallback;
	}

	public UserManager.PostBlackCallback getBlackCallback() {
		return blackCallback;
	}

	public void setBlackCallback(UserManager.PostBlackCallback blackCallback) {
		this.blackCallback = blackCallback;
	}

	public FollowCallbacks.ResultCallback getUnFollowCallback() {
		return unFollowCallback;
	}

	public void setUnFollowCallback(FollowCallbacks.ResultCallback unFollowCallback) {
		this.unFollowCallback = unFollowCallback;
	}

}
