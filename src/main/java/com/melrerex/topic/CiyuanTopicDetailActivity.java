/*
 * Shows one topic's detail screen: a header with the topic, a pull-to-refresh list of its posts
 * that can switch between a hottest and a latest feed, and a floating button that opens a menu of
 * three ways to create a post. getAllContent starts three independent requests (topic detail,
 * hottest first page, latest first page); each callback sets its own completion flag and calls
 * checkIsAllCompleteAndOperation, which acts only once all three flags are set. Pull-down and the
 * "refresh_topic_data" broadcast rerun the full load, while pull-up appends the next page of
 * whichever feed is selected. A picture returned from the picker is copied to a temp file,
 * compressed and handed to the post composer.
 */
package com.melrerex.topic;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.im.IMSelectPictureActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.news.NewsForwardItemView;
import com.melrerex.news.NewsItemFooterView;
import com.melrerex.news.NewsItemView;
import com.melrerex.news.SendNewsActivity;
import com.melrerex.news.TakePhotoActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.KitkatGetImageUtil;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pull-to-refresh listener, the header's tab-click callback and the title bar's click
 * listener, so all three kinds of event land in methods of this class.
 */
public class CiyuanTopicDetailActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView>, CiyuanTopicDetailHeadView.ItemClickCallback,
        TitleBarView.OnTitleBarItemClickListener {

    /**
     * SELECT_HOT and SELECT_NEW are the only values currentSelect takes; every switch on it has a
     * no-op default.
     */
    private static final int SELECT_HOT = 0;
    private static final int SELECT_NEW = 1;
    /**
     * View type for the single placeholder row shown when the list is empty; ListView needs view
     * types in 0..getViewTypeCount()-1, so 4 fits the declared count of 5.
     */
    private static final int NO_POST_TYPE = 4;

    private ListView newsListView;
    private ImageView goToTopImageView;
    private NewsAdapter newsAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private ImageView createNewsByTextImageView, createNewsByAlbumImageView, createNewsByTakePhotoImageView,
            sendNewsImageView;
    private LinearLayout createNewsByTextLinearLayout, createNewsByAlbumLinearLayout, createNewsByTakePhotoLinearLayout,
            selectCreateNewsWayLinearLayout;
    /**
     * Stays -1 when the intent has no "tid" extra; it is still passed unchanged to every request.
     */
    private long tid = -1;
    private CiyuanTopicDetailHeadView ciyuanTopicDetailHeadView;
    /**
     * Reassigned by setItemList and the load-more callbacks to the list of the selected NewsData;
     * NewsAdapter reads this field directly on every call.
     */
    private List<LZNews> newsList = new ArrayList<LZNews>();//热门和最新话题新闻列表
    /**
     * Latest feed and its next-page cursor; stays null if the first latest request fails, which
     * keeps isHasContent false.
     */
    private NewsData newsData;//话题新闻
    private LZTopic lzTopic;
    private LZProgressDialog progressDialog;
    /**
     * Hottest feed and its cursor; like newsData it is replaced by each successful first-page load
     * and appended to by load-more.
     */
    private NewsData hotNewsData;//最热话题新闻
    private TitleBarView titleBarView;
    private RefreshTopicReceiver refreshTopicReceiver;

    /**
     * One flag per parallel request; each is set even on error so checkIsAllCompleteAndOperation
     * always gets to dismiss the dialog.
     */
    private boolean isHeadViewComplete = false;
    private boolean isTopicNewsComplete = false;
    private boolean isHotTopicNewsComplete = false;
    private int currentSelect = SELECT_NEW;
    /**
     * True while the create-post menu is open; flipped at the start of every sendNewsImageView
     * click and read by the back-key handler.
     */
    private boolean isSelectCreateNewsNow = false;
    /**
     * True from the start of an open or close until the text row's animation ends; while set, taps
     * on the menu backdrop are ignored.
     */
    private boolean isAnimationNow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ci_yuan_topic_detail_view);
        tid = getIntent().getLongExtra("tid", -1);
        init();
        // Registered here and unregistered in onDestroy; any broadcast with this action reloads
        // the whole screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_topic_data");
        refreshTopicReceiver = new RefreshTopicReceiver();
        registerReceiver(refreshTopicReceiver, intentFilter);
    }

    /**
     * initViews must run first because getAllContent shows progressDialog, which initViews
     * creates.
     */
    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        getAllContent();
    }

    /**
     * Handles the topic-detail response; both branches mark the header step complete so the
     * combined completion check can still fire.
     */
    private TopicManager.GetLZTopicCallback getLZTopicCallback = new TopicManager.GetLZTopicCallback() {
        @Override
        public void onResponse(LZTopic lzTopic) {
            CiyuanTopicDetailActivity.this.lzTopic = lzTopic;
            // The header is built only on the first successful response; later refreshes reuse it
            // and just call setTopic again.
            if (ciyuanTopicDetailHeadView == null) {
                ciyuanTopicDetailHeadView = new CiyuanTopicDetailHeadView(CiyuanTopicDetailActivity.this);
                ciyuanTopicDetailHeadView.setCiyuanTopicDetailActivity(CiyuanTopicDetailActivity.this);
            }
            ciyuanTopicDetailHeadView.setTopic(lzTopic);
            ciyuanTopicDetailHeadView.setItemClickCallback(CiyuanTopicDetailActivity.this);
            titleBarView.setTitle(lzTopic.getTitle());
            // The flag is set before the check so this response counts toward completion.
            setHeadViewComplete(true);
            checkIsAllCompleteAndOperation();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // On error lzTopic keeps its earlier value: null on a first load, so no content is
            // shown, but the previous topic after a failed refresh.
            setHeadViewComplete(true);
            checkIsAllCompleteAndOperation();
            Toast.makeText(CiyuanTopicDetailActivity.this, getResources().getString(R.string.operation_fail),
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Both feeds start from cursor "0" and are requested together; their responses can arrive in
     * either order, which is why each has its own completion flag.
     */
    private void getTopicNews() {
        NewsManager.getInstance().getTopicHottestNews(tid, "0", NewsData.DEFAULT_PAGE_COUNT,
                getHotNewsListCallback);
        NewsManager.getInstance().getTopicNews(tid, "0", NewsData.DEFAULT_PAGE_COUNT,
                getNewsListCallback);
    }

    private void getTopicDetail() {
        TopicManager.getInstance().getTopicDetail(tid, getLZTopicCallback);
    }

    private void initViews() {
        createNewsByTextImageView = (ImageView) findViewById(R.id.iv_create_news_by_text);
        createNewsByAlbumImageView = (ImageView) findViewById(R.id.iv_create_news_by_album);
        createNewsByTakePhotoImageView = (ImageView) findViewById(R.id.iv_create_news_by_take_photo);
        createNewsByTakePhotoLinearLayout = (LinearLayout) findViewById(R.id.ll_create_news_by_take_photo);
        createNewsByAlbumLinearLayout = (LinearLayout) findViewById(R.id.ll_create_news_by_album);
        createNewsByTextLinearLayout = (LinearLayout) findViewById(R.id.ll_create_news_by_text);
        selectCreateNewsWayLinearLayout = (LinearLayout) findViewById(R.id.ll_select_create_news_way);
        sendNewsImageView = (ImageView) findViewById(R.id.iv_send_news);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
        goToTopImageView = (ImageView) findViewById(R.id.iv_go_to_top);
        // Starts with pull-down only; setPullToRefreshListviewMode switches on pull-up once a feed
        // reports a further page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        newsListView = pullToRefreshListView.getRefreshableView();
        newsListView.setSelector(R.color.transparent);
        progressDialog = new LZProgressDialog(this);
        progressDialog.setCancelable(true);
        titleBarView.setMode(TitleBarView.MODE_BOTH);
        // The right button leads to index 2 in onTitleBarItemClick, which opens the invite screen.
        titleBarView.setRightButtonText("邀请");
        titleBarView.setOnItemClickListener(this);
        // Runs while the menu is open, so performClick closes it; the 360 ms delay equals the
        // close timing, with the last rows starting at 100 ms and running 260 ms (100 + 260 =
        // 360), so the picker opens after the rows have slid away.
        createNewsByAlbumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNewsImageView.performClick();
                createNewsByAlbumImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CiyuanTopicDetailActivity.this, IMSelectPictureActivity.class);
                        intent.putExtra("type", IMSelectPictureActivity.FROM_CIYUAN_DETAIL_TYPE);
                        // The topic is added only if it has loaded; the picker still opens without
                        // it.
                        if (lzTopic != null) {
                            intent.putExtra("topic", lzTopic);
                        }
                        // The picked image returns through onActivityResult, which handles request
                        // code 4001.
                        startActivityForResult(intent, IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE);
                    }
                }, 360);
            }
        });

        // Same close-then-delay pattern as the album option; sendNewsInThisTopic does nothing if
        // the topic has not loaded.
        createNewsByTakePhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNewsImageView.performClick();
                createNewsByTakePhotoImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendNewsInThisTopic();
                    }
                }, 360);
            }
        });

        // The menu closes in every case, but the composer is scheduled only when the topic is
        // already loaded at click time.
        createNewsByTextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNewsImageView.performClick();
                if (lzTopic != null) {
                    createNewsByTextImageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CiyuanTopicDetailActivity.this, SendNewsActivity.class);
                            intent.putExtra("topic", lzTopic);
                            startActivity(intent);
                        }
                    }, 360);
                }
            }
        });
        // Tapping the backdrop closes the menu; the isAnimationNow check stops a tap during an
        // animation from reversing it halfway.
        selectCreateNewsWayLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimationNow) {
                    sendNewsImageView.performClick();
                }
            }
        });

        goToTopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 rather than 0: the topic header is added only when the list already
                // holds one header, so index 0 is that earlier header and 1 is the topic header.
                newsListView.setSelection(1);
            }
        });

        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        // Opens or closes the create menu. Opening: hide the button, show the backdrop, then slide
        // the album row in at 0 ms and the text and photo rows at 100 ms, each over 260 ms.
        // Closing runs the same timeline with the rows sliding up out of view.
        sendNewsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped first, so the branch below acts on the new state: true means the menu is
                // being opened.
                isSelectCreateNewsNow = !isSelectCreateNewsNow;
                if (isSelectCreateNewsNow) {
                    sendNewsImageView.setVisibility(View.INVISIBLE);
                    selectCreateNewsWayLinearLayout.setVisibility(View.VISIBLE);
                    // Only the text row's listener clears this flag; that row starts at 100 ms and
                    // ends at 360 ms, the latest of the three together with the photo row.
                    isAnimationNow = true;
                    createNewsByTextLinearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Absolute pixel deltas: the row starts Define.heightPx below its
                            // laid-out position and ends at its place (Y delta 0).
                            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Define.heightPx, 0);
                            translateAnimation.setDuration(260);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    isAnimationNow = false;
                                    // startAnimation does not change visibility, so the row is
                                    // made VISIBLE explicitly to stay shown after the animation.
                                    createNewsByTextLinearLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            createNewsByTextLinearLayout.startAnimation(translateAnimation);
                        }
                    }, 100);

                    createNewsByAlbumLinearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Define.heightPx, 0);
                            translateAnimation.setDuration(260);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    createNewsByAlbumLinearLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            createNewsByAlbumLinearLayout.startAnimation(translateAnimation);
                        }
                    }, 0);

                    createNewsByTakePhotoLinearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Define.heightPx, 0);
                            translateAnimation.setDuration(260);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    createNewsByTakePhotoLinearLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            createNewsByTakePhotoLinearLayout.startAnimation(translateAnimation);
                        }
                    }, 100);

                } else {
                    // Closing branch; the backdrop stays visible until the album row's animation
                    // ends.
                    isAnimationNow = true;
                    createNewsByTextLinearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Slides from the row's own place to Define.heightPx above it.
                            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -Define.heightPx);
                            translateAnimation.setDuration(260);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    isAnimationNow = false;
                                    // Made INVISIBLE at the end so the row does not snap back into
                                    // view when the animation stops applying.
                                    createNewsByTextLinearLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                            createNewsByTextLinearLayout.startAnimation(translateAnimation);
                        }
                    }, 100);

                    createNewsByAlbumLinearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -Define.heightPx);
                            translateAnimation.setDuration(260);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    createNewsByAlbumLinearLayout.setVisibility(View.INVISIBLE);
                                    // The backdrop goes GONE 50 ms after the album row ends, about
                                    // 310 ms after the click, so it stops covering the screen and
                                    // catching taps.
                                    selectCreateNewsWayLinearLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectCreateNewsWayLinearLayout.setVisibility(View.GONE);
                                        }
                                    }, 50);
                                }
                            });
                            createNewsByAlbumLinearLayout.startAnimation(translateAnimation);
                        }
                    }, 0);

                    createNewsByTakePhotoLinearLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -Define.heightPx);
                            translateAnimation.setDuration(260);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    createNewsByTakePhotoLinearLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                            createNewsByTakePhotoLinearLayout.startAnimation(translateAnimation);
                        }
                    }, 100);
                    // The send button reappears at once, while the rows are still sliding out.
                    sendNewsImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens the camera screen for this topic; a click before the topic loads does nothing.
     */
    private void sendNewsInThisTopic() {
        if (lzTopic != null) {
            Intent intent = new Intent(this, TakePhotoActivity.class);
            intent.putExtra("topic", lzTopic);
            startActivity(intent);
        }
    }

    /**
     * Shared entry for the first load, pull-down and the refresh broadcast. Flags are reset before
     * the requests start so true flags left from an earlier load cannot trigger completion early.
     */
    private void getAllContent() {
        progressDialog.show();
        reSetAllCompleteFlag();
        getTopicDetail();
        getTopicNews();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getAllContent();
    }

    /**
     * Fetches the next page of the selected feed from its stored cursor. The result is always
     * appended to that feed's NewsData, but the visible list and pull mode change only if the user
     * is still on that tab when the response arrives.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        switch (currentSelect) {
            case SELECT_HOT:
                // Pull-up is switched on only by setPullToRefreshListviewMode, which first runs
                // after isHasContent confirms both feeds exist, so hotNewsData is set here.
                NewsManager.getInstance().getTopicHottestNews(tid, hotNewsData.getNextCursor(),
                        NewsData.DEFAULT_PAGE_COUNT, new NewsManager.GetNewsListCallback() {
                    @Override
                    public void onResponse(NewsData newsData) {
                        List<LZNews> addNews = newsData.getNewsList();
                        hotNewsData.addNewsList(addNews);
                        hotNewsData.setNextCursor(newsData.getNextCursor());
                        // If the user switched to the latest tab during the request, the page is
                        // kept in hotNewsData but not shown until they switch back.
                        if (currentSelect == SELECT_HOT) {
                            newsList = hotNewsData.getNewsList();
                            newsAdapter.notifyDataSetChanged();
                        }
                        // The spinner is stopped whichever tab is selected, and on error below as
                        // well.
                        pullToRefreshListView.onRefreshComplete();
                        if (currentSelect == SELECT_HOT) {
                            // The mode follows the cursor of the page just received, e.g. a "0"
                            // cursor turns pull-up off.
                            setPullToRefreshListviewMode(newsData);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
                break;
            case SELECT_NEW:
                NewsManager.getInstance().getTopicNews(tid, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT,
                        new NewsManager.GetNewsListCallback() {
                    @Override
                    public void onResponse(NewsData newsData) {
                        List<LZNews> addNews = newsData.getNewsList();
                        // Qualified with the outer this because the callback parameter shadows the
                        // field of the same name.
                        CiyuanTopicDetailActivity.this.newsData.addNewsList(addNews);
                        CiyuanTopicDetailActivity.this.newsData.setNextCursor(newsData.getNextCursor());
                        if (currentSelect == SELECT_NEW) {
                            newsList = CiyuanTopicDetailActivity.this.newsData.getNewsList();
                            newsAdapter.notifyDataSetChanged();
                        }
                        pullToRefreshListView.onRefreshComplete();
                        if (currentSelect == SELECT_NEW) {
                            setPullToRefreshListviewMode(newsData);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        pullToRefreshListView.onRefreshComplete();

                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * The setters, reSetAllCompleteFlag and checkIsAllCompleteAndOperation synchronize on the
     * activity, so a flag write never interleaves with the completion check.
     */
    synchronized private void setHeadViewComplete(boolean isHeadViewComplete) {
        this.isHeadViewComplete = isHeadViewComplete;
    }

    synchronized private void setTopicNewsComplete(boolean isTopicNewsComplete) {
        this.isTopicNewsComplete = isTopicNewsComplete;
    }

    synchronized private void setHotTopicNewsComplete(boolean isHotTopicNewsComplete) {
        this.isHotTopicNewsComplete = isHotTopicNewsComplete;
    }

    synchronized private void reSetAllCompleteFlag() {
        isHeadViewComplete = false;
        isTopicNewsComplete = false;
        isHotTopicNewsComplete = false;
    }

    /**
     * Points newsList at the selected feed and sets the pull mode from its cursor; the selected
     * NewsData must be non-null, which isHasContent guarantees for the caller in this class.
     */
    private void setItemList() {
        switch (currentSelect) {
            case SELECT_HOT:
                newsList = hotNewsData.getNewsList();
                setPullToRefreshListviewMode(hotNewsData);
                break;
            case SELECT_NEW:
                newsList = newsData.getNewsList();
                setPullToRefreshListviewMode(newsData);
                break;
            default:
                break;

        }

    }

    /**
     * A next cursor of "0", the same value used to request the first page, means no further page:
     * only pull-down stays on. Any other cursor also enables pull-up.
     */
    private void setPullToRefreshListviewMode(NewsData newsData) {
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * True only when all three requests have succeeded at least once; a failed refresh leaves the
     * previous values in place.
     */
    private boolean isHasContent() {
        return newsData != null && hotNewsData != null && lzTopic != null;
    }

    /**
     * Does nothing until all three requests have answered. Then it dismisses the dialog even if
     * some failed, and rebuilds the list only when topic and both feeds are present; otherwise the
     * list keeps whatever it already showed, or stays empty on a first load.
     */
    synchronized private void checkIsAllCompleteAndOperation() {
        if (isHeadViewComplete && isTopicNewsComplete && isHotTopicNewsComplete) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isHasContent()) {
                setItemList();
                // The adapter is created once and reused on later refreshes.
                if (newsAdapter == null) {
                    newsAdapter = new NewsAdapter();
                }
                // The topic header is added only when exactly one header is present, so repeated
                // loads never add it twice.
                if (newsListView.getHeaderViewsCount() == 1) {
                    newsListView.addHeaderView(ciyuanTopicDetailHeadView);
                }
                // Setting the adapter again on every completed load rebinds the whole list,
                // including the header.
                newsListView.setAdapter(newsAdapter);
            }
            // Ends the pull-down spinner whether or not content was set.
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * A successful first page of the latest feed replaces newsData outright, dropping pages loaded
     * earlier; an error keeps the old value.
     */
    private NewsManager.GetNewsListCallback getNewsListCallback = new NewsManager.GetNewsListCallback() {
        @Override
        public void onResponse(NewsData newsData) {
            CiyuanTopicDetailActivity.this.newsData = newsData;
            setTopicNewsComplete(true);
            checkIsAllCompleteAndOperation();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            setTopicNewsComplete(true);
            checkIsAllCompleteAndOperation();
            Toast.makeText(CiyuanTopicDetailActivity.this, getResources().getString(R.string.operation_fail),
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Same handling as getNewsListCallback, for the hottest feed.
     */
    private NewsManager.GetNewsListCallback getHotNewsListCallback = new NewsManager.GetNewsListCallback() {
        @Override
        public void onResponse(NewsData newsData) {
            CiyuanTopicDetailActivity.this.hotNewsData = newsData;
            setHotTopicNewsComplete(true);
            checkIsAllCompleteAndOperation();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            setHotTopicNewsComplete(true);
            checkIsAllCompleteAndOperation();
            Toast.makeText(CiyuanTopicDetailActivity.this, getResources().getString(R.string.operation_fail),
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Tab index 0 selects hot and any other index selects new. newsAdapter is set by then because
     * the header that raises this is put into the list only after the adapter is created.
     */
    @Override
    public void onItemClick(int index) {
        if (index == 0) {
            currentSelect = SELECT_HOT;
        } else {
            currentSelect = SELECT_NEW;
        }
        setItemList();
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Index 1 closes the screen; index 2, the right button, opens the invite screen only once the
     * topic has loaded.
     */
    @Override
    public void onTitleBarItemClick(int index) {
        switch (index) {
            case 1:
                finish();
                break;
            case 2:
                if (lzTopic != null) {
                    Intent intent = new Intent(this, InviteFriendJoinMyTopicActivity.class);
                    intent.putExtra("topic", lzTopic);
                    intent.putExtra("type", InviteFriendJoinMyTopicActivity.FROM_CIYUAN_DETAIL_TYPE);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught so super.onDestroy still runs.
        try {
            if (refreshTopicReceiver != null) {
                unregisterReceiver(refreshTopicReceiver);
            }
        } catch (IllegalArgumentException e) {
            //已被反注册
        }
        super.onDestroy();
    }

    class ViewHolder {
        NewsItemView newsItemView;
        NewsForwardItemView newsForwardItemView;
    }

    /**
     * Given to the empty-list placeholder row; a tap there opens the create-post menu exactly as
     * the floating button does.
     */
    private View.OnClickListener sendPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendNewsImageView.performClick();
        }
    };

    /**
     * Renders the outer newsList; when that list is null or empty it shows one placeholder row
     * instead of posts.
     */
    class NewsAdapter extends BaseAdapter {

        /**
         * Chooses the row type: an empty list gives NO_POST_TYPE; a repost gives FORWARD;
         * otherwise the photo count decides, with 1 giving ORIGINAL, 4 giving FOUR_PIC, and 9 or
         * any other count giving NINE_PIC. Example: 2 photos gives NINE_PIC, while no annotation
         * or no photo list gives ORIGINAL.
         */
        @Override
        public int getItemViewType(int position) {
            int type = LZNews.NewsItemType.ORIGINAL.type;
            if (newsList == null || newsList.size() == 0) {
                type = NO_POST_TYPE;
            } else {
                if (newsList.get(position).getRepostedNews() == null) {
                    if (newsList.get(position).getAnnotation() != null) {
                        if (newsList.get(position).getAnnotation().getMultiPhotos() != null) {
                            int photosSize = newsList.get(position).getAnnotation().getMultiPhotos().size();
                            switch (photosSize) {
                                case 1:
                                    //原创一张图片
                                    type = LZNews.NewsItemType.ORIGINAL.type;
                                    break;
                                case 4:
                                    type = LZNews.NewsItemType.FOUR_PIC.type;
                                    break;
                                case 9:
                                    type = LZNews.NewsItemType.NINE_PIC.type;
                                    break;
                                default:
                                    type = LZNews.NewsItemType.NINE_PIC.type;
                            }
                        } else {
                            type = LZNews.NewsItemType.ORIGINAL.type;
                        }
                    } else {
                        type = LZNews.NewsItemType.ORIGINAL.type;
                    }

                } else {
                    //转发
                    type = LZNews.NewsItemType.FORWARD.type;
                }
            }

            return type;
        }

        @Override
        public int getViewTypeCount() {
            //常量
            return 5;
        }

        @Override
        public int getCount() {
            // Returns 1 for an empty list so the placeholder row, position 0, is drawn.
            return (newsList == null || newsList.size() == 0) ? 1 : newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new view is built only when ListView has no recycled one; recycled views match the
         * position's type because getItemViewType is consulted. The placeholder type matches no
         * branch below and is returned as built. Each row gets callbacks that delete the post at
         * this position or record a like.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            int itemType = getItemViewType(position);
            final NewsItemView newsItemView;
            final NewsForwardItemView newsForwardItemView;
            if (convertView == null) {
                convertView = createViewWithItemType(itemType);
            }

            // ORIGINAL, FOUR_PIC and NINE_PIC all use NewsItemView with the same setUpData call;
            // only FORWARD uses NewsForwardItemView.
            if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
                newsItemView = (NewsItemView) convertView;
                newsItemView.setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            // A successful delete removes the item at the position captured when
                            // this row was bound, then redraws the list.
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false, false);

            } else if (itemType == LZNews.NewsItemType.FORWARD.type) {
                newsForwardItemView = (NewsForwardItemView) convertView;
                newsForwardItemView.setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false);
            } else if (itemType == LZNews.NewsItemType.FOUR_PIC.type) {
                newsItemView = (NewsItemView) convertView;
                newsItemView.setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();

                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false, false);
            } else if (itemType == LZNews.NewsItemType.NINE_PIC.type) {
                newsItemView = (NewsItemView) convertView;
                newsItemView.setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false, false);
            }

            return convertView;
        }

        /**
         * Writes the new like state and count back into the model, so a row rebound later after
         * scrolling shows them.
         */
        private void likeCallback(boolean isLike, int position, int likeCount) {
            newsList.get(position).setLike(isLike);
            newsList.get(position).setLikeCount(likeCount);
        }

        /**
         * Builds the view class for a type; the placeholder gets sendPostClickListener so it can
         * open the create menu.
         */
        private View createViewWithItemType(int itemType) {
            View view = null;
            if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
                view = new NewsItemView(CiyuanTopicDetailActivity.this);
            } else if (itemType == LZNews.NewsItemType.FORWARD.type) {
                view = new NewsForwardItemView(CiyuanTopicDetailActivity.this);
            } else if (itemType == LZNews.NewsItemType.FOUR_PIC.type) {
                view = new NewsItemView(CiyuanTopicDetailActivity.this);
            } else if (itemType == LZNews.NewsItemType.NINE_PIC.type) {
                view = new NewsItemView(CiyuanTopicDetailActivity.this);
            } else if (itemType == NO_POST_TYPE) {
                view = new TopicNoPostView(CiyuanTopicDetailActivity.this, sendPostClickListener);

            }
            return view;
        }
    }

    /**
     * While the create menu is open, Back closes it and consumes the event; otherwise Back is
     * handled as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSelectCreateNewsNow) {
                sendNewsImageView.performClick();
                isHandled = true;
            }
        }
        return isHandled ? true : super.onKeyDown(keyCode, event);

    }

    /**
     * Any broadcast with the registered action reloads the topic and both feeds from their first
     * page.
     */
    private class RefreshTopicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAllContent();
        }
    }

    /**
     * Only a successful result with request code 4001 and non-null data is handled. The picture's
     * file path is found with KitkatGetImageUtil on SDK 19 and above, or with a "_data" query
     * below that. Both paths copy to picPath + "tmp1.jpg", shrink it in place and open
     * SendNewsActivity with that path and type 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4001:
                    if (data != null) {
                        final Uri originalUri = data.getData();
                        if (Build.VERSION.SDK_INT >= 19) {
                            // 4.4及以上系统使用这个方法处理图片
                            String path = KitkatGetImageUtil.getPath(this, originalUri);
                            // Copying first means the compression below rewrites the copy rather
                            // than the file the user picked; a failed copy only shows a toast.
                            boolean suc = FileUtil.copyFile(path, ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg");
                            if (suc) {
                                Bitmap uploadBitmap = null;
                                try {
                                    // Loads the copy bounded by Define.widthPx on both sides, then
                                    // writes it back over the same file with the value 300 passed
                                    // to compressBmpToFile.
                                    uploadBitmap = ImageUtil
                                            .loadBitmap(this, ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg",
                                                    Define.widthPx, Define.widthPx);
                                    ImageUtil.compressBmpToFile(uploadBitmap,
                                            new File(ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg"),
                                            300);
                                    // Frees the bitmap's pixels once the file is written; the
                                    // composer only gets the path.
                                    uploadBitmap.recycle();

                                } catch (OutOfMemoryError e) {
                                    Toast.makeText(this, "压缩照片失败,请重试", Toast.LENGTH_SHORT).show();
                                    Intent intentRecall = new Intent();
                                    intentRecall.setAction("clearFragment");
                                    sendBroadcast(intentRecall);
                                    System.gc();
                                    return;
                                }
                                Intent intent1 = new Intent(this, SendNewsActivity.class);
                                intent1.putExtra("memoOrCommentPath", ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg");
                                intent1.putExtra("type", 0);
                                if (lzTopic != null) {
                                    intent1.putExtra("topic", lzTopic);
                                }
                                startActivity(intent1);
                            } else {
                                Toast.makeText(this, "获取图片失败,请选择图库的图片", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            final String[] proj = {"_data"};
                            // initLoader reuses an existing loader with the same id and ignores
                            // the new callbacks, so loader 0 is destroyed first to make the query
                            // use this result's URI.
                            Loader loader = getLoaderManager().getLoader(0);
                            if (loader != null) {
                                getLoaderManager().destroyLoader(0);
                            }
                            getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

                                @Override
                                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                                    return new CursorLoader(CiyuanTopicDetailActivity.this,
                                            originalUri, proj, null, null, null);
                                }

                                @Override
                                public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
                                    // A null or empty cursor counts as a failure and only shows a
                                    // toast.
                                    if (null != cursor && cursor.moveToFirst()) {
                                        int column_index = cursor
                                                .getColumnIndexOrThrow("_data");
                                        String path = cursor.getString(column_index);
                                        boolean suc = FileUtil.copyFile(path,
                                                ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg");
                                        if (suc) {
                                            Bitmap uploadBitmap = null;
                                            try {
                                                uploadBitmap = ImageUtil
                                                        .loadBitmap(CiyuanTopicDetailActivity.this,
                                                                ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg",
                                                                Define.widthPx, Define.widthPx);
                                                ImageUtil.compressBmpToFile(uploadBitmap, new File(
                                                        ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg"),
                                                        300);
                                                uploadBitmap.recycle();

                                            } catch (OutOfMemoryError e) {
                                                Toast.makeText(CiyuanTopicDetailActivity.this, "压缩照片失败,请重试",
                                                        Toast.LENGTH_SHORT).show();

                                                Intent intent = new Intent();
                                                intent.setAction("clearFragment");
                                                sendBroadcast(intent);
                                                System.gc();
                                                return;
                                            }
                                            // Only this pre-19 branch registers the activity
                                            // through addTackPhotoActivity before opening the
                                            // composer.
                                            ErCiYuanApp.getInstance().addTackPhotoActivity(CiyuanTopicDetailActivity.this);
                                            Intent intent1 = new Intent(CiyuanTopicDetailActivity.this,
                                                    SendNewsActivity.class);
                                            intent1.putExtra("memoOrCommentPath", ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg");
                                            intent1.putExtra("type", 0);
                                            if (lzTopic != null) {
                                                intent1.putExtra("topic", lzTopic);
                                            }
                                            startActivity(intent1);
                                        } else {
                                            Toast.makeText(CiyuanTopicDetailActivity.this, "获取图片失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(CiyuanTopicDetailActivity.this, "获取图片失败", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }

                                @Override
                                public void onLoaderReset(Loader<Cursor> cursorLoader) {

                                }
                            });
                        }
                    }
                    break;
            }
        }
    }
}
