/*
 * Lists the expression packs stored locally and lets the user remove them. loadData reads
 * NewsManager.getLocalExpressions, takes its list as expressions when the result is non-null and
 * sets a new adapter; pull-down just repeats this without any network request and ends the refresh
 * straight away. Each row is bound in remove mode; a tap by a logged-in user shows the progress
 * dialog and calls NewsManager.removeExpression, and on success the unzipped folder is deleted and
 * the list reloaded.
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
import com.melrerex.util.DownloadMemoZipUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我下载的表情Fragment
 */
public class MyExpressionFragment extends BaseFragment{
    private View rootView;
    private PullToRefreshListView listView;
    private ListView contentListView;
    MyExpressionAdapter adapter;
    LZProgressDialog progressDialog;
    /**
     * After a cached load this points at the same list object bigData.getExpressions() returns,
     * not a copy.
     */
    List<LZExpressionData> expressions = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_download_expression_view, null);
        setup();
        return rootView;
    }

    private void setup() {
        initListView();
        loadData();

    }

    //初始化布局
    private void initListView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.my_downloaded_expression_listview);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
                // loadData finishes synchronously, so the refresh can be marked complete
                // immediately after it.
                listView.onRefreshComplete();
            }
        });
        contentListView = listView.getRefreshableView();
        progressDialog = new LZProgressDialog(getActivity());
        progressDialog.setMessage("正在移除贴纸");
        progressDialog.setCancel(false);
    }

    /**
     * Starts as a new object and is replaced only when getLocalExpressions returns non-null.
     */
    LZExpressionBigData bigData = new LZExpressionBigData();

    //加载数据
    private void loadData() {
        LZExpressionBigData cached = NewsManager.getInstance().getLocalExpressions();
        if (cached != null) {
            bigData = cached;
            expressions = bigData.getExpressions();
        }
        // A new adapter is set on each load, so the list view is rebuilt from whatever list
        // expressions now holds.
        adapter = new MyExpressionAdapter();
        contentListView.setAdapter(adapter);
    }

    @Override
    public void clearVisibleItems(boolean visible) {

    }

    public void refresh() {
        loadData();
    }

    //下载过的表情适配器
    class MyExpressionAdapter extends BaseAdapter {

        private MyExpressionAdapter() {
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;
            if (convertView == null) {
                itemView = new DownloadExpressionItemView(getActivity());
            }
            ((DownloadExpressionItemView) itemView).bindDownloaded(expressions.get(position), new DownloadExpressionItemView.ExpressionUnzipCallback() {
                @Override
                public void onUnzip(final LZExpressionData data, DownloadExpressionItemView itemView, final String unzipFolderPath) {
                    // Visitors are sent to login instead of removing anything.
                    if (ToolUtil.isAlreadyLogin()) {
                        progressDialog.show();
                        NewsManager.getInstance().removeExpression(data, itemView,
                                new NewsManager.NewsCallback() {

                                    @Override
                                    public void onSuccess(LZExpressionBigData result) {
                                        progressDialog.dismiss();
                                        // The unzipped folder is deleted only after
                                        // removeExpression reports success; on failure the files
                                        // stay.
                                        DownloadMemoZipUtil.deletFolder(unzipFolderPath);
                                        // Reloading from local data makes the removed pack drop
                                        // out of the list.
                                        refresh();
                                        UIHelper.ToastMessage("贴纸移除成功");

                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        progressDialog.dismiss();
                                        UIHelper.ToastMessage("贴纸移除失败");

                                    }
                                });

                    } else {
                        TopicAndNewsPrivacyUtil.loginIfVistor(getActivity());
                    }

                }
            });
            return itemView;
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };
}
