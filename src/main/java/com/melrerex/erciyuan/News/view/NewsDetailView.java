/*
 * Renders the top of a post's detail page: the author header, the rich text body, the owning topic
 * label, an attached resource item, either a picture column or a video cover, and the comment and
 * like counter. loadDataThenShow fetches a post through NewsManager, rewrites its thumbnail URLs
 * and passes it to setUpData, then reports success or failure to the registered GetNewsCallback.
 * setUpData stores the post in the news field, which the click listeners, changeHostLike and
 * updateTopic read later, so it must run before them. Picture views are built once;
 * loadOrReleasePictureWhenScroll then loads or releases them as they enter or leave view, and
 * clearMemory drops their bitmaps and removes them so the next setUpData builds them again.
 */
package com.melrerex.erciyuan.News.view;


import com.melrerex.view.SelectorImageview;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.ErrorDataUtil;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.ThumbnailUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.view.LinkMovementMethodOverride;
import com.melrerex.base.view.ResourceItemView;
import com.melrerex.base.view.ScheduleClickListener;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.utils.NewsItemUtils;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.erciyuan.Video.activity.VideoActivity;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailView extends LinearLayout implements ClearMemoryObject {

    /**
     * Format for the counter, with the comment count first and the like count second; 5 comments
     * and 12 likes give "评论5·赞12".
     */
    private static final String LIKE_COMMENT_COUNT_BASE_STRING = "评论%1$s·赞%2$s";
    private static final String TOPIC_GROUP = "%1$s成员·领主 %2$s";

    private Context context;
    private LZNews news;
    private LZTopic topic;

    /**
     * Public, and filled lazily by getNoticeView; it stays null until that getter has run once.
     */
    public  TextView no_comments_notice_tv;

        private NewsItemHeadView headView;
    private TextView newsContentTextView;
    private LinearLayout pictureContentLinearLayout;
    private ResourceItemView resourceItemView;
    private LinearLayout resourceInfomationContentLinearLayout;
    private TextView commentLikeCountTextView;
    private GetNewsCallback getNewsCallback;
    /**
     * A scratch rectangle reused by every visibility check, so scrolling does not allocate a new
     * Rect on each call.
     */
    private Rect checkPictureVisibleRect;
    private TextView topic_belong_to;
    private SelectorImageview videoSelectorImageview;//视频选择器

    private ScheduleClickListener.ScheduleOperationCallback scheduleOperationCallback;

    private IsFollowTopicListener isFollowTopicListener;//判断是否已经加入次元或者申请加入次元了
    //是否已经到底了
    private boolean isNoMoreVisible = false;

    /**
     * These three avatar fields are computed at the end of setUpData from the screen width and the
     * display density.
     */
    private int avatarLeftMargin;
    private int avatarSize;
    private int maxAvatarCount;

    public NewsDetailView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layoutFactory = LayoutInflater.from(context);
        View myView = layoutFactory.inflate(R.layout.news_detail_two_point_view, this, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(myView, layoutParams);
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        headView = (NewsItemHeadView) findViewById(R.id.head_view);
        newsContentTextView = (TextView) findViewById(R.id.tv_news_content);
        commentLikeCountTextView = (TextView) findViewById(R.id.tv_comment_like_count);
        resourceItemView = (ResourceItemView) findViewById(R.id.resource_item_view);
        videoSelectorImageview = (SelectorImageview) findViewById(R.id.iv_video);
        pictureContentLinearLayout = (LinearLayout) findViewById(R.id.ll_picture_content);
        resourceInfomationContentLinearLayout = (LinearLayout) findViewById(R.id.ll_resource_infomation_content);
        topic_belong_to = (TextView) findViewById(R.id.belong_to_topic);

        checkPictureVisibleRect = new Rect();
    }


    /**
     * Looks the view up on the first call and caches it in the public field, so later calls skip
     * findViewById.
     */
    public TextView getNoticeView(){
        if (no_comments_notice_tv == null){
            no_comments_notice_tv = (TextView) findViewById(R.id.no_comments_notice);
        }
        return no_comments_notice_tv;
    }

    /**
     * 加载并显示数据
     *
     * @param newsId 话题ID
     */
    public void loadDataThenShow(long newsId) {
        // A null post, or a null context, counts as a failure and is reported through
        // onGetNewsFail with a custom error; network errors are logged and then forwarded
        // unchanged. The callback is optional, and each call to it is skipped when none is set.
        NewsManager.getInstance().getPost(newsId, new BaseResponseCallBack<LZNews>() {
            @Override
            public void onResponse(LZNews news) {
                if (news != null && context != null) {
                    // Both setUpData and the callback receive the post returned by ThumbnailUtil,
                    // not the raw response.
                    LZNews newNews = ThumbnailUtil.setNewThumbnailUrl(news);
                    setUpData(newNews);
                    if (null != getNewsCallback)
                        getNewsCallback.onGetNewsComplete(newNews);
                } else {
                    if (null != getNewsCallback)
                        getNewsCallback.onGetNewsFail(ErrorDataUtil.createCustomErrorData("获取的帖子为空"));
                }
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                Logger.getInstance().error(error);
                if (null != getNewsCallback)
                    getNewsCallback.onGetNewsFail(error);
            }
        });
    }

    /**
     * 用数据填充View
     *
     * @param news LZNews
     */
    public void setUpData(LZNews news) {
        // The post must be non-null, because its text, annotation and counts are read without
        // checks. It is stored so that the click listeners, changeHostLike and updateTopic all
        // work on the same post.
        this.news = news;

        headView.setNews(news);

        topic = news.getTopic();


        if (!TextUtils.isEmpty(news.getText())) {
            // Runs before the text is read into the builder below. Each helper that follows
            // receives the same raw text and the same builder and adds its spans to it: the pinned
            // mark, @mentions, URLs, and then topic invitations in the app's blue.
            NewsOperateUtil.setStickMarkTextForNews(news);
            SpannableStringBuilder ssb = new SpannableStringBuilder(news.getText());
            ToolUtil.checkStickNews(news.getText(), ssb, context);
            StringUtil.createAtPeopleSpan(news.getText(), ssb, context, false, null);
            ToolUtil.checkAndSetUrl(news.getText(), ssb, context, false, null);
            //超链接
            ToolUtil.checkInviteTopic(news.getText(), ssb, context, context.getResources().getColor(R.color.ciyuan_blue), false, null);
            // Clickable spans only react to taps when a link movement method is set on the
            // TextView.
            newsContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            newsContentTextView.setOnTouchListener(new LinkMovementMethodOverride());
            newsContentTextView.setText(ssb);
            newsContentTextView.setVisibility(View.VISIBLE);
            ToolUtil.setTextViewLongClickCopyText(newsContentTextView);
        } else {
            // Cleared as well as hidden, so an earlier post's text does not stay in the view.
            newsContentTextView.setText("");
            newsContentTextView.setVisibility(View.GONE);
        }

        // Only posts that are not deleted get the topic title and its click listener; a deleted
        // post leaves the label as it was.
        if (!news.isDeleted()) {
            topic_belong_to.setText(news.getTopic().getTitle());
            topic_belong_to.setOnClickListener(onFromTopicClickListener);
        }

        // bindNews fills the resource view and returns a tag, and an empty tag hides the
        // container. Any tag other than "resource" or "group_chat" first clears the container's
        // children, and then the container is shown.
        String viewTag = NewsItemUtils.bindNews(resourceItemView, news);
        if (!TextUtils.isEmpty(viewTag)) {
            if (!viewTag.equals("resource") && !viewTag.equals("group_chat")) {
                resourceInfomationContentLinearLayout.removeAllViews();
            }
            resourceInfomationContentLinearLayout.setVisibility(View.VISIBLE);
        } else {
            resourceInfomationContentLinearLayout.setVisibility(View.GONE);
        }

        // Picture routing works as follows. A multi-photo post whose picture count is not one gets
        // all of its photos along with their width and height lists. A post with exactly one photo
        // goes through the single-picture path, still with those lists. A post without multi
        // photos uses its single image URL with no sizes, so it falls back to the default 4:3
        // height. The video view is hidden whenever pictures are shown.
        if (NewsOperateUtil.hasPicture(news)) {
            pictureContentLinearLayout.setVisibility(View.VISIBLE);
            videoSelectorImageview.setVisibility(View.GONE);
            if (NewsOperateUtil.isWithMultiPhotos(news)) {
                if (NewsOperateUtil.getNewsPictureSize(news) != 1) {
                    setUpPicture(news.getAnnotation().getMultiPhotos(),
                            news.getAnnotation().getMultiPhotosWidths(),
                            news.getAnnotation().getMultiPhotosHeights());
                }else {
                    setUpSinglePictureForNews(news, news.getAnnotation().getMultiPhotosWidths(),
                            news.getAnnotation().getMultiPhotosHeights());
                }
            } else {
                setUpSinglePictureForNews(news, null, null);
            }
        } else if (NewsOperateUtil.isVideoPost(news)) {
            //设置视频View大小
            if (news.getAnnotation().getVideoCoverWidth() < news.getAnnotation().getVideoCoverHeight()) {
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(UIHelper.dipToPx(225), UIHelper.dipToPx(300));
                lParams.setMargins(30, 0, 0, 0);
                videoSelectorImageview.setLayoutParams(lParams);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIHelper.dipToPx(189));
                params.setMargins(30, 0, 40, 0);
                videoSelectorImageview.setLayoutParams(params);
            }

           videoSelectorImageview.setVisibility(View.VISIBLE);
            //设置视频按钮大小以及中心位于视频View
            videoSelectorImageview.setDrawableWidthAndHeight(150, 150);
            videoSelectorImageview.setDrawExtraResource(getResources().getDrawable(R.drawable.jz_play_normal));
            videoSelectorImageview.setDrawPosition(1000);
            //设置点击事件
            videoSelectorImageview.setOnClickListener(gotoVideoActivityClickListener);
            //设置视频背景
            ImageCacheManager.getInstance().getImage(
                    NewsOperateUtil.hasVideoCover(news) ? news.getAnnotation().getVideoCover() : "", videoSelectorImageview, R.color.gray, R.color.gray, R.color.gray);
        } else {
            // When the post has neither pictures nor a video, both containers are hidden.
            pictureContentLinearLayout.setVisibility(View.GONE);
            videoSelectorImageview.setVisibility(View.GONE);
        }


        // The counts come from the post as loaded; changeHostLike rewrites this same text after
        // the like count changes.
        commentLikeCountTextView.setText(String.format(LIKE_COMMENT_COUNT_BASE_STRING,
                String.valueOf(news.getCommentsCount()), String.valueOf(news.getLikeCount())));
        //        初始化变量
        float mal = (float) (0.1086);
        float maxAvatarSize = UIHelper.getScreenWidthPix(context) * mal;
        float totalMargin = (12 * Define.DENSITY + 0.5f);
        float margin = 10 * Define.DENSITY + 0.5f;

        avatarLeftMargin = (int) margin;
        avatarSize = (int) maxAvatarSize;
        maxAvatarCount = (int) ((UIHelper.getScreenWidthPix(context) - totalMargin) / (maxAvatarSize + margin));
    }


    /**
     * 只加载第一张图片
     */
    private void setUpSinglePictureForNews(LZNews news,List<Integer> ws,List<Integer> hs) {
        // Falls back to the post's single image URL when the multi-photo list is empty. The width
        // and height lists pass through unchanged, so for a one-photo post they line up with the
        // one-entry picture list.
        List<String> pics = new ArrayList<>();
        if (NewsOperateUtil.isWithMultiPhotos(news)) {
            List<String> photos = news.getAnnotation().getMultiPhotos();
            if (photos.size() > 0)
                pics.add(photos.get(0));
            else
                pics.add(news.getImageUrl());
        } else
            pics.add(news.getImageUrl());
        setUpPicture(pics,ws,hs);
    }

    private void setUpPicture(List<String> pictures, List<Integer> ws,List<Integer> hs) {
        // Real aspect ratios are used only when both size lists exist and each matches the picture
        // count; otherwise every picture gets a 4:3 box.
        boolean hasSize = (ws != null && hs!= null)
                && (ws.size() == pictures.size())
                && (hs.size() == pictures.size());

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) pictureContentLinearLayout.getLayoutParams();
        // The available width is the screen width minus the container's left and right margins.
        float maxPictureViewWidth = UIHelper.getScreenWidthPix(context) - contentParams.leftMargin - contentParams.rightMargin;
        // Views are built only while the container is empty, so calling setUpData again on a
        // filled view leaves the existing pictures in place; clearMemory empties the container so
        // they can be rebuilt.
        if (pictureContentLinearLayout.getChildCount() == 0) {
            for (int i = 0; i < pictures.size(); i++) {
                int pictureHeight;
                if (hasSize) {
                    // Height is width / (w / h). For example, 1020 px of available width and an
                    // 800×600 photo give 1020 / 1.333 = 765 px; the 4:3 default gives the same
                    // result.
                    pictureHeight = (int) (maxPictureViewWidth / ((float)ws.get(i) / hs.get(i)));
                } else {
                    pictureHeight = (int) (maxPictureViewWidth / (4f / 3f));
                }
                // Very tall images are capped at one screen height.
                if (pictureHeight > UIHelper.getScreenHeightPix(getContext())) {
                    pictureHeight = UIHelper.getScreenHeightPix(getContext());
                }

                LinearLayout.LayoutParams pictureLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, pictureHeight);

                // Every picture after the first gets a 10 dp gap above it.
                if (i != 0) {
                    pictureLayoutParams.topMargin = (int) (10 * Define.DENSITY + 0.5f);
                }
                // isGif is looked up by the post's own picture index i, which matches the order of
                // the list passed in.
                boolean isGif = NewsOperateUtil.isGif(news,i);
                HasUrlAndResizeAfterLoadCompleteImageView pictureView = new HasUrlAndResizeAfterLoadCompleteImageView(context, pictures.get(i), isGif);
                pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The listener carries the post, this picture's URL and its index i.
                pictureView.setOnClickListener(new HasNewsClickListener(news, pictures.get(i), context, false, 0, i));
                pictureContentLinearLayout.addView(pictureView, pictureLayoutParams);
            }

        }
    }


    /**
     * 前往视频详情界面
     */
    private OnClickListener gotoVideoActivityClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing until a post with a video URL has been set. Only the post id is sent,
            // under "topicid".
            if (news != null && !TextUtils.isEmpty(news.getVideoUrl())) {
                MyJZVideoPlayerStandardForHome.isPlayingInHome = false;
                Intent vIntent = new Intent(context, VideoActivity.class);
                vIntent.putExtra("topicid", news.getId());
                context.startActivity(vIntent);
            }
        }
    };

    /**
     * 更新主贴点赞数
     */
    public void changeHostLike() {
        // Reads both counts from the stored post, so the caller updates the post's counts first;
        // setUpData must have run.
        commentLikeCountTextView.setText(String.format(LIKE_COMMENT_COUNT_BASE_STRING,
                String.valueOf(news.getCommentsCount()), String.valueOf(news.getLikeCount())));
    }

    /**
     * A null argument resets the cached topic to the post's own topic, and any other value
     * replaces it. When passed null it needs the post to have been set.
     */
    public void updateTopic(LZTopic newTopic) {
        if (null == newTopic) {
            topic = news.getTopic();
        }

        if (null != newTopic) {
            topic = newTopic;
        }
    }

    /**
     * Implemented by the host to hear the outcome of loadDataThenShow.
     */
    public interface GetNewsCallback {
        void onGetNewsComplete(LZNews news);

        void onGetNewsFail(ErrorData error);

        void onGetNewsStart();
    }

    /**
     * Call this during scrolling. getHitRect seeds the shared rect, and then each child's
     * getLocalVisibleRect overwrites it and returns whether any part of that child is on screen;
     * the child then loads its image if visible or releases it if not. The cast holds because
     * setUpPicture adds only that view type to this container.
     */
    public void loadOrReleasePictureWhenScroll() {
        if (pictureContentLinearLayout != null && pictureContentLinearLayout.getChildCount() > 0) {
            pictureContentLinearLayout.getHitRect(checkPictureVisibleRect);
            for (int i = 0; i < pictureContentLinearLayout.getChildCount(); i++) {
                boolean isRectVisible = pictureContentLinearLayout.getChildAt(i).getLocalVisibleRect(checkPictureVisibleRect);
                ((HasUrlAndResizeAfterLoadCompleteImageView) pictureContentLinearLayout.getChildAt(i)).loadOrReleasePicture(isRectVisible);
            }
        }
    }

    /**
     * Visitors are sent to log in, and the method stops there. For a logged-in user, the loaded
     * user and the topic must both be non-null before anything happens.
     */
    private void joinTopic(final LZTopic topic) {
        if (TopicAndNewsPrivacyUtil.loginIfVistor(context))
            return;
        UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {

            @Override
            public void onResponse(LZUser user) {
                if (topic == null)
                    return;
                if (user == null)
                    return;
                // With 1000 or more joined topics, a dialog is shown and the join stops.
                if (user.getTopicsCount() >= 1000) {
                    AlertDialogHelper dialogHelper = new AlertDialogHelper(context, context.getResources()
                            .getString(R.string.app_name), "大大，入驻次元不能超过1000个噢！喜新厌旧可不是好品质⊙.⊙", 2, new AlertDialogHelper.DialogCallback() {

                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                    dialogHelper.setNegativeText("残念");
                    dialogHelper.show();
                    return;
                }
                // Above 990, only a warning toast is shown, and the join goes on.
                if (ErCiYuanApp.getInstance().getActiveActivityCount() > 990) {
                    UIHelper.ToastBadMessage(R.string.follow_topic_count_limit);
                }
                // Topics that need approval open the apply screen; other topics are followed
                // directly.
                if (topic.isApplyToFollow()) {
                    ActivityLauncher.startToApplyToFollowTopicActivity(context, topic, user);
                } else {
                    TopicManager.getInstance().followTopic(topic.getId(),
                            new BaseManager.OperationCallback() {

                                @Override
                                public void onResponse(boolean isSuccess) {
                                    if (topic == null)
                                        return;
                                    // The follow-list refresh broadcast is sent on every response,
                                    // and the topic's followed flag is set to the result; only a
                                    // success bumps the app-wide active count by one.
                                    BroadCastUtil.sendBroadCastRefreshMyFollowFragment(context);
                                    topic.setFollowed(isSuccess);
                                    if (isSuccess) {
                                        UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
                                        ErCiYuanApp.getInstance().updateActiveActivityCount(true);
                                    } else
                                        UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);
                                }

                                @Override
                                public void onErrorResponse(ErrorData error) {
                                    if (topic == null)
                                        return;
                                    // On an error, the topic is marked as not followed.
                                    topic.setFollowed(false);
                                    UIHelper.ToastBadMessage(R.string.operation_fail);
                                }
                            });
                }
            }

            @Override
            public void onErrorResponse(ErrorData error) {
            }
        });
    }

    public GetNewsCallback getGetNewsCallback() {
        return getNewsCallback;
    }

    /**
     * Register this before loadDataThenShow; if no callback is set, results are dropped.
     */
    public void setGetNewsCallback(GetNewsCallback getNewsCallback) {
        this.getNewsCallback = getNewsCallback;
    }


    //    判断有没有加入过
    public IsFollowTopicListener getIsFollowTopicListener() {
        return isFollowTopicListener;
    }

    // 判断有没有加入过
    public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener) {
        this.isFollowTopicListener = isFollowTopicListener;
    }


    public ScheduleClickListener.ScheduleOperationCallback getScheduleOperationCallback() {
        return scheduleOperationCallback;
    }

    public void setScheduleOperationCallback(ScheduleClickListener.ScheduleOperationCallback scheduleOperationCallback) {
        this.scheduleOperationCallback = scheduleOperationCallback;
    }


//    转到来自的次元
    private OnClickListener onFromTopicClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (news == null) {
                UIHelper.ToastBadMessage("次元为空");
                return;
            }
            // Uses the stored post's topic id, not the cached topic field that updateTopic
            // changes.
            ActivityLauncher.startToCiyuanTopicDetailActivity(view.getContext(), news.getTopic().getId(), false);
        }
    };

    @Override
    public void clearMemory(boolean nearby) {
//        清除资源
        if (null == pictureContentLinearLayout) {
            return;
        }

        // Bitmaps are cleared before the children are removed; once the container is empty, the
        // next setUpData builds the pictures again.
        if (pictureContentLinearLayout.getChildCount() > 0) {
            for (int i = 0; i < pictureContentLinearLayout.getChildCount(); i++) {
                View view = pictureContentLinearLayout.getChildAt(i);
                if (view instanceof ImageView) {
                    ((ImageView)view).setImageBitmap(null);
                }
            }
        }
        pictureContentLinearLayout.removeAllViews();
    }
}
