/*
 * Lists the packs the user has downloaded, read from the locally cached pack list, and lets each
 * one be removed. A remove click shows a dialog and deletes the pack's unzipped folder on a worker
 * thread. The pack is then posted to deleteHandler on the UI thread, which drops it from the local
 * list, saves that list, redraws and dismisses the dialog. reloadData rereads the cache so packs
 * downloaded on the shop tab appear.
 */
package com.melrerex.erciyuan.User.emotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZExpressionBigData;
import com.melrerex.model.LZExpressionData;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MyEmotionFragment extends BaseFragment {

    private View rootView;
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private MyEmotionAdapter adapter;
    private LZProgressDialog progressDialog;

    /**
     * Backs the adapter; points at localPackList's expressions after each load or removal.
     */
    private List<LZExpressionData> expressionList = new ArrayList<LZExpressionData>();
    private LZExpressionBigData localPackList = new LZExpressionBigData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_download_expression_view, null);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        initViews();
        initAdapter();
    }

    /**
     * Built with the fragment on the UI thread, so the list and dialog updates here run on that
     * thread. Every message is treated as a removal, whatever its what code.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LZExpressionData expressionData = (LZExpressionData) msg.getData().getSerializable("expression");
            // The saved list is what the shop tab reloads, so after this the pack shows its
            // download label there.
            localPackList.removeExpression(expressionData);
            NewsManager.getInstance().saveLocalExpressionPackList(localPackList);
            // Taken again from localPackList so the rows match the list just saved.
            expressionList = localPackList.getExpressions();
            adapter.notifyDataSetChanged();
            BroadCastUtil.sendBroadCastRefreshCommentBoxViewExpressionData(getActivity());
            progressDialog.dismiss();
        }
    };

    private void initViews() {
        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.my_downloaded_expression_listview);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = pullToRefreshList.getRefreshableView();
        progressDialog = new LZProgressDialog(getActivity());
        progressDialog.setMessage("正在移除贴纸");
        progressDialog.setCancel(false);
    }

    /**
     * Reads the cache and keeps the current lists when nothing is stored. A new adapter is set
     * each time, so the list view redraws from the current expressionList.
     */
    private void initAdapter() {
        LZExpressionBigData cachedPackList = NewsManager.getInstance().getLocalExpressions();
        if (cachedPackList != null) {
            localPackList = cachedPackList;
            expressionList = localPackList.getExpressions();
        }
        adapter = new MyEmotionAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void clearMemory(boolean forceCleanMemory) {
    }

    @Override
    public void releaseMemoryOnPause() {
    }

    @Override
    public void reloadMemoryOnResume() {
    }

    /**
     * Called by the activity each time this tab is shown again after it was first added.
     */
    public void reloadData() {
        initAdapter();
    }

    private class MyEmotionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return expressionList.size();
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
            View view = convertView;
            if (convertView == null) {
                view = new DownloadEmotionItemView(getActivity());
            }

            DownloadEmotionItemView itemView = (DownloadEmotionItemView) view;
            final LZExpressionData data = expressionList.get(position);
            itemView.bindRemoveState(data, new DownloadEmotionItemView.RemoveListener() {
                @Override
                public void onRemoveClick(final LZExpressionData expressionData, DownloadEmotionItemView itemView, final String path) {
                    // The dialog cannot be cancelled and stays up until deleteHandler dismisses
                    // it.
                    progressDialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            // Deletion runs off the UI thread; the pack is then sent to
                            // deleteHandler in the bundle for the list update.
                            FileUtil.deleteFileSafely(path);
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("expression", expressionData);
                            message.setData(bundle);
                            message.what = 1;
                            deleteHandler.sendMessage(message);
                        }
                    }.start();
                }
            });

            return view;
        }
    }
}
