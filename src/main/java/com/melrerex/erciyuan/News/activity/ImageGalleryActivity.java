/*
 * Shows a full-screen, swipeable gallery of pictures and lets the user save, share or load the
 * original quality of the one on screen. In mode 16 the list is built from the news item's
 * annotation; in mode 17 it comes ready-made from the intent, and the share and original-quality
 * buttons are hidden. setupViews creates the views and adapter that every listener uses, so it
 * must run before any of them fire. The listeners share currentItemView and loadingPosition. A
 * save starts a download on a pool thread, and its result returns to the UI through the weak
 * handler as message 16 (done) or 17 (no URL).
 */
package com.melrerex.erciyuan.News.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZAnnotation;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.Picture;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.DownloadPicUtil;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.view.GalleryPhotoItemView;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.weakHandler.WeakHandler;
import com.melrerex.erciyuan.IM.HackyViewPager;
import com.melrerex.erciyuan.News.adapter.GalleryAdapter;
import com.melrerex.model.GalleryInfo;
import com.melrerex.erciyuan.News.share.SharePicturePopupHelper;
import com.melrerex.erciyuan.News.utils.ZoomOutPageTransformer;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ImageGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Read once in onCreate: 16 means pictures come from a news item, 17 means a caller-supplied
	 * list; it also decides which buttons are shown.
	 */
	private int mode;
	private LZNews news;
	private GalleryViewHolder views;
	private GalleryAdapter adapter;
	private ArrayList<GalleryInfo> galleryInfos;
	/**
	 * Stays null until onPageSelected sets it, so the listeners below fetch it from the adapter
	 * for the current page when it is still null.
	 */
	private GalleryPhotoItemView currentItemView;
	private LZProgressDialog progressDialog;
	private AlertDialogHelper dialogHelper;
	
	/** 用来记录用户点击的是第几个 viewpager item*/
	private int loadingPosition = 0;
    
	///////////////////////////////////////// click listeners ///////////////////////////////////////////////
    /** 单击photo View 事件*/
    private GalleryPhotoItemView.OnPhotoSingleTapListener photoTapListener = new GalleryPhotoItemView.OnPhotoSingleTapListener(){
    	public void onSingleTap(View view,float x,float y){
    		finish();
    	}
    };
    
    /** 分享按钮的点击事件*/
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentItemView == null){
				currentItemView = adapter.getPhotoView(views.viewPager.getCurrentItem());
			}
			String picUrl = "";
			int width = 0;
			int height = 0;
			boolean isGif = false;
			// Without a view or info the share popup still opens, with an empty URL, zero size and
			// not-GIF.
			if(currentItemView != null && !(currentItemView.getGalleryInfo() == null)){
				picUrl = currentItemView.getGalleryInfo().getHighQualitypicturesUrl();
				// Prefers the original-quality URL and falls back to the normal picture URL when
				// that is empty.
				if(TextUtils.isEmpty(picUrl)){
					picUrl = currentItemView.getGalleryInfo().getPictureUrl();
				}
				width = currentItemView.getGalleryInfo().getImageWidth();
				height = currentItemView.getGalleryInfo().getImageHeight();
				isGif = currentItemView.getGalleryInfo().isGif();
			}

			new SharePicturePopupHelper(ImageGalleryActivity.this).showSharePopup(new Picture(picUrl, width, height), isGif);
		}
	};
    
    /** 查看原始图按钮的点击事件*/
    private View.OnClickListener loadHighQualityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentItemView == null){
				currentItemView = adapter.getPhotoView(views.viewPager.getCurrentItem());
			}
			if(!(currentItemView == null)){
				currentItemView.setOnLoadHighQualityPicComepleteListener(highQualityCompleteListener);
				// loadPicture(true) asks for the high-quality picture; the position is recorded so
				// the completion callback knows which page it was for.
				currentItemView.loadPicture(true);
				loadingPosition = views.viewPager.getCurrentItem();
			}
		}
	};
    
    /** 原始图加载完的回调*/
    private GalleryPhotoItemView.OnLoadHighQualityPicComepleteListener highQualityCompleteListener = new GalleryPhotoItemView.OnLoadHighQualityPicComepleteListener() {
		@Override
		public void onLoadHighQualityComplete(String picUrl) {
			// 加载完原始图后, 标记是原始图, 下次取原始图时不用重新去下载
			adapter.markLocalQualityPic(loadingPosition);
			// The page is marked as loaded either way, but the button is hidden only if the user
			// is still on it: a load started on page 2 that finishes while page 3 shows leaves
			// page 3's button alone.
			if(views.viewPager.getCurrentItem() == loadingPosition){
				views.originButton.setVisibility(View.GONE);
			}
		}
	};
	
	///////////////////////////////////////// activity life cycle ///////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing mode counts as 16, the news-item case.
		mode = getIntent().getIntExtra("mode", 16);
		news = (LZNews) getIntent().getSerializableExtra("news");
		
		// Only mode 16 needs the news extra; mode 17 is checked on its own list below.
		if(news == null && mode == 16){
			finish();
			return;
		}
		
		switch(mode){
		case 16:
			// 图片来自帖子
			galleryInfos = buildGalleryInfos(news);
			// The list is empty when the news has neither multi-photos nor an image URL; the
			// activity closes instead of showing an empty pager.
			if(galleryInfos.size() == 0){
				finish();
				return;
			}
			setupViews(getIntent().getIntExtra("clickpos", 0));
			break;
		case 17:
			// 图片列表由调用方直接传入
			galleryInfos = (ArrayList<GalleryInfo>) getIntent().getSerializableExtra("galleryInfoList");
			if(ToolUtil.isListEmpty(galleryInfos)){
				finish();
				return;
			}
			setupViews(getIntent().getIntExtra("clickpos", 0));
			break;
		}
	}
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	// Runs on every resume, so each return to the gallery is counted again.
    	ToolUtil.visitorUmengEventStatistics(this, "new_user_view_pic");
    	ToolUtil.visitorDailyStatistics(this);
     }
	
	/** 把 news 转换成图片实体列表类型 */
	private ArrayList<GalleryInfo> buildGalleryInfos(LZNews news){
		ArrayList<GalleryInfo> galleryInfos = new ArrayList<GalleryInfo>();
		
		LZAnnotation annotation = news.getAnnotation();
		// With no annotation or no multi-photo list, the gallery is at most one picture taken from
		// the news image URL.
		if(annotation == null || annotation.getMultiPhotos() == null){
			if(!TextUtils.isEmpty(news.getImageUrl())){
				GalleryInfo galleryInfo = new GalleryInfo();
				galleryInfo.setPictureUrl(news.getImageUrl());
				galleryInfos.add(galleryInfo);
			}
		}else{
			boolean hasOriginalPic = false;
			if(annotation.getMultiOriginalPhotos() != null){
				// Original URLs are used only when their count equals the photo count, so index i
				// is valid in both lists.
				if(annotation.getMultiPhotos().size() == annotation.getMultiOriginalPhotos().size()){
					hasOriginalPic = true;
				}
			}
			for( int i = 0; i < annotation.getMultiPhotos().size(); i++){
				
				GalleryInfo galleryInfo = new GalleryInfo();
				galleryInfo.setPictureUrl(annotation.getMultiPhotos().get(i));
				galleryInfo.setIsGif(NewsOperateUtil.isGif(news, i));
				// Widths and heights are read at index i whenever the list is non-empty, so a
				// non-empty list must be at least as long as the photo list.
				if(!ToolUtil.isListEmpty(annotation.getMultiPhotosWidths())){
					galleryInfo.setImageWidth(annotation.getMultiPhotosWidths().get(i));
				}
				if(!ToolUtil.isListEmpty(annotation.getMultiPhotosHeights())){
					galleryInfo.setImageHeight(annotation.getMultiPhotosHeights().get(i));
				}
				
				if(hasOriginalPic){
					String orginalUrl = annotation.getMultiOriginalPhotos().get(i);
					if(!(TextUtils.isEmpty(orginalUrl))){
						galleryInfo.setHighQualitypicturesUrl(orginalUrl);
						
						if(isLocalPicture(orginalUrl)){
							galleryInfo.setHasLocalQualityPic(true);
						}
					}
				}
				
				galleryInfos.add(galleryInfo);
			}
		}
		return galleryInfos;
	}
	
	private void setupViews(int clickPos){
		// The tint manager can be null, so the navigation-bar alpha is set only when one exists.
		if(getTintManager() != null){
			getTintManager().setNavigationBarAlpha(0.0f);
		}
		
		setContentView(R.layout.activity_image_gallery);
		
		setStatusBarTintColor(android.R.color.transparent);
		
		views = new GalleryViewHolder(getWindow().getDecorView());
		adapter = new GalleryAdapter(this, galleryInfos, photoTapListener);
		views.viewPager.setOnPageChangeListener(this);
		views.viewPager.setAdapter(adapter);
		views.viewPager.setPageTransformer(false, new ZoomOutPageTransformer());
		
		// 传入图片列表时隐藏分享和查看原始图按钮
		if(mode == 17){
			views.shareButton.setVisibility(View.GONE);
			views.originButton.setVisibility(View.GONE);
		}
		
		// The indicator is 1-based: clickPos 2 of 5 pictures shows "3/5"; onPageSelected rewrites
		// it on each page change.
		views.indicator.setText(String.format("%1$s/%2$s", String.valueOf(clickPos + 1), String.valueOf(galleryInfos.size())));
		views.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The initial state comes from the first picture; onPageSelected recomputes it for
		// whichever page is selected.
		if(mode != 17 && galleryInfos.get(0).isHasHighQualityPic()){
			views.originButton.setVisibility(View.VISIBLE);
		}else{
			views.originButton.setVisibility(View.GONE);
		}
		views.viewPager.setCurrentItem(clickPos);
		
		/** 用户操作状态加载框*/
		progressDialog = new LZProgressDialog(this);
		progressDialog.setMode(101);
		progressDialog.setMessage("正在保存图片...");

		views.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visitors are sent to log in and nothing is saved.
				if (TopicAndNewsPrivacyUtil.loginIfVistor(ImageGalleryActivity.this)) {
					return;
				}
				// Checked on the UI thread before the progress dialog opens; the worker checks
				// again and reports an empty URL as message 17.
				if (TextUtils.isEmpty(getCurrentDownloadUrl())) {
					UIHelper.ToastBadMessage("获取图片失败");
					return;
				}
				saveCurrentPicture();
			}
		});
		views.shareButton.setOnClickListener(shareListener);
		views.originButton.setOnClickListener(loadHighQualityClickListener);
		// Built once here and shown only after a successful save; its positive button opens the
		// same share popup as the share button.
		dialogHelper = new AlertDialogHelper(this, getResources().getString(R.string.app_name), "保存图片成功！将帖子分享给好友吧~", 0, new AlertDialogHelper.DialogCallback() {
			@Override
			public void onPositiveClick() {
				// shareListener never reads the view it is given, so passing null is harmless.
				shareListener.onClick(views == null ? null : views.shareButton);
			}
			@Override
			public void onNegativeClick() {

			}
		});
	}
	
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	public void onPageSelected(int clickPos) {
		
		GalleryInfo info = adapter.getGalleryInfo(clickPos);
		currentItemView = adapter.getPhotoView(clickPos);
		// The button shows only in mode 16, for a page with an original URL that is not loaded yet
		// and is not a GIF.
		setOriginButtonVisible(mode != 17 && info.isHasHighQualityPic() && 
				!currentItemView.isHasAlreadyLoadHighQuality() && !info.isGif());
		
        views.indicator.setText(String.format("%1$s/%2$s", String.valueOf(clickPos + 1), String.valueOf(galleryInfos.size())));
	}
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/** 保存当前显示的图片*/
	private void saveCurrentPicture(){
		// The dialog is shown on the UI thread before the task is queued; only the handler
		// dismisses it.
		progressDialog.show();
		progressDialog.setStart();

		ThreadPoolManager.execute(new Runnable() {

			@Override
			public void run() {
				// The file name is the current time in milliseconds with no extension, appended to
				// the save directory path.
				String filename = String.valueOf(System.currentTimeMillis());
				String path = SdcardUtils.getInstance().getSavePicPath()+ filename;
				// The URL is read again when the task runs, so it belongs to whichever page is
				// current at that moment.
				String url = getCurrentDownloadUrl();
				if (StringUtil.noEmpty(url)) {
					DownloadPicUtil.newDownLoadPic(url, path, new DownloadPicUtil.DownloadZipProgress() {

						@Override
						public void onProgress(int percent) {
							progressDialog.setProgress(percent);
						}

						@Override
						public void onComplete(boolean isSuccess, String path) {
							progressDialog.setFinish();
							// Called with the same path for both arguments; scanMediaFile does not
							// use its title.
							scanMediaFile(path, path);
							// The result goes to the UI thread as message 16, with success and
							// path in the bundle.
							Message msg = Message.obtain();
							msg.what = 16;
							Bundle bundle = new Bundle();
							bundle.putBoolean("isSuccess", isSuccess);
							bundle.putString("path", path);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					});
				} else {
					handler.sendEmptyMessage(17);
				}
			}
		});
	}
	
	private String getCurrentDownloadUrl() {
		// Indexed by the pager's current item; onCreate has already closed the activity when the
		// list is empty.
		GalleryInfo galleryInfo = galleryInfos.get(views.viewPager.getCurrentItem());
		String downloadUrl = "";
		if (galleryInfo != null) {
			downloadUrl = galleryInfo.getDownloadImgUrl();
		}
		return downloadUrl;
	}
	
	private boolean isLocalPicture(String string){
		return false;
	}
	
	/** 根据是否有原始图来显示[查看原始图按钮] */
	private void setOriginButtonVisible(boolean visible){
		views.originButton.setVisibility(visible ? View.VISIBLE:View.GONE);
	}
	
	public void  scanMediaFile(String path, String title) {

		try {
			// Asks the media scanner to index the saved file so it shows up in gallery apps.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(path));
			intent.setData(uri);
			sendBroadcast(intent);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// On out-of-memory it broadcasts "clearFragment" through the application instance
			// instead of failing.
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			ErCiYuanApp.getInstance().sendBroadcast(intent);
		}
	}

	//////////////////////////////////////////// weak handler //////////////////////////////////////////////////

	private WeakHandler handler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg != null){
				switch(msg.what){
				case 16:
					// 图片下载完成
					Bundle bundle = msg.getData();
					boolean isSuccess = bundle.getBoolean("isSuccess");
					String path = bundle.getString("path");
					// A failed download shows no message; the progress dialog is only dismissed.
					if(isSuccess){
						AlertDialogHelper dialog = new AlertDialogHelper(ImageGalleryActivity.this, 
								getResources().getString(R.string.app_name),
								"图片已经保存到："+path,
								1, new AlertDialogHelper.DialogCallback() {
									@Override
									public void onPositiveClick() {
										// Confirming the saved-path dialog leads into the share
										// prompt built in setupViews.
										dialogHelper.setPositiveText("分享").setNegativeText("取消").show();
									}
									@Override
									public void onNegativeClick() {

									}
								});
						dialog.setNegativeText("知道了");
						dialog.show();
					}

					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					break;
				case 17:
					// 下载地址为空
					UIHelper.ToastBadMessage("下载图片地址为空，请关闭页面后重试");
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					break;
				}
			}
			// Returns true for every message, marking it handled.
			return true;
		}
	});
	
	//////////////////////////////////////////// on memory over //////////////////////////////////////////////////

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is called after super so the overridden exit animation below applies on back as
		// well.
		finish();
	}
	
	@Override
	protected void reLoadAfterMemory() {
		
	}
	
	@Override
	protected void clearMemory() {
		try{
			if(handler != null){
				// Pending save results are dropped first so the handler cannot touch views
				// released below.
				handler.removeCallbacksAndMessages(null);
			}
			views.clearMemory(true);
			adapter.releaseViews();
			ImageCacheManager.clearMemory();
			System.gc();
		}catch(NullPointerException e){
			System.gc();
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Each close path (close button, single tap, back) goes through here, so all use the same
		// exit animation.
		overridePendingTransition(R.anim.no_translate, R.anim.scale_out_center_with_alpha);
	}
	

	/**
	 * Holds the gallery's widgets, found from the decor view, and lets clearMemory drop them.
	 */
	static class GalleryViewHolder implements ClearMemoryObject{
		
		public View rootView;
		public HackyViewPager viewPager;
		public ProgressBar loadingProgress;
		public TextView originButton;//查看原始图
		public TextView shareButton;//图片分享
		public ImageView saveButton;//图片保存
		public TextView indicator;
		public ImageView closeButton;
		
		public GalleryViewHolder(View rootView){
			this.rootView = rootView;
			this.viewPager = (HackyViewPager) rootView.findViewById(R.id.viewPager);
			this.loadingProgress = (ProgressBar) rootView.findViewById(R.id.pb_loading);
			this.originButton = (TextView) rootView.findViewById(R.id.image_load_origin_img);
			this.saveButton = (ImageView) rootView.findViewById(R.id.image_save);
			this.shareButton = (TextView) rootView.findViewById(R.id.tv_share_picture);
			this.indicator = (TextView) rootView.findViewById(R.id.image_indicator);
			this.closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
			// Widens the close button's touch area by 20 on each side beyond its drawn size.
			UIHelper.expandViewTouchDelegate(closeButton, 20, 20, 20, 20);
		}

		@Override
		public void clearMemory(boolean onDestroy) {
			// On destroy the references are dropped after the pager's child views are removed;
			// otherwise only the child views are removed.
			if(onDestroy){
				this.rootView = null;
				viewPager.removeAllViewsInLayout();
				this.viewPager = null;
				this.loadingProgress = null;
				this.originButton = null;
				this.saveButton = null;
				this.indicator = null;
			}else{
				viewPager.removeAllViewsInLayout();
			}
		}
	}
}
