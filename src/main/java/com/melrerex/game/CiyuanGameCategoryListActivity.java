/*
 * Shows the games of one category in a pull-to-refresh list with cursor paging. onCreate reads the
 * category id and name, sets the title and back button, binds an adapter over an empty list and
 * starts refreshing. A pull-down asks GameApiManager for 10 games from cursor "0". A pull-up asks
 * for the next 10 from the next_cursor of the last response. The first-page callback replaces the
 * list and updates the empty view, while the next-page callback appends. Both store the response
 * in categoryData, which the next pull-up reads.
 */
package com.melrerex.game;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrerex.api.list.adapter.BaseListAdapter2;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.GameApiManager;
import com.melrerex.model.GameCategoryListData;
import com.melrerex.model.LZGame;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;
import com.melrerex.widget.GameListItemView;

import java.util.ArrayList;
import java.util.List;

public class CiyuanGameCategoryListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private int categoryId;
    private PullToRefreshListView listView;
    private GameListAdapter adapter;
    private List<LZGame> games;
    private GameCategoryListData categoryData;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_topics_certifcation);
        // Both a "categoryId" extra and a non-empty "categoryName" are required (ActionRouter.openGameCategory). If either is missing, the
        // activity finishes before any views are bound.
        categoryId = (int) getIntent().getLongExtra("categoryId", -1);
        title = getIntent().getStringExtra("categoryName");
        if (categoryId == -1 || TextUtils.isEmpty(title)) {
            finish();
            return;
        }
        setTitleText(title);

        setTitleBarMode(TitleBarView.MODE_LEFT);

        // The title bar may be absent, so the back icon is set only when it exists.
        if (titleBar != null) {
            titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        }
        // Must exist before setupListView, because the adapter is built on this list.
        games = new ArrayList<>();
        setupListView();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void setupListView() {
        listView = (PullToRefreshListView) findViewById(R.id.common_pull_to_refreshview);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new GameListAdapter(CiyuanGameCategoryListActivity.this, games);
        listView.setAdapter(adapter);
        // The refresh indicator shows as soon as the list is set up.
        listView.setRefreshing();
    }

    class GameListAdapter extends BaseListAdapter2<LZGame, GameListItemView> {
        public GameListAdapter(Context context, List<LZGame> list) {
            super(context, list);
        }

        @Override
        public View newView(Context context, ViewGroup viewGroup) {
            return new GameListItemView(context).withStyle(0);
        }

        @Override
        public void bindView(int index, LZGame item, GameListItemView view) {
            view.setData(item);
        }
    }

    /**
     * Field callbacks are tied to this activity's callback pool when the activity is constructed.
     */
    private ResponseCallback<GameCategoryListData> firstPageCallback = new ResponseCallback<GameCategoryListData>(getCallbackPool()) {

        public void onFirstPageLoaded(GameCategoryListData data) {
            showLoading(false);
            // A null response only hides the loading state and leaves the list unchanged.
            if (data != null) {
                categoryData = data;
                // Replacing the list means a refresh discards any pages appended earlier.
                adapter.setList(categoryData.getGameLists());
                // Both callbacks store the response because the next pull-up reads its cursor from
                // categoryData.
                updateLoadMore(categoryData, listView);
                updateEmptyView(categoryData.getGameLists(), listView);
            }
        }

        @Override
        public void onResponse(GameCategoryListData data) {
            onFirstPageLoaded(data);
        }
    };
    private ResponseCallback<GameCategoryListData> nextPageCallback = new ResponseCallback<GameCategoryListData>(getCallbackPool()) {
        public void onNextPageLoaded(GameCategoryListData data) {
            showLoading(false);
            if (data != null) {
                categoryData = data;
                // Appends without touching the empty view, since the first page already decided
                // it.
                adapter.appendList(data.getGameLists());
                updateLoadMore(categoryData, listView);
            }
        }

        @Override
        public void onResponse(GameCategoryListData data) {
            onNextPageLoaded(data);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, category 7 requests ("7", "0", 10), which is always the first page.
        GameApiManager.INSTANCE.getCategoryGames(String.valueOf(categoryId), "0", 10, firstPageCallback);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Needs categoryData, so a pull-up works only after a page has loaded; the cursor comes
        // from the most recent page.
        GameApiManager.INSTANCE.getCategoryGames(String.valueOf(categoryId), categoryData.getNext_cursor(), 10, nextPageCallback);
    }
}
