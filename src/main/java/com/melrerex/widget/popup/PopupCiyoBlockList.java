/*
 * Bottom popup with follow and block toggles for one user, plus cancel. setUser stores the user
 * and updates the rows. Each toggle click reports the opposite of the user's current flag to the
 * BlockListener, and does nothing until both a user and a listener are set. Only cancel closes the
 * popup.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;

/**
 * @FileName: PopupCiyoBlockList
 * @Description: 屏蔽列表PopupWindow
 */
public class PopupCiyoBlockList extends BasePopupWindow implements View.OnClickListener{

    private TextView followView,blockView,cancelView;

    private BlockListener callback;
    private LZUser user;

    public PopupCiyoBlockList(Activity context) {
        super(context);
        // The rows must be looked up before setViewClickListener runs, or it would receive null
        // views.
        init();
        setViewClickListener(this,followView,blockView,cancelView);
    }

    private void init(){
        followView = (TextView) findViewById(R.id.tv_follow);
        blockView = (TextView) findViewById(R.id.tv_block);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
    }

    public void setUser(LZUser user){
        this.user = user;
        // user is dereferenced at once, so it must not be null.
        updateBlockText(user.isBlocked());
        if(user.isFollowed()){
            // The follow row is shown only for a user who is already followed.
            followView.setVisibility(View.VISIBLE);
            followView.setText("");
        }else{
            followView.setVisibility(View.GONE);
        }
    }

    public void setCallback(BlockListener callback) {
        this.callback = callback;
    }

    private void updateBlockText(boolean isBlock){
        if(isBlock){
            blockView.setText("");
        }else{
            blockView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_follow:
                if(callback!=null && user!=null)
                    callback.onFollowChanged(!user.isFollowed());
                break;
            case R.id.tv_block:
                if(callback!=null && user!=null)
                    callback.onBlockChanged(!user.isBlocked());
                break;
            case R.id.tv_cancel:
                dismiss();
                break;

        }
    }

    @Override
    protected Animation getShowAnimation() {
        // The offset goes through dipToPx, so the slide distance scales with screen density.
        return getTranslateAnimation(UIHelper.dipToPx(600), 0, 400);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation( 0,UIHelper.dipToPx(600), 400);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_ciyo_block_list);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public interface BlockListener{
        void onFollowChanged(boolean follow);
        void onBlockChanged(boolean block);
    }
}
