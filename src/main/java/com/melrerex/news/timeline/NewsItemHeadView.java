/*
 * Draws the author header of a news item in the timeline: avatar, nickname, relative post time, an
 * optional topic tag on a rounded colored background, a follow button and an optional level badge.
 * setNews fills every part from an LZNews and caches both the last avatar URL and the formatted
 * time, so rebinding a recycled view skips needless work. The follow listener calls
 * UserManager.followUser, and on success it hides the button, posts a RefreshNewsStaetEvent and
 * sends a broadcast so other screens can update. recycle drops the avatar bitmap and marks the
 * avatar for reload on the next setNews.
 */
package com.melrerex.news.timeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicListener;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.model.busevents.RefreshNewsStaetEvent;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.DateUtil;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.Recyclable;
import com.melrerex.view.RoundedImageView;
import com.melrerex.widget.popup.PopupPushTips;

import org.greenrobot.eventbus.EventBus;

/**
 * 动态列表用户头像头部控件
 *
 */
public class NewsItemHeadView extends LinearLayout implements Recyclable {

    private TextView userNameView;
    private RoundedImageView avatarView;
    private TextView createTimeView;
    private TextView levelView; // 等级

    private TextView topicTagView; // 话题标签
    private LZNews news;

    /**
     * One drawable is shared by every bind; setNews recolors it with the news topic color before
     * reattaching it to the tag.
     */
    private GradientDrawable tagBackground;

    private RelativeLayout userInfoLayout;
    private TextView followButton; // 关注按扭
    private LZUser author;
    private Context context;
    private boolean showLevel = false;
    /**
     * Set by recycle, which has cleared the bitmap, so the next setNews reloads the avatar even
     * when the URL matches avatarUrl.
     */
    private boolean forceAvatarReload;

    public NewsItemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(
                R.layout.news_item_head_two_point_zero_view, this, false);
        this.addView(layout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 10dp of top padding separates this header from whatever sits above it in the item.
        this.setPadding(0, UIHelper.dipToPx(10), 0, 0);
        initialize();
    }

    private void initialize() {
        bindViews();
    }

    /**
     * URL of the avatar last loaded into avatarView; setNews compares against it to skip reloading
     * the same image, and it is reset to "" when a news has no user.
     */
    String avatarUrl = "";

    private void bindViews() {
        tagBackground = new GradientDrawable();
        tagBackground.setShape(GradientDrawable.RECTANGLE);
        // Scaling 20 by the screen density gives about 20dp corner radius, which rounds the tag
        // into a pill shape at normal tag heights.
        tagBackground.setCornerRadius(Define.density * 20);

        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_head_user_info);
        levelView = (TextView) findViewById(R.id.tv_user_level);
        avatarView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        topicTagView = (TextView) findViewById(R.id.tv_manager_icon);
        createTimeView = (TextView) findViewById(R.id.tv_news_create_time);
        topicTagView.setBackgroundDrawable(tagBackground);
        followButton = (TextView) findViewById(R.id.tv_follow);

        // The avatar is sized to a square once at construction; calculateAvatarSize reads
        // userNameView and createTimeView, so those views must be found before this point.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        int avatarSize = calculateAvatarSize();
        params.width = params.height = avatarSize;
        avatarView.setLayoutParams(params);

        avatarView.setOnClickListener(authorClickListener);
        followButton.setOnClickListener(followClickListener);
    }

    /**
     * Matches the avatar height to the name-and-time text block: it starts at 10.86% of screen
     * width (1080px gives 117px), then replaces that with the name height plus the time height
     * plus 2+3+3 = 8dp of gaps and padding. If measuring throws, the screen-width fallback is
     * returned.
     */
    private int calculateAvatarSize() {
        int avatarSize = (int) (UIHelper.getScreenWidthPix(context) * 0.1086f);
        try {
            int playerNameHeight = UIHelper.getTextviewWidthAndHeight(userNameView)[1];
            playerNameHeight +=
                   UIHelper.getTextviewWidthAndHeight(createTimeView)[1];

            playerNameHeight += UIHelper.dipToPx(2);/*createTime 和玩家姓名之间的距离*/
            playerNameHeight += UIHelper.dipToPx(3);/*createTime下和avatar间距离*/
            playerNameHeight += UIHelper.dipToPx(3);/*playerNameView上的Padding*/
            avatarSize = playerNameHeight;
        } catch (Exception e) {
        }
        return avatarSize;
    }

    private View.OnClickListener authorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Visitors are sent to login by loginIfVistor and get no card; a news without a user
            // leaves author null, so the tap does nothing.
            if (!TopicAndNewsPrivacyUtil.loginIfVistor(context) && author != null) {
                InfoCardOpenHelper.openUserCard(getContext(), author.getId());
            }
        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!TopicAndNewsPrivacyUtil.loginIfVistor(getContext()) && author != null) {
                // The author is captured before the request because the view may be rebound to
                // another news while it runs.
                final LZUser followedAuthor = author;

                UserManager.getInstance().followUser(String.valueOf(followedAuthor.getId()), new TopicListener.FollowResultListener() {

                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            UIHelper.ToastGoodMessage("关注成功");
                            followedAuthor.setFollowed(true);
                            // The button is hidden only if this view still shows the followed
                            // author, but the followed flag is set on that author object either
                            // way.
                            if (author == followedAuthor) {
                                followButton.setVisibility(View.GONE);
                            }

                            // The state carries no news id (-1L), only the user id and followed
                            // flag, so listeners update every item by this author.
                            NewsState newsState = new NewsState(-1L);
                            newsState.setUserid(followedAuthor.getId());
                            newsState.setFollowed(true);
                            EventBus.getDefault().post(new RefreshNewsStaetEvent(newsState));
                            BroadCastUtil.refreshTopicLikeCount(getContext(), newsState);

                            // The push-tips popup appears on the first successful follow only, and
                            // the flag is cleared after it is shown; getContext() must be an
                            // Activity for the cast to hold.
                            if (AppSettings.getBoolean("first_show_push_by_follow", true)) {
                                PopupPushTips pushTips = new PopupPushTips((Activity) getContext());
                                pushTips.showPopupWindow();
                                AppSettings.putBoolean("first_show_push_by_follow", false);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        LZError error = errorData.getErrors().get(0);
                        UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error));
                    }
                });
            }
        }
    };

    /**
     * 设置动态的作者与发布时间资料
     *
     * @param news
     */
    public void setNews(LZNews news) {
        this.news = news;

        // A news without a user clears the author, name, avatar and tag in the else branch, so a
        // recycled view shows no stale author data.
        if (news.getUser() != null) {
            author = news.getUser();
            userNameView.setText(
                    TextUtils.isEmpty(news.getUser().getNickName()) ? "" : news.getUser().getNickName());
            if (!ToolUtil.isStringEquals(avatarUrl,news.getUser().getAvatarUrl()) || forceAvatarReload){
                ImageLoader.getInstance().displayImage(news.getUser().getAvatarUrl(), avatarView, R.drawable.default_146px_light,
                        R.drawable.default_146px_light, R.drawable.default_146px_light);
                avatarUrl = news.getUser().getAvatarUrl();
                forceAvatarReload = false;
            }
            avatarView.setShowCertificationIcon(news.getUser().isCertificate(), 15);
            // The follow button is shown only for authors not already followed.
            followButton.setVisibility(author.isFollowed() == true ? View.GONE : View.VISIBLE);

            if (!TextUtils.isEmpty(news.getUser().getTopicTitle())) {
                topicTagView.setText(news.getUser().getTopicTitle());
                topicTagView.setVisibility(View.VISIBLE);
                tagBackground.setColor(news.getTopicColor());
                topicTagView.setBackgroundDrawable(tagBackground);

            } else {
                topicTagView.setVisibility(View.GONE);
                topicTagView.setBackgroundDrawable(null);
            }
        } else {
            author = null;
            avatarUrl = "";
            userNameView.setText("");
            ImageLoader.getInstance().displayImage(null, avatarView, R.drawable.default_146px_light,
                    R.drawable.default_146px_light, R.drawable.default_146px_light);
            topicTagView.setVisibility(View.GONE);
        }

        // The relative time string is computed once and stored on the news object, so later binds
        // of the same news reuse it instead of formatting again.
        if (TextUtils.isEmpty(news.getTimelineFormatCreateTime())) {
            String timeFormat = DateUtil.timeDistanceStringForSpeCialYear(news.getCreatedAt());
            news.setTimelineFormatCreateTime(timeFormat);
            createTimeView.setText(timeFormat);
        } else {
            createTimeView.setText(news.getTimelineFormatCreateTime());
        }
    }

    /**
     * Showing the level needs news already bound by setNews; before that, only the flag is stored
     * and the badge stays as it was.
     */
    public void setShowLevel(boolean isShow) {
        this.showLevel = isShow;
        if (isShow) {
            if (levelView != null && news != null && news.getUser() != null) {
                ToolUtil.setUserLevel(levelView, news.getUser());
                levelView.setVisibility(View.VISIBLE);
            }
        } else {
            levelView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the square size set at construction, or 0 after recycle(true) has dropped
     * avatarView.
     */
    public int getAvatarWidth() {

        if (avatarView != null && avatarView.getLayoutParams() != null) {
            return avatarView.getLayoutParams().width;
        } else {
            return 0;
        }
    }

    @Override
    public void recycle(boolean clearAll) {
        if (avatarView != null) {
            avatarView.setImageBitmap(null);
            if (clearAll) {
                avatarView = null;
            }
            forceAvatarReload = true;
        }
    }
}
