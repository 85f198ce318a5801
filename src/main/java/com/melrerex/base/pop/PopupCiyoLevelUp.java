/*
 * Shows a level-up notice built from the popup_ciyo_level_up layout, scaled in with the base
 * class's default scale animation on popup_container. setLevel writes the level into tv_level and
 * returns the popup, so calls can be chained. The whole popup view is returned as the view whose
 * tap dismisses it.
 */
package com.melrerex.base.pop;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

/**
 * Tells the user that their level went up, with the new level; a tap anywhere closes it.
 */
public class PopupCiyoLevelUp extends BasePopupWindow {

    private TextView levelView;

    public PopupCiyoLevelUp(Activity context) {
        super(context);
        levelView = (TextView) findViewById(R.id.tv_level);
    }

    public PopupCiyoLevelUp setLevel(String level) {
        // levelView is looked up in the constructor, so this works on any constructed popup. A
        // level of "5" shows as "LV.5".
        levelView.setText("LV." + level);
        return this;
    }

    @Override
    protected Animation getShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_ciyo_level_up);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_container);
    }
}
