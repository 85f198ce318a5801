/*
 * Draws the header row of a post: the author's avatar, nickname, an optional title badge tinted
 * with the post's topic color, the relative creation time, an optional level label, the source
 * topic and a more button. The constructor inflates the layout and looks up the child views.
 * Callers then call bindNews for each post, and optionally bindTopic and setShowLevel, which reads
 * the user from the post bound last. The last displayed avatar URL and a flag set by recycle
 * decide whether bindNews reloads the avatar, so reused list rows skip repeat image loads. Avatar
 * taps open the author's card and more taps open an operations popup, both only when
 * TopicAndNewsPrivacyUtil.loginIfVistor returns false.
 */
package com.melrerex.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CiyuanNewsOperatePopupHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.util.DateUtil;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.Recyclable;
import com.melrerex.view.RoundedImageView;

public class NewsItemHeadView extends LinearLayout implements Recyclable {

    private RelativeLayout userInfoLayout;

    private View.OnClickListener avatarClickListener;

    private RoundedImageView avatarView;

    private ImageView moreView;

    private View.OnClickListener moreClickListener;

    private TextView timeView;

    private TextView managerIconView;

    private TextView nameView;

    private TextView levelView;

    private boolean showLevel = false;

    private TextView fromTopicView;

    private NewsItemFooterView.DeleteNewsCallback deleteCallback;

    /**
     * Handed to the popup helper on every more tap, so a callback set after the first tap still
     * reaches the next popup.
     */
    NewsManager.NewsCallback4 stickCallback;
    NewsManager.NewsCallback4 announceCallback;

    /**
     * A single drawable serves as the badge background for every bind and is only recolored, so no
     * drawable is created per post.
     */
    private GradientDrawable background;

    // 点击头像时用于打开用户卡片
    LZUser user;

    LZNews news;

    /**
     * Created on the first more tap and reused for later taps.
     */
    CiyuanNewsOperatePopupHelper popupHelper;

    private IsFollowTopicListener topicCallback;

    // 通过保存头像地址来控制内存释放和加载问题
    String avatarUrl = "";

    /**
     * Set by recycle after the bitmap is cleared, so the next bindNews reloads the avatar
     * even when the URL has not changed.
     */
    private boolean needsAvatarRefresh;

    /**
     * Kept for the login check and for building the popup, which casts it to Activity, so the view
     * must be created with an Activity context for the more button to work.
     */
    Context context;

    public NewsItemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Inflated with no parent, so the root's own layout params are not applied; the addView
        // below supplies full width and content height.
        View view = LayoutInflater.from(context).inflate(R.layout.news_item_head_two_point_zero_view, null);

        this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Must follow addView, because bindViews looks children up with this view's findViewById.
        initView();
    }

    private void initView() {
        bindViews();
    }

    private void bindViews() {

        // 头衔背景
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // The radius is 20 dp scaled by screen density, so at density 3 the badge corners are 60
        // px.
        background.setCornerRadius(20 * Define.density);

        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_head_user_info);

        levelView = (TextView) findViewById(R.id.tv_user_level);
        avatarView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        managerIconView = (TextView) findViewById(R.id.tv_manager_icon);
        timeView = (TextView) findViewById(R.id.tv_news_create_time);
        fromTopicView = (TextView) findViewById(R.id.tv_from_topic);
        moreView = (ImageView) findViewById(R.id.iv_more);

        // Widens the tap area of the small more icon by 20 on each side without changing how it is
        // drawn.
        UIHelper.expandViewTouchDelegate(moreView, 20, 20, 20, 20);

        managerIconView.setBackgroundDrawable(background);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        // The avatar is kept square, with one size for both width and height.
        layoutParams.width = layoutParams.height = calculateAvatarSize();
        avatarView.setLayoutParams(layoutParams);

        // Both listeners are already set here, because the instance initializer block at the end
        // of the class runs before the constructor body calls initView.
        avatarView.setOnClickListener(avatarClickListener);
        moreView.setOnClickListener(moreClickListener);
    }

    /**
     * Makes the avatar as tall as the name and time lines stacked with a 2 dp gap, plus 3 dp above
     * and below. At density 2 with a 40 px name and a 30 px time line: 2 * 6 + (40 + 4 + 30) = 86
     * px.
     */
    private int calculateAvatarSize() {
        int size;
        int singleMargin = UIHelper.dipToPx(3);
        try {
            int nameHeight = UIHelper.getTextviewWidthAndHeight(nameView)[1];
            int timeHeight = UIHelper.getTextviewWidthAndHeight(timeView)[1];
            size = 2 * singleMargin + (nameHeight + UIHelper.dipToPx(2) + timeHeight);
        } catch (Exception e) {
            // If measuring the text views throws, 10.86% of screen width is used instead, so a
            // 1080 px screen gives 117 px after truncation.
            size = (int) (Define.screenWidth * 0.1086f);
        }
        return size;
    }

    /**
     * Fills the header from the post; the user branch and the no-user branch each reset every view
     * they touch, so a reused row keeps nothing from the post bound before.
     */
    public void bindNews(LZNews news, boolean showPopupBtn) {
        this.news = news;

            if (news.getUser() != null) {

                user = news.getUser();

                // A null or empty nickname shows as an empty name.
                nameView.setText(TextUtils.isEmpty(news.getUser().getNickName()) ? "" : news.getUser().getNickName());


                // Loads only when the URL differs from the one last shown or recycle cleared the
                // bitmap; a reused row showing the same author does no second load.
                if (!ToolUtil.isStringEquals(avatarUrl, news.getUser().getAvatarUrl()) || needsAvatarRefresh) {
                    ImageCacheManager.getInstance().displayImage(news.getUser().getAvatarUrl(), avatarView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
                    avatarUrl = news.getUser().getAvatarUrl();
                    needsAvatarRefresh = false;
                }

                if (!TextUtils.isEmpty(news.getUser().getTopicTitle())) {
                    managerIconView.setText(news.getUser().getTopicTitle());
                    managerIconView.setVisibility(View.VISIBLE);
                    // The badge takes the post's topic color; the background is set again because
                    // the else branch clears it for posts without a title.
                    background.setColor(news.getTopicColor());
                    managerIconView.setBackgroundDrawable(background);
                } else {
                    managerIconView.setVisibility(View.GONE);
                    managerIconView.setBackgroundDrawable(null);
                }

            } else {
                user = null;
                nameView.setText("");
                // Resetting the remembered URL makes the next post with an author always load its
                // avatar, even if it matches the URL shown earlier.
                avatarUrl = "";
                // Passing a null URL makes the image manager show the default avatar drawable.
                ImageCacheManager.getInstance().displayImage(null, avatarView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);  // 默认头像
                managerIconView.setVisibility(View.GONE);
            }
            timeView.setText(DateUtil.timeDistanceStringForSpeCialYear(news.getCreatedAt()));

            if (showPopupBtn) {
                moreView.setVisibility(VISIBLE);
            } else {
                moreView.setVisibility(GONE);
            }
    }

    /**
     * A null topic only clears the text and leaves the view's visibility as it was.
     */
    public void bindTopic(LZTopic topic) {
        if (topic == null) {
            fromTopicView.setText("");
        } else {
            fromTopicView.setText(" 来自 " + (topic.getTitle() == null ? "" : topic.getTitle()));
            fromTopicView.setVisibility(VISIBLE);
        }
    }

    /**
     * Reads the level from the post bound last, so it must be called after bindNews; if there is
     * no post or user yet, a true value leaves the label unchanged.
     */
    public void setShowLevel(boolean show) {
        this.showLevel = show;
        if (show) {
            if (levelView != null && news != null && news.getUser() != null) {
                levelView.setText("Lv " + news.getUser().getLevel());
                levelView.setVisibility(VISIBLE);
            }
        } else {
            levelView.setVisibility(GONE);
        }
    }

    /**
     * Returns 0 when there are no layout params or after recycle(true) has dropped the avatar
     * view.
     */
    public int getAvatarWidth() {
        return avatarView != null && avatarView.getLayoutParams() != null ? avatarView.getLayoutParams().width : 0;
    }

    public NewsItemFooterView.DeleteNewsCallback getDeleteNewsCallback() {
        return deleteCallback;
    }

    public void setDeleteNewsCallback(NewsItemFooterView.DeleteNewsCallback callback) {
        this.deleteCallback = callback;
    }

    public NewsManager.NewsCallback4 getAnnounceCallback() {
        return announceCallback;
    }

    public void setAnnounceCallback(NewsManager.NewsCallback4 announceCallback) {
        this.announceCallback = announceCallback;
    }

    public NewsManager.NewsCallback4 getStickCallback() {
        return stickCallback;
    }

    public void setStickCallback(NewsManager.NewsCallback4 stickCallback) {
        this.stickCallback = stickCallback;
    }

    public void setTopicCallback(IsFollowTopicListener topicCallback) {
        this.topicCallback = topicCallback;
    }

    @Override
    public void recycle(boolean isNeedRemoved) {
        if (avatarView != null) {
            avatarView.setImageBitmap(null);
            if (isNeedRemoved) {
                avatarView = null;
            }
            needsAvatarRefresh = true;
        }
    }

    {

        // Opens the card of the user held from the last bindNews; a visitor is sent to login
        // instead, and a post with no user does nothing.
        avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                    if (user != null) {
                        InfoCardOpenHelper.openUserCard(getContext(), user.getId());
                    }
                }
            }
        };

        moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {

                    // The popup helper is built on first use from the view's context.
                    if(popupHelper == null){
                        popupHelper = new CiyuanNewsOperatePopupHelper((Activity) context);
                    }

                    if (stickCallback != null) {
                        popupHelper.setStickCallback(stickCallback);
                    }

                    if (announceCallback != null) {
                        popupHelper.setAnnounceCallback(announceCallback);
                    }

                    // Shows the popup for the post currently bound, so its actions apply to that
                    // post.
                    popupHelper.show(news);
                }
            }
        };
    }


}
