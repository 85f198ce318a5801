/*
 * Shows a pull-to-refresh list of expression packs fetched from NewsManager page by page, and
 * marks the packs already stored locally as downloaded. onCreateView inflates the layout, wires
 * the list and its adapter, reads the local packs into expressionData and then puts the list into
 * its refreshing state; a pull-down fetches cursor "0" into expressions. Each page callback keeps
 * the response in pagingData, posts to handler so the adapter redraws, ends the refresh animation
 * and calls updateRefreshMode, which allows pull-up loading only while the next cursor is not "0".
 * Download taps in a row go to NewsManager.downloadExpression together with that row's view.
 */
package com.melrerex.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZExpressionBigData;
import com.melrerex.model.LZExpressionData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载表情的Fragment
 */
public class DownloadExpressionFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Bound to R.id.download_expression_listview in initListView; every network callback below
     * calls onRefreshComplete() on it.
     */
    PullToRefreshListView listView;
    /**
     * Inner ListView taken from the pull-to-refresh wrapper; the adapter is attached to this view,
     * not to the wrapper.
     */
    private ListView contentListView;
    private View rootView;
    ExpressionAdapter adapter;
    LZProgressDialog progressDialog;
    DownloadExpressionItemView itemView;
    /**
     * Rows the adapter draws: replaced on a first-page load and appended to on a next-page load.
     */
    List<LZExpressionData> expressions = new ArrayList<>();
    /**
     * Last page response, or null until a page loads successfully; its next cursor feeds
     * loadNextPage and updateRefreshMode.
     */
    LZExpressionBigData pagingData;
    /**
     * Locally stored packs, used only to decide each row's downloaded state; stays a freshly built
     * object unless getLocalExpressions returns non-null.
     */
    LZExpressionBigData expressionData = new LZExpressionBigData();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_expression_fragment_view, null);
        setup();
        return rootView;
    }

    private void setup() {
        initListView();
        initAdapter();
    }

    private void initListView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.download_expression_listview);
        // Pull-up stays off until a page response shows that another page exists.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        contentListView = listView.getRefreshableView();
        progressDialog = new LZProgressDialog(getActivity());
        progressDialog.setMessage("正在下载表情");
        progressDialog.setCancel(false);
    }

    private void initAdapter() {
        adapter = new ExpressionAdapter();
        contentListView.setAdapter(adapter);
        loadCachedData();
        // Puts the list into its refreshing state after the cached data is read, so local packs
        // are known before any fetched rows are drawn.
        listView.setRefreshing();
    }

    // 读取本地已下载的表情
    private void loadCachedData() {
        LZExpressionBigData cached = NewsManager.getInstance().getLocalExpressions();
        if (cached != null) {
            expressionData = cached;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadNextPage();
    }

    private void loadFirstPage() {
        // "0" asks for the first page; the same value in a response's next cursor marks the last
        // page in updateRefreshMode.
        NewsManager.getInstance().getExpressions("0", firstPageCallback);
    }

    private NewsManager.NewsCallback firstPageCallback = new NewsManager.NewsCallback() {
        @Override
        public void onSuccess(LZExpressionBigData data) {
            if (data != null && data.getExpressions() != null) {
                // Clearing before addAll makes a pull-down replace the list instead of adding a
                // second copy of page one.
                expressions.clear();
                expressions.addAll(data.getExpressions());
                pagingData = data;
                // The redraw goes through handler; a Handler built without a Looper binds to the
                // thread that constructs the fragment, so notifyDataSetChanged runs there whatever
                // thread calls back.
                handler.sendMessage(new Message());
            }
            // Runs on success even when data or its list is null, so the refresh indicator always
            // stops.
            listView.onRefreshComplete();
            updateRefreshMode();
        }

        @Override
        public void onFailure(String errorMessage) {
            listView.onRefreshComplete();
            updateRefreshMode();
        }
    };

    private void loadNextPage() {
        // Continues from the cursor of the last page received.
        NewsManager.getInstance().getExpressions(pagingData.getNextCursor(), nextPageCallback);

    }

    private NewsManager.NewsCallback nextPageCallback = new NewsManager.NewsCallback() {
        @Override
        public void onSuccess(LZExpressionBigData data) {
            if (data != null && data.getExpressions() != null) {
                // Appends the new page after the rows already shown; nothing is cleared here.
                expressions.addAll(data.getExpressions());
                pagingData = data;
                handler.sendMessage(new Message());
            }
            listView.onRefreshComplete();
            updateRefreshMode();
        }

        @Override
        public void onFailure(String errorMessage) {
            listView.onRefreshComplete();
            updateRefreshMode();
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };

    // 还有下一页时才允许上拉加载
    final void updateRefreshMode() {
        // Before any successful page the mode is left unchanged. With next cursor "0" only
        // pull-down stays; with any other cursor, for example "20", the mode becomes BOTH and a
        // pull-up calls loadNextPage.
        if (pagingData != null) {
            if (pagingData.getNextCursor().equals("0")) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    @Override
    public void clearVisibleItems(boolean visible) {
    }

    /**
     * Re-reads the local packs and redraws so the downloaded marks follow local changes; it sends
     * no network request.
     */
    public void refresh() {
        loadCachedData();
        adapter.notifyDataSetChanged();
    }

    class ExpressionAdapter extends BaseAdapter {

        private ExpressionAdapter() {
        }

        @Override
        public int getCount() {
            // Counts fetched rows only; the local packs affect how a row looks, not how many rows
            // there are.
            return expressions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Reuses a recycled row when the list supplies one and builds a new item view only
            // when it does not.
            if (convertView == null) {
                itemView = new DownloadExpressionItemView(getActivity());
            }
            // 本地已有同一表情包时显示为已下载
            boolean isDownloaded = false;
            // Scans every local pack for each drawn row; the row counts as downloaded as soon as
            // one local pack has the same package id.
            for (int i = 0; i < expressionData.getExpressions().size(); i++) {
                if ((expressionData.getExpressions().get(i).getPackageId()) == (expressions.get(position).getPackageId())) {
                    isDownloaded = true;
                    break;
                }

            }
            ((DownloadExpressionItemView) itemView).bindDownloadable(expressions.get(position), isDownloaded,
                    new DownloadExpressionItemView.ExpressionDownloadCallback() {
                        @Override
                        public void onDownload(LZExpressionData data, DownloadExpressionItemView view) {
                            // Hands the pack and its row view to NewsManager, which does the
                            // download.
                            NewsManager.getInstance().downloadExpression(data, view);
                        }
                    });

            return itemView;
        }

    }

}
