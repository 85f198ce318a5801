/*
 * Binds one post (an LZNews) into a feed card with a header, linkified text, topic label, flag
 * banner, media area, resource row and like/comment/share bar. A caller builds the view once and
 * then calls setNews for each post. setNews resets the picture view, fills the text, and shows one
 * child of the picture frame (single image, four-picture view, nine-picture view or video cover)
 * or hides the frame entirely. It then checks, after a short delay, whether the text is cut off
 * and the "more" label is needed. The click listeners are created once and read the news field, so
 * they act on the post bound last. clearMemory releases images, and with shouldDestroy it also
 * drops the context and child view references.
 */
package com.melrerex.base.view;





import com.melrerex.news.NewsItmeNinePicView;
import com.melrerex.news.NewsItemFourPicView;
import com.melrerex.view.AtPeopleNameClickSpan;
import com.melrerex.view.LinkMovementMethodOverride;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.HasUrlClickspan;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.erciyuan.News.utils.ResourceItemBinder;
import com.melrerex.erciyuan.News.view.NewsItemHeadView;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.MeasurementEventManager;
import com.melrerex.erciyuan.Video.activity.VideoActivity;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Card view for a single post that owns its inflated layout and implements ClearMemoryObject so
 * its owner can release its images.
 */
public class NewsItemView extends LinearLayout implements ClearMemoryObject {

    /**
     * Item-type codes accepted by ensureTargetViewShow; each maps to one child of the picture
     * frame: single image, four-picture view, nine-picture view and video cover.
     */
    public static final int ONE_PICTURE_ITEM_TYPE = 100;
    public static final int FOUR_PICTURE_ITEM_TYPE = 101;
    public static final int NINE_PICTURE_ITEM_TYPE = 102;
    public static final int VIDEO_ITEM_TYPE_360 = 103;

    private Context context;
    private NewsItemHeadView headView;
    private TextView newsContentTextView;
    private TextView moreTextView;
    private ResourceItemView resourceItemView;
    private TextView likeTextView;
    private TextView commentTextView;
    private SelectedOrUnSelectedImageview likeIconImageView;
    private FrameLayout pictureContentFrameLayout;
    private NewsItemFourPicView fourPicView;
    private NewsItmeNinePicView ninePicView;
    private SelectorImageview pictureImageView;
    private SelectorImageview iv_video;
    private LZNews news;

    private RelativeLayout likeLinearLayout;
    private RelativeLayout commentLinearLayout;
    public RelativeLayout shareLinearLayout;

    private TextView fromTopic;
    private LinearLayout recommendFlagLayout;
    private TextView flagTextView;
    private GradientDrawable fromTopicBackground;

    private String lastActivityName = "";

    private IsFollowTopicListener isFollowTopicListener;

    /**
     * Handed to the share popup on each share click; they hold whatever was set through the
     * setters at click time, or null if never set.
     */
    private NewsManager.StickCallback stickCallback;
    private NewsManager.StickCallback announceCallback;
    private NewsManager.PostResultCallback favouriteCallback;

    /**
     * Side length in pixels of the square used for a single picture when its real size is unknown;
     * computed in initViews.
     */
    private int singleImageWidth = 0;
    /**
     * Bounds passed to ToolUtil.scaleInSize when a single picture has known dimensions; read once
     * when the view is constructed.
     */
    private int resizeMaxWidth = UIHelper.getTimelineResizeMaxWidth();
    private int resizeMaxHeight = UIHelper.getTimelineResizeMaxHeight();

    //跳转到动态详情页面的监听
    private View.OnClickListener goToDetailActivityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shared by the card, the text and the single picture; an unbound card shows an error
            // toast instead of navigating.
            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            // The view is reported before goToDetailActivity runs, so it is recorded even when
            // that method returns early for a post without a user.
            MeasurementEventManager.INSTANCE.reportPostView(news.getId());
            goToDetailActivity();
        }
    };

    private View.OnClickListener gotoVideoActivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the home player's playing flag before leaving, then opens the video screen
            // with the post id under the "topicid" key.
            MyJZVideoPlayerStandardForHome.isHomePlaying = false;
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("topicid", news.getId());
            // The user id is passed only when the post has a user.
            if (news.getUser() != null) {
                intent.putExtra("userid", news.getUser().getId());
            }
            context.startActivity(intent);
        }
    };

    //点赞监听
    private View.OnClickListener likedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 是否需要登录，需要的话，提示登录
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }

            // The login check comes first, so a guest tap never changes the model or the count.
            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }

            // Optimistic toggle: the request is sent with a null callback, and the model, icon and
            // count change at once without waiting for a reply. Example: a liked post with 5 likes
            // becomes unliked with 4, and the label then reads "4".
            if (news.isLike()) {
                // 取消点赞
                NewsManager.getInstance().unlikePost(news.getId(), (BaseResponseJsonCallBack) null);
                int likeCount = news.getLikeCount() - 1;
                news.setLike(false);
                news.setLikeCount(likeCount);
                likeIconImageView.setSelectedWithAnima(false);
            } else {
                // 点赞
                NewsManager.getInstance().likePost(news.getId(), (BaseResponseJsonCallBack) null);
                int likeCount = news.getLikeCount() + 1;
                news.setLike(true);
                news.setLikeCount(likeCount);
                likeIconImageView.setSelectedWithAnima(true);
            }

            likeTextView.setText(String.valueOf(news.getLikeCount()));
        }
    };

    //评论监听
    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Guests are prompted to log in and stop here, before the null check.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }

            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }

            // 跳转到动态详情页并滚动到底部
            ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(context, news.getId());
        }
    };

    //分享监听
    private View.OnClickListener shareOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            // The share popup helper takes an Activity, so a card built with any other Context, or
            // one whose context was nulled by clearMemory(true), ignores the tap.
            if (context == null || !(context instanceof Activity)) {
                return;
            }

            // The share is reported when the popup is opened.
            MeasurementEventManager.INSTANCE.reportPostShare(news.getId());
            CiyuanNewsSharePopupHelper sharePopupHelper = new CiyuanNewsSharePopupHelper((Activity) context);
            // The three callbacks are read from this view's fields, so the setters must be called
            // before the tap for them to reach the popup.
            sharePopupHelper.setAnnounceCallback(announceCallback);
            sharePopupHelper.setStickCallback(stickCallback);
            sharePopupHelper.setFavouriteCallback(favouriteCallback);
            sharePopupHelper.openNewsSharePopup(news);
        }
    };

    private View.OnClickListener onFromTopicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (news == null) {
                UIHelper.ToastBadMessage("次元为空");
                return;
            }
            // Uses the clicked view's context rather than the field, and passes false as the
            // launcher's third argument.
            ActivityLauncher.startToCiyuanTopicDetailActivity(v.getContext(), news.getTopic().getId(), false);
        }
    };

    /**
     * Inflates the card layout without attaching it, then adds it as this view's only child with
     * full width and wrapping height.
     */
    public NewsItemView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.news_item_for_other_user, this, false);
        this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * Looks up every child view once and wires the fixed listeners; later binds only change
     * content, visibility and the picture and text click handlers.
     */
    private void initViews() {
        // 头部view
        headView = (NewsItemHeadView) findViewById(R.id.head_view);
        // 点赞数
        likeTextView = (TextView) findViewById(R.id.tv_like);
        // 动态文字内容
        newsContentTextView = (TextView) findViewById(R.id.tv_news_content);
        // 评论数
        commentTextView = (TextView) findViewById(R.id.tv_comment);
        // 更多按钮
        moreTextView = (TextView) findViewById(R.id.tv_more);

        resourceItemView = (ResourceItemView) findViewById(R.id.resource_item_view);

        // 图片
        pictureImageView = (SelectorImageview) findViewById(R.id.iv_picture);
        iv_video = (SelectorImageview) findViewById(R.id.iv_video);

        fourPicView = (NewsItemFourPicView) findViewById(R.id.four_picture);
        ninePicView = (NewsItmeNinePicView) findViewById(R.id.nine_picture);

        // 点赞按钮
        likeIconImageView = (SelectedOrUnSelectedImageview) findViewById(R.id.iv_like_icon);
        // 点赞按钮栏
        likeLinearLayout = (RelativeLayout) findViewById(R.id.ll_like);
        // 评论按钮栏
        commentLinearLayout = (RelativeLayout) findViewById(R.id.ll_comment);
        // 分享按钮栏
        shareLinearLayout = (RelativeLayout) findViewById(R.id.ll_share);

        pictureContentFrameLayout = (FrameLayout) findViewById(R.id.fl_picture_content);
        fromTopic = (TextView) findViewById(R.id.tv_from_topic);

        recommendFlagLayout = (LinearLayout) findViewById(R.id.flag_recommend);
        flagTextView = (TextView) findViewById(R.id.flag_title);

        UIHelper.expandViewTouchDelegate(fromTopic, 40, 40, 40, 40);

        // 计算单个图片的大小
        singleImageWidth = (UIHelper.getScreenWidthPix(context) - (int) (89 * Define.DENSITY) - (int) (10 * Define.DENSITY)) / 3;
        // Worked example for the width above: on a 1080 px screen at density 3, 89 dp is 267 px
        // and 10 dp is 30 px, so (1080 − 267 − 30) / 3 = 261 and the picture starts as a 261 × 261
        // square. Each dp product is truncated to int before subtracting.
        UIHelper.setViewWidthAndHeight(pictureImageView, singleImageWidth, singleImageWidth);

        // The like icon uses two fixed drawables; the select-colour flag is turned off here,
        // although setNews still passes the topic colour on each bind.
        likeIconImageView.setNormalPictureResId(R.drawable.ic_like_num_nor_v2);
        likeIconImageView.setSelectedPictureResId(R.drawable.ic_like_num_sel_v2);
        likeIconImageView.setHasSelectColor(false);

        // 填充事件监听器
        pictureImageView.setOnClickListener(goToDetailActivityClickListener);
        // The picture listener set just above is set again by resetPictureImageView on each bind,
        // and for a lone multi-photo picture it is replaced by a HasNewsClickListener.
        likeLinearLayout.setOnClickListener(likedClickListener);
        commentLinearLayout.setOnClickListener(commentClickListener);
        shareLinearLayout.setOnClickListener(shareOnClickListener);
        fromTopic.setOnClickListener(onFromTopicClickListener);

    }

    /**
     * news must not be null, since its topic is read at once; isForceLoad is only forwarded to the
     * grid loaders.
     */
    public void setNews(LZNews news, boolean isForceLoad) {
        this.news = news;

        // Posts in a private topic hide the share bar; a post without a topic shows it.
        if (null != news.getTopic() && news.getTopic().isPrivate()) {
            shareLinearLayout.setVisibility(View.GONE);
        } else {
            shareLinearLayout.setVisibility(View.VISIBLE);
        }

        // A deleted post has its text replaced on the model itself, so the placeholder then goes
        // through the normal text path below.
        if (news.isDeleted()) {
            news.setText("该帖子已被删除~");
        }

        // In the explore feed the flag banner depends only on the timeline type: type 16 hides it
        // and any other type shows it. The sticky branch further down is skipped in that feed.
        if (news.isInExploreFragment()) {
            if (news.getExploreTimeLineType() == 16) {
                recommendFlagLayout.setVisibility(View.GONE);
            } else {
                recommendFlagLayout.setVisibility(View.VISIBLE);
            }
        }

        // 还原imageView，清除额外绘制的资源，还原图片的点击监听器等等
        resetPictureImageView();

        // 填充头部内容
        headView.setNews(news);

        // The builder gets @-mention spans, then URL spans, then invite-topic spans in the topic
        // blue; LinkMovementMethod makes the spans clickable and LinkMovementMethodOverride takes
        // the touches, and the text view also gets the detail listener and long-press copy.
        if (!TextUtils.isEmpty(news.getText())) {
            // 填充文字内容，生成@人的可点击文字
            SpannableStringBuilder span = new SpannableStringBuilder(news.getText());
            StringUtil.createAtPeopleSpan(news.getText(), span, context, false, null);

            // 生成可以点击的超链接
            ToolUtil.checkAndSetUrl(news.getText(), span, context, false, null);
            ToolUtil.checkInviteTopic(news.getText(), span, context,
                    context.getResources().getColor(R.color.ciyuan_blue), false, null);
            newsContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            newsContentTextView.setOnTouchListener(new LinkMovementMethodOverride());
            newsContentTextView.setText(span);
            newsContentTextView.setVisibility(View.VISIBLE);
            newsContentTextView.setOnClickListener(goToDetailActivityClickListener);

            ToolUtil.setTextViewLongClickCopyText(newsContentTextView);
        } else {
            // 为空则不显示文字
            newsContentTextView.setText("");
            // Empty or null text hides the view and drops its click listener.
            newsContentTextView.setVisibility(View.GONE);
            // 解绑监听器
            newsContentTextView.setOnClickListener(null);
        }

        // The topic label is refreshed on every bind, including the cases where setFromTopic hides
        // it.
        setFromTopic(news.getTopic());

        // Outside the explore feed, a sticky post shows the banner with its label and flag colour
        // and sets the header's top margin to 0; otherwise the banner is hidden and the margin
        // goes back to 5 dp, which is 15 px at density 3.
        if (!news.isInExploreFragment()) {
            // 填充置顶内容
            if (news.isSticky()) {
                recommendFlagLayout.setVisibility(VISIBLE);
                flagTextView.setText("置顶");
                flagTextView.setTextColor(UIHelper.getResourceColor(R.color.verified_color));
                setHeadViewTopMargin(0);
            } else {
                recommendFlagLayout.setVisibility(GONE);
                // 在没有置顶内容时，需要恢复到原来的样子
                setHeadViewTopMargin((int) (5 * Define.DENSITY));
            }
        }

        // Media selection, first match wins: a post with pictures, then a video post; otherwise
        // the whole picture frame is hidden.
        if (NewsOperateUtil.hasPicture(news)) {
            if (NewsOperateUtil.isWithMultiPhotos(news)) {
                // 多图的情况，按图片数量选择布局
                int size = NewsOperateUtil.getNewsPictureSize(news);

                // Example: 1 picture uses the single view, 4 uses the four-picture view, and any
                // other count, such as 2, 3 or 9, goes to the nine-picture view.
                switch (size) {
                    case 1:
                        // 加载一个图
                        ensureTargetViewShow(ONE_PICTURE_ITEM_TYPE);
                        // 点击图片查看大图
                        pictureImageView.setOnClickListener(new HasNewsClickListener(news, news.getImageUrl(), context, false, 0, 0));
                        String imageUrl = null;
                        // Thumbnails are preferred when present; getFirstImageUrl yields null for
                        // a null or empty list, and that null is passed straight to the loader.
                        if (NewsOperateUtil.hasThumbnail(news)) {
                            imageUrl = getFirstImageUrl(news.getAnnotation().getThumbnailMultiPhotos());
                        } else {
                            imageUrl = getFirstImageUrl(news.getAnnotation().getMultiPhotos());
                        }
                        // Index 0 is checked because only the first picture is shown here; a GIF
                        // gets the gif placeholder drawn on the image view.
                        if (NewsOperateUtil.isGif(news, 0)) {
                            UIHelper.showDrawableForSelectorImageview(true, pictureImageView, SelectorImageview.gifPlaceholder, 1004);
                        }
                        // The annotation's width and height go to loadSinglePicture; if either is
                        // 0 or less, the square default size is used.
                        loadSinglePicture(imageUrl, NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, true), NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, false));
                        break;

                    case 4:
                        // 加载四个图
                        ensureTargetViewShow(FOUR_PICTURE_ITEM_TYPE);
                        // Both grid paths pick the thumbnail list when one exists and pass the
                        // post along with the list.
                        loadFourPicture(NewsOperateUtil.hasThumbnail(news) ? news.getAnnotation().getThumbnailMultiPhotos() : news.getAnnotation().getMultiPhotos(), isForceLoad, news);
                        break;


                    default:
                        // 加载九个图
                        ensureTargetViewShow(NINE_PICTURE_ITEM_TYPE);
                        loadMultiPicture(NewsOperateUtil.hasThumbnail(news) ? news.getAnnotation().getThumbnailMultiPhotos() : news.getAnnotation().getMultiPhotos(), isForceLoad, news);
                        break;
                }

            } else {
                // 没有注入图片信息的时候用原图
                ensureTargetViewShow(ONE_PICTURE_ITEM_TYPE);
                // Without photo annotations, the post's main image URL is used with 0 × 0, which
                // forces the square singleImageWidth size.
                loadSinglePicture(news.getImageUrl(), 0, 0);
            }

            pictureContentFrameLayout.setVisibility(View.VISIBLE);
        } else if (NewsOperateUtil.isVideoPost(news)) {
            // 视频帖
            if (news.getAnnotation().getVideoCoverWidth() < news.getAnnotation().getVideoCoverHeight()) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UIHelper.dipToPx(225), UIHelper.dipToPx(300));
                params.setMargins(30, 0, 0, 0);
                iv_video.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIHelper.dipToPx(189));
                params.setMargins(30, 0, 40, 0);
                iv_video.setLayoutParams(params);
            }
            // The play icon is drawn by the image view itself as an extra resource at 120 × 120.
            iv_video.setVisibility(View.VISIBLE);
            iv_video.setDrawableWidthAndHeight(120, 120);
            iv_video.setDrawExtraResource(getResources().getDrawable(R.drawable.jz_play_normal));
            iv_video.setDrawPosition(1000);
            iv_video.setOnClickListener(gotoVideoActivityClickListener);
            // The other frame children are hidden before Glide starts loading the cover into this
            // view.
            ensureTargetViewShow(VIDEO_ITEM_TYPE_360);
            Glide.with(context).load(news.getAnnotation().getVideoCover()).into((ImageView) iv_video);
            pictureContentFrameLayout.setVisibility(View.VISIBLE);
        } else {
            pictureContentFrameLayout.setVisibility(View.GONE);
        }

        // The resource row is bound for every post, whatever its media type.
        ResourceItemBinder.bindNews(resourceItemView, news);

        // 点赞图标的选中颜色跟随次元的颜色
        likeIconImageView.setSelectColor(news.getTopicColor());

        // 显示想要显示的点赞图标和文字
        if (news.isLike()) {
            // Rebinding uses the non-animated setter; taps use setSelectedWithAnima instead.
            likeIconImageView.setSelectedAndRefresh(true);
        } else {
            likeIconImageView.setSelectedAndRefresh(false);
        }

        // 点赞数
        likeTextView.setText(String.valueOf(news.getLikeCount()));
        // 评论数
        commentTextView.setText(String.valueOf(news.getCommentsCount()));
        // The whole card also opens the detail page.
        this.setOnClickListener(goToDetailActivityClickListener);

        // 延迟检查文字是否被省略，决定是否显示更多按钮
        newsContentTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 50 ms after binding so the check sees the new text in the view. The "more"
                // label is shown when ToolUtil.isEllipsized reports truncation at 3 lines.
                setCheckMoreTextView(3);
            }
        }, 50);

    }

    /**
     * Undoes picture state a previous bind may have set, such as a HasNewsClickListener, a gif
     * placeholder or another extra drawable, and restores resizing and the draw position, so each
     * bind starts from the same baseline.
     */
    private void resetPictureImageView() {
        // 绑定点击跳转详情的事件
        pictureImageView.setOnClickListener(goToDetailActivityClickListener);
        // 清除额外绘制的资源
        pictureImageView.setDrawExtraResource(null);
        // 不显示额外绘制的资源
        pictureImageView.setShowDrawable(false);
        // 开启图片缩放
        pictureImageView.setResize(true);
        pictureImageView.setDrawPosition(1000);
    }

    /**
     * 设置顶部距离
     *
     * @param topMargin
     */
    private void setHeadViewTopMargin(int topMargin) {
        // Casts to LinearLayout.LayoutParams, so the head view must sit directly inside a
        // LinearLayout in the layout, or this throws ClassCastException.
        LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) headView.getLayoutParams();
        headParams.topMargin = topMargin;
        headView.setLayoutParams(headParams);
    }

    /**
     * 显示出来自己需要的布局，让其他的布局隐藏
     *
     * @param itemType
     */
    private void ensureTargetViewShow(int itemType) {
        // An unknown item type leaves every child as it was and shows an error toast.
        View targetView = null;
        switch (itemType) {
            case ONE_PICTURE_ITEM_TYPE:
                targetView = pictureImageView;
                break;
            case FOUR_PICTURE_ITEM_TYPE:
                targetView = fourPicView;
                break;
            case NINE_PICTURE_ITEM_TYPE:
                targetView = ninePicView;
                break;
            case VIDEO_ITEM_TYPE_360:
                targetView = iv_video;
                break;
            default:
                break;
        }
        if (targetView == null) {
            UIHelper.ToastBadMessage("生成图片视图出错");
            return;
        }
        // 将目标显示，将其他的隐藏
        targetView.setVisibility(View.VISIBLE);
        // Every other child of the frame is hidden, so after this call only the target is visible;
        // hidden SelectorImageview children are first given an empty image through the cache.
        for (int i = 0; i < pictureContentFrameLayout.getChildCount(); i++) {
            if (pictureContentFrameLayout.getChildAt(i) != targetView) {
                // 如果是SelectorImageview，那么就释放图片资源
                if (pictureContentFrameLayout.getChildAt(i) instanceof SelectorImageview) {
                    // 置为空图片，让其内部清除掉图片的引用，防止内存泄露
                    ImageCacheManager.getInstance().getImage("", (ImageView) pictureContentFrameLayout.getChildAt(i));
                }
                pictureContentFrameLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the first URL, or null for a null or empty list; callers pass that null on
     * unchanged.
     */
    private String getFirstImageUrl(List<String> multiPhotos) {
        if (multiPhotos == null) {
            return null;
        }
        if (multiPhotos.size() > 0) {
            return multiPhotos.get(0);
        } else {
            return null;
        }
    }

    /**
     * 加载单个图片的情况
     *
     * @param imageUrl    图片地址
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     */
    private void loadSinglePicture(String imageUrl, int imageWidth, int imageHeight) {
        // The default size is the square singleImageWidth; when both real dimensions are positive,
        // they are scaled within resizeMaxWidth × resizeMaxHeight, and ToolUtil.scaleInSize
        // returns the width at index 0 and the height at index 1.
        int width = singleImageWidth;
        int height = singleImageWidth;
        if (imageWidth > 0 && imageHeight > 0) {
            // 需要等比率的进行缩放
            int[] widthAndHeight = ToolUtil.scaleInSize(imageWidth, imageHeight, resizeMaxWidth, resizeMaxHeight);
            width = widthAndHeight[0];
            height = widthAndHeight[1];
        }

        // 目的是要让图片的宽度和高度可以修改成为我们想要的值，这里的单位是像素
        UIHelper.setViewWidthAndHeight(pictureImageView, width, height);
        // 加载原始图片
        ImageCacheManager.getInstance().getOriginalImage(imageUrl, pictureImageView, R.color.gray, R.color.gray, R.color.gray);
    }


    /**
     * 加载四个图片
     *
     * @param imageUrlList
     */
    private void loadFourPicture(List<String> imageUrlList, boolean isForceLoad, LZNews news) {
        fourPicView.setPicures(imageUrlList, news);
    }

    /**
     * 加载九个图片
     *
     * @param imageUrlList
     */
    private void loadMultiPicture(List<String> imageUrlList, boolean isForceLoad, LZNews news) {
        ninePicView.setPictures(imageUrlList, news);
    }

    /**
     * 检查是否showMoreTextView
     *
     * @param maxLines
     */
    private void setCheckMoreTextView(final int maxLines) {
        // The label's visibility is set fresh on each bind, so a long post followed by a short one
        // hides it again.
        if (ToolUtil.isEllipsized(newsContentTextView, maxLines)) {
            moreTextView.setVisibility(View.VISIBLE);
        } else {
            moreTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A null topic hides the label; otherwise the title is set and the label is shown, except for
     * the one topic id compared below, which keeps the label hidden even though its title was set.
     */
    public void setFromTopic(LZTopic topic) {
        if (topic == null) {
            fromTopic.setVisibility(View.GONE);
            return;
        }
        if (fromTopic != null) {
            fromTopic.setVisibility(View.VISIBLE);
            fromTopic.setText(topic.getTitle());
        }
        if (topic.getId() == 53057L) {
            fromTopic.setVisibility(View.GONE);
        } else {
            fromTopic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转到动态详情页面
     */
    private void goToDetailActivity() {
        // A post with no user does nothing and sends no analytics event; otherwise the read event
        // is logged before the detail screen is launched with false.
        if (news.getUser() == null) {
            return;
        }
        MobclickAgent.onEvent(context, "readpost");
        ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
    }

    /**
     * The name and the follow listener are only stored and returned by these accessors within this
     * class.
     */
    public String getLastActivityName() {
        return lastActivityName;
    }

    public void setLastActivityName(String lastActivityName) {
        this.lastActivityName = lastActivityName;
    }

    public IsFollowTopicListener getIsFollowTopicListener() {
        return isFollowTopicListener;
    }

    public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener) {
        this.isFollowTopicListener = isFollowTopicListener;
    }

    /**
     * Read by the share listener at click time; a setter call after a click affects only later
     * clicks.
     */
    public void setStickCallback(NewsManager.StickCallback stickCallback) {
        this.stickCallback = stickCallback;
    }

    public void setAnnounceCallback(NewsManager.StickCallback announceCallback) {
        this.announceCallback = announceCallback;
    }

    public NewsManager.PostResultCallback getFavouriteCallback() {
        return favouriteCallback;
    }

    public void setFavouriteCallback(NewsManager.PostResultCallback favouriteCallback) {
        this.favouriteCallback = favouriteCallback;
    }

    @Override
    public void clearMemory(boolean shouldDestroy) {
        // The destroy path releases the head, picture and text view content, then drops the
        // context and those references, so the view must not be bound again afterwards.
        if (shouldDestroy) {
            // 完全释放图片，并解除对context和子视图的引用
            context = null;
            if (headView != null) {
                headView.clearMemory(true);
                headView = null;
            }
            if (pictureImageView != null) {
                pictureImageView.setImageBitmap(null);
                pictureImageView = null;
            }

            if (newsContentTextView != null) {
                CharSequence text = newsContentTextView.getText();
                if (text instanceof Spannable) {

                    // 解除可点击文字对context的引用
                    ClickableSpan[] urlSpans = ((Spannable) text).getSpans(0, newsContentTextView.length(), ClickableSpan.class);
                    for (ClickableSpan cs : urlSpans) {
                        if (cs instanceof HasUrlClickspan) {
                            ((HasUrlClickspan) cs).setContext(null);
                        }

                        if (cs instanceof AtPeopleNameClickSpan) {
                            ((AtPeopleNameClickSpan) cs).setContext(null);
                        }
                    }
                }

                // Text, movement method and listeners are reset before the field is nulled, so the
                // TextView itself stops referencing the spans and listeners.
                newsContentTextView.setText("");
                newsContentTextView.setMovementMethod(null);
                newsContentTextView.setOnTouchListener(null);
                newsContentTextView.setOnClickListener(null);
                newsContentTextView = null;
            }
        } else {
            // The light path releases images but keeps every reference, so the same view can be
            // bound again with setNews.
            if (headView != null) {
                headView.clearMemory(false);
            }
            if (pictureImageView != null) {
                pictureImageView.setImageBitmap(null);
            }

            if (fourPicView != null) {
                fourPicView.clearMemory(false);
            }

            if (ninePicView != null) {
                ninePicView.clearMemory(false);
            }
        }
    }


}
