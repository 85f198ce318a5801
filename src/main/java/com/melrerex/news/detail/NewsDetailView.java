/*
 * Shows the full detail of one news post: a head, the text with clickable spans, an optional
 * resource, voting or schedule block, pictures or a video cover, a row of recent liker avatars,
 * share icons and a topic card with a join button. loadNews requests the post from NewsManager.
 * newsResponseCallback rewrites its thumbnail, binds it through setUpData and then reports to the
 * NewsCallback the host supplied. Click listeners read the news and topic fields when clicked, so
 * they act on whatever was bound last. addLiker and removeLiker edit the post's recent likers list
 * and animate likerLayout using avatar sizes that setUpData computes, so they rely on setUpData
 * having run first.
 */
package com.melrerex.news.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.action.ActionRouter;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.autolayout.FlowLayout;
import com.melrerex.log.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.ClickEventHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicListener;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.ClickEventObj;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.news.timeline.NewsItemHeadView;
import com.melrerex.news.timeline.NewsVotingItemView;
import com.melrerex.topic.FollowCheck;
import com.melrerex.topic.detail.SingleTopicView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.ErrorDataUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.SetViewUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LinkTouchListener;
import com.melrerex.view.PictureItemView;
import com.melrerex.view.Recyclable;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.ScheduleClickListener;
import com.melrerex.view.SelectorImageview;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Recyclable so a scrolling host can drop the picture children through clearPictures
 * and have them rebuilt on the next bind.
 */
public class NewsDetailView extends LinearLayout implements Recyclable
{

    /**
     * 获取帖子详情结果的回调
     * 
     */
    public interface NewsCallback
    {
        /**
         * Receives the post after setUpData has already bound it, with the thumbnail URL already
         * rewritten.
         */
        public void onNews(LZNews news);

        /**
         * Receives either the request's error or a custom error created when the response or the
         * context is null.
         */
        public void onError(ErrorData error);
    }

    /** 上下文 */
    private Context context;

    /** 数据 */
    private LZNews news;

    /** 数据topic */
    private LZTopic topic;

    /** 头部 */
    private NewsItemHeadView headView;

    /** 帖子文字内容 */
    private TextView newsContent;

    /** 图片 */
    private LinearLayout pictureContent;

    /** 资源块 */
    private ResourceItemView resourceItemView;

    /** 投票view */
    private NewsVotingItemView votingItemView;

    /** 赛程view */
    private ScheduleDetailView scheduleDetailView;

    /** 资源容器 */
    private LinearLayout resourceContent;

    /** 顶部的赞图片 */
    private LinearLayout likerLayout;

    /** 顶部赞的数字和评论数字 */
    private TextView likeCountText;

    /** 顶部分享视图 */
    private FlowLayout shareLayout;

    /**
     * Built once in initShareView from the host Activity. Every share icon's click passes the
     * current news and that icon's click code to it.
     */
    private ClickEventHelper shareHelper;

    /** 投票点击回调 */
    private NewsVotingItemView.VotingOperationCallback votingOperationCallback;

    /** 赛程点击回调 */
    private ScheduleClickListener.ScheduleOperationCallback scheduleOperationCallback;

    /** 判断图片是否返回过不再显示 */
    private boolean noMoreVisible = false;

    /** 视频图片 */
    private SelectorImageview videoImage;

    /** topic的view */
    private RelativeLayout topicLayout;

    /**
     * These card views and certifyIcon are filled only by updateTopic; setUpData changes the topic
     * field but not these views.
     */
    private SingleTopicView topicCover;
    private TextView topicName;
    private TextView topicGroup;
    private TextView topicDesc;
    private TextView joinTextView;

    private ImageView certifyIcon;

    /** hitRect for test visibility */
    private Rect hitRect;

    /** 获取到帖子的回调 */
    private NewsCallback getNewsCallback;

    /** 关注次元的监听 */
    private FollowCheck followTopicListener;

    // 常量，防止动画时候数据问题;
    private int likerSpacing;
    private int likerSize;
    /**
     * The number of avatars that fit in one row. It stays zero until setUpData first runs.
     */
    private int likerCapacity;

    /**
     * A single instance serves every loadNews call. Both the success and the error path end in the
     * optional NewsCallback.
     */
    private ResponseCallback<LZNews> newsResponseCallback = new ResponseCallback<LZNews>()
    {

        @Override
        public void onResponse(LZNews news)
        {
            handleNews(news);
        }

        @Override
        public void onErrorResponse(ErrorData error)
        {
            // The error is logged before it is forwarded, so it is recorded even when no
            // NewsCallback is set.
            Logger.getInstance().logError(error);
            if (getNewsCallback != null)
            {
                getNewsCallback.onError(error);
            }
        }

        public void handleNews(LZNews news)
        {
            // If either the post or the context is null, nothing is bound and the caller gets a
            // custom error instead.
            if (news != null && context != null)
            {
                // The rewrite runs before binding, so the picture views and the NewsCallback both
                // receive the returned object.
                news = ThumbnailUtil.setNewThumbnailUrl(news);

                setUpData(news);

                if (getNewsCallback != null)
                {
                    getNewsCallback.onNews(news);
                }
            }
            else
            {
                if (getNewsCallback != null)
                {
                    getNewsCallback.onError(ErrorDataUtil.createCustomErrorData("获取的帖子为空"));
                }

            }
        }
    };

    /**
     * Reads the news field at click time. It does nothing when there is no video URL.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View arg0)
        {
            if (news != null && !TextUtils.isEmpty(news.getVideoUrl()))
            {
                ActionRouter.openVideo(context, news.getVideoUrl(), true, false);
            }
        }
    };

    private OnClickListener joinClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // A click only acts on a topic that is not followed yet; followTopic performs the
            // login and limit checks.
            if (topic != null && !topic.isFollowed())
            {
                followTopic(topic);
            }
        }
    };

    /**
     * Only sends the request. The views change later, when newsResponseCallback delivers the post.
     */
    public void loadNews(long newsId)
    {
        NewsManager.getInstance().getNewsDetail(newsId, newsResponseCallback);
    }

    public NewsDetailView(Context context)
    {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without attaching, then added with MATCH_PARENT width and
        // WRAP_CONTENT height, which replaces the root's own params. findViews must run after
        // addView, because findViewById searches this view's children.
        View mainView = inflater.inflate(R.layout.news_detail_two_point_view, this, false);
        addView(mainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        initViews();
    }

    private void initViews()
    {
        findViews();
    }

    private void findViews()
    {
        // Each cast assumes the layout id has the matching view type; a mismatch throws
        // ClassCastException when the view is constructed.
        headView = (NewsItemHeadView) findViewById(R.id.head_view);
        newsContent = (TextView) findViewById(R.id.tv_news_content);
        likeCountText = (TextView) findViewById(R.id.tv_comment_like_count);
        resourceItemView = (ResourceItemView) findViewById(R.id.resource_item_view);
        videoImage = (SelectorImageview) findViewById(R.id.iv_video);

        pictureContent = (LinearLayout) findViewById(R.id.ll_picture_content);
        likerLayout = (LinearLayout) this.findViewById(R.id.ll_liker);
        resourceContent = (LinearLayout) findViewById(R.id.ll_resource_infomation_content);

        topicLayout = (RelativeLayout) findViewById(R.id.topic_layout);

        shareLayout = (FlowLayout) this.findViewById(R.id.layout_share);
        topicCover = (SingleTopicView) findViewById(R.id.topic_cover);
        topicName = (TextView) findViewById(R.id.topic_name);
        topicGroup = (TextView) findViewById(R.id.topic_group);
        topicDesc = (TextView) findViewById(R.id.topic_desc);
        certifyIcon = (ImageView) findViewById(R.id.iv_topic_certify);

        joinTextView = (TextView) findViewById(R.id.tv_join);

        shareLayout.setGravity(7);

        joinTextView.setOnClickListener(joinClickListener);

        // Allocated once and reused as the output rectangle by every refreshPictureVisibility
        // call.
        hitRect = new Rect();

        likerLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The liker list opens only when loginIfVistor returns false; otherwise the click
                // ends there.
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(context))
                {
                    if (news == null)
                    {
                        UIHelper.ToastBadMessage(R.string.toast_empty_card);
                    }
                    else
                    {
                        // The post id is passed as a string.
                        ActionRouter.openLikerList(context, String.valueOf(news.getId()));
                    }
                }
            }
        });

        topicLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (topic != null)
                {
                    // Opens the current topic field, which both setUpData and updateTopic can
                    // replace.
                    ActionRouter.openTopic(getContext(), topic.getId(), false);
                }

            }
        });

        // Share icons are built at construction, before any post is bound; their clicks read news
        // at click time, and it is null until setUpData runs.
        initShareView();
    }

    /**
     * Binds every section from t, which must be non-null because it is dereferenced at once.
     * Several sections reuse children on a later call: the resource block is added only when
     * empty, pictures only when pictureContent is empty, and liker avatars only ever grow.
     * Pictures from an earlier post therefore stay until clearPictures removes them.
     */
    public void setUpData(LZNews t)
    {
        news = t;
        headView.setNews(t);
        headView.setShowLevel(true);
        // Only the field changes here. The card views are refreshed by updateTopic.
        this.topic = t.getTopic();

        // 设置文字内容
        if (!TextUtils.isEmpty(t.getText()))
        {
            // Called before getText is read into the builder, so the spans below see the text as
            // it is after this call.
            NewsOperateUtil.setStickMarkTextForNews(t);

            // Each helper scans the same getText string and adds its spans to this builder: the
            // stick mark, @people, URLs, then invited topics. The builder's text must therefore
            // stay equal to that string.
            SpannableStringBuilder builder = new SpannableStringBuilder(t.getText());
            ToolUtil.checkStickNews(t.getText(), builder, context);
            StringUtil.createAtPeopleSpan(t.getText(), builder, context, false, null);
            ToolUtil.checkAndSetUrl(t.getText(), builder, context, false, null);
            ToolUtil.checkInviteTopic(t.getText(), builder, context,
                    context.getResources().getColor(R.color.ciyuan_blue), false, null);

            // LinkMovementMethod lets the ClickableSpans receive taps. The long-click copy is set
            // up last, after the text is in place.
            newsContent.setMovementMethod(LinkMovementMethod.getInstance());
            newsContent.setOnTouchListener(new LinkTouchListener());
            newsContent.setText(builder);
            newsContent.setVisibility(View.VISIBLE);
            ToolUtil.setTextViewLongClickCopyText(newsContent);
        }
        else
        {
            // The text is cleared and hidden so a previous post's text does not remain on a
            // rebind.
            newsContent.setText("");
            newsContent.setVisibility(View.GONE);
        }

        // Fills resourceItemView and returns a type key; an empty key means the post has no block,
        // so resourceContent is hidden.
        String type = SetViewUtil.setResourceItemView(resourceItemView, t);

        if (!TextUtils.isEmpty(type))
        {
            // For "resource" and "group_chat", resourceContent keeps its current children and is
            // only made visible below.
            if (type.equals("resource"))
            {

            }
            else if (type.equals("group_chat"))
            {

            }
            else if (type.equals("voting"))
            {

                // The voting view is created once and reused. Its topic color is set only when it
                // is created.
                if (votingItemView == null)
                {
                    votingItemView = new NewsVotingItemView(context);
                    votingItemView.setVotingColor(t.getTopicColor());
                }

                // 关注次元的监听
                votingItemView.setIsFollowTopicListener(followTopicListener);

                votingItemView.setVotingOperationCallback(votingOperationCallback);
                votingItemView.setVoting(t.getVoting());
                // The view stays attached when the post has no voting data and is only hidden.
                votingItemView.setVisibility(t.getVoting() == null ? View.GONE : View.VISIBLE);

                // Added only when resourceContent has no child yet. A later bind updates the view
                // that is already attached.
                if (resourceContent.getChildCount() == 0)
                {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    // Margins of 19dp and 9dp are rounded to the nearest pixel; at density 2 they
                    // become (int)38.5 = 38 and (int)18.5 = 18.
                    lp.leftMargin = (int) (19 * Define.density + 0.5f);
                    lp.rightMargin = (int) (9 * Define.density + 0.5f);
                    resourceContent.addView(votingItemView, lp);
                }

            }
            else if (type.equals("schedule"))
            {

                // The schedule view follows the same rule as the voting view: it is created once,
                // updated on each bind, and added only to an empty container.
                if (scheduleDetailView == null)
                {
                    scheduleDetailView = new ScheduleDetailView(context);
                }

                // 关注次元的监听
                scheduleDetailView.setIsFollowTopicListener(followTopicListener);

                scheduleDetailView.setSchedule(t.getSchedule(), t, scheduleOperationCallback);

                if (resourceContent.getChildCount() == 0)
                {
                    resourceContent.addView(scheduleDetailView);
                }

            }
            else
            {
                // Any other non-empty type clears the container, which is still made visible on
                // the next line.
                resourceContent.removeAllViews();
            }
            resourceContent.setVisibility(View.VISIBLE);
        }
        else
        {
            resourceContent.setVisibility(View.GONE);
        }

        // 有图片的图片做处理
        if (NewsOperateUtil.hasPicture(t))
        {
            pictureContent.setVisibility(View.VISIBLE);
            videoImage.setVisibility(View.GONE);
            if (NewsOperateUtil.isWithMultiPhotos(t))
            {
                // If the multi-photo count is exactly 1, the post goes through addNewsPictures,
                // which picks one URL. Any other count passes the full photo list and its
                // dimensions to addPictures.
                switch (NewsOperateUtil.getNewsPictureSize(t))
                {

                case 1:
                    addNewsPictures(t, t.getAnnotation().getMultiPhotosWidths(), t.getAnnotation()
                            .getMultiPhotosHeights());
                    break;
                default:
                    addPictures(t.getAnnotation().getMultiPhotos(), t.getAnnotation().getMultiPhotosWidths(), t
                            .getAnnotation().getMultiPhotosHeights());
                    break;
                }
            }
            else
            {
                // A single picture is added without dimensions, so addPictures falls back to a 4:3
                // height.
                addNewsPictures(t, null, null);
            }
        }
        else if (NewsOperateUtil.isVideoPost(t))
        {

            // The cover width is 62% of the screen and its height is three quarters of that. On a
            // 1080 px screen that is (int)669.6 = 669 wide and (int)(669.6/4*3) = 502 high.
            float height = UIHelper.getScreenWidthPix(context) * 0.62F;
            videoImage.setDrawExtraResource(getResources().getDrawable(R.drawable.timeline_video_icon));
            videoImage.setDrawPosition(1000);
            videoImage.setOnClickListener(videoClickListener);
            UIHelper.setViewWidthAndHeight(videoImage, (int) height, (int) (height / 4F * 3F));
            videoImage.setVisibility(View.VISIBLE);

            // 没有封面时传空字符串
            ImageLoader.getInstance().displayImage(NewsOperateUtil.hasVideoCover(t) ? t.getAnnotation().getVideoCover() : "", videoImage,
                    R.color.gray, R.color.gray, R.color.gray);
        }
        else
        {
            // Both views are hidden, but earlier picture children stay in pictureContent.
            pictureContent.setVisibility(View.GONE);
            videoImage.setVisibility(View.GONE);
        }

        // 右上角赞和评论的数字
        likeCountText.setText(String.format("赞%1$s·评论%2$s", String.valueOf(t.getLikeCount()), String.valueOf(t
                .getCommentsCount())));

        // 赞头像的尺寸、间距和一行可容纳的个数
        float likerSize = 0.1086F * UIHelper.getScreenWidthPix(context);
        float likerContentWidth = UIHelper.getScreenWidthPix(context) - (12 * Define.density + 0.5f);
        float likerMarginLeft = 10 * Define.density + 0.5f;

        // Stored as ints so that getNewRoundedImageView, addLiker and removeLiker size and count
        // avatars the same way this bind did.
        this.likerSpacing = (int) (likerMarginLeft);
        this.likerSize = (int) (likerSize);
        // Worked example: a 1080 px screen at density 3 gives a size of 117.288, a content width
        // of 1080 - 36.5 = 1043.5 and a margin of 30.5, so the capacity is (int)(1043.5 / 147.788)
        // = 7.
        this.likerCapacity = (int) (likerContentWidth / (likerSize + likerMarginLeft));

        // 赞的数量 大于0的时候，再开始的展示
        if (t.getLikeCount() > 0 && t.getRecentLikers() != null && t.getRecentLikers().size() > 0)
        {
            // Takes the smaller of the capacity and the number of recent likers.
            int layoutSize = likerCapacity > t.getRecentLikers().size() ? t.getRecentLikers().size() : likerCapacity;

            // The avatar row only grows. When fewer avatars are needed than exist, diff is zero or
            // negative, no child is removed, and the loop below hides the extra ones.
            int diff = layoutSize - likerLayout.getChildCount();

            if (diff > 0)
            {

                // One LayoutParams instance is shared by all the avatars added in this pass.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) likerSize,
                        (int) likerSize);
                layoutParams.leftMargin = (int) likerMarginLeft;

                for (int i = 0; i < diff; ++i)
                {
                    RoundedImageView imageView = new RoundedImageView(context);
                    imageView.setOval(true);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    likerLayout.addView(imageView, layoutParams);
                }
            }

            // 头部的头像显示
            for (int j = 0; j < likerLayout.getChildCount(); ++j)
            {
                if (j < t.getRecentLikers().size())
                {
                    ImageLoader.getInstance().displayImage(t.getRecentLikers().get(j).getAvatarUrl(),
                            (RoundedImageView) likerLayout.getChildAt(j), R.drawable.default_146px_dark,
                            R.drawable.default_146px_dark, R.drawable.default_146px_dark);
                    likerLayout.getChildAt(j).setVisibility(View.VISIBLE);
                }
                else
                {
                    likerLayout.getChildAt(j).setVisibility(View.GONE);
                }
            }

            setLikerLayoutVisibility(View.VISIBLE);

        }
        else
        {
            setLikerLayoutVisibility(View.GONE);
        }
    }

    /**
     * With a null argument, the field falls back to the post's topic and news must be non-null.
     * The card views are refreshed only from a non-null argument.
     */
    public void updateTopic(LZTopic topic)
    {
        if (topic == null)
        {
            this.topic = news.getTopic();
        }

        if (topic != null)
        {
            this.topic = topic;

            setJoinTextViewState(topic);

            certifyIcon.setVisibility(topic.isCertified() ? View.VISIBLE : View.GONE);

            topicCover.setTopic(topic);
            topicName.setText(topic.getTitle());

            // Shows the follower count and the manager's nickname; getManager is dereferenced, so
            // the topic needs a manager.
            topicGroup.setText(String.format("%1$s成员·领主 %2$s", String.valueOf(topic.getFollowersCount()), topic
                    .getManager().getNickName()));
            topicDesc.setText(topic.getDescription());
        }
    }

    /**
     * 初始化分享按钮
     */
    private void initShareView()
    {
        // 分享相关服务
        if (shareHelper == null)
        {
            // The cast requires the view's context to be an Activity; any other Context throws
            // ClassCastException here.
            ClickEventHelper.Builder builder = new ClickEventHelper.Builder((Activity) getContext());
            // Registers eight actions. One icon is created for each entry that getClickEventObjs
            // returns.
            builder.addWeChat().addWeChatMoments().addQQ().addCopyLink().addQZone().addWeibo().addSaveImage()
                    .addReport();
            shareHelper = builder.build();
        }
        if (shareLayout.getChildCount() > 0)
        {
            // Old icons are removed first so that repeated calls do not duplicate them.
            shareLayout.removeAllViews();
        }
        final List<ClickEventObj> clickEventObjs = shareHelper.getClickEventObjs();

        // Each icon is a 30dp square with 7.5dp side margins and a 10dp top margin. At density 2
        // that gives a 60 px icon taking 90 px of row width.
        int imageWidth = UIHelper.dipToPx(30);

        int imageRightPadding = UIHelper.dipToPx(7.5f);
        int imageLeftPadding = UIHelper.dipToPx(7.5f);

        int imageTopPadding = UIHelper.dipToPx(10);

        for (int i = 0; i < clickEventObjs.size(); i++)
        {
            // A final local copy, so each listener keeps its own click code.
            final ClickEventObj clickEvent = clickEventObjs.get(i);
            ImageView imageView = new ImageView(getContext());

            FlowLayout.LayoutParams lineLayout = new FlowLayout.LayoutParams(imageWidth, imageWidth);

            lineLayout.topMargin = imageTopPadding;
            lineLayout.rightMargin = imageRightPadding;
            lineLayout.leftMargin = imageLeftPadding;

            imageView.setImageResource(clickEvent.imageResource);

            imageView.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Passes the news field as it is when the icon is clicked.
                    shareHelper.handleClick(news, clickEvent.clickCode);
                }
            });
            shareLayout.addView(imageView, lineLayout);
        }
    }

    /**
     * 处理liker 的增加，
     * 当大于可展示的最大的数量的时候，如何处理。
     */
    public void addLiker()
    {
        // Puts the current user at the front of the recent likers and animates a new avatar in at
        // the left. Nothing happens if the user is already in the list. The like count is not
        // incremented here; the text re-reads news.getLikeCount().
        LZUser user = UserManager.getInstance().getCurrentUser();

        // 已经在liker 里面，就不在做显示
        if (user != null && news != null && news.getRecentLikers() != null && indexOfLiker(user) == -1)
        {
            // 把liker添加进去，并处理
            news.getRecentLikers().add(0, user);

            // 动画，增加一个，尾部消失一个。
            RoundedImageView imageView;
            // Below capacity, a new view is made. At capacity, the last avatar is detached and
            // reused at the front, so the count stays the same: with capacity 7 and 7 children,
            // the tail moves to index 0 and 7 children remain.
            if (likerLayout.getChildCount() == 0 || likerLayout.getChildCount() < likerCapacity)
            {
                imageView = getNewRoundedImageView();
            }
            else
            {
                imageView = (RoundedImageView) likerLayout.getChildAt(likerLayout.getChildCount() - 1);
                // 复用尾部的头像
                if (imageView != null)
                {
                    likerLayout.removeView(imageView);
                    // Loads the new user's avatar into the reused tail view before it is moved to
                    // the front.
                    ImageLoader.getInstance().displayImage(user.getAvatarUrl(), imageView, R.drawable.default_146px_dark,
                            R.drawable.default_146px_dark, R.drawable.default_146px_dark);
                }
                else
                {
                    imageView = getNewRoundedImageView();
                }
            }

            // 放到头部
            imageView.setVisibility(View.VISIBLE);
            // Inserted at index 0. New views already carry their layout params from
            // getNewRoundedImageView.
            likerLayout.addView(imageView, 0);

            setLikerLayoutVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(user.getAvatarUrl(), imageView, R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark, R.drawable.default_146px_dark);

            // Scales from 0 to full size around the center, over 1 s with a bounce.
            ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(1000);
            anim.setInterpolator(new BounceInterpolator());
            // Clears any animation a reused view may still be running before the new one starts.
            imageView.clearAnimation();
            imageView.startAnimation(anim);

            likeCountText.setText(String.format("赞%1$s·评论%2$s", String.valueOf(news.getLikeCount()), String.valueOf(news
                    .getCommentsCount())));

        }
    }

    /**
     * 取消
     */
    public void removeLiker()
    {
        // Removes the current user from the recent likers and shrinks the matching avatar. The
        // avatar index equals the list index, because setUpData and addLiker keep both in the same
        // order.
        LZUser user = UserManager.getInstance().getCurrentUser();

        if (user != null && news != null && news.getRecentLikers() != null && news.getRecentLikers().size() > 0)
        {
            int index = indexOfLiker(user);
            if (index != -1)
            {
                if (index <= likerCapacity)
                {
                    // 当Like 总数小于容纳最大个数的时候，显示消失
                    if (news.getRecentLikers().size() <= likerCapacity)
                    {
                        RoundedImageView imageView = (RoundedImageView) likerLayout.getChildAt(index);
                        if (imageView != null)
                        {
                            animateOutLiker(null, imageView);
                        }
                    }
                    else
                    {
                        // 显示动画
                        RoundedImageView imageView = (RoundedImageView) likerLayout.getChildAt(index);
                        if (imageView != null)
                        {
                            try
                            {
                                // Otherwise the liker at index likerCapacity, the first one
                                // hidden, is read before the removal below. The shrinking view is
                                // then re-appended with that liker's picture. Example: capacity 7,
                                // 9 likers, removing index 2 shows likers[7] in the last slot, and
                                // the list drops to 8.
                                LZUser lastLiker = news.getRecentLikers().get(likerCapacity);
                                if (lastLiker != null)
                                {
                                    animateOutLiker(lastLiker.getAvatarUrl(), imageView);
                                }
                            }
                            catch (Exception e)
                            {
                                // An out-of-range read is only logged; the avatar is left where it
                                // is.
                                Logger.getInstance().log("有可能会越界具体的exception： " + e.toString());
                            }
                        }
                    }
                }
                // The list entry is removed at once, while the animation is still running, so its
                // end callback sees the shorter list.
                news.getRecentLikers().remove(index);
                likeCountText.setText(String.format("赞%1$s·评论%2$s", String.valueOf(news.getLikeCount()),
                        String.valueOf(news.getCommentsCount())));
            }
        }
    }

    /**
     * 动画效果 尾部消失 动画显示
     * 
     * @param imageUrl 动画结束后重新加到尾部显示的头像地址，为空则不再添加
     * @param view
     */
    private void animateOutLiker(final String imageUrl, final RoundedImageView view)
    {
        // 准备动画
        if (view != null)
        {
            // 更换后面
            ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(400);
            anim.setInterpolator(new OvershootInterpolator(-8));
            anim.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The view is removed only at the end, so it keeps its slot while it shrinks.
                    // fillAfter is not set, so a re-added view shows at full size.
                    likerLayout.removeView(view);
                    if (!TextUtils.isEmpty(imageUrl))
                    {
                        // addView without an index appends at the end of the row and keeps the
                        // view's existing layout params.
                        likerLayout.addView(view);
                        ImageLoader.getInstance().displayImage(imageUrl, view, R.drawable.default_146px_dark,
                                R.drawable.default_146px_dark, R.drawable.default_146px_dark);
                    }

                    if (news.getRecentLikers().size() == 0)
                    {
                        setLikerLayoutVisibility(View.GONE);
                    }

                }
            });
            view.clearAnimation();
            view.startAnimation(anim);
        }
    }

    /**
     * 查找用户在最近赞过的人中的位置，找不到返回-1
     */
    private int indexOfLiker(LZUser user)
    {
        if (news != null && user != null)
        {
            List<LZUser> likers = news.getRecentLikers();
            if (likers != null && likers.size() > 0)
            {
                for (int i = 0; i < likers.size(); ++i)
                {
                    if (user.getId() == likers.get(i).getId())
                    {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private RoundedImageView getNewRoundedImageView()
    {
        // Uses the stored size and spacing, so new avatars match those from setUpData. Before
        // setUpData both values are zero.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) likerSize, (int) likerSize);
        layoutParams.leftMargin = (int) likerSpacing;
        RoundedImageView imageView = new RoundedImageView(context);
        imageView.setOval(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * 处理图片的可视化 问题
     */
    public void refreshPictureVisibility()
    {
        // Does nothing once noMoreVisible is set. Otherwise each picture child is told whether any
        // part of it is on screen.
        if (!noMoreVisible)
        {
            if (pictureContent != null && pictureContent.getChildCount() > 0)
            {
                pictureContent.getHitRect(hitRect);
                for (int i = 0; i < pictureContent.getChildCount(); i++)
                {
                    // getLocalVisibleRect writes the child's visible area into hitRect. It returns
                    // false when the child is entirely clipped or off screen.
                    boolean visible = pictureContent.getChildAt(i).getLocalVisibleRect(hitRect);
                    ((PictureItemView) pictureContent.getChildAt(i)).setImageVisible(visible);
                }
            }
        }

    }

    /**
     * 添加一张图片 兼容gif 显示
     * 
     * @param news
     * @param list2 width list队列
     * @param list3 height list队列
     */
    private void addNewsPictures(LZNews news, List<Integer> list2, List<Integer> list3)
    {
        // Builds a one-URL list: the first multi photo when there is one, otherwise the post's
        // imageUrl. addPictures uses the dimension lists only when each has exactly one entry.
        List<String> list = new ArrayList<String>();
        if (NewsOperateUtil.isWithMultiPhotos(news))
        {
            List<String> photos = news.getAnnotation().getMultiPhotos();
            if (photos.size() > 0)
            {
                list.add(photos.get(0));
            }
            else
            {
                list.add(news.getImageUrl());
            }
        }
        else
        {
            list.add(news.getImageUrl());
        }
        addPictures(list, list2, list3);
    }

    /**
     * 添加图片 兼容gif显示
     * 
     * @param list1 url地址
     * @param list2 width list队列
     * @param list3 height list队列
     */
    private void addPictures(List<String> list1, List<Integer> list2, List<Integer> list3)
    {
        // Dimensions are used only when both lists are present and the same length as the URL
        // list; otherwise every height is 4:3.
        boolean dimenEnable = true;

        if (list2 == null || list3 == null || list2.size() != list1.size() || list3.size() != list1.size())
        {
            dimenEnable = false;
        }

        // The cast relies on pictureContent having LinearLayout params. Its side margins are
        // subtracted from the screen width to get the available width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pictureContent.getLayoutParams();
        float maxImageWidth = UIHelper.getScreenWidthPix(context) - layoutParams.leftMargin - layoutParams.rightMargin;

        // 图片容器为空时才添加图片
        if (pictureContent.getChildCount() == 0)
        {

            for (int i = 0; i < list1.size(); i++)
            {

                int viewHeight;

                if (dimenEnable)
                {
                    // Height equals width × h / w. With 1000 px available and an 800×600 photo:
                    // 1000 / (800/600) = 750. A zero width gives an infinite ratio whose int cast
                    // is clamped below; a zero height gives 0.
                    viewHeight = (int) (maxImageWidth / ((float) list2.get(i) / (float) list3.get(i)));
                }
                else
                {
                    viewHeight = (int) (maxImageWidth / (4F / 3F));
                }

                // Each picture is at most one screen tall.
                if (viewHeight > UIHelper.getScreenHeightPix(getContext()))
                {
                    viewHeight = UIHelper.getScreenHeightPix(getContext());
                }

                LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);

                if (i != 0)
                {
                    // Adds a 10dp gap above every picture except the first.
                    layoutParamsImage.topMargin = (int) (10 * Define.density + 0.5f);
                }

                // Reads the news field, which setUpData has already set to the post being bound,
                // and checks picture i.
                boolean isGif = NewsOperateUtil.isGif(news, i);

                PictureItemView pictureItemView = new PictureItemView(context, list1.get(i), isGif);
                pictureItemView.setScaleType(ImageView.ScaleType.FIT_XY);

                // The click listener receives the post, the picture's URL and its index i.
                pictureItemView.setOnClickListener(new HasNewsClickListener(news, list1.get(i), context, false, 0, i));

                pictureContent.addView(pictureItemView, layoutParamsImage);
            }

        }
    }

    /**
     * 设置liker view
     * 
     * @param visibility
     */
    private void setLikerLayoutVisibility(int visibility)
    {
        // Applies one visibility to the divider, the avatar row and, when the row's parent is a
        // LinearLayout, that parent as well, so the whole liker section shows or collapses
        // together.
        findViewById(R.id.v_liker_top_divider).setVisibility(visibility);
        likerLayout.setVisibility(visibility);
        if (likerLayout != null && likerLayout.getParent() != null
                && likerLayout.getParent() instanceof LinearLayout)
        {
            ((LinearLayout) likerLayout.getParent()).setVisibility(visibility);
        }
    }

    private void followTopic(final LZTopic topic)
    {

        // Visitors are handled by loginIfVistor. Otherwise the current user is fetched first, so
        // the topic count checked below comes from the fetched user.
        if (!TopicAndNewsPrivacyUtil.loginIfVistor(context))
        {
            UserManager.getInstance().fetchCurrentUser(new UserManager.UserListener()
            {

                @Override
                public void onResponse(LZUser user)
                {
                    if (topic != null && user != null)
                    {
                        // At 1000 or more followed topics, a dialog is shown and no follow is
                        // attempted; both of its button handlers do nothing.
                        if (user.getTopicsCount() >= 1000)
                        {
                            AlertDialogHelper mAlertHelper = new AlertDialogHelper(context,
                                    context.getResources().getString(R.string.app_name), "大大，入驻次元不能超过1000个喔！喜新厌旧可不是好品质⊙.⊙",
                                    2, new AlertDialogHelper.AlertDialogListener()
                                    {

                                        @Override
                                        public void onPositiveClick()
                                        {

                                        }

                                        @Override
                                        public void onNegativeClick()
                                        {

                                        }
                                    });
                            mAlertHelper.setButtonText("残念");
                            mAlertHelper.show();
                        }
                        else
                        {
                            int topicCount = ErCiYuanApp.getInstance().getFollowedTopicCount();

                            // Above 990, for example at 995, a toast warns about the limit but the
                            // follow still proceeds.
                            if (topicCount > 990)
                            {
                                UIHelper.ToastBadMessage(R.string.follow_topic_count_limit);
                            }

                            // Topics that require an application open the apply screen instead of
                            // following directly.
                            if (topic.isApplyToFollow())
                            {
                                ActionRouter.openApplyToFollow(context, topic, user);
                            }
                            else
                            {
                                TopicManager.getInstance().followTopic(topic.getId(), new TopicListener.FollowResultListener()
                                {
                                    @Override
                                    public void onResult(boolean isFollowed)
                                    {
                                        if (topic != null)
                                        {
                                            // 通知我关注的刷新
                                            BroadCastUtil.sendBroadCastRefreshMyFollowFragment(context);

                                            topic.setFollowed(isFollowed);
                                            if (isFollowed)
                                            {
                                                setJoinTextViewState(topic);
                                                UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
                                                ErCiYuanApp.getInstance().setFollowedTopicsChanged(true);

                                            }
                                            else
                                            {
                                                UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorData error)
                                    {
                                        if (topic != null)
                                        {
                                            // On error, the topic is marked as not followed, so
                                            // the join button stays visible.
                                            topic.setFollowed(false);
                                            setJoinTextViewState(topic);
                                            UIHelper.ToastBadMessage(R.string.operation_fail);
                                        }

                                    }
                                });
                            }
                        }
                    }
                }

                // A failure to fetch the user ends the flow with no message.
                @Override
                public void onErrorResponse(ErrorData error)
                {

                }
            });
        }
    }

    // 已加入的次元不显示加入按钮
    private void setJoinTextViewState(LZTopic topic)
    {
        if (topic == null)
        {
            // INVISIBLE rather than GONE, so the button keeps its space and the card layout does
            // not shift.
            joinTextView.setVisibility(View.INVISIBLE);
            joinTextView.setText(R.string.join);
        }
        else
        {
            joinTextView.setVisibility(topic.isFollowed() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * get and set func
     */
    public boolean isNoMoreVisible()
    {
        return noMoreVisible;
    }

    /**
     * 不在显示，同时处理图片那边的显示资源不能加载的问题
     * @param noMoreVisible
     */
    public void setNoMoreVisibleAndChangePictureContentResource(boolean noMoreVisible)
    {
        // Setting true hides every picture at once. Setting false only lets
        // refreshPictureVisibility run again; it does not show the pictures by itself.
        this.noMoreVisible = noMoreVisible;

        if (noMoreVisible)
        {
            if (pictureContent != null && pictureContent.getChildCount() > 0)
            {
                for (int i = 0; i < pictureContent.getChildCount(); i++)
                {
                    ((PictureItemView) pictureContent.getChildAt(i)).setImageVisible(false);
                }
            }
        }
    }

    /**
     * @return the getNewsCallback
     */
    public NewsCallback getGetNewsCallback()
    {
        return getNewsCallback;
    }

    /**
     * @param getNewsCallback the getNewsCallback to set
     */
    public void setGetNewsCallback(NewsCallback getNewsCallback)
    {
        // The response checks this field only when it is delivered, so setting it any time before
        // that is enough.
        this.getNewsCallback = getNewsCallback;
    }

    /**
     * @return the scheduleOperationCallback
     */
    public ScheduleClickListener.ScheduleOperationCallback getScheduleOperationCallback()
    {
        return scheduleOperationCallback;
    }

    /**
     * @param scheduleOperationCallback the scheduleOperationCallback to set
     */
    public void setScheduleOperationCallback(ScheduleClickListener.ScheduleOperationCallback scheduleOperationCallback)
    {
        // Passed to the schedule view only inside setUpData, so it must be set before binding to
        // reach that view.
        this.scheduleOperationCallback = scheduleOperationCallback;
    }

    /**
     * @return the votingOperationCallback
     */
    public NewsVotingItemView.VotingOperationCallback getVotingOperationCallback()
    {
        return votingOperationCallback;
    }

    /**
     * @param votingOperationCallback the votingOperationCallback to set
     */
    public void setVotingOperationCallback(NewsVotingItemView.VotingOperationCallback votingOperationCallback)
    {
        // Passed to the voting view only inside setUpData, so a later change reaches it on the
        // next bind.
        this.votingOperationCallback = votingOperationCallback;
    }

    public FollowCheck getIsFollowTopicListener()
    {
        return followTopicListener;
    }

    public void setIsFollowTopicListener(FollowCheck followTopicListener)
    {
        // Handed to the voting and schedule views during setUpData; views that are already bound
        // keep the listener they were given then.
        this.followTopicListener = followTopicListener;
    }

    // Recyclable函数
    @Override
    public void clearPictures(boolean isInRecycleMode)
    {
        // Releases the bitmap of each ImageView child and then removes all children, so the next
        // addPictures call rebuilds the pictures from scratch.
        if (pictureContent != null)
        {
            if (pictureContent.getChildCount() > 0)
            {
                // 清空各个view
                for (int i = 0; i < pictureContent.getChildCount(); i++)
                {
                    View v = pictureContent.getChildAt(i);
                    if (v instanceof ImageView)
                    {
                        ((ImageView) v).setImageBitmap(null);
                    }

                }
            }
            pictureContent.removeAllViews();
        }

    }
}
