/*
 * Asks the user whether to get pushes for posts by people they follow. Close and OK both build a
 * PushSet from the stored push flags, set only the followee-post flag (false for close, true for
 * OK), send the set through NotificationManager, and then show a one-button tip dialog. The popup
 * is dismissed from that dialog's listener, so it stays open until the user answers the dialog.
 * Entry and exit are Animator sets on mAnimaView rather than view Animations.
 */
package com.melrerex.widget.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.NotificationManager;
import com.melrerex.model.PushSet;

/**
 * 关注推送提示弹窗
 * 
 */
public class PopupPushTips extends BasePopupWindow implements View.OnClickListener {

    public PopupPushTips(Activity context) {
        super(context);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    protected Animation getShowAnimation() {
        // Returns no view Animation. The entrance is defined in getShowAnimator instead.
        return null;
    }

    @Override
    public Animator getShowAnimator() {
        // Slide and fade run together. The view moves 250 pixels up to its resting place over 600
        // ms, and its alpha rises from 0.4 to 1 within the first 375 ms.
        AnimatorSet set = new AnimatorSet();
        //@ 加入回弹效果
        ObjectAnimator slide = ObjectAnimator.ofFloat(mAnimaView, "translationY", 250, 0).setDuration(600);
        slide.setInterpolator(new OvershootInterpolator());
        ObjectAnimator fade = ObjectAnimator.ofFloat(mAnimaView, "alpha", 0.4f, 1.0f).setDuration(375);
        set.playTogether(slide, fade);
        return set;
    }

    @Override
    public Animator getExitAnimator() {
        AnimatorSet set = new AnimatorSet();
        //@ 加入回弹效果
        ObjectAnimator slide = ObjectAnimator.ofFloat(mAnimaView, "translationY", 0, 250).setDuration(600);
        // A tension of -6 makes the curve go negative early on, so the view first moves against
        // its 0→250 path before it drops away.
        slide.setInterpolator(new OvershootInterpolator(-6.0f));
        // The 800 ms fade lasts longer than the 600 ms slide, so the set ends when alpha reaches
        // 0, after the view has already stopped moving.
        ObjectAnimator fade = ObjectAnimator.ofFloat(mAnimaView, "alpha", 1.0f, 0.0f).setDuration(800);
        set.playTogether(slide, fade);
        return set;
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_push_tips);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_container);
    }

    @Override
    public void onClick(View v) {
        // Only close and OK are handled. In both, the updated set is sent before the dialog
        // appears, so the choice does not depend on how the dialog is answered.
        switch (v.getId()) {
            case R.id.iv_close: {
                PushSet set = buildPushSet();
                set.setFolloweePost(false);
                NotificationManager.getInstance().updatePushSet(set);
                showTipDialog("已关闭关注推送~", "若需要打开推送，请前往我的->右上角设置->推送设置进行打开操作。");
                break;
            }
            case R.id.ok: {
                PushSet set = buildPushSet();
                set.setFolloweePost(true);
                NotificationManager.getInstance().updatePushSet(set);
                showTipDialog("成功开启关注推送~", "若需要关闭推送，请前往我的->右上角设置->推送设置进行关闭操作。");
                break;
            }
        }
    }

    private void showTipDialog(String title, String msg) {
        // Both dialog callbacks dismiss this popup, so answering the dialog in either way closes
        // the push tip along with it.
        AlertDialogHelper dialog = new AlertDialogHelper(mContext, title, msg, 1,
                new AlertDialogHelper.AlertDialogListener() {

                    @Override
                    public void onPositiveClick() {
                        PopupPushTips.this.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        PopupPushTips.this.dismiss();
                    }
                });
        dialog.setSingleButtonText("好的");
        dialog.show();
    }

    private PushSet buildPushSet() {
        // Copies all seven stored push flags into a new PushSet, so the update carries every
        // setting and not just the one that changed. A missing key defaults to true, except the
        // followee-post key, which defaults to false; onClick overwrites that flag anyway.
        PushSet pushSet = new PushSet();
        boolean pushLike = AppSettings.getBoolean("Pushlike", true);
        boolean pushAtMe = AppSettings.getBoolean("PushatMe", true);
        boolean pushcomment = AppSettings.getBoolean("Pushcomment", true);
        boolean pushMessage = AppSettings.getBoolean("PushMessage", true);
        boolean pushSchedule = AppSettings.getBoolean("PushSchedule", true);
        boolean pushTopicApply = AppSettings.getBoolean("PushTopicApply", true);
        boolean pushFolloweePost = AppSettings.getBoolean("PushFollowWePost", false);

        pushSet.setLike(pushLike);
        pushSet.setMention(pushAtMe);
        pushSet.setComment(pushcomment);
        pushSet.setMessage(pushMessage);
        pushSet.setSchedule(pushSchedule);
        pushSet.setTopicApply(pushTopicApply);
        pushSet.setFolloweePost(pushFolloweePost);
        return pushSet;
    }
}
