/*
 * Offers a cache-clearing tool and a link to the share-binding screen. refreshCacheSize runs a
 * size task over the picture folder when the screen opens and again after each clear. Clearing
 * first asks for confirmation. ClearCacheTask then shows a non-cancelable progress dialog and
 * deletes files and caches in the background. Back on the main thread it clears Glide's memory
 * cache, measures again and hides the dialog.
 */
package com.melrerex.erciyuan.User.setting.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.glide.GetSizeTask;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.DraftUtil;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.erciyuan.R;

import java.io.File;

public class AssistantActivity extends BaseActivity implements View.OnClickListener{

	private LZProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assistant_view);
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){		
		findViewById(R.id.ll_cache).setOnClickListener(this);
		findViewById(R.id.ll_bind_share).setOnClickListener(this);

		progressDialog = new LZProgressDialog(this);
		progressDialog.setMessage("             正在清理             ");
		progressDialog.setDialogBackground(R.drawable.selector_gray_round_text);
		progressDialog.setTextColor(android.graphics.Color.BLACK);
		progressDialog.setMode(85);
		// Not cancelable, so the user cannot close the dialog while deletion is running.
		// ClearCacheTask dismisses it in onPostExecute.
		progressDialog.setCancelable(false);
		
		setTitle("辅助功能");		
		refreshCacheSize();
	}
	
	private void refreshCacheSize(){
		TextView tv_cache = (TextView) findViewById(R.id.tv_cache);
		GetSizeTask cacheSizeTask = new GetSizeTask(tv_cache);
		// Only the picture directory from SdcardUtils is measured; it is passed as the task's
		// single File argument.
		ThreadPoolManager.executeOnExecutor(cacheSizeTask, new File[]{new File(SdcardUtils.getInstance().getPicPath())});
	}
	
	/**
	 * 清除缓存
	 */
	private void showClearCacheDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要清除缓存吗？");
		builder.setTitle("注意");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				ClearCacheTask cacheTask = new ClearCacheTask();
				// An empty Void array, because ClearCacheTask takes no inputs.
				ThreadPoolManager.executeOnExecutor(cacheTask, new Void[0]);
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * 清理缓存数据
	 *
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileUtil.deleteCacheFileWithoutSavePictureFolder();
			// Runs after the file delete, so the storage path is set up again before the Volley
			// cache and drafts are cleared.
			SdcardUtils.getInstance().initStoragePath(AssistantActivity.this);
			ToolUtil.clearVolleyCache();
            DraftUtil.INSTANCE.clear();
			return null;
		}
		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Glide's memory cache is cleared here on the main thread, apart from the background
			// disk work. The size is measured only after all deletion has finished, so the shown
			// value reflects the cleared state.
			Glide.get((Context) AssistantActivity.this).clearMemory();
			refreshCacheSize();
			progressDialog.dismiss();				
		}		
		
	}
	
	@Override
	public void onClick(View v) {
		// Only ll_cache and ll_bind_share register this listener, so no other ids can arrive.
		switch (v.getId()) {
		case R.id.ll_cache:
			showClearCacheDialog();
			break;
		case R.id.ll_bind_share:
			ActivityLauncher.startToBindShareActivity(this);
			break;
		}
	}
	

	
	@Override
	protected void clearMemory() {}

	@Override
	protected void reLoadAfterMemory() {}

}
