/*
 * Renders one post as a feed row: a header, rich text with mention, link and topic spans, a
 * picture area that shows one of a single image, a four-picture grid, a nine-picture grid or a
 * video cover, and like, comment and share controls. The constructor inflates the layout and wires
 * the listeners once. setNews then rebinds every piece of per-post state into the shared news
 * field, which all the click listeners read. Like clicks change the post object and its counters
 * on the spot, without waiting for a server result. clearMemory releases bitmaps and span
 * contexts, and with true it also nulls the context and several view fields.
 */
package com.melrerex.erciyuan.News.view;


import com.melrerex.view.SelectorImageview;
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
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.HasUrlClickspan;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.AtPeopleNameClickSpan;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.view.LinkMovementMethodOverride;
import com.melrerex.news.NewsItemFourPicView;
import com.melrerex.news.NewsItmeNinePicView;
import com.melrerex.news.detail.ResourceItemView;
import com.melrerex.base.view.SelectedOrUnSelectedImageview;
import com.melrerex.manager.NewsManager;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.erciyuan.News.utils.NewsItemUtils;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.MeasurementEventManager;
import com.melrerex.erciyuan.Video.activity.VideoActivity;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * A reusable list row. Each setNews call overwrites everything the previous post left behind, so
 * every branch in it must set both the shown and the hidden state.
 */
public class MyTopicsItemView extends LinearLayout implements ClearMemoryObject {

    private TextView newsContentTextView; //消息文本
    private TextView likeTextView; //点赞数
    private TextView commentTextView; //评论数

    private MyNewsItemHeadView headView;
    private SelectorImageview pictureImageView; //单张图片
    private GradientDrawable fromTopicBackground;

    private LZNews news;
    private Context context;
    private String lastActivityName = "";
    /**
     * Side of the default square single picture, in pixels. It is computed once in initViews from
     * the screen width.
     */
    private int singleImageWidth = 0;
    /**
     * Upper bounds that loadSinglePicture uses when a picture's own width and height are known.
     */
    private int resizeMaxWidth = UIHelper.getTimelineResizeMaxWidth();
    private int resizeMaxHeight = UIHelper.getTimelineResizeMaxHeight();

    private NewsItemFourPicView fourPicView; //4图
    private LinearLayout recommendFlagLayout;
    private TextView flagTextView;
    /**
     * These four constants name the picture-area child that ensureTargetViewShow keeps visible
     * while it hides the rest.
     */
    public static final int ONE_PICTURE_ITEM_TYPE = 100;
    public static final int FOUR_PICTURE_ITEM_TYPE = 101;
    public static final int NINE_PICTURE_ITEM_TYPE = 102;
    public static final int VIDEO_ITEM_TYPE_360 = 103;
    private NewsItmeNinePicView ninePicView; //九图

    private SelectedOrUnSelectedImageview likeIconImageView; //点赞图标
    private RelativeLayout likeLinearLayout; //点赞布局

    public RelativeLayout shareLinearLayout; //分享布局

    private RelativeLayout commentLinearLayout; //评论布局

    private TextView moreTextView;//全文等textview

    private TextView fromTopic;
    private FrameLayout pictureContentFrameLayout;//图片区全体

    private IsFollowTopicListener isFollowTopicListener;

    /**
     * The three callbacks are only stored here and handed to the share popup at click time. They
     * stay null until their setters are called.
     */
    private NewsManager.StickCallback stickCallback;
    private NewsManager.StickCallback announceCallback;
    private NewsManager.PostResultCallback favouriteCallback;

    private ResourceItemView resourceItemView;

    private SelectorImageview iv_video;

    public MyTopicsItemView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated without attaching it, then added with MATCH_PARENT width and
        // WRAP_CONTENT height, so the row's size comes from these params rather than from the
        // layout root.
        View view = LayoutInflater.from(context).inflate(R.layout.news_item_forme, this, false);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        headView = (MyNewsItemHeadView) findViewById(R.id.head_view);
        likeTextView = (TextView) findViewById(R.id.tv_like);
        newsContentTextView = (TextView) findViewById(R.id.tv_news_content);
        commentTextView = (TextView) findViewById(R.id.tv_comment);
        moreTextView = (TextView) findViewById(R.id.tv_more);
        resourceItemView = (ResourceItemView) findViewById(R.id.resource_item_view);
        pictureImageView = (SelectorImageview) findViewById(R.id.iv_picture);
        iv_video = (SelectorImageview) findViewById(R.id.iv_video);

        fourPicView = (NewsItemFourPicView) findViewById(R.id.four_picture);
        ninePicView = (NewsItmeNinePicView) findViewById(R.id.nine_picture);
        likeIconImageView = (SelectedOrUnSelectedImageview) findViewById(R.id.iv_like_icon);
        likeLinearLayout = (RelativeLayout) findViewById(R.id.ll_like);
        commentLinearLayout = (RelativeLayout) findViewById(R.id.ll_comment);
        shareLinearLayout = (RelativeLayout) findViewById(R.id.ll_share);
        pictureContentFrameLayout = (FrameLayout) findViewById(R.id.fl_picture_content);
        fromTopic = (TextView) findViewById(R.id.tv_from_topic);
        recommendFlagLayout = (LinearLayout) findViewById(R.id.flag_recommend);
        flagTextView = (TextView) findViewById(R.id.flag_title);

        // Enlarges the topic label's touch area by 40 on every side, so a short title is easier to
        // tap.
        UIHelper.expandViewTouchDelegate(fromTopic, 40, 40, 40, 40);

        // The screen width minus the 89dp and 10dp insets, split into thirds. For example, a
        // 1080px screen at density 3 gives (1080 - 267 - 30) / 3 = 261px.
        singleImageWidth = (UIHelper.getScreenWidthPix(context) - (int) (89f * Define.DENSITY) - (int) (10f * Define.DENSITY)) / 3;
        UIHelper.setViewWidthAndHeight(pictureImageView, singleImageWidth, singleImageWidth);

        likeIconImageView.setNormalPictureResId(R.drawable.ic_like_num_nor_v2);
        likeIconImageView.setSelectedPictureResId(R.drawable.ic_like_num_sel_v2);

        likeIconImageView.setHasSelectColor(false);

        // Default picture click. resetPictureImageView restores it on every bind, because the
        // one-photo case replaces it.
        pictureImageView.setOnClickListener(goToDetailActivityClickListener);

        likeLinearLayout.setOnClickListener(likedClickListener);


        commentLinearLayout.setOnClickListener(commentClickListener);


        shareLinearLayout.setOnClickListener(shareOnClickListener);


        fromTopic.setOnClickListener(onFromTopicClickListener);
    }

    /**
     * Used for the whole row, the text and the default picture click.
     */
    private View.OnClickListener goToDetailActivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards clicks that arrive before setNews has supplied a post.
            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            //埋点
            MeasurementEventManager.INSTANCE.reportPostView(news.getId());
            // The view is reported before navigating, even though goToDetailActivity may return
            // without opening anything when the post has no user.
            goToDetailActivity();
        }
    };
    private View.OnClickListener gotoVideoActivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears a static flag shared by every home player before the video screen opens.
            MyJZVideoPlayerStandardForHome.homePlaybackEnabled = false;
            Intent intent = new Intent(context, VideoActivity.class);
            // The post id travels under the "topicid" key, and the author id under "userid" only
            // when a user is present.
            intent.putExtra("topicid", news.getId());
            if (news.getUser() != null) {
                intent.putExtra("userid", news.getUser().getId());
            }
            context.startActivity(intent);
        }
    };
    private View.OnClickListener likedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // When loginIfVistor returns true, the click is dropped before any like state is
            // touched.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }


            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            // Optimistic toggle. The request is sent with a null callback, so its outcome is never
            // observed, and the local count moves by one right away. For example, a liked post
            // with 7 likes becomes unliked with 6.
            int likeCount;
            if (news.isLike()) {
                NewsManager.getInstance().unlikePost(news.getId(), (BaseResponseJsonCallBack) null);
                likeCount = news.getLikeCount() - 1;
                news.setLike(false);
                news.setLikeCount(likeCount);
                likeIconImageView.setSelectedWithAnima(false);
            } else {
                NewsManager.getInstance().likePost(news.getId(), (BaseResponseJsonCallBack) null);
                likeCount = news.getLikeCount() + 1;
                news.setLike(true);
                news.setLikeCount(likeCount);
                likeIconImageView.setSelectedWithAnima(true);
            }
            // Reads the count back from the post after it has been updated, so the label matches
            // the model.
            likeTextView.setText(String.valueOf(news.getLikeCount()));

        }
    };
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            // Opens the detail screen through its scroll-to-bottom variant instead of the plain
            // launch that goToDetailActivity uses.
            ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(context, news.getId());
        }
    };

    private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }

            // The popup needs an Activity. A non-Activity context, or a context nulled by
            // clearMemory(true), silently ends the click.
            if (context == null || !(context instanceof Activity))
                return;

            //埋点
            MeasurementEventManager.INSTANCE.reportPostShare(news.getId());

            // A new popup is built on each click, with whatever callbacks are set at that moment.
            CiyuanNewsSharePopupHelper popupHelper = new CiyuanNewsSharePopupHelper((Activity) context);
            popupHelper.setAnnounceCallback(announceCallback);
            popupHelper.setStickCallback(stickCallback);
            popupHelper.setFavouriteCallback(favouriteCallback);
            popupHelper.openNewsSharePopup(news);
        }
    };


    private View.OnClickListener onFromTopicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (news == null) {
                UIHelper.ToastBadMessage("次元为空");
                return;
            }

            // Uses the clicked view's context rather than the context field.
            ActivityLauncher.startToCiyuanTopicDetailActivity(v.getContext(), news.getTopic().getId(), false);
        }
    };

    /**
     * Adds to the existing left margin rather than replacing it, so repeated calls build up: 10
     * plus 5 gives 15, and a second call gives 20. A zero margin or params that are not
     * MarginLayoutParams leave the view as it is.
     */
    private void setMoreLeftMargin(View view, int leftMargin) {
        if (view == null || leftMargin == 0)
            return;
        if (view.getLayoutParams() == null || !(view.getLayoutParams() instanceof MarginLayoutParams))
            return;
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.leftMargin += leftMargin;
        view.setLayoutParams(marginLayoutParams);
    }

    /**
     * The post must be non-null, since it is dereferenced at once. isCached is passed on to the
     * multi-picture loaders.
     */
    public void setNews(final LZNews news, boolean isCached) {

        this.news = news;

        //私密次元内不可分享
        if (news.getTopic() != null && news.getTopic().isPrivate()) {
            // Posts from a private topic get no share button. Both branches set visibility,
            // because the row is reused.
            shareLinearLayout.setVisibility(View.GONE);
        } else
            shareLinearLayout.setVisibility(View.VISIBLE);

        if (news.isDeleted()) {
            // Overwrites the text on the post object itself, so the replacement text is shared by
            // anything else that holds this post.
            news.setText("该帖子已被删除~");
        }

        // For explore posts, only the flag's visibility is decided here, with timeline type 16
        // hiding it. The sticky block below runs only outside explore, so the flag text is not set
        // for explore posts.
        if (news.isInExploreFragment()) {
            if (news.getExploreTimeLineType() == 16)
                recommendFlagLayout.setVisibility(View.GONE);
            else
                recommendFlagLayout.setVisibility(View.VISIBLE);
        }

        // Must run before the picture branch, so that a gif marker or click listener from the
        // previous post does not carry over.
        resetPictureImageView();

        headView.setNews(news);


        if (!TextUtils.isEmpty(news.getText())) {
            // The three helpers each add spans onto the same builder over the raw text: mentions
            // first, then URLs, then topic invites.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(news.getText());
            StringUtil.createAtPeopleSpan(news.getText(),
                    stringBuilder, context, false, null);
            ToolUtil.checkAndSetUrl(news.getText(),
                    stringBuilder, context, false, null);
            ToolUtil.checkInviteTopic(news.getText(), stringBuilder, context,
                    context.getResources().getColor(R.color.ciyuan_blue),
                    false, null);
            // LinkMovementMethod makes the spans clickable, and the extra touch listener is
            // installed on top of it.
            newsContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            newsContentTextView.setOnTouchListener(new LinkMovementMethodOverride());
            newsContentTextView.setText(stringBuilder);
            newsContentTextView.setVisibility(View.VISIBLE);
            // Clicks that hit no span open the post detail, like a row click.
            newsContentTextView.setOnClickListener(goToDetailActivityClickListener);
            ToolUtil.setTextViewLongClickCopyText(newsContentTextView);
        } else {
            newsContentTextView.setText("");
            newsContentTextView.setVisibility(View.GONE);
            // Empty text hides the view and removes its listener, so a reused row keeps no handler
            // from an earlier post.
            newsContentTextView.setOnClickListener(null);
        }

        setFromTopic(news.getTopic());

        //置顶
        if (!news.isInExploreFragment()) {
            if (news.isSticky()) {
                recommendFlagLayout.setVisibility(View.VISIBLE);
                flagTextView.setText("置顶");
                flagTextView.setTextColor(UIHelper.getResourceColor(R.color.verified_color));
                setHeadViewTopMargin(0);
            } else {
                recommendFlagLayout.setVisibility(View.GONE);
                setHeadViewTopMargin((int) (5 * Define.DENSITY));
            }
        }


        // Multi-photo posts pick a view by count: 1 uses the single image, 4 uses the four-picture
        // grid, and every other count, such as 2, 3 or 9, uses the nine-picture grid. Other
        // picture posts load getImageUrl at the default square size.
        if (NewsOperateUtil.hasPicture(news)) {
            if (NewsOperateUtil.isWithMultiPhotos(news)) {
                int pictureSize = NewsOperateUtil.getNewsPictureSize(news);
                switch (pictureSize) {
                    case 1:
                        ensureTargetViewShow(ONE_PICTURE_ITEM_TYPE);

                        // Replaces the default detail listener with one that opens the picture.
                        // The next bind restores the default through resetPictureImageView.
                        pictureImageView.setOnClickListener(new HasNewsClickListener(news,
                                news.getImageUrl(), context, false, 0, 0));
                        String url;

                        // Thumbnails are preferred when present. getFirstImageUrl yields null for
                        // a null or empty list.
                        if (NewsOperateUtil.hasThumbnail(news))
                            url = getFirstImageUrl(news.getAnnotation().getThumbnailMultiPhotos()); //缩略图
                        else
                            url = getFirstImageUrl(news.getAnnotation().getMultiPhotos()); //原图

                        // Draws the gif placeholder at position 1004. resetPictureImageView turns
                        // it off again and sets the position back to 1000.
                        if (NewsOperateUtil.isGif(news, 0))
                            UIHelper.showDrawableForSelectorImageview(true, pictureImageView,
                                    SelectorImageview.gifPlaceholder,
                                    1004);
                        //加載圖片
                        loadSinglePicture(url,
                                NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, true),
                                NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, false));
                        break;
                    case 4:
                        // The four-picture and nine-picture grids receive the whole URL list,
                        // thumbnails first when available, plus the post.
                        ensureTargetViewShow(FOUR_PICTURE_ITEM_TYPE);
                        loadFourPicture(NewsOperateUtil.hasThumbnail(news) ?
                                news.getAnnotation().getThumbnailMultiPhotos() :
                                news.getAnnotation().getMultiPhotos(), isCached, news);
                        break;
                    default:
                        ensureTargetViewShow(NINE_PICTURE_ITEM_TYPE);
                        loadMultiPicture(NewsOperateUtil.hasThumbnail(news) ?
                                        news.getAnnotation().getThumbnailMultiPhotos() :
                                        news.getAnnotation().getMultiPhotos(),
                                isCached, news);
                        break;
                }
            } else {
                ensureTargetViewShow(ONE_PICTURE_ITEM_TYPE);
                loadSinglePicture(news.getImageUrl(), 0, 0);
            }
            // 图片区显示
            pictureContentFrameLayout.setVisibility(View.VISIBLE);
        } else if (NewsOperateUtil.isVideoPost(news)) {//360视频
            // A portrait cover, where width is less than height, gets a fixed 225x300dp box. Any
            // other shape, equal sides included, fills the width at 189dp tall. setMargins takes
            // pixels, so 30 and 40 are not scaled by density.
            if (news.getAnnotation().getVideoCoverWidth() < news.getAnnotation().getVideoCoverHeight()) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIHelper.dipToPx(225f), UIHelper.dipToPx(300f));
                layoutParams.setMargins(30, 0, 0, 0);
                iv_video.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, UIHelper.dipToPx(189f));
                layoutParams.setMargins(30, 0, 40, 0);
                iv_video.setLayoutParams(layoutParams);
            }
            iv_video.setVisibility(View.VISIBLE);
            // Overlays the play drawable at 120x120 on the cover, at draw position 1000.
            iv_video.setDrawableWidthAndHeight(120, 120);
            iv_video.setDrawExtraResource(getResources().getDrawable(R.drawable.jz_play_normal));
            iv_video.setDrawPosition(1000);
            iv_video.setOnClickListener(gotoVideoActivityClickListener);
            // Called after the layout params are set, so the video view is shown with its new size
            // while its siblings are hidden.
            ensureTargetViewShow(VIDEO_ITEM_TYPE_360);
            //加載圖片
            Glide.with(context).load(news.getAnnotation().getVideoCover()).into(iv_video);
            // 图片区显示
            pictureContentFrameLayout.setVisibility(View.VISIBLE);
        } else {
            // 图片区域不显示
            pictureContentFrameLayout.setVisibility(View.GONE);
        }

        NewsItemUtils.bindNews(resourceItemView, news);

        // setSelectedAndRefresh is used here instead of the animated setter the like click uses,
        // so binding a recycled row does not play the animation.
        if (news.isLike()) {
            likeIconImageView.setSelectedAndRefresh(true);
        } else {
            likeIconImageView.setSelectedAndRefresh(false);
        }
        likeTextView.setText(String.valueOf(news.getLikeCount()));
        commentTextView.setText(String.valueOf(news.getCommentsCount()));

        // The whole row opens the detail screen, like the text and the default picture.
        setOnClickListener(goToDetailActivityClickListener);

        // The ellipsis check is delayed by 50ms so it runs after the new text has gone through
        // layout.
        newsContentTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCheckMoreTextView(3);
            }
        }, 50);
    }


    private void resetPictureImageView() {
        //置回正常大小
        pictureImageView.setOnClickListener(goToDetailActivityClickListener);
        pictureImageView.setDrawExtraResource(null);
        pictureImageView.setShowDrawable(false);
        pictureImageView.setResize(true);
        pictureImageView.setDrawPosition(1000);
    }

    /**
     * A null topic hides the label. Topic id 53057 also hides it, even though its title has been
     * set.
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
        } else
            fromTopic.setVisibility(View.VISIBLE);
    }

    private void setHeadViewTopMargin(int topMargin) {
        // Casts the head's params to LinearLayout.LayoutParams, so the head must keep being laid
        // out inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) headView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        headView.setLayoutParams(layoutParams);
    }

    /**
     * Shows the chosen child and hides every other child of the picture frame. Before hiding them,
     * SelectorImageview siblings get an ImageCacheManager.getImage request with an empty URL. An
     * unknown kind shows a toast and changes nothing.
     */
    private void ensureTargetViewShow(int targetPicViewKind) {
        View view = null;
        switch (targetPicViewKind) {
            case ONE_PICTURE_ITEM_TYPE:
                view = pictureImageView;
                break;
            case FOUR_PICTURE_ITEM_TYPE:
                view = fourPicView;
                break;
            case NINE_PICTURE_ITEM_TYPE:
                view = ninePicView;
                break;
            case VIDEO_ITEM_TYPE_360:
                view = iv_video;
                break;
            default:
                break;
        }
        if (view == null) {
            UIHelper.ToastBadMessage("生成图片视图出错");
            return;
        }
        view.setVisibility(View.VISIBLE);
        int index = 0;
        while (index < pictureContentFrameLayout.getChildCount()) {
            if (pictureContentFrameLayout.getChildAt(index) != view) {
                if (pictureContentFrameLayout.getChildAt(index) instanceof SelectorImageview) {
                    ImageCacheManager.getInstance().getImage("", (ImageView) pictureContentFrameLayout.getChildAt(index));
                }
                pictureContentFrameLayout.getChildAt(index).setVisibility(View.GONE);
            }
            index++;
        }
    }

    /**
     * Returns the first entry, or null when the list is null or empty.
     */
    private String getFirstImageUrl(List<String> urlList) {
        if (urlList == null)
            return null;
        if (urlList.size() > 0)
            return urlList.get(0);
        return null;
    }

    /**
     * Starts from the singleImageWidth square. Only when both dimensions are positive does
     * scaleInSize fit them into the resize bounds, so 0,0 keeps the square. Gray is used for the
     * placeholder, error and fallback colors.
     */
    private void loadSinglePicture(String url, int width, int height) {
        int viewWidth = singleImageWidth;
        int viewHeight = singleImageWidth;

        if (width > 0 && height > 0) {
            int[] scaledWidthAndHeight = ToolUtil.scaleInSize(width, height, resizeMaxWidth,
                    resizeMaxHeight);
            viewWidth = scaledWidthAndHeight[0];
            viewHeight = scaledWidthAndHeight[1];
        }
        UIHelper.setViewWidthAndHeight(pictureImageView, viewWidth, viewHeight);
        ImageCacheManager.getInstance().getOriginalImage(url, pictureImageView,
                R.color.gray, R.color.gray, R.color.gray);
    }


    private void loadFourPicture(final List<String> multiPicture, boolean isCached, LZNews lzNews) {
        fourPicView.setPicures(multiPicture, lzNews);
    }

    private void loadMultiPicture(final List<String> multiPhotos, boolean isCached, LZNews lzNews) {
        ninePicView.setPictures(multiPhotos, lzNews);
    }

    /**
     * setNews passes 3. The "more" label appears only when the text is ellipsized at that line
     * count.
     */
    private void setCheckMoreTextView(int maxLine) {
        if (ToolUtil.isEllipsized(newsContentTextView, maxLine))
            moreTextView.setVisibility(View.VISIBLE);
        else
            moreTextView.setVisibility(View.GONE);
    }

    /**
     * Posts without a user neither log the analytics event nor open the detail screen.
     */
    private void goToDetailActivity() {
        if (news.getUser() == null)
            return;

        //友盟统计--浏览过依次帖子详情
        MobclickAgent.onEvent(context, "readpost");

        ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
    }

    public String getLastActivityName() {
        return lastActivityName;
    }

    public void setLastActivityName(String lastActivityName) {
        this.lastActivityName = lastActivityName;
    }

    public IsFollowTopicListener getIsFollowTopicListener() {
        return isFollowTopicListener;
    }

    public void setIsFollowTopicListener(
            IsFollowTopicListener isFollowTopicListener) {
        this.isFollowTopicListener = isFollowTopicListener;
    }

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
    public void clearMemory(boolean clearItemView) {
        // With true, the context and several view fields are nulled after their resources are
        // released.
        if (clearItemView) {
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
                    // Spans from the post text hold a Context, so their contexts are cleared
                    // before the text is dropped.
                    ClickableSpan[] urlSpans = ((Spannable) text).getSpans(0, newsContentTextView.length(), ClickableSpan.class);
                    for (ClickableSpan urlSpan : urlSpans) {
                        if (urlSpan instanceof HasUrlClickspan) {
                            ((HasUrlClickspan) urlSpan).setContext(null);
                        }
                        if (urlSpan instanceof AtPeopleNameClickSpan) {
                            ((AtPeopleNameClickSpan) urlSpan).setContext(null);
                        }
                    }
                }
                newsContentTextView.setText("");
                // Detaches the movement method, touch listener and click listener that setNews
                // installed, then drops the field.
                newsContentTextView.setMovementMethod(null);
                newsContentTextView.setOnTouchListener(null);
                newsContentTextView.setOnClickListener(null);
                newsContentTextView = null;
            }

        } else {
            // With false, every reference is kept. Only bitmaps are released, and the header and
            // both grids are asked to clear themselves the same lighter way.
            if (headView != null)
                headView.clearMemory(false);
            if (pictureImageView != null)
                pictureImageView.setImageBitmap(null);
            if (fourPicView != null)
                fourPicView.clearMemory(false);
            if (ninePicView != null)
                ninePicView.clearMemory(false);
        }

    }

}
