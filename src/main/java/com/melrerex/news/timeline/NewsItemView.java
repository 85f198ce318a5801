/*
 * Renders one post in a timeline list as a reusable row: the constructor inflates the layout once
 * and caches its child views, and setNews then binds an LZNews to them each time the row is
 * reused. Binding picks one media child inside the picture frame (single image, four-picture view,
 * nine-picture view or video cover) through ensureTargetViewShow, builds the text with mention,
 * link and invite spans, and fills the like and comment counts. The click listeners read the news
 * field that setNews stores, so setNews must run before clicks are handled. clearMemory drops
 * images and, when called with end true, releases references so the row cannot be bound again.
 */
package com.melrerex.news.timeline;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.erciyuan.News.utils.NewsListHelper;
import com.melrerex.erciyuan.News.view.NewsItemHeadView;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserActionManager;
import com.melrerex.erciyuan.Video.activity.VideoActivity;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.news.detail.ResourceItemView;
import com.melrerex.topic.IsFollowTopicListener;
import com.melrerex.util.HasUrlClickspan;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.AtPeopleNameClickSpan;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.view.LinkMovementMethodOverride;
import com.melrerex.base.view.SelectedOrUnSelectedImageview;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Implements ClearMemoryObject so its owner can release images and context references through
 * clearMemory.
 */
public class NewsItemView extends LinearLayout implements ClearMemoryObject
{
    /**
     * Selector codes passed to ensureTargetViewShow; each maps to one child of the picture frame:
     * single image, four-picture view, nine-picture view or video cover.
     */
    public static final int ONE_PICTURE_ITEM_TYPE = 100;
    public static final int FOUR_PICTURE_ITEM_TYPE = 101;
    public static final int NINE_PICTURE_ITEM_TYPE = 102;
    public static final int VIDEO_ITEM_TYPE_360 = 103;

    /**
     * Post stored by the latest setNews call; every click listener reads it, so after reuse the
     * listeners act on the current post.
     */
    private LZNews news;

    private NewsItemHeadView headView;
    private TextView newsContentTextView;
    private FrameLayout pictureContentFrameLayout;
    private SelectorImageview pictureImageView;
    private SelectorImageview iv_video;
    private NewsItmeNinePicView ninePicView;
    private NewsItemFourPicView fourPicView;
    private ResourceItemView resourceItemView;
    private TextView likeTextView;
    private TextView commentTextView;
    private TextView moreTextView;
    private TextView fromTopic;

    private SelectedOrUnSelectedImageview likeIconImageView;
    private LinearLayout likeLinearLayout;
    private LinearLayout commentLinearLayout;
    private LinearLayout shareLinearLayout;

    private LinearLayout recommendFlagLayout;
    private TextView flagTextView;

    /**
     * Only read and written through its getter and setter in this class.
     */
    private String lastActivityName = "";

    private Context context;

    /**
     * Created by setFromTopic on first use and reused afterwards, with only its color changed per
     * topic.
     */
    private GradientDrawable fromTopicBackground;

    private IsFollowTopicListener isFollowTopicListener;

    /**
     * Handed to the share popup on each share tap; they stay null unless the matching setters were
     * called before the tap.
     */
    private NewsManager.OperateCallback stickCallback;
    private NewsManager.OperateCallback announceCallback;
    private NewsManager.FavouriteCallback favouriteCallback;

    /**
     * Side of the default square used for a single picture when no size is known, computed once in
     * initViews.
     */
    private int singleImageWidth = 0;
    /**
     * Bounds given to ToolUtil.scaleInSize when a single picture carries its own width and height;
     * read once when the view is created.
     */
    private int resizeMaxWidth = UIHelper.getTimelineResizeMaxWidth();
    private int resizeMaxHeight = UIHelper.getTimelineResizeMaxHeight();

    /**
     * Inflates the layout with attachToRoot false and adds it as this row's child at full width
     * and wrapped height, then finds and wires the child views once so every later bind reuses the
     * same references.
     */
    public NewsItemView(Context context)
    {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.news_item_two_point_zero_view, this, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(view, lp);

        init();
    }

    private void init()
    {
        initViews();
    }

    /**
     * Caches the child views, sizes the single picture and aligns the content column with the
     * avatar; because the alignment adds to existing margins, this must run only once per
     * instance, which the constructor ensures.
     */
    private void initViews()
    {
        headView = (NewsItemHeadView)findViewById(R.id.head_view);
        likeTextView = (TextView)findViewById(R.id.tv_like);
        newsContentTextView = (TextView)findViewById(R.id.tv_news_content);
        commentTextView = (TextView)findViewById(R.id.tv_comment);
        moreTextView = (TextView)findViewById(R.id.tv_more);
        resourceItemView = (ResourceItemView)findViewById(R.id.resource_item_view);
        pictureImageView = (SelectorImageview)findViewById(R.id.iv_picture);
        iv_video = (SelectorImageview)findViewById(R.id.iv_video);
        fourPicView = (NewsItemFourPicView) findViewById(R.id.four_picture);
        ninePicView = (NewsItmeNinePicView) findViewById(R.id.nine_picture);

        likeIconImageView = (SelectedOrUnSelectedImageview)findViewById(R.id.iv_like_icon);
        likeLinearLayout = (LinearLayout)findViewById(R.id.ll_like);
        commentLinearLayout = (LinearLayout)findViewById(R.id.ll_comment);
        shareLinearLayout = (LinearLayout)findViewById(R.id.ll_share);

        pictureContentFrameLayout = (FrameLayout)findViewById(R.id.fl_picture_content);

        fromTopic = (TextView)findViewById(R.id.tv_from_topic);

        recommendFlagLayout = (LinearLayout)findViewById(R.id.flag_recommend);
        flagTextView = (TextView)findViewById(R.id.flag_title);

        // Enlarges the touch area of the topic label by 40 on each side through UIHelper.
        UIHelper.expandViewTouchDelegate(fromTopic, 40, 40, 40, 40);

        // Three pictures share the width left after the dp margins; for example on a 1080-pixel
        // screen at density 3, (1080 - 267 - 30) / 3 = 261, so the default picture is 261 by 261
        // pixels, with each dp margin truncated before subtraction.
        singleImageWidth = (UIHelper.getScreenWidthPix(context) - (int) (89 * Define.density) - (int) (10 * Define.density)) / 3;
        UIHelper.setViewWidthAndHeight(pictureImageView, singleImageWidth, singleImageWidth);

        likeIconImageView.setNormalPictureResId(R.drawable.post_liked_icon);
        likeIconImageView.setSelectedPictureResId(R.drawable.post_liked_selected_icon);

        setLayoutAlignAvatar(headView.getAvatarWidth()); //由于新闻内容的左边界与头像的左边界不一致，这里需要强制对齐

        // This default listener is replaced per bind for multi-photo posts with one picture and
        // restored by resetPictureImageView.
        pictureImageView.setOnClickListener(goToDetailActivityClickListener);
        likeLinearLayout.setOnClickListener(likedClickListener);
        commentLinearLayout.setOnClickListener(commentClickListener);
        shareLinearLayout.setOnClickListener(shareOnClickListener);
        fromTopic.setOnClickListener(onFromTopicClickListener);
    }

    /**
     * Shifts the text, resource card, picture frame and topic label right by the avatar width plus
     * 5 dp, and pads the tool bar by the same amount on the left with 25 dp on the right, so
     * everything lines up under one column.
     */
    private void setLayoutAlignAvatar(int width)
    {
        int leftOffset = UIHelper.dipToPx(5) + width;
        setMoreLeftMargin(newsContentTextView, leftOffset);
        setMoreLeftMargin(resourceItemView, leftOffset);
        setMoreLeftMargin(pictureContentFrameLayout, leftOffset);
        setMoreLeftMargin(fromTopic, leftOffset);

        findViewById(R.id.ll_tool_bar).setPadding(leftOffset, 0, UIHelper.dipToPx(25), 0);
    }

    /**
     * Adds to the view's existing left margin rather than replacing it, so repeated calls on the
     * same view stack the shift; a null view, a zero margin or params without margins leave the
     * view untouched.
     */
    private void setMoreLeftMargin(View view, int margin)
    {
        if (view != null && margin != 0 && view.getLayoutParams() != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            layoutParams.leftMargin += margin;

            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds a post to the reused row; because the row may still show a previous post, each part
     * below sets visibility in both directions instead of only when a feature is present.
     * isAdminBlock is accepted and forwarded to the grid loaders.
     */
    public void setNews(final LZNews ciyuanNews, final boolean isAdminBlock)
    {
        this.news = ciyuanNews;

        //帖子所在的次元为隐私次元时，隐藏分享按钮
        if (ciyuanNews.getTopic() != null && ciyuanNews.getTopic().isPrivate())
        {
            shareLinearLayout.setVisibility(View.GONE);
        }
        else
        {
            shareLinearLayout.setVisibility(View.VISIBLE);
        }

		/*
         * 加上已删除的标志
		 */
        if (ciyuanNews.isDeleted())
        {
            // Overwrites the model's own text, so the deleted notice is what the text block below
            // displays and it remains in the LZNews object afterwards.
            ciyuanNews.setText("该帖子已被删除~");
        }

        // In the explore list the flag row is shown for every timeline type except 16 and its
        // title is left as it is; the sticky handling further down is skipped for explore posts.
        if (ciyuanNews.isInExploreFragment())
        {
            if (ciyuanNews.getExploreTimeLineType() == 16)
            {
                recommendFlagLayout.setVisibility(GONE);
            }
            else
            {
                recommendFlagLayout.setVisibility(View.VISIBLE);
            }
        }

		/* 重置imageview的状态，不然会影响复用 */
        resetPictureImageView();

        headView.setNews(ciyuanNews);

        if (!TextUtils.isEmpty(ciyuanNews.getText()))
        {
            // Spans are layered onto one builder, mentions first, then URLs, then topic
            // invitations in ciyuan_blue, with each pass scanning the raw post text.
            SpannableStringBuilder builder = new SpannableStringBuilder(ciyuanNews.getText());
            StringUtil.createAtPeopleSpan(ciyuanNews.getText(), builder, context, false, null);
            ToolUtil.checkAndSetUrl(ciyuanNews.getText(), builder, context, false, null);
            ToolUtil.checkInviteTopic(ciyuanNews.getText(), builder, context, context.getResources().getColor(R.color.ciyuan_blue), false, null);

            // LinkMovementMethod lets the ClickableSpans receive taps; the row's detail listener
            // is also set on the text so a tap on the text view itself can open the detail page.
            newsContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            newsContentTextView.setOnTouchListener(new LinkMovementMethodOverride());
            newsContentTextView.setText(builder);
            newsContentTextView.setVisibility(View.VISIBLE);
            newsContentTextView.setOnClickListener(goToDetailActivityClickListener);

            ToolUtil.setTextViewLongClickCopyText(newsContentTextView);
        }
        else
        {
            // Clears the previous post's text and listener so a reused row shows no stale content
            // and the text view stops handling clicks.
            newsContentTextView.setText("");
            newsContentTextView.setVisibility(View.GONE);
            newsContentTextView.setOnClickListener(null);
        }

        if (!ciyuanNews.isInExploreFragment())
        {
            // Sticky posts outside explore show the flag with the pinned label and sit flush at
            // the top; others hide the flag and get a 5 dp top margin, so the margin is set on
            // every bind either way.
            if (ciyuanNews.isSticky())
            {
                //在发现及置顶处理相同逻辑
                recommendFlagLayout.setVisibility(View.VISIBLE);
                flagTextView.setText("置顶");
                flagTextView.setTextColor(UIHelper.getResourceColor(R.color.verified_color));
                setHeadViewTopMargin(0);
            }
            else
            {
                recommendFlagLayout.setVisibility(View.GONE);
                setHeadViewTopMargin((int) (5 * Define.density));
            }
        }

        // Media is chosen in priority order: pictures first, then video, and a post with neither
        // collapses the whole picture frame.
        if (NewsOperateUtil.hasPicture(ciyuanNews))
        {
            if (NewsOperateUtil.isWithMultiPhotos(ciyuanNews))
            {
                // The picture count picks the layout: 1 uses the single view, 4 the four-picture
                // view, and any other count, such as 2, 3 or 9, falls to the nine-picture view.
                switch (NewsOperateUtil.getNewsPictureSize(ciyuanNews))
                {
                    case 1:
                        ensureTargetViewShow(ONE_PICTURE_ITEM_TYPE);
                        // Replaces the default detail listener with a HasNewsClickListener built
                        // from the post and its image URL; resetPictureImageView restores the
                        // default on the next bind.
                        pictureImageView.setOnClickListener(new HasNewsClickListener(ciyuanNews, ciyuanNews.getImageUrl(), context, false, 0, 0));
                        // Prefers the thumbnail list when the post has thumbnails;
                        // getFirstImageUrl gives null for a null or empty list, and that null is
                        // what reaches the image loader.
                        String imageUrl = NewsOperateUtil.hasThumbnail(ciyuanNews) ? getFirstImageUrl(ciyuanNews.getAnnotation().getThumbnailMultiPhotos()) : getFirstImageUrl(ciyuanNews.getAnnotation().getMultiPhotos());

                        if (NewsOperateUtil.isGif(ciyuanNews, 0))
                        {
                            // A GIF gets the gif placeholder drawn over the picture; the overlay
                            // flag is cleared again by resetPictureImageView on the next bind.
                            UIHelper.showDrawableForSelectorImageview(true, pictureImageView, SelectorImageview.gifPlaceholder, 1004);
                        }

                        // Passes the first picture's width and height from the annotation so
                        // loadSinglePicture can scale it; if either is zero or negative it falls
                        // back to the default square.
                        loadSinglePicture(imageUrl, NewsOperateUtil.getImageWidthOrHeightFromAnnotation(ciyuanNews, true), NewsOperateUtil.getImageWidthOrHeightFromAnnotation(ciyuanNews, false));
                        break;
                    case 4:
                        ensureTargetViewShow(FOUR_PICTURE_ITEM_TYPE);
                        List<String> picturesUrlList4 = NewsOperateUtil.hasThumbnail(ciyuanNews) ? ciyuanNews.getAnnotation().getThumbnailMultiPhotos() : ciyuanNews.getAnnotation().getMultiPhotos();
                        loadFourPicture(picturesUrlList4, isAdminBlock, ciyuanNews);
                        break;
                    default:
                        ensureTargetViewShow(NINE_PICTURE_ITEM_TYPE);
                        List<String> picturesUrlList9 = NewsOperateUtil.hasThumbnail(ciyuanNews) ? ciyuanNews.getAnnotation().getThumbnailMultiPhotos() : ciyuanNews.getAnnotation().getMultiPhotos();
                        loadMultiPicture(picturesUrlList9, isAdminBlock, ciyuanNews);
                        break;
                }
            }
            else
            {
                ensureTargetViewShow(ONE_PICTURE_ITEM_TYPE);
                // A plain image URL carries no size data, so 0 for both dimensions forces the
                // default square of singleImageWidth.
                loadSinglePicture(ciyuanNews.getImageUrl(), 0, 0);
            }
            pictureContentFrameLayout.setVisibility(View.VISIBLE);
        }
        else if (NewsOperateUtil.isVideoPost(ciyuanNews))
        {
            // A portrait cover, narrower than it is tall, gets a fixed 225 by 300 dp box with a
            // 30-pixel left margin; a landscape or square cover stretches to full width at 189 dp
            // with 30 and 40 pixel side margins, since setMargins takes raw pixels.
            if (ciyuanNews.getAnnotation().getVideoCoverWidth() < ciyuanNews.getAnnotation().getVideoCoverHeight())
            {
                FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(UIHelper.dipToPx(225), UIHelper.dipToPx(300));
                para.setMargins(30, 0, 0, 0);
                iv_video.setLayoutParams(para);
            }
            else
            {
                FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIHelper.dipToPx(189));
                para.setMargins(30, 0, 40, 0);
                iv_video.setLayoutParams(para);
            }

            iv_video.setVisibility(View.VISIBLE);
            // Draws the play icon at 120 by 120 over the cover, using the same draw position 1000
            // that resetPictureImageView gives the single picture.
            iv_video.setDrawableWidthAndHeight(120, 120);
            iv_video.setDrawExtraResource(getResources().getDrawable(R.drawable.jz_play_normal));
            iv_video.setDrawPosition(1000);
            iv_video.setOnClickListener(gotoVideoActivityClickListener);
            // Runs before the cover loads so the other media children are hidden and cleared while
            // the video view itself, being the target, keeps its content.
            ensureTargetViewShow(VIDEO_ITEM_TYPE_360);
            String imgUrl = ciyuanNews.getAnnotation().getVideoCover();
            // Glide loads the cover into the same SelectorImageview that carries the play overlay.
            Glide.with(context)
                    .load(imgUrl)
                    .into((ImageView) iv_video);
            pictureContentFrameLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            pictureContentFrameLayout.setVisibility(View.GONE);
        }

        NewsListHelper.bindResourceItemView(resourceItemView, ciyuanNews);

        // Sets the topic color and then the like state for this post, so a reused row never keeps
        // the previous post's highlight.
        likeIconImageView.setSelectColor(ciyuanNews.getTopicColor());

        if (ciyuanNews.isLike())
        {
            likeIconImageView.setSelectedAndRefresh(true);
        }
        else
        {
            likeIconImageView.setSelectedAndRefresh(false);
        }

        likeTextView.setText(String.valueOf(ciyuanNews.getLikeCount()));
        commentTextView.setText(String.valueOf(ciyuanNews.getCommentsCount()));

        // The whole row opens the detail page when a tap lands outside its own clickable children.
        setOnClickListener(goToDetailActivityClickListener);

        // The ellipsis check is posted with a 50 ms delay instead of running now, so it measures
        // the text after the new content has been handed to the view; the more label appears only
        // when the text is judged ellipsized at 3 lines.
        newsContentTextView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setCheckMoreTextView(3);
            }
        }, 50);
    }

    /**
     * Returns the single picture view to its defaults, meaning the detail listener, no extra
     * drawable, no overlay, resizing on and draw position 1000, undoing any GIF or multi-photo
     * setup from a previous post.
     */
    private void resetPictureImageView()
    {
        pictureImageView.setOnClickListener(goToDetailActivityClickListener);
        pictureImageView.setDrawExtraResource(null);
        pictureImageView.setShowDrawable(false);
        pictureImageView.setResize(true);
        pictureImageView.setDrawPosition(1000);
    }

    /**
     * Casts the head view's params to LinearLayout.LayoutParams; params of any other type would
     * make the cast throw.
     */
    private void setHeadViewTopMargin(int margin)
    {
        ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
        ((LinearLayout.LayoutParams)layoutParams).topMargin = margin;
        headView.setLayoutParams(layoutParams);
    }

    /**
     * Shows the child selected by viewType inside the picture frame and hides every other child,
     * clearing any hidden SelectorImageview through the image loader first so no old picture
     * lingers; an unknown viewType only shows an error toast and leaves all children as they were.
     */
    private void ensureTargetViewShow(final int viewType)
    {
        View targetShowView = null;

        switch (viewType)
        {
            case ONE_PICTURE_ITEM_TYPE:
                targetShowView = pictureImageView;
                break;

            case FOUR_PICTURE_ITEM_TYPE:
                targetShowView = fourPicView;
                break;
            case NINE_PICTURE_ITEM_TYPE:
                targetShowView = ninePicView;
                break;
            case VIDEO_ITEM_TYPE_360:
                targetShowView = iv_video;
                break;

        }

        if (targetShowView == null)
        {
            UIHelper.ToastBadMessage("生成图片视图出错");
        }
        else
        {
            targetShowView.setVisibility(VISIBLE);
            for (int i = 0; i < pictureContentFrameLayout.getChildCount(); i++)
            {
                if (pictureContentFrameLayout.getChildAt(i) != targetShowView)
                {
                    if (pictureContentFrameLayout.getChildAt(i) instanceof SelectorImageview)
                    {
                        //清空未显示的图片视图
                        ImageLoader.getInstance().displayImage("", (ImageView)((FrameLayout)pictureContentFrameLayout).getChildAt(i));
                    }
                    pictureContentFrameLayout.getChildAt(i).setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Returns the first URL, or null when the list is null or empty.
     */
    private String getFirstImageUrl(List<String> imgUrlList)
    {
        if (imgUrlList != null && imgUrlList.size() > 0)
        {
            return imgUrlList.get(0);
        }
        return null;
    }

    /**
     * Picks the on-screen size: with both dimensions positive, ToolUtil.scaleInSize fits them to
     * resizeMaxWidth and resizeMaxHeight and its two results become width and height; otherwise
     * the default square is used, such as 261 by 261 on the screen from initViews. Gray fills all
     * three placeholder slots while the image loads.
     */
    private void loadSinglePicture(String imageUrl, int width, int height)
    {
        int tempWidth, tempHeight;
        if (width > 0 && height > 0)
        {
            int[] result = ToolUtil.scaleInSize(width, height, resizeMaxWidth, resizeMaxHeight);
            tempWidth = result[0];
            tempHeight = result[1];
        }
        else
        {
            tempWidth = singleImageWidth;
            tempHeight = singleImageWidth;
        }

        UIHelper.setViewWidthAndHeight(pictureImageView, tempWidth, tempHeight);

        ImageLoader.getInstance().displayImageWithPlaceholder(imageUrl, pictureImageView, R.color.gray, R.color.gray, R.color.gray);

    }

    /**
     * Hands the URL list and post to the four-picture view, which does its own loading.
     */
    private void loadFourPicture(List<String> picturesUrlList, final boolean isAdminBlock, final LZNews ciyuanNews)
    {
        fourPicView.setPicures(picturesUrlList, ciyuanNews);
    }

    /**
     * Hands the URL list and post to the nine-picture view, which does its own loading.
     */
    private void loadMultiPicture(List<String> picturesUrlList, final boolean isAdminBlock, final LZNews ciyuanNews)
    {
        ninePicView.setPictures(picturesUrlList, ciyuanNews);
    }

    /**
     * Shows the more label only when ToolUtil reports the text as ellipsized at maxLines; setNews
     * calls it with 3.
     */
    private void setCheckMoreTextView(int maxLines)
    {
        if (ToolUtil.isEllipsized(newsContentTextView, maxLines))
        {
            moreTextView.setVisibility(VISIBLE);
        }
        else
        {
            moreTextView.setVisibility(GONE);
        }
    }

    /**
     * Records a read for the current post before opening it; the read is recorded even when
     * goToDetailActivity skips the launch because the post has no user.
     */
    private View.OnClickListener goToDetailActivityClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //统计相关
            UserActionManager.INSTANCE.recordNewsRead(news.getId());

            goToDetailActivity();

        }
    };
    /**
     * Clears the shared home-player playing flag before opening the video screen; the extras carry
     * the post id under topicid and the author's id under userid.
     */
    private View.OnClickListener gotoVideoActivityClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            MyJZVideoPlayerStandardForHome.isHomePlaying = false;
            Intent mIntent = new Intent(context, VideoActivity.class);
            mIntent.putExtra("topicid", news.getId());
            mIntent.putExtra("userid", news.getUser().getId());
            context.startActivity(mIntent);
        }
    };


    /**
     * Updates the like state at once: the request is sent with a null callback, and the local
     * flag, count and icon change without waiting for any reply. For example, a liked post with 12
     * likes becomes unliked with 11, and another tap brings it back to liked with 12.
     */
    private View.OnClickListener likedClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A true result from the visitor check ends the click before any state changes.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context))
                return;

            if (news == null)
            {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }

            int likeCount ;

            if (news.isLike())
            {
                NewsManager.getInstance().unlikeNews(news.getId(), null);

                likeCount = news.getLikeCount() - 1;

                news.setLike(false);
                news.setLikeCount(likeCount);

                likeIconImageView.setSelectedWithAnima(false);
            }
            else
            {
                NewsManager.getInstance().likeNews(news.getId(), null);

                likeCount = news.getLikeCount() + 1;

                news.setLike(true);
                news.setLikeCount(likeCount);

                likeIconImageView.setSelectedWithAnima(true);
            }

            likeTextView.setText(String.valueOf(news.getLikeCount()));

        }
    };

    /**
     * Needs a logged-in user like the like button does, then opens the post's detail page scrolled
     * to the bottom.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context))
                return;

            if (news == null)
            {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }

            ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(context, news.getId());

        }
    };

    /**
     * Sharing needs no login but does need an Activity context, since the popup helper is built
     * from one; otherwise the tap does nothing. The share is recorded before the popup opens, and
     * this row's three callbacks are passed to the popup.
     */
    private View.OnClickListener shareOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (news == null)
            {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }

            if (context == null || !(context instanceof Activity))
                return;

            //统计相关
            UserActionManager.INSTANCE.recordNewsShare(news.getId());

            CiyuanNewsSharePopupHelper ciyuanNewsSharePopupHelper = new CiyuanNewsSharePopupHelper((Activity) context);

            ciyuanNewsSharePopupHelper.setAnnounceCallback(announceCallback);
            ciyuanNewsSharePopupHelper.setStickCallback(stickCallback);
            ciyuanNewsSharePopupHelper.setFavouriteCallback(favouriteCallback);
            ciyuanNewsSharePopupHelper.show(news);
        }

    };

    /**
     * Opens the detail page of the topic attached to the bound post, using the clicked view's own
     * context rather than the cached context field.
     */
    private View.OnClickListener onFromTopicClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (news == null)
            {
                UIHelper.ToastBadMessage("次元为空");
            }
            else
            {
                ActivityLauncher.startToCiyuanTopicDetailActivity(v.getContext(), news.getTopic().getId(), false);
            }
        }
    };

    /**
     * Shows a colored label for the given topic or hides it for null. The rounded background is
     * built once and only recolored on later calls; the id check comes last, so it overrides the
     * visibility set above and hides the label for that one topic.
     */
    public void setFromTopic(LZTopic topic)
    {
        if (topic == null)
        {
            fromTopic.setVisibility(GONE);
        }
        else
        {
            if (fromTopicBackground == null)
            {
                fromTopicBackground = new GradientDrawable();
                fromTopicBackground.setShape(GradientDrawable.RECTANGLE);
                // Alpha 150 out of 255 makes the topic color partly transparent.
                fromTopicBackground.setAlpha(150);

                float r = UIHelper.dipToPx(4);
                // Eight values give the x and y radius of each of the four corners, all 4 dp.
                fromTopicBackground.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
            }

            if (fromTopic != null)
            {
                fromTopic.setVisibility(VISIBLE);
                fromTopicBackground.setColor(TopicColorUtil.getTopicColor(topic));
                fromTopic.setBackgroundDrawable(fromTopicBackground);
                fromTopic.setText(topic.getTitle());
            }

            //隐藏指定次元
            if (topic.getId() == 53057)
            {
                fromTopic.setVisibility(GONE);
            }
            else
            {
                fromTopic.setVisibility(VISIBLE);
            }

        }
    }

    /**
     * Opens the detail page only when the post has a user, logging a readpost analytics event just
     * before.
     */
    private void goToDetailActivity()
    {
        if (news.getUser() != null)
        {
            MobclickAgent.onEvent(context, "readpost");
            ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
        }

    }

    public String getLastActivityName()
    {
        return lastActivityName;
    }

    public void setLastActivityName(String lastActivityName)
    {
        this.lastActivityName = lastActivityName;
    }

    public IsFollowTopicListener getIsFollowTopicListener()
    {
        return isFollowTopicListener;
    }

    public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener)
    {
        this.isFollowTopicListener = isFollowTopicListener;
    }

    public void setStickCallback(NewsManager.OperateCallback stickCallback)
    {
        this.stickCallback = stickCallback;
    }

    public void setAnnounceCallback(NewsManager.OperateCallback announceCallback)
    {
        this.announceCallback = announceCallback;
    }

    public NewsManager.FavouriteCallback getFavouriteCallback()
    {
        return favouriteCallback;
    }

    public void setFavouriteCallback(NewsManager.FavouriteCallback favouriteCallback)
    {
        this.favouriteCallback = favouriteCallback;
    }

    /**
     * With end true the row is torn down: context, head view, picture view and text view are
     * released and their fields set to null, so setNews must not be called afterwards. With end
     * false only images are dropped, in the head view, the single picture and both grids, and the
     * row stays usable.
     */
    @Override
    public void clearMemory(boolean end)
    {
        if (end)
        {
            context = null;

            if (headView != null)
            {
                headView.clearMemory(true);
                headView = null;
            }

            if (pictureImageView != null)
            {
                pictureImageView.setImageBitmap(null);
                pictureImageView = null;
            }

            if (newsContentTextView != null)
            {
                CharSequence charSequence = newsContentTextView.getText();

                // URL and mention spans hold a context of their own, which is cleared here so the
                // spans no longer reference it once the row is gone.
                if (charSequence instanceof Spannable)
                {
                    Spannable spannable = (Spannable)charSequence;
                    ClickableSpan[] clickableSpans = spannable.getSpans(0, newsContentTextView.length(), ClickableSpan.class);

                    for (ClickableSpan clickableSpan : clickableSpans)
                    {
                        if (clickableSpan instanceof HasUrlClickspan)
                        {
                            HasUrlClickspan hasUrlClickspan = (HasUrlClickspan)clickableSpan;

                            hasUrlClickspan.setContext(null);
                        }

                        if (clickableSpan instanceof AtPeopleNameClickSpan)
                        {
                            AtPeopleNameClickSpan atPeopleNameClickSpan = (AtPeopleNameClickSpan)clickableSpan;

                            atPeopleNameClickSpan.setContext(null);
                        }

                    }
                }

                // Clears text, movement method and both listeners so the text view no longer
                // points at this row's spans or handlers.
                newsContentTextView.setText("");
                newsContentTextView.setMovementMethod(null);
                newsContentTextView.setOnTouchListener(null);
                newsContentTextView.setOnClickListener(null);
                newsContentTextView = null;
            }

        }
        else
        {
            if (headView != null)
            {
                headView.clearMemory(false);
            }

            if (pictureImageView != null)
            {

                pictureImageView.setImageBitmap(null);
            }

            if (fourPicView != null)
            {

                fourPicView.clearMemory(false);
            }
            if (ninePicView != null)
            {
                ninePicView.clearMemory(false);
            }

        }
    }
}
