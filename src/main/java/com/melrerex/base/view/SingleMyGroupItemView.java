/*
 * Binds one row of a personal list to a post, a followed user or a news item. It fills a picture,
 * a main text line and a secondary line, and sets a matching click listener. setActivity picks the
 * content by activity type and stores the shown post or user in fields that the shared listeners
 * read on tap; setNews and setUser bind directly. Every binder reloads the image through
 * ImageCacheManager with the same placeholder for loading, failure and empty, so a reused row
 * never keeps an old picture.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZActivity;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZPost;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

/**
 * 
 * 个人天圈
 */
public class SingleMyGroupItemView extends LinearLayout {

    /**
     * Post shown by the last post-type setActivity call; null means the row is empty, and a tap
     * then shows a toast instead of opening a post.
     */
    private LZPost post;

    /**
     * Followed user read by the user-card listener; null makes a tap show a toast.
     */
    private LZUser user;

    /**
     * Last news item passed to setNews.
     */
    private LZNews news;

    private View dividerView;

    private RoundedImageView pictureImageView;

    private TextView titleTextView;

    private TextView topicNameManagerTextView;

    /**
     * Topic title and time string separated by a bar; the uppercase %S conversion upper-cases both
     * arguments, so "abc" and "2d" give "ABC | 2D".
     */
    private static final String TOPIC_NAME_POST_CREATE_TIME_BASE = "%1$S | %2$S";

    private Context context;

    public SingleMyGroupItemView(Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent, so the layout root's own params are dropped and the child
        // gets this LinearLayout's default params.
        addView(LayoutInflater.from(context).inflate(R.layout.single_my_group_item_view, null));
        initViews();
    }

    private void initViews() {
        pictureImageView = (RoundedImageView) findViewById(R.id.iv_picture);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        topicNameManagerTextView = (TextView) findViewById(R.id.tv_topic_name_manager);
        dividerView = findViewById(R.id.v_divider);
    }

    /**
     * Precondition: activity must be non-null. Types 0 and 2 bind activity.getPost() and type 5
     * binds activity.getFollowee(), each falling back to setEmptyView when that object is missing.
     * Any other type changes nothing, so earlier content and listener stay in place.
     */
    public void setActivity(LZActivity activity, int activityType, boolean isMyselfPage) {
        String imageUrl;
        String topicTitle = "";
        String contentString = "";
        long topicId = 0;
        // Reset on every call because type 5 switches the picture to an oval avatar; without this,
        // a row reused from a user would keep the round shape for a post.
        pictureImageView.setOval(false);
        switch (activityType) {
            case 0:
                if (activity.getPost() != null) {
                    post = activity.getPost();
                    imageUrl = !TextUtils.isEmpty(activity.getPost().getImgeUrl()) ? activity.getPost().getImgeUrl() : "";
                    // On the own-profile page, type 0 always loads the placeholder instead of the
                    // post image.
                    if (isMyselfPage) {
                        imageUrl = "";
                    }
                    ImageCacheManager.getInstance().getImage(imageUrl,
                            pictureImageView,
                            R.drawable.all_picture_loading_origial,
                            R.drawable.all_picture_loading_origial,
                            R.drawable.all_picture_loading_origial);

                    contentString = activity.getPost().getContent() == null ? "" : activity.getPost().getContent();
                    titleTextView.setText(contentString);
                    if (activity.getPost().getTopic() != null && activity.getPost().getTopic().getTitle() != null) {
                        topicTitle = activity.getPost().getTopic().getTitle();
                        topicId = activity.getPost().getTopic().getId();
                    }
                    // If the activity time is null or not a number, parsing throws and createTime
                    // stays 0, which is then formatted like any other timestamp.
                    long createTime = 0;
                    try {
                        createTime = Long.valueOf(activity.getTime());
                    } catch (Exception e) {
                    }
                    String postCreateTimeString = DateUtil.timeDistanceStringForSpeCialYear(createTime);
                    // 该天圈只显示时间
                    if (topicId == 53057L) {
                        topicNameManagerTextView.setText(postCreateTimeString);
                    } else {
                        topicNameManagerTextView.setText(String.format(TOPIC_NAME_POST_CREATE_TIME_BASE, topicTitle, postCreateTimeString));
                    }
                } else {
                    post = null;
                    setEmptyView();
                }
                // Set even when post is null, so tapping an empty row gives the empty-card toast.
                setOnClickListener(openPostClickListener);
                break;
            case 2:
                // Unlike type 0, a post that carries a reposted post is treated as empty, and the
                // post image is shown even on the own-profile page.
                if (activity.getPost() == null || activity.getPost().getReposted() != null) {
                    post = null;
                    setEmptyView();
                } else {
                    post = activity.getPost();
                    imageUrl = !TextUtils.isEmpty(activity.getPost().getImgeUrl()) ? activity.getPost().getImgeUrl() : "";
                    ImageCacheManager.getInstance().getImage(imageUrl,
                            pictureImageView,
                            R.drawable.all_picture_loading_origial,
                            R.drawable.all_picture_loading_origial,
                            R.drawable.all_picture_loading_origial);

                    contentString = activity.getPost().getContent() == null ? "" : activity.getPost().getContent();
                    titleTextView.setText(contentString);
                    if (activity.getPost().getTopic() != null && activity.getPost().getTopic().getTitle() != null) {
                        topicTitle = activity.getPost().getTopic().getTitle();
                        topicId = activity.getPost().getTopic().getId();
                    }
                    long createTime = 0;
                    try {
                        createTime = Long.valueOf(activity.getTime());
                    } catch (Exception e) {
                    }
                    String postCreateTimeString = DateUtil.timeDistanceStringForSpeCialYear(createTime);
                    // 该天圈只显示时间
                    if (topicId == 53057L) {
                        topicNameManagerTextView.setText(postCreateTimeString);
                    } else {
                        topicNameManagerTextView.setText(String.format(TOPIC_NAME_POST_CREATE_TIME_BASE, topicTitle, postCreateTimeString));
                    }
                }
                setOnClickListener(openPostClickListener);
                break;
            case 5:
                if (activity.getFollowee() != null) {
                    // The oval shape is set before setUser loads the avatar, so the avatar is
                    // drawn round.
                    pictureImageView.setOval(true);
                    user = activity.getFollowee();
                    setUser(user);
                } else {
                    user = null;
                    setEmptyView();
                }
                // As with posts, the listener stays attached to an empty row so that a tap shows
                // the empty-user toast.
                setOnClickListener(openUserCardClickListener);
                break;
            default:
                break;
        }
    }

    /**
     * Clears both texts and passes a null URL so the image cache shows the placeholder; the post
     * and user fields are left to the caller.
     */
    private void setEmptyView() {
        titleTextView.setText("");
        topicNameManagerTextView.setText("");
        ImageCacheManager.getInstance().getImage(null,
                pictureImageView,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial);
    }

    View.OnClickListener openPostClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (post == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            // The post id is a string; it is trimmed and must parse as a long, otherwise parseLong
            // throws NumberFormatException on tap.
            ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(post.getId().trim()), false);
        }
    };

    View.OnClickListener openUserCardClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (user == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_user);
                return;
            }
            InfoCardManager.openUserCard(context, user.getId());
        }
    };

    /**
     * isHighLight 为 true 时关键字用固定颜色高亮，否则用天圈颜色
     * @param news
     */
    public void setNews(final LZNews news, boolean isHighLight, String key) {
        // Precondition: news must be non-null, since its image URL is read right after.
        this.news = news;
        String imageUrl = !TextUtils.isEmpty(news.getImageUrl()) ? news.getImageUrl() : "";
        ImageCacheManager.getInstance().getImage(imageUrl,
                pictureImageView,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial);

        String contentString = news.getText() == null ? "" : news.getText();
        // Null text clears the title without calling the highlighter; non-null text goes through
        // StringUtil.highLightKeyWord with key passed as given.
        if (news.getText() == null) {
            titleTextView.setText("");
        } else if (!isHighLight) {
            titleTextView.setText(StringUtil.highLightKeyWord(key, news.getTopicColor(), contentString));
        } else {
            titleTextView.setText(StringUtil.highLightKeyWord(key, Color.parseColor("#24c7fc"), contentString));
        }

        String topicTitle = "";
        if (news.getTopic() != null && news.getTopic().getTitle() != null) {
            topicTitle = news.getTopic().getTitle();
        }
        // Same fallback as in setActivity: a null or unparsable creation time leaves createTime at
        // 0. No topic id gets the time-only form here.
        long createTime = 0;
        try {
            createTime = Long.valueOf(news.getCreatedAt());
        } catch (Exception e) {
        }
        String postCreateTimeString = DateUtil.timeDistanceStringForSpeCialYear(createTime);
        topicNameManagerTextView.setText(String.format(TOPIC_NAME_POST_CREATE_TIME_BASE, topicTitle, postCreateTimeString));

        // A new listener is created on each call and reads the captured news parameter, not the
        // news field.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (news == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_card);
                    return;
                }
                // A news item without a topic passes topic id 0 to the delayed launcher.
                long topicId = news.getTopic() != null ? news.getTopic().getId() : 0L;
                TopicAndNewsPrivacyUtil.delayStartNewsActivity(context, news.getId(), topicId);
            }
        });
    }

    /**
     * Also used by setActivity type 5; requires a non-null user. It does not touch the click
     * listener or the oval setting, so direct callers keep whatever was set before.
     */
    public void setUser(LZUser user) {
        this.user = user;
        String imageUrl = !TextUtils.isEmpty(user.getAvatarUrl()) ? user.getAvatarUrl() : "";
        ImageCacheManager.getInstance().getImage(imageUrl,
                pictureImageView,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial);

        titleTextView.setText(user.getNickName() == null ? "" : user.getNickName());
        topicNameManagerTextView.setText(user.getSignature() == null ? "" : user.getSignature());
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    /**
     * Writes the same message into both lines and shows the placeholder; the stored post, user and
     * click listener stay as they were.
     */
    public void setUnSupport(String unSupport) {
        titleTextView.setText(unSupport);
        topicNameManagerTextView.setText(unSupport);
        ImageCacheManager.getInstance().getImage(null,
                pictureImageView,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial);
    }
}
