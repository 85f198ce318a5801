/*
 * Popup with three fixed picture-share buttons, made once in the constructor and inflated into
 * ll_share with this popup as click listener. onClick closes the popup first, then maps the
 * clicked id to one ItemActionListener method; cancel takes the same path and calls none of them.
 */
package com.melrerex.erciyuan.News.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.melrerex.model.ClickEventObj;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.listener.ItemActionListener;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class PopupPictureShare extends BasePopupWindow implements View.OnClickListener {

    private Context context;
    private ItemActionListener callback;

    public PopupPictureShare(Activity context) {
        super(context);
        this.context = context;
        // Buttons are built once here, so they cannot change after construction.
        initButtons();
    }

    private void initButtons() {
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        LayoutInflater inflater = LayoutInflater.from(context);

        List<ClickEventObj> options = buildShareItems();
        // Passes null where BottomNewsSharePop passes its pageCount list.
        UIHelper.createButtonToViewgroup(inflater, options, shareLayout, this, null);
        // Cancel uses the same listener; its resource id is not 1, 2 or 3, so it falls to the
        // default case and only the dismiss at the top runs.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    private List<ClickEventObj> buildShareItems() {

        List<ClickEventObj> options = new ArrayList<>();

        // Ids do not follow list order: in-app is 1, QQ is 3 and WeChat is 2, matching onStart,
        // onFinish and onCancel in onClick.
        ClickEventObj shareInApp = new ClickEventObj(R.drawable.ic_share_to_friend, R.string.share_in_ciyuan, 1);
        options.add(shareInApp);

        ClickEventObj shareToQq = new ClickEventObj(R.drawable.qq_share_invite_ciyuan, R.string.share_to_qq, 3);
        options.add(shareToQq);

        ClickEventObj shareToWeChat = new ClickEventObj(R.drawable.wechat_color_invite_ciyuan, R.string.share_to_wechat, 2);
        options.add(shareToWeChat);

        return options;
    }

    @Override
    protected Animation getShowAnimation() {
        return getTranslateAnimation(800, 0, 400);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 400);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_picture_share);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public ItemActionListener getPictureShareCallback() {
        return callback;
    }

    public void setPictureShareCallback(ItemActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before dispatch, so every click closes the popup even when no callback is set,
        // unlike BottomNewsSharePop, which stays open then.
        dismiss();
        switch (v.getId()) {
            case 1:
                if (callback != null)
                    callback.onStart();
                break;
            case 2:
                if (callback != null)
                    callback.onCancel();
                break;
            case 3:
                if (callback != null)
                    callback.onFinish();
                break;

            default:
                break;
        }
    }

}
