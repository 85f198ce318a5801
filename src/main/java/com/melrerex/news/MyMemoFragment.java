/*
 * Shows the memos the user has downloaded, loaded through NewsManager, and removes one when its
 * row reports a delete. onCreateView inflates the layout, then runs initViews before initData,
 * because initData attaches the adapter to the ListView that initViews looks up. A delete shows a
 * dialog, removes the memo's folder on a new thread, then posts a message to deleteHandler. That
 * handler updates the shared alreadyDownedData, saves it, swaps in the new memo list and refreshes
 * the adapter. onVisible reloads the data and attaches a fresh adapter.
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
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZMemoData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MyMemoFragment extends BaseFragment {

	private View downloadedMemoView;
	/**
	 * The list the adapter reads. It starts empty, so getCount returns 0 until data loads. It is
	 * reassigned, not changed in place.
	 */
	private List<LZMemo> memos = new ArrayList<LZMemo>();
	private MemoAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private ListView downloadedMemoListView;
	/**
	 * Starts as an empty LZMemoData, so deleteHandler has an object to remove from even when
	 * loading returns null.
	 */
	private LZMemoData alreadyDownedData = new LZMemoData();
	private LZProgressDialog progressDialog;
	private static final int ON_DELETE_COMPLETE = 1;

	/**
	 * Runs on the looper of the thread that built the fragment. It reads the memo back from the
	 * Bundle under "memo", removes it and saves the data. It then closes the dialog that onDelete
	 * opened.
	 */
	private Handler deleteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			LZMemo deleteMemo = (LZMemo) data.getSerializable("memo");
			alreadyDownedData.removeMemo(deleteMemo);
			NewsManager.getInstance().saveDownloadMemoData(alreadyDownedData);
			// Re-reading the list keeps the adapter's data in step with what was just saved,
			// before notifyDataSetChanged redraws the rows.
			memos = alreadyDownedData.getMemos();
			adapter.notifyDataSetChanged();
			progressDialog.dismiss();
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		downloadedMemoView = inflater.inflate(R.layout.my_downloaded_memo_view,
				null);
		init();
		return downloadedMemoView;
	}

	private void init() {
		initViews();
		initData();
	}

	private void initViews() {

		pullToRefreshListView = (PullToRefreshListView) downloadedMemoView
				.findViewById(R.id.my_downloaded_memo_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		downloadedMemoListView = pullToRefreshListView.getRefreshableView();

		progressDialog = new LZProgressDialog(getActivity());
		progressDialog.setMessage("正在移除贴纸");
		// The dialog can't be cancelled by the user, so it stays up until deleteHandler dismisses
		// it.
		progressDialog.setCancel(false);

	}

	private void initData() {
		// When nothing is stored (null), the data and list from before are kept.
		LZMemoData downloaData = NewsManager.getInstance().loadDownedMemoData();
		if (downloaData != null) {
			alreadyDownedData = downloaData;
			memos = alreadyDownedData.getMemos();
		}
		// Each call builds a new adapter, so onVisible replaces the adapter rather than reusing
		// it.
		adapter = new MemoAdapter();
		downloadedMemoListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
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
			// Rows are recycled. A new DownLoadMemoItemView is made only when none is given, then
			// rebound to the memo at this position with a fresh callback.
			if (convertView == null) {
				convertView = new DownLoadMemoItemView(getActivity());
			}
			DownLoadMemoItemView tempView = (DownLoadMemoItemView) convertView;

			tempView.setAlreadyDownloadedMemo(memos.get(position),
					new DownLoadMemoItemView.DeleteClickCallback() {

						@Override
						public void onDelete(final LZMemo deleteMemo,
								DownLoadMemoItemView downLoadMemoItemView,
								final String memoFolderPath) {
							progressDialog.show();
							// 在后台线程删除贴纸文件，完成后通知主线程更新列表
							new Thread() {
								// The file delete blocks, so it runs off the main thread. The memo
								// goes back in a Bundle under the "memo" key that deleteHandler
								// reads.
								public void run() {
									FileUtil.deleteFile(memoFolderPath);
									android.os.Message message = android.os.Message
											.obtain();
									Bundle data = new Bundle();
									data.putSerializable("memo", deleteMemo);
									message.setData(data);
									message.what = ON_DELETE_COMPLETE;
									deleteHandler.sendMessage(message);

								};
							}.start();

						}
					});

			return convertView;
		}

	}

	/**
	 * Reloads from NewsManager each time the fragment is shown, so memos saved elsewhere appear.
	 */
	public void onVisible() {
		initData();
	}

}
