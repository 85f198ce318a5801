/*
 * Builds a horizontally scrolling row of share targets and sends taps to a PictureShareCallback.
 * The targets are friends in the app, QQ and WeChat. The constructor asks UIHelper to make one
 * button per ClickEventObj from getShareItems, with this popup as their click listener, and then
 * wires the cancel text. onClick closes the popup first and then compares the clicked view's id
 * with the numbers given to each ClickEventObj.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;
import com.melrerex.model.ClickEventObj;
import com.melrerex.util.UIHelper;
import com.melrerex.widget.popup.callback.PictureShareCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片分享弹窗内容
 * 
 */
public class PopupPictureShare extends BasePopupWindow implements View.OnClickListener {
    /**
     * The Activity passed to the constructor, kept so createShareButtons can get a LayoutInflater
     * from it.
     */
    private Context context;
    /**
     * May stay null. Clicks still dismiss the popup but then call nothing.
     */
    private PictureShareCallback pictureShareCallback;

    public PopupPictureShare(Activity context) {
        super(context);
        this.context = context;

        createShareButtons();
    }

    private void createShareButtons() {
        final LinearLayout llShare = (LinearLayout) findViewById(R.id.ll_share);
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.hs_picture_share);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final List<ClickEventObj> items = getShareItems();
        // Buttons are placed in llShare inside scrollView, and each one reports its clicks to this
        // popup's onClick.
        UIHelper.createButtonToViewgroup(inflater, scrollView, items, llShare, this, null);

        final View tvCancel = findViewById(R.id.tv_cancel);
        // Cancel has no case in onClick. A tap on it reaches default after the dismiss at the top
        // of onClick, so it only closes the popup.
        tvCancel.setOnClickListener(this);
    }

    // 获取分享的items
    private List<ClickEventObj> getShareItems() {
        final List<ClickEventObj> items = new ArrayList<ClickEventObj>();

        // The third argument is the code that onClick matches: 1 for friends, 3 for QQ, 2 for
        // WeChat. List order sets the button order, so it can differ from code order, but changing
        // a code here needs the same change to its case.
        items.add(new ClickEventObj(R.drawable.ic_share_to_friend, R.string.share_in_ciyuan, 1));

        items.add(new ClickEventObj(R.drawable.qq_share_invite_ciyuan, R.string.share_to_qq, 3));

        items.add(new ClickEventObj(R.drawable.wechat_color_invite_ciyuan, R.string.share_to_wechat,
                2));

        return items;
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

    public PictureShareCallback getPictureShareCallback() {
        return pictureShareCallback;
    }

    public void setPictureShareCallback(PictureShareCallback pictureShareCallback) {
        this.pictureShareCallback = pictureShareCallback;
    }

    @Override
    public void onClick(View view) {
        // Dismissing before the switch closes the popup on every click, including ids that have no
        // case.
        dismiss();

        switch (view.getId()) {
        case 1: // 分享到次元的好友中
            if (pictureShareCallback != null) {
                pictureShareCallback.onShareToFriend();
            }
            break;
        case 2: // 分享到微信
            if (pictureShareCallback != null) {
                pictureShareCallback.onShareToWechat();
            }
            break;
        case 3: // 分享到Qq
            if (pictureShareCallback != null) {
                pictureShareCallback.onShareToQq();
            }
            break;

        default:
            break;
        }
    }
}
