package com.melrerex.ads.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZPromotion;
import com.melrerex.util.StringUtil;

/**
 * A promotion row of the discover lists: the promotion's picture across the row; a tap opens the
 * promotion as the app opens promotions (StringUtil.operatePromtion).
 */
public class ExploreADView extends FrameLayout {

    private final ImageView imageView;
    private LZPromotion adPromotion;

    public ExploreADView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adPromotion != null) {
                    StringUtil.operatePromtion(getContext(), adPromotion);
                }
            }
        });
    }

    public void setAdPromotion(LZPromotion adPromotion) {
        this.adPromotion = adPromotion;
        // The row keeps the picture's aspect ratio at full width, so it has its size before the picture
        // loads (as CiyuanPromotionView sizes its banner).
        imageView.getLayoutParams().height = adPromotion != null && adPromotion.getImageWidth() > 0 && adPromotion.getImageHeight() > 0
                ? Define.widthPx * adPromotion.getImageHeight() / adPromotion.getImageWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (adPromotion != null && !TextUtils.isEmpty(adPromotion.getImageUrl())) {
            Glide.with(getContext()).load(adPromotion.getImageUrl()).placeholder(R.drawable.postal_bg).error(R.drawable.postal_bg).into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
