/*
 * Shows one sticker set as a list row with a thumbnail, a name, a "new" badge and one action
 * button. It serves two uses. setMemo binds a catalogue entry: it loads the thumbnail through
 * ImageCacheManager and styles the button by download state. Only for sets not yet downloaded, it
 * installs a click that marks the row as downloading and passes the memo and this row to a
 * DownloadClickCallback. setAlreadyDownloadedMemo binds a set stored on disk: it reads the
 * thumbnail from the set's folder and routes the button to a DeleteClickCallback. setDownloadText
 * lets the owner restyle the button afterwards using one of the three state constants.
 */
package com.melrerex.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZMemo;
import com.melrerex.util.ImageUtil;

import java.io.File;

public class DownLoadMemoItemView extends LinearLayout{

	private ImageView memoImageview;
	private TextView memoNameTextView;
	private TextView downloadOrDeleteTextView;
	private ImageView newImageView;
	private Context context;
	private int position;
	private DownloadClickCallback callback;
	private DeleteClickCallback deleteClickCallback;
	
	
	
	/**
	 * Button states accepted by setDownloadText; any other value leaves the button as it is.
	 */
	public static final int DOWNING = 1;
	public static final int NEVER_DOWNED = 2;
	public static final int DOWNED = 3;
	
	
	
	public DownLoadMemoItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout root's own layout params are not applied; the
		// row is added to fill this LinearLayout explicitly instead.
		View view =inflater.inflate(R.layout.download_memo_item_view, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// Must run after addView, because findViewById only searches children already attached to
		// this view.
		init();
	}

	private void init(){
		initViews();
	}
	
	private void initViews(){
		memoImageview = (ImageView)findViewById(R.id.iv_memoImage);
		memoNameTextView = (TextView)findViewById(R.id.tv_memo_name);
		downloadOrDeleteTextView = (TextView)findViewById(R.id.tv_download);
		newImageView = (ImageView)findViewById(R.id.iv_new);
	}
	
	public void setMemo(final LZMemo memo,boolean alreadyDownloadMemo,final DownloadClickCallback callback){
		this.callback = callback;
		// Thumbnail comes from the remote URL through the shared cache; the same postal_bg
		// drawable is passed for all three drawable arguments.
		ImageCacheManager.getInstance().getImage(memo.getThumbnailUrl(), memoImageview, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
		memoNameTextView.setText(memo.getName());
		// The badge shows only for a memo flagged "1", not downloaded, while the
		// alreadyKnowNewMemoId preference still equals its empty default. Showing it saves this
		// memo's package id there, so for example when two new rows are bound, the first shows the
		// badge and the second, or any later rebind, finds the preference set and hides it.
		if (memo.getIsNew() != null && memo.getIsNew().equals("1") && !alreadyDownloadMemo && AppSettings.loadStringPreferenceByKey("alreadyKnowNewMemoId", "").equals("")) {
			newImageView.setVisibility(View.VISIBLE);
			AppSettings.saveStringPreferenceByKey("alreadyKnowNewMemoId", memo.getPackageId());
		}else{
			newImageView.setVisibility(View.INVISIBLE);
		}
		// These three styles match the DOWNED and NEVER_DOWNED branches of setDownloadText.
		downloadOrDeleteTextView.setText(alreadyDownloadMemo ? "已下载" : "下载");
		downloadOrDeleteTextView.setTextColor(alreadyDownloadMemo ? getResources().getColor(R.color.timeline_top) : getResources().getColor(R.color.white));
		downloadOrDeleteTextView.setBackgroundResource(alreadyDownloadMemo ? R.drawable.download_memo_shpe : R.drawable.undownload_memo_shpe);
		
		if (!alreadyDownloadMemo) {
			downloadOrDeleteTextView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Only the background changes here; the text is left for the callback's owner
					// to set through setDownloadText.
					downloadOrDeleteTextView.setBackgroundResource(R.drawable.downloading_memo_shape);
					newImageView.setVisibility(View.INVISIBLE);
					// The row itself is handed over so the owner can restyle this exact row when
					// the download ends.
					callback.onDownload(memo,DownLoadMemoItemView.this);
				}
			});
		}
	}
	
	/** 给默认的"我的贴纸"下的的已经下载的贴纸集的item赋值 */
	public void setAlreadyDownloadedMemo(final LZMemo memo ,final DeleteClickCallback callback){
		this.deleteClickCallback = callback;
		downloadOrDeleteTextView.setText("移除");
		memoNameTextView.setText(memo.getName());
		downloadOrDeleteTextView.setBackgroundResource(R.drawable.already_downloaded_memo_button_shpe);
		// Root folder of the set, which is what the delete callback receives.
		final String memoFolderPath = ErCiYuanApp.getInstance().getPicPath() + "memoPath/" + memo.getLocalFolderName();
		// Pictures sit in a nested folder with the same name, e.g. folder name "abc" gives picPath
		// + "memoPath/abc/abc".
		String memoSingleFolderPath = ErCiYuanApp.getInstance().getPicPath() + "memoPath/" + memo.getLocalFolderName() + "/" + memo.getLocalFolderName();
		File file = new File(memoSingleFolderPath);
		String[] firstFiles = file.list();
		// If the nested folder is missing or empty, the image is cleared. The thumbnail is
		// the first name File.list returns, and that order is not fixed.
		if (firstFiles != null && firstFiles.length > 0) {
			final String memoItemFirstPicPath = memoSingleFolderPath + "/" + firstFiles[0];
			// Decode size is the image view's layout-param width and height, which are pixel
			// values only when the layout gives fixed sizes.
			final int w = memoImageview.getLayoutParams().width;
			final int h = memoImageview.getLayoutParams().height;
			Bitmap bitmap = ImageUtil.loadBitmap(context, memoItemFirstPicPath, w, h);
			memoImageview.setImageBitmap(bitmap);
		} else {
			memoImageview.setImageDrawable(null);
		}
		downloadOrDeleteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the root folder path, not the nested picture folder, together with this
				// row.
				callback.onDelete(memo,DownLoadMemoItemView.this,memoFolderPath);
			}
		});
	}

	/** 下载相关文字的显示 */
	public void setDownloadText(int type){
		// DOWNING shows the downloading background with white text, which setMemo's click sets
		// only as a background.
		switch (type) {
		case DOWNING:
			downloadOrDeleteTextView.setText("下载中");
			downloadOrDeleteTextView.setTextColor(getResources().getColor(R.color.white));
			downloadOrDeleteTextView.setBackgroundResource(R.drawable.downloading_memo_shape);
			break;
		case DOWNED:
			downloadOrDeleteTextView.setText("已下载");
			downloadOrDeleteTextView.setTextColor(getResources().getColor(R.color.timeline_top));
			downloadOrDeleteTextView.setBackgroundResource(R.drawable.download_memo_shpe);
			break;
		case NEVER_DOWNED:
			downloadOrDeleteTextView.setText("下载");
			downloadOrDeleteTextView.setTextColor(getResources().getColor(R.color.white));
			downloadOrDeleteTextView.setBackgroundResource(R.drawable.undownload_memo_shpe);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Receives the clicked row so the implementer can later call setDownloadText on it.
	 */
	public interface DownloadClickCallback{
		void onDownload(LZMemo memo,DownLoadMemoItemView downLoadMemoItemView);
	}
	
	/**
	 * Receives the set's root folder path built in setAlreadyDownloadedMemo.
	 */
	public interface DeleteClickCallback{
		void onDelete(LZMemo memo,DownLoadMemoItemView downLoadMemoItemView,String memoFolderPath);
	}
	
	
}
