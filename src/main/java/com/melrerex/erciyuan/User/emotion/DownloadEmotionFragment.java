/*
 * Shows the server's pack catalogue in a pull-to-refresh list and lets the user download a pack
 * from a row. The catalogue is fetched page by page. refreshData asks for the first page,
 * loadMoreData asks for the page after the stored cursor, and updateRefreshMode allows pulling up
 * only while a further page exists. Each row is marked downloaded by matching its package id
 * against localPackList. A download is fetched and unzipped on a worker thread, and the result is
 * posted to downloadHandler, which records the pack, saves the local list and relabels the row.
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

import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZExpressionBigData;
import com.melrerex.model.LZExpressionData;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.base.utils.NewZipUtils;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadEmotionFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View rootView;
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private DownloadEmotionAdapter adapter;
    private LZProgressDialog progressDialog;

    /**
     * Server state holding the loaded packs and the next page's cursor; stays null until a refresh
     * returns a list.
     */
    private LZExpressionBigData currentPackList;
    /**
     * Backs the adapter; replaced with the fetched packs on each successful refresh.
     */
    private List<LZExpressionData> expressionList = new ArrayList<LZExpressionData>();
    /**
     * Downloaded packs. It starts empty, is replaced by the cached list when one is stored, and
     * grows as downloads succeed, so it is never null.
     */
    private LZExpressionBigData localPackList = new LZExpressionBigData();
    /**
     * Row whose label the download result updates; set on each download click and read when the
     * result message arrives.
     */
    private DownloadEmotionItemView downloadingItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_expression_fragment_view, null);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        initViews();
        initAdapter();
    }

    /**
     * Built with the fragment, which switchTab creates on the UI thread, so messages are handled
     * on that thread and may touch views. Only what 2, a finished download, is acted on.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    boolean isUnZipSuccess = msg.getData().getBoolean("isUnZipSuccess");
                    if (isUnZipSuccess) {
                        localPackList.addExpression((LZExpressionData) msg.obj);
                        NewsManager.getInstance().saveLocalExpressionPackList(localPackList);
                        UIHelper.ToastGoodMessage(R.string.toast_download_success);
                        // State 3 relabels the row as downloaded, after the pack has been saved to
                        // the local list.
                        downloadingItem.setDownloadText(3);
                        BroadCastUtil.sendBroadCastRefreshCommentBoxViewExpressionData(getActivity());
                    } else {
                        UIHelper.ToastBadMessage(R.string.toast_download_failed);
                        // State 2 restores the download label so the user can try again.
                        downloadingItem.setDownloadText(2);
                    }
                    // Dismissed on both branches, ending the dialog opened by the download click.
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.download_expression_listview);
        // Only pull-down is allowed at first; updateRefreshMode widens this once a page reports
        // that more exist.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshList.setOnRefreshListener(this);
        listView = pullToRefreshList.getRefreshableView();
        progressDialog = new LZProgressDialog(getActivity());
        progressDialog.setMessage("正在下载表情");
        progressDialog.setCancel(false);
    }

    private void initAdapter() {
        adapter = new DownloadEmotionAdapter();
        listView.setAdapter(adapter);
        // Local packs are loaded before refreshing starts, so rows of the first fetched page can
        // already be marked downloaded.
        loadLocalPackList();
        pullToRefreshList.setRefreshing();
    }

    private void loadLocalPackList() {
        LZExpressionBigData cachedPackList = NewsManager.getInstance().getLocalExpressions();
        if (cachedPackList != null) {
            localPackList = cachedPackList;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreData();
    }

    private void refreshData() {
        // Cursor "0" requests the first page.
        NewsManager.getInstance().fetchExpressionPackList("0", new ResponseCallback(getCallbackPool()) {
            @Override
            public void onResponse(Object object) {
                handleRefreshResult((LZExpressionBigData) object);
            }

            public void handleRefreshResult(LZExpressionBigData packList) {
                if (pullToRefreshList != null) {
                    // The refresh indicator is ended whether or not a list came back; a null
                    // response keeps the previous rows.
                    pullToRefreshList.onRefreshComplete();
                    if (packList != null) {
                        // A refresh replaces the rows rather than appending, so pulling down
                        // restarts from the first page.
                        currentPackList = packList;
                        expressionList = currentPackList.getExpressions();
                        adapter.notifyDataSetChanged();
                    }
                    updateRefreshMode();
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (pullToRefreshList != null) {
                    pullToRefreshList.onRefreshComplete();
                    // Only the first error in the response is shown.
                    UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
                }
            }
        });
    }

    private void loadMoreData() {
        // Continues from the cursor stored by the last refresh or load that returned a list.
        NewsManager.getInstance().fetchExpressionPackList(currentPackList.getNextCursor(), new ResponseCallback(getCallbackPool()) {
            @Override
            public void onResponse(Object object) {
                handleLoadMoreResult((LZExpressionBigData) object);
            }

            public void handleLoadMoreResult(LZExpressionBigData packList) {
                if (pullToRefreshList != null) {
                    pullToRefreshList.onRefreshComplete();
                    if (packList != null) {
                        // The new cursor replaces the old one and the page's packs are appended,
                        // and the mode is recomputed only when a page arrives.
                        currentPackList.setNextCursor(packList.getNextCursor());
                        currentPackList.addExpression(packList.getExpressions());
                        adapter.notifyDataSetChanged();
                        updateRefreshMode();
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (pullToRefreshList != null) {
                    pullToRefreshList.onRefreshComplete();
                    UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
                }
            }
        });
    }

    // A last id of "0" means there are no more pages to load
    private void updateRefreshMode() {
        // Example: a next cursor of "0" keeps pull-down only, while any other value, such as "20",
        // also allows pulling up for the next page. Nothing changes before the first refresh
        // returns.
        if (currentPackList != null) {
            if (currentPackList.getNextCursor().equals("0")) {
                pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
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
     * Rereads the cached downloaded packs and redraws, so a pack removed on the other tab shows
     * its download label again.
     */
    public void reloadData() {
        loadLocalPackList();
        adapter.notifyDataSetChanged();
    }

    private class DownloadEmotionAdapter extends BaseAdapter {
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
            // Rows are DownloadEmotionItemView instances reused through convertView and fully
            // rebound on each call.
            View view = convertView;
            if (convertView == null) {
                view = new DownloadEmotionItemView(getActivity());
            }

            // Linear scan of the downloaded packs by package id. Example: with downloaded ids 3
            // and 7, a row with id 7 shows as downloaded, while id 5 keeps its download label.
            boolean alreadyDownloaded = false;
            for (int i = 0; i < localPackList.getExpressions().size(); i++) {
                LZExpressionData localPack = localPackList.getExpressions().get(i);
                if (localPack.getPackageId() == expressionList.get(position).getPackageId()) {
                    alreadyDownloaded = true;
                    break;
                }
            }

            DownloadEmotionItemView itemView = (DownloadEmotionItemView) view;
            LZExpressionData data = expressionList.get(position);
            itemView.bindDownloadState(data, alreadyDownloaded, new DownloadEmotionItemView.DownloadListener() {
                @Override
                public void onDownloadClick(final LZExpressionData expressionData, DownloadEmotionItemView itemView) {
                    // The dialog cannot be cancelled, so it stays up until downloadHandler
                    // dismisses it with the result.
                    progressDialog.show();
                    downloadingItem = itemView;
                    downloadingItem.setDownloadText(1);

                    // Downloading and unzipping run off the UI thread; the result comes back
                    // through downloadHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            ExpressionDownloader.download(expressionData.getUrl(), expressionData, new ExpressionDownloader.DownloadCallback() {
                                @Override
                                public void onProgress(int percent) {
                                }

                                @Override
                                public void onComplete(LZExpressionData data, boolean success) {
                                    // The zip is extracted into the pack's own directory, which is
                                    // the folder the downloaded tab later deletes; the flag sent
                                    // on is the extraction result.
                                    boolean isUnZipSuccess = NewZipUtils.extractForZip(
                                            new File(ExpressionDownloader.getZipPath(data)),
                                            new File(ExpressionDownloader.getUnzipDir(data))
                                    );

                                    if (isUnZipSuccess) {
                                        // Keep only image files in the pack
                                        Iterator<LZExpression> iterator = data.getExpressions().iterator();
                                        while (iterator.hasNext()) {
                                            LZExpression exp = iterator.next();
                                            // Example: a.png and b.jpg are kept and readme.txt is
                                            // dropped, so the pack saved locally lists only
                                            // images.
                                            if (!exp.getFilename().endsWith(".png") && !exp.getFilename().endsWith(".jpg")) {
                                                iterator.remove();
                                            }
                                        }
                                        // Only a pack that unzipped successfully is added locally
                                        // and persisted by downloadHandler, so after a failed unzip
                                        // the row still offers a download.
                                    }

                                    // The pack goes in obj and the unzip flag in the bundle; what
                                    // 2 is the code downloadHandler handles.
                                    Message message = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isUnZipSuccess", isUnZipSuccess);
                                    message.setData(bundle);
                                    message.obj = data;
                                    message.what = 2;
                                    downloadHandler.sendMessage(message);
                                }
                            });
                        }
                    }.start();
                }
            });

            return view;
        }
    }
}
