/*
 * Shows one topic's page: a cover header that stretches when pulled, a paged list of posts with
 * ads, and either a follow bar or floating buttons that open group chat and a menu for creating
 * posts. A refresh starts three fetches: topic info, the first page of posts and the ads. Each
 * callback sets its ready flag and calls checkDataComplete, which fills the adapter and clears
 * isLoading only after all three have answered. When the page is opened by title (tid -1), the
 * post and ad fetches wait until the topic callback supplies the id. Scroll and touch listeners
 * drive the cover height, the title and status bar tint and the floating buttons, and a broadcast
 * receiver lets other screens refresh the page, close it or update like states.
 */
package com.melrerex.topic.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.log.Logger;
import com.melrerex.manager.AdManager;
import com.melrerex.manager.BaseManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.ads.bean.AdInfo;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.news.sendnews.SendNewsActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.topic.FollowCheck;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.FollowTopicBar;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.Recyclable;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 频道页 V2.0
 */
public class CiyuanTopicDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * 话题ID
     */
    private long topicId = -1;
    /**
     * 话题名，没有话题ID时按话题名加载
     */
    private String topicTitle;
    /**
     * 话题信息数据
     */
    private LZTopic topic;
    /**
     * 话题数据
     */
    private NewsData newsData;
    /**
     * 频道广告
     */
    private List<AdInfo> adInfos;
    /**
     * Registered in onCreate and unregistered by whichever of finish or onDestroy runs first;
     * setting it to null afterwards keeps the other one from unregistering a second time.
     */
    private TopicActionReceiver topicReceiver;
    /**
     * Filled by the title bar's width callback; setupViews applies it only if the callback has
     * already run by then, that is, if it is no longer 0.
     */
    private int titleMaxWidth = 0;
    /**
     * 状态栏高度，可能为0
     */
    private float statusBarHeight = 0f;
    /**
     * 上次封面地址
     */
    private String lastIndexUrl = "";
    /**
     * 主题色（不带#）
     */
    private String themeColor = "24c7fc";
    /**
     * 恢复时列表定位的位置
     */
    private int savedListPosition = 0;
    /**
     * 封面顶部中间按钮动画是否正在播放
     */
    private boolean isToggleAnimating = false;
    /**
     * 封面图是否已经加载
     */
    private boolean isIndexImageLoaded = false;
    /**
     * 是否正在加载中，加载过程中，忽略刷新行为。
     */
    private boolean isLoading = false;
    /**
     * 列表是否在滚动中，滚动中不做列表刷新的即耗时操作
     */
    private boolean isListScrolling = false;
    /**
     * 创建菜单是否在动画中
     */
    private boolean isCreateMenuAnimating = false;

    /**
     * 创建菜单是否已经展开
     */
    private boolean isCreateMenuOpen = false;
    /**
     * 封面是否被下拉过（松手回弹后触发刷新）
     */
    private boolean needsCoverAdjust = false;
    /**
     * 当前是否在列表顶部
     */
    private boolean isListAtTop = true;
    /**
     * 频道信息是否已经加载完成
     */
    private boolean isHeadReady = false;
    /**
     * 动态列表是否加载完毕
     */
    private boolean isNewsReady = false;
    /**
     * 频道广告是否加载完毕
     */
    private boolean isAdReady = false;
    /**
     * Filled from the intent extra whose key is spelled "isNeedFixKeyboardOnDestory"; a sender
     * must use exactly that spelling or the field stays false.
     */
    private boolean needFixKeyboardOnDestroy = false;
    /**
     * 是否需要自动弹出创建动态界面
     */
    private boolean needAutoShowCreateNews;
    /**
     * 进度条是否显示过
     */
    private boolean isProgressShown = false;
    //状态栏是否透明，刷新周期时减少重复设置状态栏颜色
    private boolean isStatusBarTransparent = false;
    /**
     * 封面，列表头部信息
     */
    private CiyuanSimpleTopicView topicView;
    /**
     * Oval filled with themeColor and shared as the background of every floating icon. A theme
     * change replaces it with a new instance, so topicCallback and the animation end listeners
     * read the field at the moment they run rather than keeping a reference.
     */
    private GradientDrawable accentDrawable;
    /**
     * Rounded rectangle at alpha 190 of 255 behind the title text; topicCallback recolors it with
     * themeColor on every topic response.
     */
    private GradientDrawable translucentDrawable;
    /**
     * Cover image behind the list. setupViews sizes it to 39% of the screen height, setCoverHeight
     * resizes it together with the header, and the scroll listener moves its top margin for a
     * parallax effect.
     */
    private ImageView topicIndexImage;
    private FollowTopicBar followTopicBar;
    private ListView newsListView;
    private PullToRefreshListView pullToRefreshListView;
    private NewsAdapter newsAdapter;
    private ImageView toggleIcon;
    private LZProgressDialog progressDialog;
    /**
     * 创建哪一种动态的图标
     */
    private ImageView textAndPictureIcon;
    private ImageView votingIcon;
    private ImageView linkIcon;
    private ImageView videoIcon;
    private ImageView scheduleIcon;
    /**
     * 创建哪一种动态的区域
     */
    private LinearLayout textAndPictureLayout;
    private LinearLayout votingLayout;
    private LinearLayout linkLayout;
    private LinearLayout videoLayout;
    private LinearLayout scheduleLayout;
    /**
     * Overlay holding the five create options. toggleCreateMenu makes it VISIBLE when opening, the
     * schedule hide animation makes it GONE 50 ms after ending, and tapping the overlay itself
     * closes the menu.
     */
    private LinearLayout createPostWayLayout;
    /**
     * Opens group chat. It is shown and hidden together with toggleIcon, and only for a topic the
     * user follows.
     */
    private ImageView groupChatTimelineIcon;
    /**
     * 创建动态动画
     */
    private TranslateAnimation showTextAndPictureAnim;
    /**
     * Show animations slide a row up from one screen height below into place, and hide animations
     * slide it from place to one screen height above; all last 260 ms. The two toggle animations
     * move the floating icons by about 70 dp.
     */
    private TranslateAnimation showVotingAnim;
    private TranslateAnimation showLinkAnim;
    private TranslateAnimation showVideoAnim;
    private TranslateAnimation showScheduleAnim;
    private TranslateAnimation hideTextAndPictureAnim;
    private TranslateAnimation hideVotingAnim;
    private TranslateAnimation hideLinkAnim;
    private TranslateAnimation hideVideoAnim;
    private TranslateAnimation hideScheduleAnim;
    private TranslateAnimation showToggleAnim;
    private TranslateAnimation hideToggleAnim;


    /**
     * The filter registered in onCreate admits only these three actions, so each broadcast reaches
     * exactly one branch.
     */
    private class TopicActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_topic_data")) {
                refresh();
            }else if (intent.getAction().equals("closeActivityForQuiteTopicAction")) {
                // With a "tid" extra and a loaded topic, the page closes only when the ids match.
                // Without the extra, or before the topic has loaded, any close broadcast finishes
                // it.
                if (intent.hasExtra("tid") && topic != null) {
                    long tid = intent.getLongExtra("tid", 0);
                    if (topic.getId() != tid) {
                        return;
                    }
                }
                finish();
            } else if (intent.getAction().equals("refresh_topic_list_like")) {
                // The like state is applied in place to the adapter's list and the rows are
                // redrawn; the broadcast is ignored if no adapter has been created yet.
                NewsState state = (NewsState) intent
                        .getSerializableExtra("newsState");
                if (newsAdapter != null && newsAdapter.getNewsList() != null) {
                    NewsOperateUtil.checkAndRefreshreNewsLikeStatus(newsAdapter.getNewsList(), state);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //群聊点击事件
    private OnClickListener groupChatClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the topic field as it stands at click time.
            ActionRouter.openGroupChat(CiyuanTopicDetailActivity.this, topic);
        }
    };

    /**
     * Handles next-page responses from loadMoreNews. A null body or a null list only stops the
     * pull indicator. Otherwise reposts are removed, thumbnails are set, the page is appended to
     * newsData, the new cursor is stored and the adapter is re-fed. This callback never touches
     * isLoading, so loading more does not block a full refresh.
     */
    private ResponseCallback<NewsData> moreNewsCallback = new ResponseCallback<NewsData>(getCallbackPool()) {
        public void onResponse(NewsData data) {
            if (!isDestroyed() && (data == null || data.getNewsList() == null) && pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
            }
            if (!isDestroyed() && data != null) {
                List<LZNews> list = data.getNewsList();
                if (list != null) {
                    // onDestroy sets pullToRefreshListView to null, so a null here means the page
                    // has been torn down and the response is dropped. Every callback below starts
                    // with the same check.
                    synchronized (CiyuanTopicDetailActivity.class) {
                        if (pullToRefreshListView == null)
                            return;
                    }

                    NewsOperateUtil.removeRepostNews(list);
                    // The cast requires the list inside NewsData to be an ArrayList, otherwise it
                    // throws ClassCastException; the returned list replaces the local one before
                    // it is appended.
                    list = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) list);
                    newsData.addNewsList(list);
                    newsData.setNextCursor(data.getNextCursor());

                    newsAdapter.setNewsList(newsData.getNewsList());
                    newsAdapter.prepareItems();
                    newsAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                    // Uses this page's cursor, so a last page with cursor "0" turns further
                    // pull-ups off.
                    updatePullMode(data);

                }

            }
        }

        // Only the indicator is stopped; newsData and its cursor stay as they were, so the next
        // pull-up asks for the same page again.
        public void onErrorResponse(ErrorData error) {
            synchronized (CiyuanTopicDetailActivity.class) {
                if (pullToRefreshListView == null)
                    return;
            }
            if (!isDestroyed()) {
                pullToRefreshListView.onRefreshComplete();
            }
        }
    };

    /**
     * 话题动态完成后回调
     */
    private ResponseCallback<NewsData> newsCallback = new ResponseCallback<NewsData>(getCallbackPool()) {
        // Replaces newsData outright, without merging, and marks posts ready. A null response
        // leaves newsData null, and checkDataComplete then skips filling the list because
        // isDataValid fails.
        @Override
        public void onResponse(NewsData response) {
            synchronized (CiyuanTopicDetailActivity.class) {
                if (pullToRefreshListView == null)
                    return;
            }
            newsData = response;
            setNewsReady(true);
            checkDataComplete();
        }

        // Marks posts ready even on failure, so the round can still complete and clear isLoading.
        // It reads the first entry of getErrors(), so the error must carry at least one entry.
        @Override
        public void onErrorResponse(ErrorData err) {
            synchronized (CiyuanTopicDetailActivity.class) {
                if (pullToRefreshListView == null)
                    return;
            }
            setNewsReady(true);
            checkDataComplete();
            if (progressDialog!=null&&progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // For code 60007 the topic is reopened through ActionRouter using only the known id
            // and this page finishes; any other code shows its mapped message as a toast.
            if (err.getErrors().get(0).getCode() == 60007) {
                LZTopic topic = new LZTopic();
                topic.setId(topicId);
                ActionRouter.openTopic(CiyuanTopicDetailActivity.this, topic, true);
                finish();
            } else {
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(err.getErrors().get(0)));
            }
        }
    };
    /**
     * Handles every topic response, whether it comes from a refresh or from the title lookup. It
     * stores the topic, creates the header view once, updates the cover, title, certified badge
     * and theme color, then shows the follow bar or the floating buttons, sets head ready and
     * checks completion.
     */
    private TopicManager.TopicCallback topicCallback = new TopicManager.TopicCallback() {
        @Override
        public void onResponse(LZTopic response) {
            synchronized (CiyuanTopicDetailActivity.class) {
                if (pullToRefreshListView == null)
                    return;
            }
            if (response == null) {
                return;
            }
            topic = response;
            // The header view is created only on the first response and reused afterwards, so the
            // follow-state provider is attached only once.
            if (topicView == null) {
                topicView = new CiyuanSimpleTopicView(CiyuanTopicDetailActivity.this);
                topicView.setIsFollowTopicListener(followStateProvider);
            }
            topicView.setTopic(response);

            // The first load, or any load after a failed one, always fetches the cover. After a
            // successful load an empty URL switches to the placeholder, and an unchanged URL is
            // skipped; for example, a refresh returning the same URL keeps the current bitmap.
            if (isIndexImageLoaded) {
                if (TextUtils.isEmpty(response.getIndexUrl())) {
                    topicIndexImage.setImageResource(R.drawable.all_picture_loading_origial);
                } else {
                    // 两次地址不同才刷新封面
                    if (!lastIndexUrl.equals(response.getIndexUrl())) {
                        loadIndexImage(response);
                    }
                }
            } else {
                loadIndexImage(response);
            }
            if (response.getTitle() != null) {
                setTitleText(response.getTitle());
            }
            // Passing 0 clears the badge, so a topic that loses certification on refresh loses the
            // icon.
            if (response.isCertified()) {
                titleBar.setTitleRightDrawable(R.drawable.ciyuan_certified);
            } else {
                titleBar.setTitleRightDrawable(0);
            }

            // The theme changes only for a non-empty color that differs from the current one. For
            // example, the default "24c7fc" with a response of "ff6600" sets hasThemeChange to
            // true and themeColor to "ff6600"; an empty color keeps the previous one.
            boolean hasThemeChange = false;
            if (!TextUtils.isEmpty(response.getColor())) {
                hasThemeChange = !response.getColor().equals(themeColor);
                themeColor = response.getColor();
            }

            // Color.parseColor throws IllegalArgumentException on a malformed value. The catch
            // resets themeColor to the default and recolors accentDrawable, so the later "#" +
            // themeColor parses in this class get a valid string.
            try {
                //颜色不一样就重新new一个
                if (hasThemeChange) {
                    accentDrawable = new GradientDrawable();
                    accentDrawable.setShape(GradientDrawable.OVAL);
                    accentDrawable.setCornerRadius(3 * Define.density + 0.5f);
                    accentDrawable.setColor(Color.parseColor("#" + themeColor));
                }
                groupChatTimelineIcon.setBackgroundDrawable(accentDrawable);
                textAndPictureIcon.setBackgroundDrawable(accentDrawable);
                votingIcon.setBackgroundDrawable(accentDrawable);
                linkIcon.setBackgroundDrawable(accentDrawable);
                videoIcon.setBackgroundDrawable(accentDrawable);
                scheduleIcon.setBackgroundDrawable(accentDrawable);
                toggleIcon.setBackgroundDrawable(accentDrawable);
            } catch (Exception e) {
                //出错时回退到默认颜色
                themeColor = "24c7fc";
                if (accentDrawable != null) {
                    accentDrawable.setColor(Color.parseColor("#" + themeColor));
                }
            }

            // This runs after the try, so themeColor is either the response color that just parsed
            // or the reset default.
            translucentDrawable.setColor(Color.parseColor("#" + themeColor));
            followTopicBar.setTopic(response);
            // Followed topics hide the follow bar and show the group chat and create buttons;
            // topics not followed get the reverse.
            if (response.isFollowed()) {
                followTopicBar.setVisibility(View.GONE);
                groupChatTimelineIcon.setVisibility(View.VISIBLE);
                toggleIcon.setVisibility(View.VISIBLE);
            } else {
                followTopicBar.setVisibility(View.VISIBLE);
                groupChatTimelineIcon.setVisibility(View.GONE);
                toggleIcon.setVisibility(View.GONE);
            }
            setHeadReady(true);
            checkDataComplete();
            // An id of -1 means the page was opened by title. refresh skipped the post and ad
            // fetches in that case, so they start here once the topic supplies its id, and their
            // ready flags can only become true afterwards. Later responses do not come back here
            // because topicId is no longer -1.
            if (topicId == -1) {
                topicId = topic.getId();
                loadTopicNews();
                loadTopicAds();
            }
        }

        // Sets head ready even on failure so the round can still reach checkDataComplete, and
        // dismisses the first-load dialog.
        @Override
        public void onErrorResponse(ErrorData err) {
            synchronized (CiyuanTopicDetailActivity.class) {
                if (pullToRefreshListView == null)
                    return;
            }
            setHeadReady(true);
            checkDataComplete();
            if (progressDialog!=null&&progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // For codes 30003 and 60001 a one-button dialog shows the mapped message and its "好"
            // button finishes the page; other codes only show a toast.
            if (err.getErrors().get(0).getCode() == 30003 || err.getErrors().get(0).getCode() == 60001) {
                AlertDialogHelper dialog = new AlertDialogHelper(
                        CiyuanTopicDetailActivity.this,
                        getResources().getString(R.string.app_name),
                        ErrorCodeTable.getErrorMessage(err.getErrors().get(0)),
                        1,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                dialog.setPositiveButtonText("好");
                dialog.show();
            } else {
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(err.getErrors().get(0)));
            }

        }
    };
    /**
     * Copies the array into a mutable ArrayList for the adapter. A null response leaves the
     * previous adInfos in place, and a failed fetch still sets ads ready, so ads never hold up the
     * page.
     */
    private ResponseCallback<AdInfo[]> adCallback = new ResponseCallback<AdInfo[]>() {
        @Override
        public void onResponse(AdInfo[] response) {
            synchronized (CiyuanTopicDetailActivity.class) {
                if (pullToRefreshListView == null)
                    return;
            }
            if (response != null) {
                adInfos = new ArrayList<AdInfo>(Arrays.asList(response));
            }

            setAdReady(true);
            checkDataComplete();
        }

        @Override
        public void onErrorResponse(ErrorData errData) {
            super.onErrorResponse(errData);
            synchronized (CiyuanTopicDetailActivity.class) {
                if (pullToRefreshListView == null)
                    return;
            }
            setAdReady(true);
            checkDataComplete();
        }
    };
    //创建动态点击事件
    private OnClickListener createPostClickListener = new OnClickListener() {

        // First collapses the menu through toggleIcon, whose click runs toggleCreateMenu, then
        // opens the composer after 360 ms. Hide animations start 0 to 200 ms apart and last 260 ms
        // each, so by 360 ms every one except voting's (200 + 260 = 460 ms) has ended. If no topic
        // has loaded, the menu still toggles but nothing opens.
        @Override
        public void onClick(final View v) {
            toggleIcon.performClick();
            if (topic != null) {
                toggleIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CiyuanTopicDetailActivity.this, SendNewsActivity.class);

                        // createType values: text and picture 1, voting 2, link 3, schedule 4,
                        // video 5. Only the five create rows use this listener, so an id outside
                        // the switch does not occur here.
                        switch (v.getId()) {
                            case R.id.ll_create_text_and_picture_post:
                                intent.putExtra("createType", 1);
                                break;
                            case R.id.ll_create_voting_post:
                                intent.putExtra("createType", 2);
                                break;
                            case R.id.ll_create_link_post:
                                intent.putExtra("createType", 3);
                                break;
                            case R.id.ll_create_video_post:
                                intent.putExtra("createType", 5);
                                break;
                            case R.id.ll_create_schedule_post:
                                intent.putExtra("createType", 4);
                                break;

                        }
                        // putExtra with an LZTopic compiles only if LZTopic is Serializable or
                        // Parcelable.
                        intent.putExtra("topic", topic);
                        startActivity(intent);
                    }
                }, 360); // 等待菜单收起动画
            }
        }
    };
    /**
     * 封面图加载监听 <BR/>
     * 加载完成即为true
     */
    private RequestListener<String, Bitmap> indexImageListener = new RequestListener<String, Bitmap>() {

        // Clearing the flag makes the next topic response reload the cover even if its URL has not
        // changed. Returning false lets Glide carry on with its default handling.
        @Override
        public boolean onException(Exception e, String model,
                Target<Bitmap> target,
                boolean isFirstResource) {
            isIndexImageLoaded = false;
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model,
                Target<Bitmap> target, boolean isFromMemoryCache,
                boolean isFirstResource) {
            // Set only after a successful load, so the URL-equality check in topicCallback applies
            // only when a bitmap is actually showing.
            isIndexImageLoaded = true;
            return false;
        }
    };
    /**
     * 回弹动画
     */
    private Handler coverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message shrinks the stretched cover by one eighth of its overflow and posts
            // itself again while the overflow stays above 10 px. For example, an overflow of 160
            // becomes 140 (160/8 = 20), then 123, then 108, and so on until it reaches 10 or less.
            // If the stretch came from a downward pull, a refresh starts unless one is already
            // running, and the flag is cleared.
            super.handleMessage(msg);
            if (topicView != null) {
                // 执行回弹动画
                int coverDistance = getCoverOverflow();
                if (coverDistance > 10) {
                    setCoverHeight(topicView.getCoverLayoutHeight() - coverDistance / 8);
                }
                if (getCoverOverflow() > 10) {
                    coverHandler.sendEmptyMessage(0);
                } else if (needsCoverAdjust) {
                    // 封面下拉后回弹结束，触发刷新
                    if (!isLoading) {
                        CiyuanTopicDetailActivity.this.refresh();
                    }
                    needsCoverAdjust = false;
                }
            }
        }
    };
    /**
     * Shared with the header view and the adapter, so both read the live follow state of the
     * current topic; it answers false until a topic has loaded.
     */
    private FollowCheck followStateProvider = new FollowCheck() {
        @Override
        public boolean isFollowed() {
            // 用以获取当前圈子关注状态
            if (topic != null) {
                return topic.isFollowed();
            }
            return false;
        }
    };

    /**
     * A successful stick or unstick reloads the whole page and shows the matching toast. The
     * reload is dropped if a refresh is already running.
     */
    private NewsManager.NewsCallback stickCallback = new NewsManager.NewsCallback() {
        @Override
        public void onSuccess(boolean isSticked, boolean isTopicOwner, String tid) {
            CiyuanTopicDetailActivity.this.refresh();
            UIHelper.ToastGoodMessage(isSticked ? R.string.toast_stick_success : R.string.toast_unstick_success);
        }

        @Override
        public void onError(ErrorData errData) {
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errData.getErrors().get(0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "tid" extra leaves topicId at -1, which sends loading down the title path
        // using "topicTitle".
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ciyuan_topic_detail_two_point_zero_view);
        Intent intent = getIntent();
        // 数据准备
        topicId = intent.getLongExtra("tid", -1);
        if (intent.hasExtra("isNeedAutoShowCreateNews")) {
            needAutoShowCreateNews = intent.getBooleanExtra("isNeedAutoShowCreateNews", false);
        }
        if (intent.hasExtra("topicTitle")) {
            topicTitle = intent.getStringExtra("topicTitle");
        }
        if (intent.hasExtra("isNeedFixKeyboardOnDestory")) {
            needFixKeyboardOnDestroy = intent.getBooleanExtra("isNeedFixKeyboardOnDestory", false);
        }
        /****************广播注册******************/
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_topic_data");
        filter.addAction("closeActivityForQuiteTopicAction");
        filter.addAction("refresh_topic_list_like");
        topicReceiver = new TopicActionReceiver();
        // The receiver is registered before initPage starts the first load, so broadcasts that
        // arrive during that load are already handled.
        registerReceiver(topicReceiver, filter);

        /****************页面内容实例化******************/
        initPage();

    }

    /**
     * setupViews must run first because it creates progressDialog and the list views that refresh
     * and the callbacks use.
     */
    private void initPage() {

        setupViews();

        initAnimations();

        if (!isDestroyed() || newsData == null || newsData.getNewsList() == null || topic == null) {
            startLoad();
        } else {
            // This branch feeds an already-held topic and post list back through the callbacks
            // instead of fetching. isLoading is set first so checkDataComplete can clear it, and
            // the saved position is offset by 2 to skip the list's own header and the topic
            // header.
            isLoading = true;
            resetLoadState();
            topicCallback.onResponse(topic);
            newsCallback.onResponse(newsData);

            if (savedListPosition > 0) {
                newsListView.setSelection(savedListPosition + 2);
            }

        }
    }

    /**
     * 页面控件初始化
     */
    private void setupViews() {
        // The accent drawable starts with the default theme color; topicCallback swaps it when the
        // topic brings its own color.
        accentDrawable = new GradientDrawable();
        accentDrawable.setShape(GradientDrawable.OVAL);
        accentDrawable.setColor(Color.parseColor("#" + themeColor));

        translucentDrawable = new GradientDrawable();
        translucentDrawable.setShape(GradientDrawable.RECTANGLE);
        translucentDrawable.setAlpha(190);
        translucentDrawable.setCornerRadius(20 * Define.density);

        toggleIcon = (ImageView) findViewById(R.id.iv_toggle);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
        // Only pull-from-end is enabled here, for loading more posts; a refresh from the top goes
        // through the cover stretch and coverHandler instead.
        pullToRefreshListView.setMode(Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(this);
        newsListView = pullToRefreshListView.getRefreshableView();

        topicIndexImage = (ImageView) this.findViewById(R.id.iv_topic_index);

        followTopicBar = (FollowTopicBar) findViewById(R.id.follow_topic_bar);


        // The dialog is shown only on the first refresh and can be cancelled with back;
        // checkDataComplete and the error callbacks dismiss it.
        progressDialog = new LZProgressDialog(this);
        progressDialog.setMessage("");
        progressDialog.setDialogBackground(0);
        progressDialog.setCircleColor(UIHelper.getResourceColor(R.color.trans_white));
        progressDialog.setCancelable(true);

        createPostWayLayout = (LinearLayout) findViewById(R.id.ll_select_create_post_way);

        textAndPictureIcon = (ImageView) findViewById(R.id.iv_create_text_and_picture_post);
        votingIcon = (ImageView) findViewById(R.id.iv_create_voting_post);
        linkIcon = (ImageView) findViewById(R.id.iv_create_link_post);
        videoIcon = (ImageView) findViewById(R.id.iv_create_video_post);
        scheduleIcon = (ImageView) findViewById(R.id.iv_create_schedule_post);

        textAndPictureLayout = (LinearLayout) findViewById(R.id.ll_create_text_and_picture_post);
        votingLayout = (LinearLayout) findViewById(R.id.ll_create_voting_post);
        linkLayout = (LinearLayout) findViewById(R.id.ll_create_link_post);
        videoLayout = (LinearLayout) findViewById(R.id.ll_create_video_post);
        scheduleLayout = (LinearLayout) findViewById(R.id.ll_create_schedule_post);

        // 给创建动态布局添加监听事件
        textAndPictureLayout.setOnClickListener(createPostClickListener);
        votingLayout.setOnClickListener(createPostClickListener);
        linkLayout.setOnClickListener(createPostClickListener);
        videoLayout.setOnClickListener(createPostClickListener);
        scheduleLayout.setOnClickListener(createPostClickListener);


        groupChatTimelineIcon = (ImageView) findViewById(R.id.iv_groupchat_timeline);
        groupChatTimelineIcon.setOnClickListener(groupChatClickListener);

        titleBar.setCalTitleMaxWidthCallback(new TitleBarView.TitleMaxWidthCallback() {
            @Override
            public void onMaxWidthCalculated(int width) {
                titleMaxWidth = width;
            }
        });
        setTitleBarMode(0);
        titleBar.setTitleTextColor(getResources().getColor(R.color.white));
        titleBar.setLeftButtonDrawable(R.drawable.white_close_icon);
        titleBar.setRightButtonDrawable(R.drawable.topic_info_card_icon);
        titleBar.setTitleBackground(translucentDrawable, 10, 3);
        titleBar.setTopDividerVisibility(View.GONE);
        titleBar.setBottomDividerVisibility(View.GONE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Applies only if the width callback registered above has already fired; otherwise the
        // title bar keeps its own maximum.
        if (titleMaxWidth != 0) {
            titleBar.setTitleMaxWidth(titleMaxWidth);
        }


        toggleIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCreateMenu();
            }

        });

        // A tint manager means the status bar can be tinted. The title bar is then pushed down by
        // the status bar height, and statusBarHeight stays 0 when there is no tint manager.
        if (getTintManager() != null) {
            setStatusBarTransparent(true);
            statusBarHeight = UIHelper.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (LayoutParams) titleBar.getLayoutParams();
            params.topMargin = (int) statusBarHeight;
            titleBar.setLayoutParams(params);
        }

        RelativeLayout.LayoutParams params = (LayoutParams) topicIndexImage.getLayoutParams();
        // For example, a 1920 px tall screen gives a cover of (int)(1920 × 0.39) = 748 px.
        params.height = (int) (UIHelper.getScreenHeightPix(this) * 0.39f);
        topicIndexImage.setLayoutParams(params);

        // 列表摩擦力变大
        newsListView.setFriction(ViewConfiguration.getScrollFriction() * 2);
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Flinging and touch scrolling set isListScrolling. Going idle clears it and
                // redraws the adapter 60 ms later, skipping the redraw if scrolling has started
                // again in the meantime.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isListScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isListScrolling = false;
                        // 停止滚动后稍作延迟再刷新列表
                        newsListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newsAdapter != null && !isListScrolling) {
                                    newsAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 60);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isListScrolling = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleCount, int totalCount) {

                // Position 0 is the list's own header and position 1 is the topic header. The
                // title bar is clear while position 0 shows, fades by scroll offset while the
                // topic header leads, and is fully themed once posts reach the top.
                if (topicView != null && firstVisibleItem == 1) {
                    updateTitleBarBackground(false, false);
                } else if (topicView != null && firstVisibleItem == 0) {
                    updateTitleBarBackground(true, false);
                } else if (topicView != null) {
                    updateTitleBarBackground(false, true);
                }
                // While one of the first two rows leads, child 0's top drives the parallax: a top
                // of -300 moves the cover image up by 100. The same offset also sets the status
                // bar tint alpha.
                if (newsListView != null && newsListView.getChildCount() > 0
                        && firstVisibleItem <= 1) {
                    // 动态调节动态list头部
                    float scrollY = newsListView.getChildAt(0).getTop();
                    if (scrollY <= 0) {
                        setIndexImageTopMargin((int) scrollY / 3);
                    }

                    if (getTintManager() != null) {
                        float alpha = calculateAlpha(scrollY);
                        getTintManager().setStatusBarTintColor(
                                Color.parseColor("#" + toAlphaHex(alpha)
                                        + themeColor));
                    }
                }
                // The list counts as at the top only when row 0 is first and its top is exactly 0;
                // with no children the top is taken as 0.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = newsListView.getChildAt(0);
                    int top = (firstVisibleItemView == null) ? 0
                            : firstVisibleItemView.getTop();
                    if (top == 0) {
                        setListAtTop(true);
                    } else {
                        setListAtTop(false);
                    }
                } else {
                    setListAtTop(false);
                }
            }
        });

        // Returns false for every event, so the list still scrolls normally while this listener
        // stretches the cover and shows or hides the buttons.
        newsListView.setOnTouchListener(new OnTouchListener() {
            // 手指按下时Y轴的位置
            private float downY = 0;
            // 手指移动时Y轴的位置
            private float moveY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The anchor moveY is taken at the first move more than 10 px below downY,
                        // and the new height is the real cover height plus half the distance past
                        // the anchor. For example, a 748 px cover, anchor 500 and finger at 600
                        // give 798. Starting from the real height keeps the stretch from adding up
                        // across events.
                        if (isListAtTop) {
                            // 顶部下拉，准备拉大封面
                            if (event.getY() - downY > 10) {
                                if (moveY == 0) {
                                    moveY = event.getY();
                                }
                                // 列表顶部拉封面
                                float deltaY = (event.getY() - moveY) / 2;
                                int newHeight = (int) (deltaY + getCoverHeight());
                                setCoverHeight(newHeight);
                                needsCoverAdjust = true;
                            }
                        }
                        // 封面已经被下拉了，上拉准备缩小封面
                        if (getCoverOverflow() > 10) {
                            if (event.getY() - downY < 0) {
                                float deltaY = downY - event.getY();
                                int newHeight = (int) (getCoverLayoutHeight() - deltaY / 1.0f);
                                setCoverHeight(newHeight);
                                moveY = event.getY();
                            }
                            downY = event.getY();
                        } else {
                            // Away from the top, and only for a followed topic, a per-event move
                            // beyond 5 dp + 0.5 px shows the buttons when moving down and hides
                            // them when moving up. At density 3 that threshold is 15.5 px.
                            if (!isListAtTop) {
                                // 只有已关注的圈子才显示底部按钮
                                if (topic != null && topic.isFollowed()) {
                                    // 通过手指移动距离判断列表上下滑动，调节底部创建按钮
                                    if (downY != 0) {
                                        float deltaY = event.getY() - downY;
                                        if (deltaY > 0) {
                                            // 手指向下滑动，显示按钮
                                            if (Math.abs(deltaY) > Define.density * 5 + 0.5f) {
                                                showToggleIcons(true);
                                            }
                                        } else {
                                            if (Math.abs(deltaY) > Define.density * 5 + 0.5f) {
                                                showToggleIcons(false);
                                            }
                                        }
                                    }
                                }
                            }
                            downY = event.getY();
                        }
                        break;
                    // On lift the anchors are reset and coverHandler runs once; it shrinks any
                    // overflow and, if the cover was pulled, starts the refresh.
                    case MotionEvent.ACTION_UP:
                        downY = 0;
                        moveY = 0;
                        coverHandler.sendEmptyMessage(0);
                        break;
                    default:
                        break;
                }
                return false;
            }

        });

        // loginIfVistor handles visitors itself and returns true for them. For other users the
        // current user is fetched before following, because the follow limit check needs that
        // user's topic count.
        followTopicBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是游客，跳到登录
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(CiyuanTopicDetailActivity.this)) {
                    UserManager.getInstance().fetchCurrentUser(new UserManager.UserListener() {
                        @Override
                        public void onResponse(LZUser user) {
                            if (topic != null && pullToRefreshListView != null && user != null) {
                                // The user's own topic count blocks at 1000 and above. The
                                // app-wide followed count above 990 only warns with a toast, and
                                // following then goes ahead.
                                if(user.getTopicsCount()>=1000){
                                    AlertDialogHelper dialog = new AlertDialogHelper(
                                            CiyuanTopicDetailActivity.this,
                                            getResources()
                                                    .getString(R.string.app_name),
                                            "大大，入驻次元不能超过1000个喔！喜新厌旧可不是好品质⊙.⊙",
                                            2,
                                            new AlertDialogHelper.AlertDialogListener() {
                                                @Override
                                                public void onPositiveClick() {

                                                }

                                                @Override
                                                public void onNegativeClick() {

                                                }
                                            });
                                    dialog.setNegativeButtonText("好的");
                                    dialog.show();
                                    return;
                                }
                                //关注数接近上限时提示
                                if(ErCiYuanApp.getInstance().getFollowedTopicCount()>990){
                                    UIHelper.ToastBadMessage(R.string.follow_topic_count_limit);
                                }
                                // 需要申请才能加入的话题，跳转到申请界面
                                if (topic.isApplyToFollow()) {

                                    ActionRouter.openApplyToFollow(CiyuanTopicDetailActivity.this,topic,user);

                                } else {
                                    TopicManager.getInstance().followTopic(
                                            topic.getId(),
                                            new BaseManager.FollowListener() {

                                                @Override
                                                public void onFollowResult(boolean isFollowed) {
                                                    // Both fields are checked so a result that arrives
                                                    // after onDestroy changes nothing. A success updates
                                                    // the topic's flag, which followStateProvider reads,
                                                    // swaps the follow bar for the buttons and marks the
                                                    // app's follow state as changed.
                                                    if (topic != null
                                                            && pullToRefreshListView != null) {
                                                        BroadCastUtil
                                                                .sendBroadCastRefreshMyFollowFragment(CiyuanTopicDetailActivity.this);
                                                        topic.setFollowed(isFollowed);
                                                        if (isFollowed) {
                                                            followTopicBar
                                                                    .setVisibility(View.GONE);
                                                            toggleIcon
                                                                    .setVisibility(View.VISIBLE);
                                                            groupChatTimelineIcon.setVisibility(View.VISIBLE);
                                                            UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
                                                            ErCiYuanApp.getInstance().setFollowChanged(true);
                                                        } else {

                                                            UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);

                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFollowError(ErrorData errData) {
                                                    if (topic != null
                                                            && pullToRefreshListView != null) {
                                                        UIHelper.ToastBadMessage(R.string.operation_fail);
                                                    }
                                                }
                                            });
                                }
                            }
                        }

                        // A failure to fetch the user is ignored without a message, so the tap
                        // simply has no effect.
                        @Override
                        public void onErrorResponse(ErrorData err) {

                        }
                    });
                }
            }
        });

        createPostWayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during an animation are ignored, because toggleCreateMenu also rejects
                // calls while isCreateMenuAnimating is set.
                if (!isCreateMenuAnimating) {
                    toggleIcon.performClick();
                }
            }
        });


    }

    @Override
    public void onTitleClick() {
        super.onTitleClick();
        // Tapping the title scrolls the post list smoothly back to the top.
        if (newsListView != null) {
            UIHelper.smoothScrollToTop(newsListView);
        }
    }

    /**
     * 页面动画初始化
     */
    private void initAnimations() {
        initCreateMenuAnimations();
        initToggleAnimations();
    }

    /**
     * Each show animation ends by giving its icon the accent background and making its row
     * VISIBLE. Only the schedule show clears isCreateMenuAnimating, and the hide sequence clears
     * it in its final delayed runnable.
     */
    private void initCreateMenuAnimations() {
        // 动画初始化
        showTextAndPictureAnim = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(this), 0);
        showTextAndPictureAnim.setDuration(260);
        showTextAndPictureAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                textAndPictureIcon.setBackgroundDrawable(accentDrawable);
                textAndPictureLayout.setVisibility(View.VISIBLE);

            }
        });

        showVotingAnim = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(this), 0);
        showVotingAnim.setDuration(260);
        showVotingAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                votingIcon.setBackgroundDrawable(accentDrawable);
                votingLayout.setVisibility(View.VISIBLE);
            }
        });

        showLinkAnim = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(this), 0);
        showLinkAnim.setDuration(260);
        showLinkAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                linkIcon.setBackgroundDrawable(accentDrawable);
                linkLayout.setVisibility(View.VISIBLE);
            }
        });

        showVideoAnim = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(this), 0);
        showVideoAnim.setDuration(260);
        showVideoAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                videoIcon.setBackgroundDrawable(accentDrawable);
                videoLayout.setVisibility(View.VISIBLE);
            }
        });

        showScheduleAnim = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(this), 0);
        showScheduleAnim.setDuration(260);
        showScheduleAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                isCreateMenuAnimating = false;
                scheduleIcon.setBackgroundDrawable(accentDrawable);
                scheduleLayout.setVisibility(View.VISIBLE);
            }
        });

        // Each hide animation ends by clearing its icon's background and making its row INVISIBLE,
        // leaving the row in place for the next show.
        hideTextAndPictureAnim = new TranslateAnimation(0, 0, 0, -UIHelper.getScreenHeightPix(this));
        hideTextAndPictureAnim.setDuration(260);
        hideTextAndPictureAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                textAndPictureIcon.setBackgroundDrawable(null);
                textAndPictureLayout.setVisibility(View.INVISIBLE);
            }
        });

        hideVotingAnim = new TranslateAnimation(0, 0, 0, -UIHelper.getScreenHeightPix(this));
        hideVotingAnim.setDuration(260);
        hideVotingAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                votingIcon.setBackgroundDrawable(null);
                votingLayout.setVisibility(View.INVISIBLE);
            }
        });
        hideLinkAnim = new TranslateAnimation(0, 0, 0, -UIHelper.getScreenHeightPix(this));
        hideLinkAnim.setDuration(260);
        hideLinkAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                linkIcon.setBackgroundDrawable(null);
                linkLayout.setVisibility(View.INVISIBLE);
            }
        });
        hideVideoAnim = new TranslateAnimation(0, 0, 0, -UIHelper.getScreenHeightPix(this));
        hideVideoAnim.setDuration(260);
        hideVideoAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                videoIcon.setBackgroundDrawable(null);
                videoLayout.setVisibility(View.INVISIBLE);
            }
        });

        hideScheduleAnim = new TranslateAnimation(0, 0, 0, -UIHelper.getScreenHeightPix(this));
        hideScheduleAnim.setDuration(260);
        hideScheduleAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                scheduleIcon.setBackgroundDrawable(null);
                scheduleLayout.setVisibility(View.INVISIBLE);
                // Runs 50 ms after the schedule row hides. It removes the overlay, restores the
                // status bar to clear at the top or to the theme color elsewhere, and only then
                // unlocks the menu.
                createPostWayLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createPostWayLayout.setVisibility(View.GONE);
                        if (getTintManager() != null) {

                            if (isListAtTop) {
                                getTintManager().setStatusBarTintColor(getResources().getColor(R.color.transparent));
                                isStatusBarTransparent = true;
                            } else {
                                //不能透明的时候设置成主题色
                                getTintManager().setStatusBarTintColor(Color.parseColor("#" + themeColor));
                                isStatusBarTransparent = false;
                            }
                        }
                        isCreateMenuAnimating = false;
                    }
                }, 50);
            }
        });
    }

    /**
     * The slide distance is (20 dp + 0.5) + (50 dp + 0.5); at density 2 that is 40.5 + 100.5 = 141
     * px. One Animation instance is started on both icons, and its start and end callbacks set and
     * clear isToggleAnimating.
     */
    private void initToggleAnimations() {
        showToggleAnim = new TranslateAnimation(0, 0, (20 * Define.density + 0.5f) + (50 * Define.density + 0.5f), 0);
        showToggleAnim.setDuration(200);
        showToggleAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isToggleAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                isToggleAnimating = false;
                toggleIcon.setBackgroundDrawable(accentDrawable);
                toggleIcon.setVisibility(ImageView.VISIBLE);
                groupChatTimelineIcon.setBackgroundDrawable(accentDrawable);
                groupChatTimelineIcon.setVisibility(ImageView.VISIBLE);
            }
        });

        hideToggleAnim = new TranslateAnimation(0, 0, 0, (20 * Define.density + 0.5f) + (50 * Define.density + 0.5f));
        hideToggleAnim.setDuration(200);
        hideToggleAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isToggleAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                isToggleAnimating = false;
                toggleIcon.setBackgroundDrawable(null);
                toggleIcon.setVisibility(ImageView.GONE);
                groupChatTimelineIcon.setBackgroundDrawable(null);
                groupChatTimelineIcon.setVisibility(ImageView.GONE);
            }
        });
    }

    /**
     * 显示/隐藏按钮
     *
     * @param isShow 显示或隐藏
     */
    private void showToggleIcons(boolean isShow) {
        // Ignored while a toggle animation runs. Whether to animate is judged from toggleIcon's
        // visibility alone, and groupChatTimelineIcon simply follows it.
        if (!isToggleAnimating) {
            if (isShow) {
                if (toggleIcon.getVisibility() != View.VISIBLE) {
                    // 显示
                    toggleIcon.startAnimation(showToggleAnim);
                    groupChatTimelineIcon.startAnimation(showToggleAnim);
                }
            } else {
                // 隐藏
                if (toggleIcon.getVisibility() == View.VISIBLE) {
                    toggleIcon.startAnimation(hideToggleAnim);
                    groupChatTimelineIcon.startAnimation(hideToggleAnim);
                }
            }
        }
    }

    private void startLoad() {
        refresh();
    }

    /**
     * This is the only path to a full reload. isLoading stays true until all three fetches have
     * answered in checkDataComplete, so pull, broadcast, stick and announce refreshes that arrive
     * meanwhile are dropped. The progress dialog is shown only on the first load.
     */
    private void refresh() {
        if (!isLoading) {
            if (!isProgressShown) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                isProgressShown = true;
            }
            isLoading = true;
            // The ready flags are cleared before the fetches start, so flags left over from the
            // previous round cannot complete this one early.
            resetLoadState();
            loadTopic();
            loadTopicNews();
            loadTopicAds();
        }
    }

    private void loadTopic() {
        // With no id the topic is looked up by title; topicCallback then fills topicId and starts
        // the other two fetches.
        if (topicId == -1) {
            TopicManager.getInstance().fetchTopicByTitle(topicTitle, topicCallback);
        } else {
            TopicManager.getInstance().fetchTopic(topicId, topicCallback);
        }
    }

    private void loadTopicNews() {
        if (topicId != -1) {
            // Cursor "0" asks for the first page. Each response carries the cursor for the next
            // page, which moreNewsCallback and updatePullMode use.
            NewsManager.getInstance().fetchTopicNews(topicId, "0", NewsData.DEFAULT_PAGE_COUNT, newsCallback);
        }
    }

    private void loadTopicAds() {
        if (topicId != -1) {
            AdManager.INSTANCE.fetchTopicAds(topicId, adCallback);
        }
    }

    /**
     * Nothing is requested until a first page has loaded and supplied a cursor.
     */
    private void loadMoreNews() {
        if (newsData != null && newsData.getNextCursor() != null) {
            NewsManager.getInstance().fetchTopicNews(topicId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT,
                    moreNewsCallback);
        }
    }

    /**
     * 展开/收起创建动态菜单
     */
    private void toggleCreateMenu() {
        // Flips isCreateMenuOpen. Opening hides both floating icons, shows the overlay, dims the
        // status bar and slides the rows in with delays of 0 ms (link), 100 ms (text, schedule,
        // video) and 200 ms (voting). Closing uses the same delays with the hide animations and
        // puts the buttons back at once for a followed topic.
        if (!isCreateMenuAnimating) {
            isCreateMenuOpen = !isCreateMenuOpen;
            if (isCreateMenuOpen) {
                toggleIcon.setBackgroundDrawable(null);
                toggleIcon.setVisibility(ImageView.INVISIBLE);
                groupChatTimelineIcon.setBackgroundDrawable(null);
                groupChatTimelineIcon.setVisibility(ImageView.INVISIBLE);
                createPostWayLayout.setVisibility(View.VISIBLE);
                if (getTintManager() != null) {
                    // Marking the bar as not transparent means a later
                    // setStatusBarTransparent(false) keeps this dim color until something has made
                    // the bar transparent again.
                    getTintManager().setStatusBarTintColor(getResources().getColor(R.color.ciyuan_detail_trans_black));
                    isStatusBarTransparent = false;
                }

                isCreateMenuAnimating = true;

                textAndPictureLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textAndPictureLayout.startAnimation(showTextAndPictureAnim);
                    }
                }, 100);
                linkLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linkLayout.startAnimation(showLinkAnim);
                    }
                }, 0);
                scheduleLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleLayout.startAnimation(showScheduleAnim);
                    }
                }, 100);
                votingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        votingLayout.startAnimation(showVotingAnim);
                    }
                }, 200);
                videoLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoLayout.startAnimation(showVideoAnim);
                    }
                }, 100);
            } else {
                isCreateMenuAnimating = true;

                textAndPictureLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textAndPictureLayout.startAnimation(hideTextAndPictureAnim);
                    }
                }, 100);
                linkLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linkLayout.startAnimation(hideLinkAnim);
                    }
                }, 0);
                scheduleLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleLayout.startAnimation(hideScheduleAnim);
                    }
                }, 100);

                votingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        votingLayout.startAnimation(hideVotingAnim);
                    }
                }, 200);
                videoLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoLayout.startAnimation(hideVideoAnim);
                    }
                }, 100);
                if (topic != null && topic.isFollowed()) {
                    toggleIcon.setBackgroundDrawable(accentDrawable);
                    toggleIcon.setVisibility(ImageView.VISIBLE);
                    groupChatTimelineIcon.setBackgroundDrawable(accentDrawable);
                    groupChatTimelineIcon.setVisibility(ImageView.VISIBLE);
                }
            }
        }
    }

    /**
     * The same drawable is passed for all three image-state arguments. lastIndexUrl is recorded
     * when the request is made, not when it succeeds, and a null URL leaves the previous value.
     */
    private void loadIndexImage(LZTopic response) {
        ImageLoader.getInstance().displayImage(response.getIndexUrl(), topicIndexImage,R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial,R.drawable.all_picture_loading_origial,
                indexImageListener);
        // 记录url
        if (response.getIndexUrl() != null) {
            lastIndexUrl = response.getIndexUrl();
        }
    }

    /**
     * The cached flag avoids setting the same tint again on every scroll event. true sets the bar
     * transparent only if it is not already; false sets the theme color only if the bar is
     * currently transparent.
     */
    private void setStatusBarTransparent(boolean onlyForBgTrans) {
        if (getTintManager() != null) {
            if (onlyForBgTrans) {
                if (!isStatusBarTransparent) {
                    getTintManager().setStatusBarTintColor(getResources().getColor(R.color.transparent));
                    isStatusBarTransparent = true;
                }
            } else if (isStatusBarTransparent) {
                getTintManager().setStatusBarTintColor(Color.parseColor("#" + themeColor));
                isStatusBarTransparent = false;
            }
        }
    }

    /**
     * 重置加载状态
     */
    private synchronized void resetLoadState() {
        // This and the setters below share the activity's monitor with checkDataComplete, so the
        // flags are read and written under one lock.
        isHeadReady = false;
        isNewsReady = false;
        isAdReady = false;
    }

    /**
     * 频道信息是否加载完毕
     *
     * @param isComplete
     */
    private synchronized void setHeadReady(boolean isComplete) {
        isHeadReady = isComplete;
    }

    private synchronized void setNewsReady(boolean isComplete) {
        isNewsReady = isComplete;
    }

    private synchronized void setAdReady(boolean isComplete) {
        isAdReady = isComplete;
    }

    /**
     * 数据加载完成后的处理
     */
    private synchronized void checkDataComplete() {
        // Completes only when all three fetches have answered, whether with data or with an error.
        // The refresh indicator and isLoading are cleared even when isDataValid fails, so the next
        // refresh can run.
        if (isHeadReady && isNewsReady && isAdReady) {
            if (progressDialog!=null&&progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isDataValid()) {
                prepareNewsList();
                updatePullMode(newsData);
                // A count of 1 means only the list's own header is present; adding the topic
                // header makes 2, so later rounds skip this step.
                if (newsListView.getHeaderViewsCount() == 1) {
                    newsListView.addHeaderView(topicView);
                }
                // The adapter is created once and then reused, getting the follow check, announce,
                // mask-click and stick callbacks; later rounds only swap its posts and ads.
                if (newsAdapter == null) {
                    newsAdapter = new NewsAdapter(this, topic);
                    newsAdapter.setFollowCheck(followStateProvider);
                    newsAdapter.setAnnounceCallback(announceCallback);
                    newsAdapter.setMaskClickListener(createMaskClickListener);
                    newsAdapter.setStickCallback(stickCallback);
                    newsListView.setAdapter(newsAdapter);
                }

                newsAdapter.setNewsList(newsData.getNewsList());
                newsAdapter.setAdInfos(adInfos);
                newsAdapter.prepareItems();
                newsAdapter.notifyDataSetChanged();
                if (needAutoShowCreateNews) {
                }
                // The visit is recorded with the topic id as a string on every completed round
                // that has valid data.
                if (topic != null) {
                    TopicManager.getInstance().recordTopicVisit(String.valueOf(topic.getId()));
                }
            }
            pullToRefreshListView.onRefreshComplete();
            isLoading = false;
        } else {
            Logger.getInstance().log("topic_data_check",
                    "isHeadViewComplete: " + String.valueOf(isHeadReady) +
                            " --isTopicNewsComplete: " + String.valueOf(isNewsReady)
                            +
                            " --isTopicAdComplete： " + String.valueOf(isAdReady));
        }
    }

    /**
     * 话题信息和动态数据是否都已获取
     *
     * @return
     */
    private boolean isDataValid() {
        // Ads are not required, so a page with no ads still fills the list.
        return (newsData != null && topic != null);
    }

    /**
     * 去掉转发动态并设置缩略图地址
     */
    private void prepareNewsList() {
        // The cast requires an ArrayList, and the return value of setNewsThumbnailUrl is not used
        // here.
        NewsOperateUtil.removeRepostNews(newsData.getNewsList());
        ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsData.getNewsList());
    }

    private void updatePullMode(NewsData data) {
        // A cursor of "0" marks the last page and turns pull-up off. getNextCursor must not be
        // null here, or equals throws NullPointerException.
        if (data.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(Mode.DISABLED);
        } else {
            pullToRefreshListView.setMode(Mode.PULL_FROM_END);

        }
    }

    /**
     * 获取封面实际高度
     *
     * @return
     */
    private int getCoverHeight() {
        // The real cover height, as opposed to the header layout height that the stretch changes;
        // 0 before the header exists.
        return (topicView == null ? 0 : topicView.getCoverHeight());
    }

    /**
     * 设置封面布局高度，同时调整封面图高度
     *
     * @param height
     */
    private void setCoverHeight(int height) {
        // Header and background image always get the same height, so the image stretches together
        // with the header.
        if (topicView != null) {

            // 封面
            topicView.setCoverLayoutHeight(height);

            setIndexImageHeight(height);
        }
    }

    /**
     * 封面图高度调整
     *
     * @param height
     */
    private void setIndexImageHeight(int height) {
        if (topicIndexImage != null) {
            RelativeLayout.LayoutParams params = (LayoutParams) topicIndexImage.getLayoutParams();
            params.height = height;
            topicIndexImage.setLayoutParams(params);
        }
    }

    /**
     * 封面被下拉拉伸的距离：封面布局高度-封面实际高度 (大于0当前封面处于扩张状态)
     *
     * @return
     */
    private int getCoverOverflow() {
        // For example, a layout height of 900 over a real cover of 748 gives 152 px of stretch; 0
        // or less means the cover is not stretched.
        return (topicView == null ? 0 : topicView.getCoverLayoutHeight()
                - topicView.getCoverHeight());
    }

    /**
     * 获取封面布局高度
     *
     * @return
     */
    private int getCoverLayoutHeight() {
        return (topicView == null ? 0 : topicView.getCoverLayoutHeight());
    }

    private void setListAtTop(boolean isTop) {
        isListAtTop = isTop;
    }

    /**
     * 对顶部标题栏背景设置透明或者不透明
     *
     * @param isToTransparent 背景透明
     * @param isTotalOpaque   背景完全不透明
     */
    private void updateTitleBarBackground(boolean isToTransparent, boolean isTotalOpaque) {
        // Colors are built as "#" + two alpha hex digits + the six-digit theme, for example
        // "#7f24c7fc" at alpha 0.5. The catch ignores parse failures, leaving the title bar
        // unchanged.
        try {

            if (isToTransparent) {
                titleBar.setBackgroundColor(Color.parseColor("#" + "00" + themeColor));
                setStatusBarTransparent(true);
            } else if (isTotalOpaque) {
                titleBar.setBackgroundColor(Color.parseColor("#" + "ff" + themeColor));
                setStatusBarTransparent(false);
            } else {
                // 根据列表滚动距离计算透明度
                if (newsListView != null && (newsListView.getChildCount() != 0)) {
                    // Half transparent: the alpha follows how far child 0 has scrolled up relative
                    // to the cover height.
                    float scrollY = newsListView.getChildAt(0).getTop();
                    float alpha = calculateAlpha(scrollY);
                    titleBar.setBackgroundColor(Color.parseColor("#" + toAlphaHex(alpha) + themeColor));
                }
            }
        } catch (Exception e) {
            // 异常可能来源于颜色值错误
        }
    }

    /**
     * 获取透明度
     *
     * @param scrollY 列表滚动的Y轴距离
     * @return 0~1 ： 透明~不透明
     */
    private float calculateAlpha(float scrollY) {
        // Returns |scrollY| divided by the cover height without clamping; toAlphaHex caps it at 1.
        // The call also switches the status bar to the theme color once the scroll plus the status
        // bar height reaches the cover height. For example, with a 748 px cover, a 72 px status
        // bar and a scroll of -680, 752 ≥ 748 gives the theme color and an alpha of about 0.91.
        // topicView must exist when this is called.
        float absolute = Math.abs(scrollY);
        float maxHeight = topicView.getCoverHeight();
        float alpha = absolute / maxHeight;

        if (getTintManager() != null) {
            if (absolute + statusBarHeight >= maxHeight) {
                // 状态栏使用主题色
                setStatusBarTransparent(false);
            } else {
                // 状态栏透明
                setStatusBarTransparent(true);
            }
        }

        return alpha;
    }

    /**
     * 利用百分比获取透明度十六进制字符串
     *
     * @param alpha 透明百分比 0~1
     * @return
     */
    private String toAlphaHex(float alpha) {
        // Maps 0 to 1 onto a two-digit hex alpha. For example, 0.5 → 127 → "7f", 0.03 → 7 → "07",
        // and anything at or above 1 → 255 → "ff". Inputs are never negative because
        // calculateAlpha passes an absolute value.
        if (alpha >= 1.0) {
            alpha = 1;
        }
        int maxOpaque = 255;
        int opaque = (int) (maxOpaque * alpha);
        String curAlpha = "";

        if (opaque == 0) {
            curAlpha = "00";
        } else {
            curAlpha = Integer.toHexString(opaque);
            if (curAlpha.length() == 1) {
                curAlpha = "0" + curAlpha;
            }
        }
        return curAlpha;
    }

    /**
     * 设置封面图上边距
     *
     * @param topMargin
     */
    private void setIndexImageTopMargin(int topMargin) {
        // Receives a third of the leading row's top, so the image scrolls more slowly than the
        // list.
        RelativeLayout.LayoutParams params = (LayoutParams) topicIndexImage.getLayoutParams();
        params.topMargin = (int) topMargin;
        topicIndexImage.setLayoutParams(params);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Runs a full reload, dropped while one is already running.
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Asks for the next page only if a cursor is held.
        loadMoreNews();
    }

    // 调用详细信息卡片
    @Override
    public void onRightButtonClick() {
        // 游客跳登录
        if (!TopicAndNewsPrivacyUtil.loginIfVistor(this)) {
            // Visitors are sent to login first; others see the info card only after a topic has
            // loaded.
            if (topic != null) {
                InfoCardOpenHelper.openTopicCard(this, topic);
            }
        }

    }

    /**
     * Given to the adapter; it opens the create menu when the menu is closed and does nothing when
     * it is open.
     */
    private View.OnClickListener createMaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isCreateMenuOpen) {
                toggleIcon.performClick();
            }
        }
    };

    /**
     * 设置公告回调
     */
    private NewsManager.NewsCallback announceCallback = new NewsManager.NewsCallback() {
        // Like stickCallback, a successful announcement change triggers a full reload, which is
        // dropped if one is already running.
        @Override
        public void onSuccess(boolean isOn, boolean isTopicOwner, String tid) {
            CiyuanTopicDetailActivity.this.refresh();
            UIHelper.ToastGoodMessage(R.string.toast_announce_success);
        }

        @Override
        public void onError(ErrorData err) {
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(err.getErrors().get(0)));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 创建菜单展开时，返回键收起菜单
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open menu instead of leaving the page. The key is consumed even when
            // toggleCreateMenu ignores the click because an animation is running.
            if (isCreateMenuOpen) {
                toggleIcon.performClick();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Unregisters early so broadcasts cannot reach a finishing page. The null check in
        // onDestroy then skips a second unregister, which would throw IllegalArgumentException.
        super.finish();
        overridePendingTransition(R.anim.no_translate, R.anim.slide_out_bottom);
        if (topicReceiver != null) {
            unregisterReceiver(topicReceiver);
            topicReceiver = null;
        }
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onDestroy() {
        // Setting pullToRefreshListView to null is the signal that every network callback checks
        // before touching the page. Rows that implement Recyclable are recycled, and the cover
        // bitmap is cleared from its view.
        super.onDestroy();
        if (topicReceiver != null) {
            unregisterReceiver(topicReceiver);
            topicReceiver = null;
        }

        if (pullToRefreshListView != null) {
            pullToRefreshListView.releaseViews();
            pullToRefreshListView = null;
        }
        if (newsListView != null) {
            if (newsListView != null && newsListView.getChildCount() > 0) {
                int childCount = newsListView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = newsListView.getChildAt(i);
                    if (view instanceof Recyclable) {
                        ((Recyclable) view).recycle(true);
                    }
                }
            }
            newsListView = null;
        }
        if (topicIndexImage != null) {
            topicIndexImage.setImageBitmap(null);
            topicIndexImage = null;
        }
        titleBar = null;
        followTopicBar = null;
        progressDialog = null;
        topicView = null;
        groupChatTimelineIcon = null;
        topicIndexImage = null;
        textAndPictureIcon = null;
        votingIcon = null;
        linkIcon = null;
        videoIcon = null;
        scheduleIcon = null;
        toggleIcon = null;
    }
}
