/*
 * Shows a popup asking whether to receive pushes for followed posts, sliding and fading its
 * container in and out. Either button rebuilds the full push settings from stored preferences
 * through loadPushSet, changes only the followee-post switch and passes the result to
 * NotificationManager.updatePushSet. It then opens a confirmation dialog, and both dialog buttons
 * dismiss the popup. The close button turns the switch off and the ok button turns it on.
 */
package com.melrerex.base.push;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;

import com.melrerex.base.define.AppSettings;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.notification.NotificationManager;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

/**
 * 用于推送提示 
 * 可开启或关闭关注帖子推送
 * 
 * */
public class PopupPushTips extends BasePopupWindow implements View.OnClickListener{
	
	public PopupPushTips(Activity context) {
		super(context);
		
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}
	
	@Override
	public Animator getShowAnimator() {
		// Entrance: the container slides up from 250 px below its place with an overshoot over 600
		// ms, while it fades from 0.4 to full opacity in 375 ms.
		AnimatorSet set = new AnimatorSet();
		
		ObjectAnimator y = ObjectAnimator.ofFloat(mAnimaView, "translationY",250, 0).setDuration(600);
		y.setInterpolator(new OvershootInterpolator());
		
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mAnimaView, "alpha", 0.4f, 1f).setDuration(375);
		
		set.playTogether(y, alpha);
		return set;
	}
	
	@Override
	public Animator getExitAnimator() {
		// Exit reverses the entrance: a 600 ms slide down by 250 px runs together with an 800 ms
		// fade to transparent, so the whole set lasts 800 ms.
		AnimatorSet set = new AnimatorSet();

		ObjectAnimator y = ObjectAnimator.ofFloat(mAnimaView, "translationY", 0, 250).setDuration(600);
		y.setInterpolator(new OvershootInterpolator(-6));
		
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mAnimaView, "alpha", 1F, 0F).setDuration(800);

		set.playTogether(y, alpha);
		return set;
	}
		
	@Override
	protected View getClickToDismissView() {
		return mPopupView;
	}
	
	@Override
	protected Animation getShowAnimation() {
		return null;
	}

	/**
	 * 顶部通知布局
	 * */
	@Override
	public  View getPopupView(){
		return  getPopupViewById(R.layout.popup_push_tips);
	}
	
	@Override
	public  View getAnimaView(){
		return  findViewById(R.id.popup_container);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			// Every other switch is written back with the value just read, so only the
			// followee-post switch changes.
			PushSet pushSet = loadPushSet();
			pushSet.setFolloweePost(false);
			NotificationManager.getInstance().updatePushSet(pushSet);
			
			showDialog("已关闭关注推送~", "若需要打开推送，请前往我的->右上角设置->推送设置进行打开操作。");
			break;
		case R.id.ok:
			pushSet = loadPushSet();
			pushSet.setFolloweePost(true);
			NotificationManager.getInstance().updatePushSet(pushSet);
			
			// This overload supplies the "enabled" title, so the message here explains how to turn
			// pushes off again.
			showDialog("若需要关闭推送，请前往我的->右上角设置->推送设置进行关闭操作。");
			break;
		}
	}
	
	private void showDialog(String msg){
		showDialog("成功开启关注推送~", msg);
	}
	
	private void showDialog(String title, String msg){
		// Both callbacks dismiss the popup, so it closes whichever dialog button is pressed.
		new AlertDialogHelper(mContext, title, msg, 1, new AlertDialogHelper.DialogCallback() {
			
			@Override
			public void onPositiveClick() {
				dismiss();
			}
			
			@Override
			public void onNegativeClick() {
				dismiss();
			}
		}).setPositiveText("好的").show();
	}
	
	/**
     * 
     * 从本地设置读取当前各项推送开关
     */
    private PushSet loadPushSet(){
    	// Each preference key feeds one setter: PushatMe to mention, Pushcomment to comment,
    	// Pushlike to like, PushMessage to message, PushSchedule to schedule and PushTopicApply to
    	// topic apply. Each of these reads as on when the key is unset.
    	PushSet pushSet = new PushSet();
    	
    	boolean isMentionBoolean= AppSettings.loadBooleanPreferenceByKey("PushatMe", true);
    	boolean isAskFellowBoolean = AppSettings.loadBooleanPreferenceByKey("Pushcomment",true);
    	boolean isLogCommentBoolean = AppSettings.loadBooleanPreferenceByKey("Pushlike", true);
    	
    	boolean isOfficailNotificationBoolean = AppSettings.loadBooleanPreferenceByKey("PushMessage", true);
    	boolean isRecentFellow = AppSettings.loadBooleanPreferenceByKey("PushSchedule", true);
    	boolean isNearbyComment = AppSettings.loadBooleanPreferenceByKey("PushTopicApply", true);
    	
    	
    	boolean isFellowPost = AppSettings.loadBooleanPreferenceByKey("PushFollowWePost", false);  //关注帖子默认不开启
    	
    	pushSet.setLike(isLogCommentBoolean);
    	pushSet.setMention(isMentionBoolean);
    	pushSet.setComment(isAskFellowBoolean);
    	pushSet.setMessage(isOfficailNotificationBoolean);
    	pushSet.setSchedule(isRecentFellow);
    	pushSet.setTopicApply(isNearbyComment);
    	// The followee-anchor switch is never set here, so it keeps the PushSet default of on.
    	pushSet.setFolloweePost(isFellowPost);
    	
    	return pushSet;
    }
    
   
}
