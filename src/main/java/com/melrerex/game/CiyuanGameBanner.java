/*
 * A vertical white block with a 16:9 banner carousel above a game message row that starts hidden.
 * setBannerInfo passes the promotions to the banner and shows the message row only when the
 * message text is not empty. A tap on a banner page reports that banner's id to AdClickManager.
 * recycle passes the call on to the banner.
 */
package com.melrerex.game;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.manager.AdClickManager;
import com.melrerex.model.GameBannerInfo;
import com.melrerex.model.LZPromotion;
import com.melrerex.util.StringUtil;
import com.melrerex.view.Recyclable;
import com.melrerex.base.banner.CiYuanBanner;

/**
 * 游戏 BANNER 和公告
 */
public class CiyuanGameBanner extends LinearLayout implements View.OnClickListener, Recyclable {

    private CiYuanBanner banner;
    private GameBannerInfo bannerInfo;
    private View messageView;
    private TextView messageText;

    public CiyuanGameBanner(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        setupBanner(context);
    }

    private void setupBanner(Context context) {
        // The last argument sets the 16:9 aspect ratio.
        banner = new CiYuanBanner(context, true, true, 16f / 9f);
        // Inflated against this layout so it gets this layout's params, but with attachToRoot
        // false because it is added by hand after the banner.
        messageView = LayoutInflater.from(context).inflate(R.layout.game_item_game_message, this, false);
        banner.setOnBannerPagerClick(new CiYuanBanner.OnBannerPagerClick() {
            @Override
            public void onClick(LZPromotion lzPromotion) {
                AdClickManager.INSTANCE.onBannerClick(lzPromotion.getBannerId());
            }
        });
        addView(banner);
        // Hidden until refreshMessage finds a game message.
        messageView.setVisibility(GONE);
        addView(messageView);
        messageText = (TextView) messageView.findViewById(R.id.tv_game_message);
        messageView.findViewById(R.id.rl_game_message).setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int count = getChildCount();
        // The banner and the message row are the two children allowed; any extra child makes
        // inflation throw.
        if (count > 2) {
            throw new IllegalArgumentException("超出了两个 view");
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    public void setBannerInfo(GameBannerInfo info) {
        this.bannerInfo = info;
        // A null info is ignored, so the banner and the message keep what they showed before.
        if (bannerInfo != null) {
            if (banner != null) {
                banner.setPromotions(bannerInfo.getLzPromotions());
            }
            refreshMessage();
        }
    }

    private void refreshMessage() {
        if (messageView != null) {
            // For example, a null or empty message hides the row, while any text shows it.
            messageView.setVisibility(StringUtil.noEmpty(bannerInfo.getGameMessage()) ? VISIBLE : GONE);
        }
        if (messageText != null) {
            messageText.setText(bannerInfo.getGameMessage());
        }
    }

    @Override
    public void recycle(boolean isGarbage) {
        // Only the banner holds resources that need releasing.
        if (banner != null) {
            banner.recycle(isGarbage);
        }
    }
}
