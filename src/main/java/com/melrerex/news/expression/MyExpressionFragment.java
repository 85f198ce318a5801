/*
 * Shows the user's downloaded stickers in a pull-to-refresh list and lets each row delete its own
 * sticker. The list comes from the sticker collection held by NewsManager, and a pull-down
 * re-reads that collection and installs a fresh adapter. A delete removes the file on a background
 * thread. It then posts a message to a Handler, which removes the entry from the collection, saves
 * it back, refreshes the list, broadcasts the change and closes the progress dialog. The adapter
 * reads the shared expressions field, so that field must be reassigned whenever expressionData
 * changes.
 */
package com.melrerex.news.expression;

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
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.FileUtil;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看我的贴纸的Fragment
 *
 */
public class MyExpressionFragment extends BaseFragment {
    private View rootView;

    private PullToRefreshListView refreshListView;
    private ListView listView;

    /**
     * Backing list read by the adapter. It starts empty so getCount works before any data arrives,
     * and it is replaced, not changed in place, by setupAdapter and the handler.
     */
    private List<LZExpressionData> expressions = new ArrayList<>();
    private ExpressionAdapter adapter;
    /**
     * Collection that deletions are applied to and saved from. It keeps this empty default when
     * NewsManager returns null.
     */
    private LZExpressionBigData expressionData = new LZExpressionBigData();

    private LZProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_download_expression_view, null);

        initViews();

        return rootView;
    }

    /**
     * bindViews must run first because setupAdapter sets the adapter on listView.
     */
    private void initViews() {
        bindViews();
        setupAdapter();
    }

    private void bindViews() {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.my_downloaded_expression_listview);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The reload is synchronous, so the refresh indicator can be ended right after it.
                refreshExpressions();
                refreshListView.onRefreshComplete();
            }
        });
        listView = refreshListView.getRefreshableView();

        /** 进度对话框 */
        progressDialog = new LZProgressDialog(getActivity());
        progressDialog.setMessage("正在移除贴纸");
        progressDialog.setCancel(false);
    }

    private void setupAdapter() {
        // When this is null, the previous expressionData and expressions are kept, so a refresh
        // never empties a list that is already shown.
        LZExpressionBigData data = NewsManager.getInstance().getExpressionData();

        if (data != null) {
            expressionData = data;
            expressions = expressionData.getExpressions();
        }

        // A new adapter is created on every call, including each pull-down refresh.
        adapter = new ExpressionAdapter();
        listView.setAdapter(adapter);
    }

    public void refreshExpressions() {
        setupAdapter();
    }

    @Override
    public void clearVisibleItems(boolean visible) {

    }

    private class ExpressionAdapter extends BaseAdapter {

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
            View itemView;

            // Recycled rows are reused, and the cast below assumes every row is a
            // DownloadExpressionItemView.
            if (convertView == null) {
                itemView = new DownloadExpressionItemView(getActivity());
            } else {
                itemView = convertView;
            }

            ((DownloadExpressionItemView)itemView).bindData(expressions.get(position), new DownloadExpressionItemView.OnDeleteListener() {

                // The delete listener is rebound each time a row is shown, so a recycled view acts
                // on the item it currently displays.
                @Override
                public void onDelete(final LZExpressionData data, final DownloadExpressionItemView view, final String path) {
                    // The dialog was made non-cancellable in bindViews, so it stays until
                    // handleMessage dismisses it.
                    progressDialog.show();
                    new Thread() {

                        @Override
                        public void run() {
                            // File I/O runs off the main thread, and the message below is sent
                            // once this call returns.
                            FileUtil.deleteFileSafely(path);

                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            // The item reaches the handler through a Bundle under the key
                            // "expression", which handleMessage reads back.
                            bundle.putSerializable("expression", data);
                            message.setData(bundle);
                            // handleMessage does not check what, so any message sent to this
                            // handler is treated as a deletion.
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }.start();
                }
            });

            return itemView;
        }
    }

    /**
     * The Handler binds to the looper of the thread that constructs the fragment, so handleMessage
     * runs there and can update views and the adapter.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            LZExpressionData data = (LZExpressionData) bundle.getSerializable("expression");

            // The entry is removed, the collection is saved, and then the list is re-read so the
            // adapter sees the updated data before notifyDataSetChanged.
            expressionData.removeExpression(data);

            NewsManager.getInstance().saveExpressionData(expressionData);

            expressions = expressionData.getExpressions();
            adapter.notifyDataSetChanged();

            // Tells the comment box views that the sticker set has changed.
            BroadCastUtil.sendBroadCastRefreshCommentBoxViewExpressionData(getActivity());

            progressDialog.dismiss();
        }
    };
}
