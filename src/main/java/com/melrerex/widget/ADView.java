/*
 * A frame view showing one ad image whose height is a third of 95% of the screen width. bindAd
 * stores the ad and its show time, loads the image and makes the view clickable. A click on an ad
 * with a non-empty link reports the click with that show time, opens the link, then notifies an
 * optional listener. recycle frees the image memory and, on a full recycle, also drops the
 * children and the ad.
 */
package com.melrerex.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.AdClickManager;
import com.melrerex.ads.bean.AdInfo;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.Recyclable;
import com.melrerex.widget.image.CiYuanImageView;

public class ADView extends FrameLayout implements View.OnClickListener, Recyclable {
    private CiYuanImageView adImage;
    private AdInfo adInfo;
    private onADClickListener clickListener;
    private long showTime;

    public interface onADClickListener {
        void onClick(View view, AdInfo adInfo);
    }

    public ADView(Context context) {
        this(context, null);
    }

    public ADView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The view is inflated against this parent only for its layout params and is not attached;
        // addView below adds it.
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.widget_adview, this, false);
        this.adImage = (CiYuanImageView) adView.findViewById(R.id.ad_img);
        // Example: a 1080px screen gives 1026, so the image is 342px tall; a non-positive result
        // falls back to 1280, giving 426.
        int adHeight = (int) (UIHelper.getScreenWidthPix(getContext()) * 0.95d);
        if (adHeight <= 0) {
            adHeight = 1280;
        }
        this.adImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adHeight / 3));
        addView(adView);
    }

    public void bindAd(@NonNull AdInfo adInfo, long showTime) {
        this.adInfo = adInfo;
        this.showTime = showTime;
        ImageCacheManager.getInstance().loadImage(adInfo.getImage(), this.adImage, R.drawable.all_picture_loading, R.drawable.all_picture_loading, R.drawable.all_picture_loading);
        // The click listener is set only on binding, so an unbound view does not handle clicks.
        setOnClickListener(this);
    }

    public onADClickListener getOnADClickListener() {
        return this.clickListener;
    }

    public void setOnADClickListener(onADClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void recycle(boolean fullRecycle) {
        UIHelper.clearImageViewMemory(this.adImage);
        if (fullRecycle) {
            removeAllViews();
            this.adImage = null;
            this.adInfo = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (this.adInfo != null && !TextUtils.isEmpty(this.adInfo.getLink())) {
            AdClickManager.INSTANCE.reportClick(this.adInfo.getId(), this.showTime);
            // Links with this scheme prefix go to the in-app URL handler; any other link goes to
            // ActionRouter.openLink.
            if (this.adInfo.getLink().startsWith("erciyuan://?")) {
                StringUtil.operationWebviewErciyuanUrl(getContext(), this.adInfo.getLink());
            } else {
                ActionRouter.openLink(getContext(), this.adInfo.getLink(), true, false);
            }
            // The listener runs only after the link has been handled, and never for an ad without
            // a link.
            if (this.clickListener != null) {
                this.clickListener.onClick(v, this.adInfo);
            }
        }
    }
}
