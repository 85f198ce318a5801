/*
 * Lists the stickers already downloaded, taken from the record NewsManager saves, and lets the
 * user remove one. A removal deletes the sticker's folder on a worker thread, then posts the memo
 * to deleteHandler. The handler drops the memo from the record, saves the record, and rebuilds the
 * list from it. onVisible reloads the record so stickers downloaded in the other tab appear when
 * this tab is shown again.
 */
package com.melrerex.news.memo;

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
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZMemoData;
import com.melrerex.util.FileUtil;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MyMemoFragment extends BaseFragment {

    private View downloadedMemoView;
    /**
     * Reassigned from alreadyDownedData.getMemos() whenever the record is loaded or changed.
     */
    private List<LZMemo> memos = new ArrayList<LZMemo>();
    private ListView downloadedMemoListView;
    private MemoAdapter adapter;
    private PullToRefreshListView pullToRefreshListView;
    private LZMemoData alreadyDownedData = new LZMemoData();
    private LZProgressDialog progressDialog;

    private static final int ON_DELETE_COMPLETE = 1;
    /**
     * Bound to the thread that creates the fragment, and it treats any message it gets as a
     * finished delete.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LZMemo memo = (LZMemo) msg.getData().getSerializable("memo");
            alreadyDownedData.removeMemo(memo);
            //保存alreadyDownedData
            NewsManager.getInstance().saveMemoData(alreadyDownedData);
            //修改memos
            memos = alreadyDownedData.getMemos();
            // The adapter reads memos on each call, so notifying it after the reassignment makes
            // the removed row disappear.
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadedMemoView = inflater.inflate(R.layout.my_downloaded_memo_view ,null);
        init();
        return downloadedMemoView;
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) downloadedMemoView.findViewById(R.id.my_downloaded_memo_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        downloadedMemoListView = pullToRefreshListView.getRefreshableView();
        progressDialog = new LZProgressDialog(getActivity());
        progressDialog.setMessage("正在移除贴纸");
        progressDialog.setCancel(false);
    }

    private void initData() {

        // With no saved record, the previous record and list are kept, which are empty on the
        // first load.
        LZMemoData memoData = NewsManager.getInstance().getMemoData();
        if(memoData != null) {
            alreadyDownedData = memoData;
            memos = alreadyDownedData.getMemos();
        }

        // Each call creates a new adapter, including every onVisible, so the list is rebuilt from
        // the freshly loaded memos.
        adapter = new MemoAdapter();
        downloadedMemoListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onVisible() {
        initData();
    }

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
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                // Reused rows are rebound by setAlreadyDownloadedMemo, which replaces the name,
                // preview, button and click listener.
                convertView = new DownLoadMemoItemView(getActivity());
            }

            ((DownLoadMemoItemView) convertView).setAlreadyDownloadedMemo(memos.get(position), new DownLoadMemoItemView.DeleteClickCallback() {
                @Override
                public void onDelete(final LZMemo memo , DownLoadMemoItemView itemView , final String memoFolderPath) {

                    // The dialog stays up until deleteHandler has updated the record and the list.
                    progressDialog.show();

                    new Thread() {
                        @Override
                        public void run() {

                            // memoFolderPath is the outer memo folder, so the extracted images
                            // inside it are deleted with it.
                            FileUtil.deleteFileSafely(memoFolderPath);

                            Message message = Message.obtain();
                            Bundle data = new Bundle();
                            // Sends the memo through the handler so the record and adapter change
                            // on the handler's thread, not on this worker.
                            data.putSerializable("memo" , memo);
                            message.setData(data);
                            message.what = ON_DELETE_COMPLETE;
                            deleteHandler.sendMessage(message);
                        }
                    }.start();

                }
            });

            return convertView;
        }
    }

	@Override
	public void clearMemory(boolean deep) {
	}

	@Override
	public void releaseMemoryOnPause() {
	}

	@Override
	public void reloadMemoryOnResume() {
	}
}
