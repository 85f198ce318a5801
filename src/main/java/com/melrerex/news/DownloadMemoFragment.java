/*
 * Lists the downloadable sticker sets in a pull-to-refresh list and downloads the one the user
 * picks. When the view is created it loads the saved list of downloaded sets, and refresh()
 * fetches the full catalogue through NewsManager. Each row is marked downloaded when its package
 * id is in the saved list. A download click shows the progress dialog and starts a worker thread
 * that downloads the zip and extracts it. On success the worker appends the set to the saved list
 * and stores it. It then posts the result to the handler, which restyles the row and dismisses the
 * dialog.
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
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZMemoData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DownloadMemoZipUtil;
import com.melrerex.base.utils.NewZipUtils;
import com.melrerex.view.LZProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadMemoFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private static final int ON_PROGRESS = 1;
	private static final int ON_COMPLETE = 2;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment; the
	 * download thread posts here so the toast, row and dialog changes run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ON_COMPLETE:
				// The result travels in the message bundle; success marks the row DOWNED, failure
				// puts it back to NEVER_DOWNED, and the dialog is dismissed in both cases.
				boolean isUnZipSuccess = msg.getData().getBoolean("isUnZipSuccess");
				if (isUnZipSuccess) {
					Toast.makeText(getActivity(), "下载成功", Toast.LENGTH_LONG).show();
					downloadIngItemView.setDownloadText(DownLoadMemoItemView.DOWNED);
				}else {
					Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_LONG).show();
					downloadIngItemView.setDownloadText(DownLoadMemoItemView.NEVER_DOWNED);
				}
				progressDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Set on each download click and read when the completion message arrives, so it always refers
	 * to the most recently clicked row.
	 */
	private DownLoadMemoItemView downloadIngItemView;

	private View downloadMemoView;
	
	private PullToRefreshListView pullToRefreshListView;
	
	private ListView downloadMemoListView;

	private MemoAdapter adapter;
	
	private List<LZMemo> memos = new ArrayList<LZMemo>();
	
	/**
	 * Starts empty so getView's lookup works before anything has been saved.
	 */
	private LZMemoData alreadyDownedData = new LZMemoData();
	
	private LZProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		downloadMemoView = inflater.inflate(R.layout.download_memo_fragment_view, null);
		init();
		return downloadMemoView;
	}
	
	private void init(){
		initViews();
		initData();
	}
	
	private void initData(){
		adapter = new MemoAdapter();
		downloadMemoListView.setAdapter(adapter);
		// A null result leaves the empty default in place.
		LZMemoData downloaData = NewsManager.getInstance().loadDownedMemoData();
		if (downloaData != null) {
			alreadyDownedData = downloaData;
		}
		pullToRefreshListView.setRefreshing();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onVisible() {
		// Re-reads the saved list so row marks match it now. Needs the adapter from onCreateView;
		// the activity calls this only when the view exists.
		LZMemoData downloaData = NewsManager.getInstance().loadDownedMemoData();
		if (downloaData != null) {
			alreadyDownedData = downloaData;
		}
		adapter.notifyDataSetChanged();
	}

	private void initViews(){
		pullToRefreshListView = (PullToRefreshListView)downloadMemoView.findViewById(R.id.download_memo_listview);
		// Only pulling from the start is enabled, so refresh() is the path that loads data.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		downloadMemoListView = pullToRefreshListView.getRefreshableView();
		progressDialog = new LZProgressDialog(getActivity());
		progressDialog.setMessage("正在下载贴纸");
		progressDialog.setCancel(false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	 private void refresh(){
		 NewsManager.getInstance().getAllMemo(new NewsManager.GetAllMemoCallback() {
			
			 @Override
			 public void onMemoCallback(List<LZMemo> memos) {
				 // Both outcomes end the refresh indicator; on error the previous list stays on
				 // screen.
				 pullToRefreshListView.onRefreshComplete();
				 // The whole list is replaced by the fetched one.
				 DownloadMemoFragment.this.memos = memos;
				 adapter.notifyDataSetChanged();
			 }
			
			 @Override
			 public void onErrorResponse(ErrorData errorData) {
				 pullToRefreshListView.onRefreshComplete();	
				 Toast.makeText(getActivity(), getResources().getString(R.string.get_memo_fail), Toast.LENGTH_LONG).show();
			 }
		 });
	 }
	
	 private void  loadMore(){
		
	 }
	 
	 private class MemoAdapter extends BaseAdapter{

	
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled; an existing row is simply rebound by setMemo below.
			if (convertView == null) {
				convertView = new DownLoadMemoItemView(getActivity());
			}
			
			// Linear scan by package id; e.g. 20 catalogue rows against 5 saved sets cost up to
			// 100 comparisons per full draw. Saved package ids are expected to be non-null, as
			// equals is called on them.
			boolean isAlreadyDowned = false;
			for (int i = 0; i < alreadyDownedData.getMemos().size(); i++) {
				String alreadyDownedMemoId = alreadyDownedData.getMemos().get(i).getPackageId();
				if (alreadyDownedMemoId.equals(memos.get(position).getPackageId())) {
					isAlreadyDowned = true;
					break;
				}
			}
			((DownLoadMemoItemView)convertView).setMemo(memos.get(position), isAlreadyDowned,new DownLoadMemoItemView.DownloadClickCallback() {
				@Override
				//下载
				public void onDownload(final LZMemo memo,DownLoadMemoItemView downLoadMemoItemView) {
					// Dialog and downloading style are applied before the worker thread starts.
					progressDialog.show();
					downloadIngItemView = downLoadMemoItemView;
					downloadIngItemView.setDownloadText(DownLoadMemoItemView.DOWNING);
					// Download and extraction run off the main thread.
					new Thread(){
						public void run() {
							DownloadMemoZipUtil.newDownLoadZip(memo.getUrl(), memo, new DownloadMemoZipUtil.DownloadZipProgress() {
								@Override
								public void onProgress(int progress) {
								}									
								@Override
								public void onComplete(LZMemo memo,boolean isSuccess) {
									// The zip is read from picPath + folder + ".zip" and extracted
									// into picPath + "memoPath/" + folder, e.g. "abc.zip" into
									// "memoPath/abc", the same root folder the row passes to its
									// delete callback.
									File zipFile = new File(ErCiYuanApp.getInstance().getPicPath()+memo.getLocalFolderName()+".zip");
									File unzipFile = new File(ErCiYuanApp.getInstance().getPicPath() + "memoPath/" + memo.getLocalFolderName());
									// The outcome reported to the user is this extraction result.
									boolean isUnZipSuccess = NewZipUtils.extractForZip(zipFile, unzipFile);
									if (isUnZipSuccess) {
										// The shared saved list is changed and stored from this
										// worker thread.
										alreadyDownedData.addMemo(memo);
										NewsManager.getInstance().saveDownloadMemoData(alreadyDownedData);
									}
									// The result is posted rather than applied here so that UI
									// work happens on the handler's thread.
									Message message = Message.obtain();
									Bundle bundle = new Bundle();
									bundle.putBoolean("isUnZipSuccess", isUnZipSuccess);
									message.setData(bundle);
									message.what = ON_COMPLETE;
									handler.sendMessage(message);
								}
	
								
							});
						};
					}.start();
				}
			});
			return convertView;
		}
		 
	 }
}
