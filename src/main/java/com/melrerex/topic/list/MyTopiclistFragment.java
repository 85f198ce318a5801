/*
 * Shows the signed-in user's followed topics in a three-column grid under a search bar header,
 * with an extra "add topic" cell at the end. Loading starts in setupAdapter, and again when the
 * tab becomes visible after seven minutes: the first page is requested with cursor "0", then each
 * next page is requested in turn until the server returns cursor "0". The finished topicList is
 * then merged off the main thread by TopicsLoadTask into itemList, which drives the adapter. The
 * loading flag is shared by all of these steps: it blocks a second load, hides every grid cell,
 * and is cleared only when the merge task posts its result.
 */
package com.melrerex.topic.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.task.AsyncExecutor;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.log.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.Scrollable;
import com.melrerex.erciyuan.homepage.LycheeActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZTopic;
import com.melrerex.model.ThumbnailInfo;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshGridView;
import com.melrerex.topic.TopicListItemView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.HeaderGridView;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.view.TopicListAddTopicPlusView;

import java.util.ArrayList;
import java.util.List;

public class MyTopiclistFragment extends BaseFragment implements Scrollable {

    /**
     * Set in onCreateView and set to null by clearContext; the response callbacks return early
     * when it is null.
     */
    private Context context;
    private View rootView;

    private RefreshLoadingGroupView refreshLoadingGroupView;
    private SearchViewGroup searchViewGroup;
    private View searchBarBackground;
    private SearchView searchView;
    private TextView tv_explore,tv_contact;
    private ImageView iv_no_content;
    private LinearLayout ll_no_content,ll_no_content_bottom;

    private PullToRefreshGridView pullToRefreshGridView;
    private GridView gridView;
    private TopicAdapter adapter;

    /**
     * Set true only by a signed-in loadTopics and set false only in TopicsLoadTask.onPostResult,
     * so every path that ends a load must go through updateListAsync.
     */
    private boolean loading = false;
    /**
     * True during touch scrolls and flings; it is passed to bindTopic so cells can skip work while
     * moving, and the idle handler re-binds them once it is false again.
     */
    private boolean scrolling = false;
    private TopicData topicData;
    /**
     * Topics from the server; items of type 0 are looked up here by adapter position, and those
     * positions match itemList because the merge task copies this list in order before appending
     * the add cell.
     */
    private List<LZTopic> topicList = new ArrayList<LZTopic>();
    /**
     * Adapter source: the merged topics followed by addTopicPlusItem, so a size of one or less
     * means no topics.
     */
    private List<GetItemTypeable> itemList = new ArrayList<GetItemTypeable>();
    /**
     * Zero until the first first-page response; while zero, onUserVisibleChanged never
     * auto-refreshes, because the initial load comes from setupAdapter.
     */
    private long lastRefreshTime;
    private long userId;

    /**
     * Trailing grid cell whose view type is fixed at 1, so the adapter builds a
     * TopicListAddTopicPlusView for it; setItemType is ignored, so its type cannot be changed.
     */
    private GetItemTypeable addTopicPlusItem = new GetItemTypeable() {

        @Override
        public void setItemType(int itemType) {
        }

        @Override
        public int getItemType() {
            return 1;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.my_topic_list_view, null);
        userId = AppSettings.getLong("uid",
                -1l);

        initUi();

        return rootView;
    }

    private void initUi() {
        initViews();
        setupAdapter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibleChanged(isVisibleToUser);
    }

    /**
     * On each show, asks TopicManager for the topic count, caches it under "topic_count" for the
     * hint that initViews builds on the next create, and updates the live hint. Example: a count
     * of 12 gives the "查找12个次元" hint; a count of 0 gives the generic search hint. Then it reloads
     * if the last successful first-page response is at least seven minutes old.
     */
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            TopicManager.getInstance().getTopicCount(new TopicManager.TopicCountCallback() {
                @Override
                public void onTopicCount(int topicCount) {
                    AppSettings.putInt("topic_count", topicCount);
                    if (searchView != null) {
                        searchView.setHintText(topicCount == 0 ? "搜索喜欢的次元/帖子/用户" : "查找" + topicCount + "个次元");
                    }

                }

            });

            if (isRefreshDue()) {
                if (lastRefreshTime > 0) {
                    loadTopics();
                    Logger.getInstance().log("MyTopiclistFragment", "执行了自动刷新");
                }
            }

        }
    }

    /**
     * Binds the layout views, builds the search header (kept INVISIBLE until the first merge
     * result), and wires the scroll handling that keeps searchBarBackground aligned with the
     * header.
     */
    private void initViews() {
        searchBarBackground = rootView.findViewById(R.id.v_background_for_search_bar);

        iv_no_content=(ImageView)rootView.findViewById(R.id.iv_no_content);

        tv_explore=(TextView)rootView.findViewById(R.id.tv_explore);
        tv_contact=(TextView)rootView.findViewById(R.id.tv_contact);
        ll_no_content=(LinearLayout)rootView.findViewById(R.id.ll_no_content);
        ll_no_content_bottom=(LinearLayout)rootView.findViewById(R.id.ll_no_content_bottom);
        refreshLoadingGroupView = (RefreshLoadingGroupView) rootView.findViewById(R.id.refresing);

        searchViewGroup = new SearchViewGroup(context);
        searchViewGroup.setVisibility((android.view.View.INVISIBLE));
        searchView = (SearchView) searchViewGroup
                .findViewById(R.id.search_bar_view);
        searchView.setNeedCancleChange(0);
        searchView.disableEditing();
        // The cached count is used here because the fresh count only arrives later in
        // onUserVisibleChanged.
        int topicCount = AppSettings.getInt("topic_count", 0);
        searchView.setHintText(topicCount == 0 ? "搜索喜欢的次元/帖子/用户" : "查找" + topicCount + "个次元");
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)ll_no_content_bottom.getLayoutParams();
        // The empty-state bottom area takes 27% of the screen height; for example 1920 px × 0.27 =
        // 518.4, truncated to 518.
        params.height=(int)(UIHelper.getScreenHeightPix(context)*0.27f);
        ll_no_content_bottom.setLayoutParams(params);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen opens only when loginIfVistor returns false.
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(getActivity())) {
                    ActionRouter.openSearch(getActivity());
                }
            }
        });

        // The header height is known only after layout, so the background is sized on the first
        // global layout; the listener removes itself first so it runs once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        searchBarBackground.getLayoutParams().height = searchViewGroup.getHeight();
                    }
                });


        pullToRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.topic_list_grid_view);
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshGridView.setHeadScrollListener(headScrollListener);

        gridView = pullToRefreshGridView.getRefreshableView();
        gridView.setNumColumns(3);
        // Converts 10 dp to pixels and rounds: at density 3, 30.5 becomes 30; at density 1.5, 15.5
        // becomes 15.
        gridView.setVerticalSpacing((int) (Define.density * 10.0f + 0.5f));
        gridView.setHorizontalSpacing((int) (Define.density * 10.0f + 0.5f));
        // Doubling the friction makes flings stop sooner.
        gridView.setFriction(ViewConfiguration.getScrollFriction() * 2);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                        //停止滑动，加载滑动中禁止加载的内容
                        gridView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != adapter && !scrolling) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, 60);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrolling = true;
                        break;
                    case SCROLL_STATE_FLING:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 处理顶部条跟随滑动的问题
                if (firstVisibleItem > 1) {
                    if (searchBarBackground.getTranslationY() != -searchBarBackground.getHeight()) {
                        searchBarBackground.setTranslationY(-searchBarBackground.getHeight());
                    }
                } else {
                    if (gridView.getChildAt(0) != null) {
                        searchBarBackground.setTranslationY(gridView.getChildAt(0).getTop());
                    }
                }
            }
        });

        tv_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadCastUtil.selectExploreFragment(context);
            }
        });

        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRouter.openContact(context);
            }
        });

    }

    private void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    /**
     * Due when at least 7 × 60 × 1000 = 420000 ms have passed. With lastRefreshTime still zero it
     * is always true, which is why the caller also checks lastRefreshTime > 0.
     */
    public boolean isRefreshDue() {
        return (System.currentTimeMillis() - lastRefreshTime >= 7 * 60 * 1000);
    }

    private void setupAdapter() {
        adapter = new TopicAdapter();
        ((HeaderGridView)gridView).addHeaderView(searchViewGroup);
        gridView.setAdapter(adapter);
        // setupAdapter runs from onCreateView, so this is the first load for each created view.
        loadTopics();
    }

    /**
     * Does nothing while a load is running. Signed-out users get an emptied topicList merged
     * straight away, which leaves only the add cell and so shows the empty state. Signed-in users
     * set loading, schedule the spinner, and request the first 50 topics from cursor "0".
     */
    public void loadTopics() {
        if (!loading) {
            if (!ToolUtil.isAlreadyLogin()) {
                if (topicList != null) {
                    topicList.clear();
                }
                updateListAsync();
            } else {
                loading = true;
                showLoadingDelayed();
                TopicManager.getInstance().getUserTopics(ToolUtil.getLoginUserId(), "0", 50, firstPageCallback);
            }
        }
    }

    /**
     * On error it merges whatever topicList holds, so loading is cleared. The null checks on the
     * grid and context stop work after clearViews has run.
     */
    private ResponseCallback<TopicData> firstPageCallback = new ResponseCallback<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData topics) {
            handleFirstPage(topics);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if (pullToRefreshGridView == null || context == null) {
                return;
            }
            updateListAsync();
        }

        private void handleFirstPage(TopicData topics) {
            // This is stamped before the detach check and before the empty check, so even an empty
            // or ignored response delays the next auto-refresh by seven minutes.
            setLastRefreshTime(System.currentTimeMillis());
            if (pullToRefreshGridView == null || context == null) {
                return;
            }
            // A null body or a missing cursor ends the load: the current list is merged and an
            // empty-data toast is shown.
            if (topics == null || topics.getNextCursor() == null) {
                updateListAsync();
                UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
                return;
            }
            // The whole list is replaced on a successful first page, so a refresh never duplicates
            // topics.
            topicList.clear();
            topicData = topics;
            topicList = topics.getTopicList();
            onPageLoaded();
        }

    };

    /**
     * Requires topicData from a successful first page, since it continues from that page's cursor.
     */
    public void loadNextPage() {
        TopicManager.getInstance().getUserTopics(ToolUtil.getLoginUserId(), topicData.getNextCursor(), 50, nextPageCallback);
    }

    /**
     * On error it merges what has been loaded so far and shows a fetch-failure toast, so loading
     * is still cleared.
     */
    private ResponseCallback<TopicData> nextPageCallback = new ResponseCallback<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData topics) {
            handleNextPage(topics);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if (pullToRefreshGridView == null || context == null) {
                return;
            }
            updateListAsync();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);

        }

        private void handleNextPage(TopicData topics) {
            if (pullToRefreshGridView == null || context == null) {
                return;
            }
            if (topics == null || topics.getNextCursor() == null) {
                updateListAsync();
                UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
                return;
            }
            // Keeps topicData's cursor current for the next loadNextPage, then hands control back
            // to onPageLoaded, which either fetches again or finishes.
            topicData.setNextCursor(topics.getNextCursor());
            topicData.addTopicList(topics.getTopicList());
            onPageLoaded();
        }
    };

    /**
     * Moves the search background up by the pull header's scroll offset so the two stay aligned.
     */
    private PullToRefreshBase.OnHeadScrollListener headScrollListener = new PullToRefreshBase.OnHeadScrollListener() {

        @Override
        public void onHeadScroll(int currentY) {
            searchBarBackground.setTranslationY(-currentY);
        }
    };

    /**
     * Two view types, chosen from itemList: 0 for a topic cell and 1 for the add cell. Recycled
     * views can be reused directly because the grid only passes a convertView of the same type.
     */
    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return itemList.get(position).getItemType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View view;
            if (convertView == null) {
                view = createItemView(viewType);
            } else {
                view = convertView;
            }
            switch (viewType) {
                // 0: 次元, 1: 添加次元
                case 0:
                    ((TopicListItemView) view).bindTopic(
                            (LZTopic) topicList.get(position), false, scrolling, 22);
                    break;
                case 1:

                    break;
            }

            return view;
        }

        private View createItemView(int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new TopicListItemView(context);
                    break;
                case 1:
                    view = new TopicListAddTopicPlusView(context);
                    break;
            }
            return view;
        }

        @Override
        public int getCount() {
            // Reporting no items while loading hides all cells until the merge result arrives.
            if (itemList == null || loading) {
                return 0;
            }
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    /**
     * Runs processTopics, which includes database reads and writes, on a background thread, then
     * swaps itemList and updates the empty state on the main thread.
     */
    private class TopicsLoadTask extends AsyncTask<List<LZTopic>, Void, Void> {

        private List<GetItemTypeable> mergedItems;

        @Override
        protected Void doInBackground(List<LZTopic>... params) {
            return mergeTopics(params);
        }

        @SuppressWarnings("unchecked")
        protected Void mergeTopics(List<LZTopic>... params) {
            if (params == null || params.length == 0) {
                return null;
            }

            // This marks each topic as type 0 before the list is copied, so the adapter can tell
            // topics apart from the add cell.
            processTopics(params[0]);
            List<GetItemTypeable> items = new ArrayList<GetItemTypeable>(params[0]);
            // 在这里追加添加次元位
            items.add(addTopicPlusItem);
            // Handed to onPostResult through a field. If no list was passed it stays null, and
            // itemList is left unchanged while the spinner is still stopped.
            mergedItems = items;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onPostResult(result);
        }

        /***
         * 更新数据
         */
        @SuppressWarnings("unused")
        protected void onPostResult(Void result) {
            super.onPostExecute(result);
            loading = false;
            if (mergedItems != null) {
                itemList.clear();
                itemList.addAll(mergedItems);
            }
            adapter.notifyDataSetChanged();
            // Size one or less means only the add cell is present. The empty-state image is then
            // loaded, and its layout is shown only after the image is ready. Otherwise the empty
            // layout is hidden and the image is cleared.
            if (itemList == null || itemList.size() <= 1) {
                ImageLoader.getInstance().displayImage("drawable://2130837839",iv_no_content, R.drawable.hui, R.drawable.hui, R.drawable.hui,glideListener);
            } else {
                ll_no_content.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(null, iv_no_content, R.drawable.hui, R.drawable.hui, R.drawable.hui);
                iv_no_content.setImageBitmap(null);
            }
            refreshLoadingGroupView.stop();
            // The search header appears only after the first merge result, whether or not there
            // are topics.
            searchViewGroup.setVisibility((android.view.View.VISIBLE));

        }
        /**
         * 空内容图片加载完成后显示空内容布局的 glide 监听
         */
        private RequestListener<String,Bitmap> glideListener=new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ll_no_content.setVisibility(View.VISIBLE);
                return false;
            }
        };

    }

    @Override
    public void clearVisibleItems(boolean isTopicTab) {
        // The isTopicTab argument is ignored; the refresh view and the context are always dropped.
        clearViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loading animation so it does not keep running after the fragment is destroyed.
        if (refreshLoadingGroupView != null) {
            refreshLoadingGroupView.stop();
        }
    }


    @Override
    public void scrollToTop() {
        // Nothing to scroll when there are no topics; otherwise it scrolls to the top using the
        // header height as the offset.
        if (topicList == null || topicList.size() <= 0) {
            return;
        }
        UIHelper.smoothScrollToTop(gridView, searchViewGroup.getHeight());
    }

    /**
     * The spinner starts 15 ms later, and only if the host is a LycheeActivity showing the topic
     * tab and the load is still running, so a load that finishes within the delay never shows it.
     */
    private void showLoadingDelayed() {
        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (!(getActivity() instanceof LycheeActivity)) {
                    return;
                }
                if (!((LycheeActivity) getActivity()).isTopicTop()) {
                    return;
                }
                if (loading) {
                    refreshLoadingGroupView.start();
                }
            }
        }, 15);
    }

    /**
     * Each thumbnail is a square one third of the screen width (for example 1080 / 3 = 360 px). A
     * topic already stored gets its unread count as the current posts count minus the stored count
     * (120 − 100 = 20). A topic not yet stored is inserted, so its unread count is left unset on
     * this pass.
     */
    private void processTopics(List<LZTopic> page) {
        int indexImageSize = (int) (UIHelper.getScreenWidthPix(context) / 3.0f);
        for (int i = 0; i < page.size(); i++) {
            LZTopic unSupportTopic = DatabaseControl.getTopicById(page
                    .get(i).getId());
            if (unSupportTopic != null) {
                int unSupportCount = page.get(i)
                        .getPostsCount()
                        - unSupportTopic.getPostsCount();
                page.get(i)
                        .setTopicUnReadPostCount(unSupportCount);
            } else {
                DatabaseControl.insertTopic(page.get(i));
            }
            page.get(i).setItemType(0);
            page.get(i)
                    .setIndexThumbnailInfo(
                            ThumbnailInfo.create(page.get(i)
                                    .getIndexUrl(), indexImageSize,
                                    indexImageSize));
        }

    }

    /**
     * A cursor of "0" means the final page has arrived, so the full list is merged; any other
     * cursor triggers another request, which loops until "0" comes back.
     */
    private void onPageLoaded() {
        if (isLastPage(topicData)) {
            updateListAsync();
        } else {
            loadNextPage();
        }
    }

    /**
     * Passes the current topicList as the task's single parameter, to become the base of itemList.
     */
    private void updateListAsync() {
        AsyncExecutor.execute(new TopicsLoadTask(), new List[]{topicList});
    }

    private boolean isLastPage(TopicData topics) {
        // Callers have already rejected a null cursor, so equals is only called on a non-null
        // value here.
        return topics.getNextCursor().equals("0");
    }

    /**
     * After this, context is null, so later responses return early in their callbacks.
     */
    private void clearViews() {
        detachRefreshView();
        clearContext();
    }

    private void detachRefreshView() {
        ((ViewParent) rootView.getRootView()).clearChildFocus(this.rootView);
        GridView refreshView = (GridView) pullToRefreshGridView.getRefreshableView();
        if (pullToRefreshGridView != null) {
            pullToRefreshGridView = null;
        }
    }

    private void clearContext() {
        this.context = null;
    }
}
