/*
 * Shows the server's sticker list with pull-to-refresh and lets the user download a sticker. A row
 * counts as downloaded when its package id matches one in alreadyDownedData, the record
 * NewsManager saves. A download runs on a worker thread that fetches the package, unzips it into
 * the memo folder, and records and saves it on success. The worker then posts the result to the
 * handler, which restyles the clicked row and closes the progress dialog.
 */
package com.melrerex.news.memo;

import android.os.AsyncTask;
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
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.emotion.ExpressionDownloader;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZMemoData;
import com.melrerex.util.NewZipUtils;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadMemoFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private View downloadMemoView;
    private List<LZMemo> memos = new ArrayList<LZMemo>();
    private ListView downloadMemoListView;
    private MemoAdapter adapter;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Holds the row whose download is running. It is set on click and read by the handler when the
     * download ends, so one field tracks one download at a time.
     */
    private DownLoadMemoItemView downloadIngItemView;
    /**
     * Starts as an empty record and is replaced by the saved one whenever NewsManager has it.
     */
    private LZMemoData alreadyDownedData = new LZMemoData();
    private LZProgressDialog progressDialog;

    private static final int ON_PROGRESS = 1;
    private static final int ON_COMPLETE = 2;
    /**
     * Bound to the thread that creates the fragment, so row and dialog changes from a finished
     * download happen there and not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_COMPLETE:
                    // The flag carries the unzip result rather than the downloader's isSuccess, so
                    // a row is marked downloaded only when its files were extracted.
                    if(msg.getData().getBoolean("isUnZipSuccess")) {
                        UIHelper.ToastGoodMessage(R.string.toast_download_success);
                        downloadIngItemView.setDownloadText(DownLoadMemoItemView.DOWNED);
                    } else {
                        UIHelper.ToastBadMessage(R.string.toast_download_failed);
                        downloadIngItemView.setDownloadText(DownLoadMemoItemView.NEVER_DOWNED);
                    }
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadMemoView = inflater.inflate(R.layout.download_memo_fragment_view ,null);
        init();
        return downloadMemoView;
    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        adapter = new MemoAdapter();
        downloadMemoListView.setAdapter(adapter);

        LZMemoData memoData = NewsManager.getInstance().getMemoData();
        if(memoData != null) {
            alreadyDownedData = memoData;
        }

        // Puts the list into the refreshing state when the view is first built.
        pullToRefreshListView.setRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the activity when this tab is shown again. It rereads the saved record so rows
     * downloaded or removed in the other tab show their current state.
     */
    public void onVisible() {
        LZMemoData memoData = NewsManager.getInstance().getMemoData();
        if(memoData != null) {
            alreadyDownedData = memoData;
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {

        pullToRefreshListView = (PullToRefreshListView) downloadMemoView.findViewById(R.id.download_memo_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        downloadMemoListView = pullToRefreshListView.getRefreshableView();

        progressDialog = new LZProgressDialog(getActivity());
        progressDialog.setMessage("正在下载贴纸");
        progressDialog.setCancel(false);
    }

    @Override
    public void clearMemory(boolean deep) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void refresh() {
        //Get to server and get the data
        NewsManager.getInstance().getAllMemo(new NewsManager.GetAllMemoCallback() {
            @Override
            public void onMemoCallback(List<LZMemo> mMemos) {
                memos = mMemos;
                new OrderMemoTask().execute();
            }

            public void onErrorResponse(ErrorData error) {
                pullToRefreshListView.onRefreshComplete();
                UIHelper.ToastBadMessage(R.string.get_memo_fail);
            }
        });
    }

    /**
     * onPostExecute runs on the main thread, so the pull indicator is stopped and the list redrawn
     * there after memos has been replaced.
     */
    private class OrderMemoTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pullToRefreshListView.onRefreshComplete();
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMore() {

    }

	@Override
	public void releaseMemoryOnPause() {

	}

	@Override
	public void reloadMemoryOnResume() {

	}

    /**
     * getItem and getItemId return placeholders; rows are built straight from memos by position.
     */
    private class MemoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return memos.size();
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

            if(convertView == null) {
                // Reused rows are rebound by setMemo, which replaces every field and the click
                // listener for the new position.
                convertView = new DownLoadMemoItemView(getActivity());
            }

            // Searches the saved record linearly by package id, so each row costs one pass over
            // it. For example, 3 saved stickers means up to 3 comparisons per row.
            boolean isAlreadyDownloaded = false;
            for(int i = 0; i < alreadyDownedData.getMemos().size(); i++) {
                if(alreadyDownedData.getMemos().get(i).getPackageId().equals(memos.get(position).getPackageId())) {
                    isAlreadyDownloaded = true;
                    break;
                }
            }

            ((DownLoadMemoItemView) convertView).setMemo(memos.get(position) , isAlreadyDownloaded , new DownLoadMemoItemView.DownloadClickCallback() {
                @Override
                public void onDownload(final LZMemo memo , final DownLoadMemoItemView itemView) {

                    // The dialog stays up until the handler receives ON_COMPLETE.
                    progressDialog.show();

                    downloadIngItemView = itemView;
                    downloadIngItemView.setDownloadText(DownLoadMemoItemView.DOWNING);

                    // Downloading and unzipping run off the main thread, and their result reaches
                    // the UI only through the handler.
                    new Thread() {
                        @Override
                        public void run() {
                            // onComplete receives the memo the downloader passes back, and that
                            // memo, not the clicked one, builds the paths below.
                            ExpressionDownloader.download(memo.getUrl(), memo, new ExpressionDownloader.DownloadCallback() {
                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onComplete(LZMemo memo, boolean isSuccess) {
                                    //插入下载记录
                                    boolean unZipResult = NewZipUtils.extractForZip(new File(SdcardUtils.getInstance().getPicPath() + memo.getLocalFolderName() + ".zip") ,
                                            new File(SdcardUtils.getInstance().getPicPath() + "memoPath/" + memo.getLocalFolderName()));
                                    if(unZipResult) {
                                        // A failed unzip leaves the saved record unchanged.
                                        alreadyDownedData.addMemo(memo);
                                        NewsManager.getInstance().saveMemoData(alreadyDownedData);
                                    }

                                    //将这个message发送出去
                                    Message completeMessage = Message.obtain();
                                    Bundle data = new Bundle();
                                    data.putBoolean("isUnZipSuccess" , unZipResult);
                                    completeMessage.setData(data);
                                    completeMessage.what = ON_COMPLETE;
                                    // Sending to the handler moves the row and dialog updates back
                                    // onto the handler's thread.
                                    handler.sendMessage(completeMessage);
                                }
                            });
                        }
                    }.start();

                }
            });

            return convertView;
        }
    }
}
