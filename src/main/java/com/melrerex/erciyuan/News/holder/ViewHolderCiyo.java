/*
 * Builds one feed row for a post and keeps it up to date. The constructor inflates the layout,
 * looks up the child views and attaches the click listeners once. bind(LZNews) then refreshes each
 * part of the row from the post it is given. All listeners read the post stored in the news field,
 * so a click acts on the post bound most recently. The picture container shows one child at a time
 * (single image, four-grid, nine-grid or video cover), chosen by showPictureView. The stick,
 * announce and favourite callbacks are only stored, and are handed to a new share popup on each
 * share click.
 */
package com.melrerex.erciyuan.News.holder;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrerex.ads.holder.ViewHolderBase;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.widget.popup.PopupPushTips;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.DateUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.CenterImageSpan;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.view.LinkMovementMethodOverride;
import com.melrerex.news.NewsItemFourPicView;
import com.melrerex.news.NewsItmeNinePicView;
import com.melrerex.view.RoundedImageView;
import com.melrerex.base.view.SelectedOrUnSelectedImageview;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.manager.NewsManager;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.MeasurementEventManager;
import com.melrerex.manager.UserManager;
import com.melrerex.erciyuan.Video.activity.VideoActivity;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fills the inherited view field in the constructor; tagging that root view with this holder lets
 * code that only has the row view get the holder back.
 */
public class ViewHolderCiyo extends ViewHolderBase
{
    // 图片容器中各视图的类型
    private static final int PICTURE_TYPE = 100;
    /**
     * The four type constants only need to differ from each other; showPictureView is the only
     * place they are matched.
     */
    private static final int FOUR_PICTURE_TYPE = 101;
    private static final int NINE_PICTURE_TYPE = 102;
    private static final int VIDEO_TYPE = 103;

    private LZNews news;
    /**
     * Side length of the square used for a single picture when the post gives no usable size;
     * computed in the constructor.
     */
    private int pictureSize = 0;
    /**
     * Bounds read once per holder and passed to ToolUtil.scaleInSize when a single picture has
     * known dimensions.
     */
    private int timelineMaxWidth = UIHelper.getTimelineResizeMaxWidth();
    private int timelineMaxHeight = UIHelper.getTimelineResizeMaxHeight();

    private RoundedImageView avatarView; // 头像
    private ImageView vipDiamondView; // 认证标识
    private TextView nameView; // 昵称
    private RelativeLayout followLayout; // 关注按钮布局
    private TextView timeView; // 时间
    private TextView contentView; // 内容
    private TextView moreView;
    /**
     * Together these let a recycled row skip reloading the avatar when the same URL is bound
     * again; a true avatarReload forces one reload, and bind clears it after loading.
     */
    private String avatarUrl; // 头像链接地址
    private boolean avatarReload; // 是否需要重新加载图片
    private ViewGroup pictureContainer; // 图片容器
    private SelectorImageview singlePictureView; // 单张图片
    private SelectorImageview videoView; // 视频
    private NewsItemFourPicView fourPictureView; // 4图显示
    private NewsItmeNinePicView ninePictureView; // 9图显示
    private TextView topicTagView; // 次元Tag文本
    private View topicTagContainer; // 次元Tag布局

    private View likeContainer; // 喜欢按钮容器
    private SelectedOrUnSelectedImageview likeIcon; // 喜欢图标
    private View commentContainer; // 评论按钮容器
    private TextView likeCountView; // 喜欢数
    private TextView commentCountView; // 评论数
    private ImageView optIcon; // 分享，更多等图标
    private View optContainer; // 分享，更多等布局
    private Context context;

    private NewsManager.StickCallback stickCallback; // 置顶的回调
    private NewsManager.StickCallback announceCallback; // 公告的回调
    private NewsManager.PostResultCallback favouriteCallback; // 收藏的回调
    private IsFollowTopicListener followTopicListener; // 关注的回调

    public ViewHolderCiyo(Context context)
    {
        super();
        this.context = context;
        // Inflated with a null parent and attachToRoot false, so the root's layout_ attributes
        // from XML take effect only once the row is added to a parent.
        view = LayoutInflater.from(context).inflate(R.layout.view_item_ciyo, null, false);

        avatarView = (RoundedImageView) view.findViewById(R.id.iv_avatar);
        vipDiamondView = (ImageView) view.findViewById(R.id.iv_vip_diamond);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        followLayout = (RelativeLayout) view.findViewById(R.id.layout_follow);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        moreView = (TextView) view.findViewById(R.id.tv_more);
        pictureContainer = (ViewGroup) view.findViewById(R.id.fl_picture_content);
        // Taps on the container itself, outside the image children, also open the post.
        pictureContainer.setOnClickListener(contentClickListener);
        singlePictureView = (SelectorImageview) view.findViewById(R.id.iv_picture);
        videoView = (SelectorImageview) view.findViewById(R.id.iv_video);

        fourPictureView = (NewsItemFourPicView) view.findViewById(R.id.four_picture);
        ninePictureView = (NewsItmeNinePicView) view.findViewById(R.id.nine_picture);

        topicTagView = (TextView) view.findViewById(R.id.tv_ciyo_tag);
        topicTagContainer = view.findViewById(R.id.view_ciyo_tag);

        likeContainer = view.findViewById(R.id.view_like);
        likeIcon = (SelectedOrUnSelectedImageview) view.findViewById(R.id.iv_like);
        commentContainer = view.findViewById(R.id.view_comment);
        likeCountView = (TextView) view.findViewById(R.id.tv_like_num);
        commentCountView = (TextView) view.findViewById(R.id.tv_comment_num);
        optIcon = (ImageView) view.findViewById(R.id.iv_opt);
        optContainer = view.findViewById(R.id.view_opt);
        // 初始化喜欢按钮的状态
        likeIcon.setNormalPictureResId(R.drawable.ic_like_num_nor_v2);
        likeIcon.setSelectedPictureResId(R.drawable.ic_like_num_sel_v2);
        likeIcon.setHasSelectColor(false);
        // Three columns across the screen minus 89dp and 10dp, with integer truncation; for
        // example a 1080px screen at density 3 gives (1080 - 267 - 30) / 3 = 261px.
        pictureSize = (UIHelper.getScreenWidthPix(context) - (int) (89 * Define.DENSITY) - (int) (Define.DENSITY * 10)) / 3;
        UIHelper.setViewWidthAndHeight(singlePictureView, pictureSize, pictureSize);
        // The nine-grid cell width uses a 25dp margin instead; at 1080px and density 3 this is
        // (1080 - 75 - 30) / 3 = 325px.
        ninePictureView.setImageWidth((UIHelper.getScreenWidthPix(context) - (int) (25 * Define.DENSITY) - (int) (Define.DENSITY * 10)) / 3);

        view.setTag(this);
        avatarView.setOnClickListener(userClickListener);
        likeContainer.setOnClickListener(likeClickListener);
        // This default is replaced during bind: a one-photo multi-photo post gets a
        // HasNewsClickListener, and a plain image post gets contentClickListener again.
        singlePictureView.setOnClickListener(contentClickListener);
        moreView.setOnClickListener(contentClickListener);
        commentContainer.setOnClickListener(commentClickListener);
        optIcon.setOnClickListener(shareClickListener);
        optContainer.setOnClickListener(shareClickListener);
        followLayout.setOnClickListener(followClickListener);
    }

    /**
     * 将帖子数据绑定到视图，头像地址未变时不重复加载头像
     */
    public void bind(LZNews news)
    {
        // Stored before anything else, so every listener acts on this post from now on.
        this.news = news;
        // 头像和名字
        if (news.getUser() != null)
        {
            LZUser user = news.getUser();
            nameView.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
            // Loads the avatar only when the URL differs from the one last loaded into this row or
            // a reload was requested; otherwise the image already shown is kept.
            if (!ToolUtil.isStringEquals(avatarUrl, user.getAvatarUrl()) || avatarReload)
            {
                ImageCacheManager.getInstance()
                        .getImage(user.getAvatarUrl(), avatarView, R.drawable.default_146px_light,
                                R.drawable.default_146px_light, R.drawable.default_146px_light);
                // Remembered right after the load request, so the next bind for the same user
                // skips the request.
                avatarUrl = user.getAvatarUrl();
                avatarReload = false;
            }
            vipDiamondView.setVisibility(user.isCertificate() ? View.VISIBLE : View.GONE);
            // The follow button shows only for users not yet followed; followClickListener hides
            // it after a successful follow.
            followLayout.setVisibility(user.isFollowed() ? View.GONE : View.VISIBLE);

        } else
        {
            // A post without a user clears the name and hides the badge and follow button, so a
            // recycled row keeps nothing from its previous post.
            nameView.setText("");
            vipDiamondView.setVisibility(View.GONE);
            followLayout.setVisibility(View.GONE);
        }
        // 时间
        if (TextUtils.isEmpty(news.getTimelineFormatCreateTime()))
        {
            String timeString = DateUtil.timeDistanceStringForSpeCialYear(news.getCreatedAt());
            news.setTimelineFormatCreateTime(timeString);
            timeView.setText(timeString);
        } else
        {
            timeView.setText(news.getTimelineFormatCreateTime());
        }
        // 正文
        if (!TextUtils.isEmpty(news.getText()))
        {
            String content = news.getText();
            // content is a plain string and text is the styled copy; the helpers below search
            // content and style text, so both must get the same prefix to keep their offsets
            // aligned.
            SpannableStringBuilder text = new SpannableStringBuilder(news.getText());
            // The sticky prefix is added only when the post is sticky and not shown in the explore
            // list.
            if (!news.isInExploreFragment() && news.isSticky())
            {
                content = "置顶  " + content;
                text.insert(0, "置顶  ");
                // The prefix is four characters: two label characters and two spaces. The span
                // covers offsets 0 to 2, so the icon replaces the two label characters and the
                // spaces remain as a gap.
                text.setSpan(new CenterImageSpan(context, R.drawable.ic_post_top, 1), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //设置@信息的颜色
            StringUtil.createAtPeopleSpan(content, text, context, false, null);
            //设置链接
            ToolUtil.checkAndSetUrl(content, text, context, false, null);
            //设置次元的颜色
            ToolUtil.checkInviteTopic(content, text, context, context.getResources().getColor(R.color.ciyuan_blue), false, null);
            // The movement method makes the link, @ and topic spans respond to taps inside the
            // text.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setOnTouchListener(new LinkMovementMethodOverride());
            contentView.setText(text);
            contentView.setVisibility(View.VISIBLE);
            // The click listener is set only when the text is shown, and it is cleared in the
            // empty branch so a hidden view keeps no listener from an earlier post.
            contentView.setOnClickListener(contentClickListener);
            ToolUtil.setTextViewLongClickCopyText(contentView);
        } else
        {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
        }
        // Delayed 50ms so the TextView has laid out the new text before it is checked for overflow
        // past three lines; this runs even when the content is hidden, which also resets the
        // "more" label.
        contentView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateMoreVisibility(3);
            }
        }, 50);
        // 图片容器
        if (NewsOperateUtil.hasPicture(news))
        {
            // Posts whose pictures are listed in the annotation take this branch; other posts with
            // a picture use the single getImageUrl image below.
            if (NewsOperateUtil.isWithMultiPhotos(news))
            {
                int size = NewsOperateUtil.getNewsPictureSize(news);
                // One photo uses the single view with its real size, four photos use the
                // four-grid, and every other count (2, 3, 5 and up) uses the nine-grid.
                switch (size)
                {
                    case 1:
                        showPictureView(PICTURE_TYPE);
                        singlePictureView.setOnClickListener(new HasNewsClickListener(news, news.getImageUrl(), context, false, 0, 0));
                        // Thumbnails are used when present; getFirstPictureUrl gives null for a
                        // null or empty list, and that null is passed on to the loader.
                        String singleUrl = NewsOperateUtil.hasThumbnail(news) ? getFirstPictureUrl(news.getAnnotation().getThumbnailMultiPhotos()) : getFirstPictureUrl(news.getAnnotation().getMultiPhotos());
                        if (NewsOperateUtil.isGif(news, 0))
                        {
                            // A GIF placeholder is drawn over the picture before it loads; the
                            // position value 1004 is passed through unchanged.
                            UIHelper.showDrawableForSelectorImageview(true, singlePictureView, SelectorImageview.gifPlaceholder, 1004);
                        }
                        // The annotation's width and height are passed on; if either is 0 or less,
                        // loadSinglePicture falls back to the pictureSize square.
                        loadSinglePicture(singleUrl, NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, true), NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, false));
                        break;
                    case 4:
                        showPictureView(FOUR_PICTURE_TYPE);
                        setFourPictures(NewsOperateUtil.hasThumbnail(news) ? news.getAnnotation().getThumbnailMultiPhotos() : news.getAnnotation().getMultiPhotos(), false, news);
                        break;
                    default:
                        showPictureView(NINE_PICTURE_TYPE);
                        setNinePictures(NewsOperateUtil.hasThumbnail(news) ? news.getAnnotation().getThumbnailMultiPhotos() : news.getAnnotation().getMultiPhotos(), false, news);
                        break;
                }
            } else
            {
                showPictureView(PICTURE_TYPE);
                // On this path a tap opens the post rather than an image viewer, and the sizes 0,
                // 0 force the square size.
                singlePictureView.setOnClickListener(contentClickListener);
                loadSinglePicture(news.getImageUrl(), 0, 0);

            }
            pictureContainer.setVisibility(View.VISIBLE);
        } else if (NewsOperateUtil.isVideoPost(news))
        {
            // A portrait cover (width less than height) gets a 225x300dp box, which is 3:4;
            // anything else, including a square cover, gets 336x189dp, which is 16:9.
            if (news.getAnnotation().getVideoCoverWidth() < news.getAnnotation().getVideoCoverHeight())
            {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIHelper.dipToPx(225), UIHelper.dipToPx(300));

                videoView.setLayoutParams(layoutParams);
            } else
            {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIHelper.dipToPx(336), UIHelper.dipToPx(189));
                videoView.setLayoutParams(layoutParams);

            }
            // The play icon overlay is set up again on every bind, so the video view is fully
            // configured whatever it showed before.
            videoView.setDrawableWidthAndHeight(150, 150);
            videoView.setDrawExtraResource(context.getResources().getDrawable(R.drawable.jz_play_normal));
            videoView.setDrawPosition(1000);
            videoView.setShowDrawable(true);
            videoView.setResize(false);
            videoView.setOnClickListener(videoClickListener);
            showPictureView(VIDEO_TYPE);
            // The video cover is loaded with Glide, not ImageCacheManager, so the gray
            // placeholders used for pictures do not apply here.
            Glide.with(context).load(news.getAnnotation().getVideoCover()).into((ImageView) videoView);
            pictureContainer.setVisibility(View.VISIBLE);
        } else
        {
            // Only the container is hidden here; its children keep their visibility until
            // showPictureView next runs.
            pictureContainer.setVisibility(View.GONE);
        }

        // 次元标签
        if (news.getTopic() != null)
        {
            topicTagContainer.setVisibility(View.VISIBLE);
            topicTagView.setText(news.getTopic().getTitle());
            topicTagContainer.setOnClickListener(topicClickListener);
        } else
        {
            topicTagContainer.setVisibility(View.GONE);
        }

        // 喜欢及评论数
        likeIcon.setSelectedAndRefresh(news.isLike());
        likeCountView.setText(String.valueOf(news.getLikeCount()));
        commentCountView.setText(String.valueOf(news.getCommentsCount()));
    }

    /**
     * Shows the "more" label when the content overflows maxline lines, as reported by
     * ToolUtil.isEllipsized.
     */
    private void updateMoreVisibility(int maxline)
    {
        if (ToolUtil.isEllipsized(contentView, maxline))
        {
            moreView.setVisibility(View.VISIBLE);
        } else
        {
            moreView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示图片容器中对应的view
     *
     * @param pictureType 图片视图类型
     */
    private void showPictureView(int pictureType)
    {
        View targetView = null;
        switch (pictureType)
        {
            case PICTURE_TYPE: // 单一图片
                targetView = singlePictureView;
                break;
            case FOUR_PICTURE_TYPE: // 4图
                targetView = fourPictureView;
                break;
            case NINE_PICTURE_TYPE: // 9图
                targetView = ninePictureView;
                break;
            case VIDEO_TYPE: // 视频
                targetView = videoView;
                break;

        }

        // An unknown type shows a toast and returns before any child's visibility is changed.
        if (targetView == null)
        {
            UIHelper.ToastBadMessage("生成图片视图出错");
            return;
        }
        targetView.setVisibility(View.VISIBLE);
        // Every other child of the container is hidden, not only the three other image views.
        for (int i = 0; i < pictureContainer.getChildCount(); i++)
        {
            if (pictureContainer.getChildAt(i) != targetView)
            {
                // Hidden SelectorImageview children (the single picture and the video cover) also
                // get an image request with an empty URL before they are hidden.
                if (pictureContainer.getChildAt(i) instanceof SelectorImageview)
                {
                    ImageCacheManager.getInstance().getImage("", (ImageView) pictureContainer.getChildAt(i));
                }
                pictureContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the first URL, or null when the list is null or empty.
     */
    private String getFirstPictureUrl(List<String> urls)
    {
        if (urls == null)
        {
            return null;
        }
        if (urls.size() > 0)
        {
            return urls.get(0);
        }
        return null;

    }

    // 加载单张图片
    private void loadSinglePicture(String url, int width, int height)
    {
        int pictureWidth;
        int pictureHeight;
        // Known dimensions are fitted through ToolUtil.scaleInSize within the timeline bounds; the
        // returned array is read as [width, height].
        if (width > 0 && height > 0)
        {
            int[] size = ToolUtil.scaleInSize(width, height, timelineMaxWidth, timelineMaxHeight);
            pictureWidth = size[0];
            pictureHeight = size[1];
        } else
        {
            pictureWidth = pictureSize;
            pictureHeight = pictureSize;
        }
        // The view size is set before the load starts, so the row has its final height while the
        // image loads.
        UIHelper.setViewWidthAndHeight(singlePictureView, pictureWidth, pictureHeight);
        ImageCacheManager.getInstance().getOriginalImage(url, singlePictureView, R.color.gray, R.color.gray, R.color.gray);
    }

    // 设置4张图片
    private void setFourPictures(List<String> originalUrls, boolean resize, final LZNews news)
    {
        // Only the URL list and the post are forwarded; the resize flag is not passed to the grid.
        fourPictureView.setPicures(originalUrls, news);
    }

    // 设置九张图片
    private void setNinePictures(List<String> originalUrls, boolean resize, final LZNews news)
    {
        ninePictureView.setPictures(originalUrls, news);
    }

    // 设置话题关注监听
    public void setFollowTopicListener(IsFollowTopicListener followTopicListener)
    {
        this.followTopicListener = followTopicListener;
    }

    // 设置置顶的回调
    public void setStickCallback(NewsManager.StickCallback callback)
    {
        // Only stored; a share click copies it into a new popup helper, so the value at click time
        // is the one used.
        this.stickCallback = callback;
    }

    public void setAnnounceCallback(NewsManager.StickCallback callback)
    {
        this.announceCallback = callback;
    }

    public void setFavouriteCallback(NewsManager.PostResultCallback callback)
    {
        this.favouriteCallback = callback;
    }

    /**
     * 打开用户资料卡的回调
     */
    private View.OnClickListener userClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Does nothing without a post or user, so no card opens for an empty row.
            if (news != null && news.getUser() != null)
            {
                InfoCardManager.openUserCard(context, news.getUser().getId());
            }
        }
    };
    /**
     * 点赞或取消点赞的回调
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Returns early when the helper handled a visitor by sending them to log in.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context))
            {
                return;
            }
            Log.d("111111", "data" + String.valueOf(news));
            // 若当前无数据则提示并返回
            if (news == null)
            {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            // Updates the row at once: the request goes out with a null callback, and the post's
            // like flag and count are flipped here; for example an already liked post with 5 likes
            // becomes unliked with 4.
            int likeCount = 0;
            if (news.isLike()) // 已经点过赞，则取消
            {
                NewsManager.getInstance().unlikeNews(news.getId(), (BaseResponseJsonCallBack) null);
                likeCount = news.getLikeCount() - 1;
                news.setLike(false);
                news.setLikeCount(likeCount);
                // 设置喜欢图标状态
                likeIcon.setSelectedWithAnima(false);
            } else
            // 未点赞
            {
                NewsManager.getInstance().likeNews(news.getId(), (BaseResponseJsonCallBack) null);
                likeCount = news.getLikeCount() + 1;
                news.setLike(true);
                news.setLikeCount(likeCount);
                // 设置喜欢图标状态
                likeIcon.setSelectedWithAnima(true);
            }
            // 更新喜欢数
            likeCountView.setText(String.valueOf(news.getLikeCount()));
        }
    };
    /**
     * 进入评论的回调
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 若当前无数据则提示并返回
            if (news == null)
            {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            //跳转到新闻详情页，并自动滑动到底部
            ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(context, news.getId());
        }
    };
    /**
     * 进入内容的回调
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The view is reported before branching; video posts open VideoActivity with the post
            // id under the "topicid" key, the same as videoClickListener does.
            MeasurementEventManager.INSTANCE.reportPostView(news.getId());
            if (NewsOperateUtil.isVideoPost(news))
            {
                // A static flag shared by all home players, cleared before the video screen opens.
                MyJZVideoPlayerStandardForHome.autoPlayEnabled = false;
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("topicid", news.getId());
                context.startActivity(intent);

            } else
            {
                openNewsDetail();
            }
        }
    };
    /**
     * 分享的回调
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 若当前无数据则提示并返回
            if (news == null)
            {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            // The share popup needs an Activity, so any other context makes the click do nothing.
            if (context == null || !(context instanceof Activity))
            {
                return;
            }
            MeasurementEventManager.INSTANCE.reportPostShare(news.getId());
            // A new helper is built on every click with the callbacks stored at that moment.
            CiyuanNewsSharePopupHelper shareHelper = new CiyuanNewsSharePopupHelper((Activity) context);
            shareHelper.setAnnounceCallback(announceCallback);
            shareHelper.setStickCallback(stickCallback);
            shareHelper.setFavouriteCallback(favouriteCallback);
            shareHelper.openNewsSharePopup(news);
        }
    };

    /**
     * 点击次元标签的回调
     */
    private View.OnClickListener topicClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (news == null)
            {
                UIHelper.ToastBadMessage("次元为空");
                return;
            }
            // Uses the clicked view's context to start the topic screen rather than the stored
            // context.
            ActivityLauncher.startToCiyuanTopicDetailActivity(v.getContext(), news.getTopic().getId(), false);
        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context))
            {
                return;
            }
            // Keeps the post as it was at click time, because the row may be bound to another post
            // before the follow response arrives.
            final LZNews clickedNews = news;
            UserManager.getInstance().followUser(String.valueOf(news.getUser().getId()), new BaseManager.OperationCallback()
            {
                @Override
                public void onResponse(boolean isSuccess)
                {
                    if (isSuccess)
                    {
                        UIHelper.ToastGoodMessage("关注成功");
                        // On success the cached user is marked followed and the button is hidden
                        // if the holder still shows that post.
                        // This matches what `bind` shows on the next bind.
                        clickedNews.getUser().setFollowed(true);
                        if (news == clickedNews)
                        {
                            followLayout.setVisibility(View.GONE);
                        }
                        //发送更新用户关注状态的广播
                        NewsState newsState = new NewsState(-1L);
                        newsState.setUserid(clickedNews.getUser().getId());
                        newsState.setFollowed(true);
                        EventBus.getDefault().post(new NewsStateHolder(newsState));
                        BroadCastUtil.refreshTopicLikeCount(context, newsState);

                        // The preference defaults to true and is saved as false right after the
                        // popup shows, so the push tips popup appears only after the first
                        // successful follow.
                        if (AppSettings.loadBooleanPreferenceByKey("first_show_push_by_follow", true))
                        {
                            new PopupPushTips((Activity) context).showPopupWindow();
                            AppSettings.saveBooleanPreferenceByKey("first_show_push_by_follow", false);
                        }
                    }
                }

                @Override
                public void onErrorResponse(ErrorData errorData)
                {
                    // Only the first error in the response is turned into a tip.
                    UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            });
        }
    };
    private View.OnClickListener videoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clears the same static autoplay flag as the content listener before opening the
            // video screen for this post.
            MyJZVideoPlayerStandardForHome.autoPlayEnabled = false;
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("topicid", news.getId());
            context.startActivity(intent);
        }
    };

    private void openNewsDetail()
    {
        // A post without a user opens nothing and records no event.
        if (news.getUser() == null)
        {
            return;
        }
        // The "readpost" event is recorded before the detail screen is started.
        MobclickAgent.onEvent(context, "readpost");
        ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
    }
}
