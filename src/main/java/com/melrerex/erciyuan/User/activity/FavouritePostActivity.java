/*
 * Shows the user's favourite posts in a pull-to-refresh list. Opening puts the list into its
 * refreshing state, which drives onPullDownToRefresh to load from cursor "0". That response
 * replaces newsData, while a pull-up loads from newsData's next cursor and appends. Each response
 * has repost items removed and thumbnail URLs set before the adapter is refreshed. The pull mode
 * then becomes start-only or both directions depending on whether the next cursor is "0". If the
 * adapter reports a failed favourite result, that post is removed from the list.
 */
package com.melrerex.erciyuan.User.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.adapter.NormalNewsAdapter;
import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.ThumbnailUtil;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class FavouritePostActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private NormalNewsAdapter newsAdapter;
    /**
     * Null until the first successful refresh. Until then, pull-up requests are ignored and
     * updateLoadMode does nothing.
     */
    private NewsData newsData;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar setup runs before setContentView.
        setStatusBarTransparent(0);
        ErCiYuanApp.getInstance().clearStatusBarTint(this);
        ErCiYuanApp.getInstance().setLightStatusBar(this, true);

        setContentView(R.layout.favourite_post_view);

        initViews();
    }

    private void initViews() {
        setupListView();
        startRefresh();
    }

    private void setupListView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // Starts with pull-down only. Pull-up becomes available once updateLoadMode sees a next
        // cursor other than "0".
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        newsAdapter = new NormalNewsAdapter(this);
        // The adapter reports favourite results to favouriteListener, which can remove posts from
        // newsData.
        newsAdapter.setFavouriteCallback(favouriteListener);
        listView.setAdapter(newsAdapter);
    }

    private void startRefresh(){
        refreshListView.setRefreshing();
    }

    /**
     * A raw callback type, so the response arrives as Object and is cast to NewsData.
     */
    private BaseResponseCallBack<NewsData> refreshCallback = new BaseResponseCallBack(){

        @Override
        public void onResponse(Object responseObj) {
            handleRefreshResponse((NewsData)responseObj);
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // On error the existing list stays and only the refreshing indicator ends.
            super.onErrorResponse(errorData);
            completeRefresh();
        }

        public void handleRefreshResponse(NewsData newsData) {
            if (newsData == null) {
                completeRefresh();
                return ;
            }
            // A refresh replaces all data, including the next cursor that later pull-ups use.
            FavouritePostActivity.this.newsData = newsData;
            NewsOperateUtil.removeRepostNews(FavouritePostActivity.this.newsData.getNewsList());
            // The cast needs getNewsList to return an ArrayList.
            ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) FavouritePostActivity.this.newsData.getNewsList());

            newsAdapter.setData(FavouritePostActivity.this.newsData.getNewsList());
            newsAdapter.notifyDataSetChanged();

            completeRefresh();
            updateLoadMode();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Cursor "0" requests the first page.
        NewsManager.getInstance().loadFavorites("0", refreshCallback);
    }

    private BaseResponseCallBack<NewsData> loadMoreCallback = new BaseResponseCallBack() {

        @Override
        public void onResponse(Object responseObj) {
            handleLoadMoreResponse((NewsData)responseObj);
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            super.onErrorResponse(errorData);
            completeRefresh();
        }

        public void handleLoadMoreResponse(NewsData newsData) {
            if (newsData == null) {
                completeRefresh();
                return ;
            }
            List<LZNews> moreNews = newsData.getNewsList();
            //去除转载帖
            NewsOperateUtil.removeRepostNews(moreNews);
            // The list appended is the one returned by setNewsThumbnailUrl.
            List<LZNews> newNews = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>)moreNews);
            FavouritePostActivity.this.newsData.addNewsList(newNews);
            // Advances the cursor to the one in this page's response.
            FavouritePostActivity.this.newsData.setNextCursor(newsData.getNextCursor());
            newsAdapter.setData(FavouritePostActivity.this.newsData.getNewsList());
            newsAdapter.notifyDataSetChanged();
            completeRefresh();
            updateLoadMode();
        }
    };

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        if (newsData == null) {
            return ;
        }
        NewsManager.getInstance().loadFavorites(newsData.getNextCursor(), loadMoreCallback);
    }

    private void updateLoadMode(){
        // A null cursor leaves the current pull mode unchanged.
        if (newsData == null || newsData.getNextCursor() == null ) {
            return ;
        }
        // Example: a next cursor of "0" allows pull-down only. Any other value, such as "20",
        // allows pulling both ways.
        if(newsData.getNextCursor().equals("0")){
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

    }

    private void completeRefresh(){
        // Guards calls that arrive before setupListView has set the field.
        if(refreshListView != null){
            refreshListView.onRefreshComplete();
        }
    }


    private NewsManager.PostResultCallback favouriteListener = new NewsManager.PostResultCallback() {
        @Override
        public void onPostResult(boolean isSuccess, LZNews news) {
            // Only a failed result removes the post. remove works through LZNews equality, and a
            // success leaves the list untouched.
            if(!isSuccess && newsData != null && newsData.getNewsList() != null && newsAdapter != null) {
                newsData.getNewsList().remove(news);
                newsAdapter.setData(newsData.getNewsList());
                newsAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
