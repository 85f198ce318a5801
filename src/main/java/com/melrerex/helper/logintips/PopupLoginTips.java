/*
 * Shows a login prompt popup whose register and login buttons pass control to an optional
 * LoginTipsCallback. The constructor wires the register, login and close buttons to onClick. The
 * base popup asks this class for the layout, the animated container, and the show and exit
 * animators. A click on any of the three buttons first closes the popup without animation; only
 * register and login then reach the callback.
 */
package com.melrerex.helper.logintips;

import com.melrerex.erciyuan.User.login.LoginTipsCallback;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

public class PopupLoginTips extends BasePopupWindow implements View.OnClickListener{
    /**
     * Optional. While it is null, the register and login buttons only close the popup.
     */
    private LoginTipsCallback loginTipsCallback;

    public PopupLoginTips(Activity activity){
        super(activity);

        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    protected Animation getShowAnimation() {
        // No view Animation is supplied; the entrance is described by getShowAnimator instead.
        return null;
    }

    @Override
    public Animator getShowAnimator() {
        AnimatorSet set=new AnimatorSet();
        // The container slides up from 250 px below its resting place over 600 ms, and the
        // overshoot carries it briefly past 0. The fade from 40% opacity ends sooner, at 375 ms.
        ObjectAnimator object = ObjectAnimator.ofFloat(mAnimaView,"translationY",new float[]{250f, 0f}).setDuration(600);
        object.setInterpolator(new OvershootInterpolator());
        set.playTogether(
                object,
                ObjectAnimator.ofFloat(mAnimaView, "alpha", new float[]{0.4f, 1f}).setDuration(375)
        );
        return set;
    }

    @Override
    public Animator getExitAnimator() {
        AnimatorSet set=new AnimatorSet();
        ObjectAnimator object = ObjectAnimator.ofFloat(mAnimaView, "translationY", new float[]{0f, 250f}).setDuration(600);
        // With tension -6 the curve first dips to about -0.28 near 20% of the run. The box
        // therefore rises about 70 px before it drops the full 250 px, while it fades out over 800
        // ms.
        object.setInterpolator(new OvershootInterpolator(-6));
        set.playTogether(
                object,
                ObjectAnimator.ofFloat(mAnimaView, "alpha", new float[]{1f, 0.0f}).setDuration(800)
        );
        return set;
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.login_tips_view);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_container);
    }

    public LoginTipsCallback getLoginTipsCallback() {
        return loginTipsCallback;
    }

    public void setLoginTipsCallback(LoginTipsCallback loginTipsCallback) {
        this.loginTipsCallback = loginTipsCallback;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the switch, so the callback runs after it has closed. The
        // close button matches no case, so it only dismisses.
        dismissWithOutAnima();
        switch (v.getId()) {
            case R.id.tv_register:
                if (loginTipsCallback != null) {
                    loginTipsCallback.onRegister();
                }
                break;
            case R.id.tv_login:
                if (loginTipsCallback != null) {
                    loginTipsCallback.onLogin();
                }
                break;
        }
    }
}
