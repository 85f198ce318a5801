package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalderio.AliasManager;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.melrerex.api.image.ImageCacheManager;
import android.support.v4.os.AsyncTaskCompat;
import com.melrerex.data.TopicData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshGridView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.view.HeaderGridView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.TopicListItemView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.view.TopicListAddTopicPlusView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyTopiclistFragment extends BaseFragment {
    Context activityContext;
    View rootView;
    PullToRefreshGridView topicGridView;
    GridView gridView;
    private TextView exploreView, contactView;
    LinearLayout noContentLayout;
    TopicData topicData;
    TopicAdapter adapter;
    private boolean loading = false;
    private long uid;
    SearchViewGroup searchViewGroup;
    boolean showUnreadCount = false;
    List<LZTopic> topics = new ArrayList<LZTopic>();
    View searchBarBackground;
    private RelativeLayout titleBar;
    private LinearLayout moreLayout, headerSpacerLayout;
    private RelativeLayout categoryLayout;
    private ProgressBar loadingProgressBar;
    private ImageView noContentImage;
    private LinearLayout noContentBottomLayout;
    private SearchView searchBar;
    private List<GetItemTypeable> items = new ArrayList<>();
    private GetItemTypeable addTopicItem = new GetItemTypeable() {
        @Override
        public int getItemType() {
            return 1;
        }

        @Override
        public void setItemType(int itemType) {
            // The "add a topic" entry is always of type 1.
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
                                     container, Bundle savedInstanceState) {
        activityContext = getActivity();
        rootView = LayoutInflater.from(activityContext).inflate(R.layout.my_topic_list_view, null);
        uid = AppSettings.getLong("uid", -1L);
        initViews();
        return rootView;
    }

    private void initViews() {
        findViews();
        setupAdapter();
        initJpushAlias();
    }

    private void findViews() {
        headerSpacerLayout = new LinearLayout(activityContext);
        View headerSpacerView = new View(activityContext);
        LinearLayout.LayoutParams headersLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (7 * Define.density));
        headerSpacerLayout.addView(headerSpacerView, headersLayoutParams);
        searchBarBackground = rootView.findViewById(R.id.v_background_for_search_bar);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_ciyuan_more);
        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_topic_category);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progressBar);
        noContentImage = (ImageView) rootView.findViewById(R.id.iv_no_content);

        exploreView = (TextView) rootView.findViewById(R.id.tv_explore);
        contactView = (TextView) rootView.findViewById(R.id.tv_contact);

        noContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        noContentBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_content_bottom);
        searchViewGroup = new SearchViewGroup(activityContext);
        searchBar = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
        searchBar.setNeedCancleChange(0);
        searchBar.disableInput();

        LinearLayout.LayoutParams contentBottomParams = (LinearLayout.LayoutParams) noContentBottomLayout.getLayoutParams();
        contentBottomParams.height = (int) (Define.screenHeight * 0.27f);
        noContentBottomLayout.setLayoutParams(contentBottomParams);

        searchBar.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startToExploreSearchTwoPointZeroActivity(getActivity());
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopicManager.getInstance().fetchMoreTopics(new TopicManager.MoreTopicCallback() {
                    @Override
                    public void onResult(List<LZTopic> moreTopics) {

                        if (moreTopics == null || adapter == null) {
                            return;
                        }
                        topics.addAll(moreTopics);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startToTopicCategoryListActivity(getActivity(), true);
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height_title_bar = titleBar.getMeasuredHeight();
                int height_category_view = categoryLayout.getMeasuredHeight();
                int height = Define.screenHeight - height_title_bar - height_category_view;
                ViewGroup.LayoutParams contentParams = noContentLayout.getLayoutParams();
                contentParams.height = height;
                noContentLayout.setLayoutParams(contentParams);
                ViewGroup.LayoutParams imageParams = noContentImage.getLayoutParams();
                imageParams.width = (int) (Define.screenHeight * 0.42f);
                imageParams.height = (int) (Define.screenHeight * 0.42f);
                noContentImage.setLayoutParams(imageParams);

            }
        });

        topicGridView = (PullToRefreshGridView) rootView.findViewById(R.id.topic_list_grid_view);
        topicGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        topicGridView.setOnRefreshListener(refreshListener);
        gridView = topicGridView.getRefreshableView();
        gridView.setNumColumns(3);
        int horizontalSpacing = (int) (10 * Define.density + 0.5f);
        int verticalSpacing = (int) (10 * Define.density + 0.5f);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setFriction(ViewConfiguration.getScrollFriction() * 2);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        exploreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadCastUtil.selectExploreFragment(activityContext);
            }
        });
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startToListTopicByPhoneActivity(activityContext);
            }
        });
    }

    private void initJpushAlias() {
        Log.i("MyJPushReceiver", "initJpushAlias");
        setupJPush();
        UserManager.getInstance().fetchMe(new UserManager.FetchMeCallback() {
            @Override
            public void onFetchedMe(LZUser me, boolean succeed) {
                // the signed-in user's id is the push alias and tag
                if (me != null) {
                    AliasManager.getInstance().setAlias(String.valueOf(me.getId()), activityContext);
                }
            }
        });
    }

    private void setupJPush() {
        AppSettings.putBoolean("isMessageOpenVoice", AppSettings.loadBooleanPreferenceByKey("isMessageOpenVoice", true));
        AppSettings.putBoolean("isMessageOpenVibration", AppSettings.loadBooleanPreferenceByKey("isMessageOpenVibration", true));
        JPushInterface.setDebugMode(true);
        JPushInterface.init(activityContext);
        BasicPushNotificationBuilder build = new BasicPushNotificationBuilder(activityContext);
        build.statusBarDrawable = R.drawable.ciyuan_notification_icon;
        JPushInterface.setDefaultPushNotificationBuilder(build);
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            loadTopics();
        }
    };

    private void setupAdapter() {
        adapter = new TopicAdapter();
        HeaderGridView headerGridView = (HeaderGridView) gridView;
        headerGridView.addHeaderView(searchViewGroup);
        gridView.setAdapter(adapter);
        loadTopics();
    }

    public void loadTopics() {
        if (!loading) {
            loading = true;
            loadingProgressBar.setVisibility(View.VISIBLE);
            TopicManager.getInstance().fetchMyTopics("0", 50, topicListCallback);
        }
    }

    public void loadMoreTopics() {
        TopicManager.getInstance().fetchMyTopics(topicData.getNextCursor(), 50, loadMoreCallback);
    }

    private TopicManager.TopicCallback topicListCallback = new TopicManager.TopicCallback() {
        @Override
        public void onResult(TopicData data) {
            topicData = data;
            topics.clear();
            topics.addAll(data.getTopicList());
            loadNextPage();
        }

        @Override
        public void onError(String resultMsg, int erroCode) {
            loading = false;
            loadingProgressBar.setVisibility(View.INVISIBLE);
            noContentLayout.setVisibility(View.VISIBLE);
        }
    };

    private TopicManager.TopicCallback loadMoreCallback = new TopicManager.TopicCallback() {
        @Override
        public void onResult(TopicData topicData) {
            MyTopiclistFragment.this.topicData = topicData;
            topics.addAll(topicData.getTopicList());
            loadNextPage();
        }

        @Override
        public void onError(String resultMsg, int errorCode) {
            // Show the topics fetched so far
            requestTopicsFromServer();
        }
    };

    @Override
    public void clearVisibleItems(boolean visible) {
        releaseViews();
    }

    private void markTopicsUnread(List<LZTopic> markTopics) {
        for (int i = 0; i < markTopics.size(); i++) {
            LZTopic localTopic = DatabaseControl.findTopic(markTopics.get(i).getId());
            if (localTopic != null) {
                int localPostCount = localTopic.getPostsCount();
                int unreadCount = markTopics.get(i).getPostsCount() - localPostCount;
                markTopics.get(i).setTopicUnReadPostCount(unreadCount);
            } else {
                DatabaseControl.insertTopic(markTopics.get(i));
            }
            markTopics.get(i).setItemType(0);
        }
    }

    final void loadNextPage() {
        if (hasNoMore(topicData)) {
            requestTopicsFromServer();
        } else {
            loadMoreTopics();
        }
    }

    final void requestTopicsFromServer() {
        AsyncTaskCompat.executeParallel(new LoadTopicsTask(), new List[]{topics});
    }

    private class LoadTopicsTask extends AsyncTask<List<LZTopic>, Void, Void> {

        private List<GetItemTypeable> loadedItems;

        @Override
        protected Void doInBackground(List<LZTopic>... params) {
            return loadInBackground(params);
        }

        protected Void loadInBackground(List<LZTopic>... topicList) {
            if (topicList == null || topicList.length == 0) {
                return null;
            }
            List<LZTopic> loadedTopics = topicList[0];
            markTopicsUnread(loadedTopics);
            List<GetItemTypeable> merged = new ArrayList<GetItemTypeable>(loadedTopics);
            merged.add(addTopicItem);
            loadedItems = merged;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        protected void onLoadFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            loading = false;
            if (loadedItems != null) {
                items.clear();
                items.addAll(loadedItems);
            }
            adapter.notifyDataSetChanged();
            loadingProgressBar.setVisibility(View.INVISIBLE);
            if (items == null || items.size() <= 1) {
                noContentLayout.setVisibility(View.VISIBLE);
                ImageCacheManager.getInstance().displayImage("drawable://2130837686", noContentImage, R.drawable.hui,
                        R.drawable.hui, R.drawable.hui, imageLoadingListener);
            } else { // has contents
                noContentLayout.setVisibility(View.GONE);
                ImageCacheManager.getInstance().displayImage(null, noContentImage, R.drawable.hui, R.drawable.hui, R.drawable.hui);
                noContentImage.setImageBitmap(null);
            }
        }
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ImageView imageView = (ImageView) view;
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    private boolean hasNoMore(TopicData data) {
        return data.getNextCursor().equals("0");
    }

    public void scrollToTop() {
        if (topics != null && topics.size() > 0) {
            gridView.setSelection(0);
        }
    }

    class TopicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (items != null && !loading) ? items.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            GetItemTypeable object = items.get(position);
            return object.getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private View createItemView(int type) {
            View view;

            switch (type) {
                case 0:
                    view = new TopicListItemView(activityContext);
                    break;
                case 1:
                    view = new TopicListAddTopicPlusView(activityContext);
                    break;
                default:
                    view = null;
                    break;
            }
            return view;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(pos);
            View view;
            if (convertView == null) {
                view = createItemView(type);
            } else {
                view = convertView;
            }

            switch (type) {
                case 0:
                    TopicListItemView topicItemView = (TopicListItemView) view;
                    topicItemView.setTopic(topics.get(pos), false, showUnreadCount,
                            showUnreadCount ? TopicListItemView.MODE_SHOW_UNREAD : TopicListItemView.MODE_SHOW_MEMBER);
                    break;
            }
            return view;
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void releaseViews() {
        detachGridView();
        clearContext();
    }

    private void detachGridView() {
        ((ViewParent) rootView.getRootView()).clearChildFocus(rootView);
        GridView gridView = topicGridView.getRefreshableView();
        if (topicGridView != null) {
            topicGridView = null;
        }
    }

    private void clearContext() {
        activityContext = null;
    }

    public int getTitleBarHeight() {
        return titleBar.getHeight();
    }
}
