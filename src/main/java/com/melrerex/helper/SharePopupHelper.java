/*
 * Shows a share popup and carries out the choice the popup reports back through the ShareCallback
 * methods. The Sina Weibo and WeChat choices open a ShareSDK OnekeyShare dialog with the news
 * title and text. WeChat Moments first saves the news image from the image cache to a file, then
 * shares that file path. The remaining choice starts ShareToLycheeActivity with the news fields as
 * extras. Every share method reads the news field, so setNews must be called before the popup is
 * used.
 */
package com.melrerex.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZNews;
import com.melrerex.news.ShareToLycheeActivity;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.view.LZPopupWindow;
import com.melrerex.view.LZSharePopupView;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class SharePopupHelper implements LZSharePopupView.ShareCallback {

	private Context context;

	/**
	 * Created on the first showSharePopupWindow call and reused after that, so later calls only
	 * show it again.
	 */
	private LZPopupWindow sharePopupWindow;

	private LZNews news;
	private String shareTitle;

	private String shareContent;
	private String shareFile;

	/**
	 * Leaves title, content and file null; the share methods take their data from the news given
	 * to setNews.
	 */
	public SharePopupHelper(Context context) {
		this(context, null, null, null);
	}

	public SharePopupHelper(Context context, String shareTitle, String shareContent, String shareFile) {
		this.context = context;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareFile = shareFile;
	}

	public void showSharePopupWindow(View parentView) {
		if (sharePopupWindow == null) {
			LZSharePopupView sharePopupView = new LZSharePopupView(context);
			// Registers this helper as the callback, so the popup's choices reach the share
			// methods below.
			sharePopupView.setShareCallback(this);
			sharePopupWindow = new LZPopupWindow(parentView, sharePopupView);
		}
		sharePopupWindow.showAtLocation();
	}

	public void hideSharePopupWindow() {
		// Lets cancel and each share path call this even when the popup was never created or is
		// already closed.
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
		}
	}

	@Override
	public void shareToSina() {
		OnekeyShare onekeyShare = new OnekeyShare();

		onekeyShare.setPlatform(SinaWeibo.NAME);
		onekeyShare.setTitle(news.getTitle());
		onekeyShare.setText(news.getText());
		onekeyShare.setSilent(false);
		onekeyShare.setDialogMode();
		onekeyShare.show(context);

		hideSharePopupWindow();
	}

	@Override
	public void shareToWechat() {
		OnekeyShare onekeyShare = new OnekeyShare();
		onekeyShare.setPlatform(Wechat.NAME);
		onekeyShare.setTitle(news.getTitle());
		onekeyShare.setText(news.getText());
		onekeyShare.setSilent(false);
		onekeyShare.setDialogMode();
		onekeyShare.show(context);

		hideSharePopupWindow();
	}

	@Override
	public void shareToWechatmoments() {
		// Moments shares only an image file. The cached bitmap for the news image URL is written
		// under the app picture path, using the name part of that URL. A cache miss leaves
		// isSavePicSuccess false.
		Bitmap bitmap = ImageCacheManager.getInstance().getBitmat(news.getImageUrl());
		boolean isSavePicSuccess = false;
		String picPath = "";
		if (bitmap != null) {
			String fileName = StringUtil.getNamePart(news.getImageUrl());
			picPath = ErCiYuanApp.getInstance().getPicPath() + fileName;
			isSavePicSuccess = ImageUtil.saveBitmap(picPath, bitmap);
		}

		// When the picture is not saved, a long toast says so and the popup stays open.
		if (!isSavePicSuccess) {
			Toast.makeText(context, "图片获取失败，无法分享", Toast.LENGTH_LONG).show();
		} else {
			OnekeyShare onekeyShare = new OnekeyShare();

			onekeyShare.setPlatform(WechatMoments.NAME);
			onekeyShare.setText(news.getText());
			onekeyShare.setSilent(false);
			onekeyShare.setDialogMode();
			onekeyShare.setImagePath(picPath);
			onekeyShare.show(context);

			hideSharePopupWindow();
		}
	}
	@Override
	public void shareToLychee() {
		// Here the popup is hidden before the activity starts; the other paths hide it after the
		// share dialog is shown.
		hideSharePopupWindow();
		Intent intent = new Intent(context, ShareToLycheeActivity.class);
		// A null title is sent as an empty string; content, file and newsId are passed unchanged.
		intent.putExtra("title", news.getTitle() == null ? "" : news.getTitle());
		intent.putExtra("content", news.getText());
		intent.putExtra("file", news.getImageUrl());
		intent.putExtra("newsId", news.getId());
		context.startActivity(intent);
	}

	@Override
	public void cancel() {
		hideSharePopupWindow();
	}

	public void setNews(LZNews news) {
		this.news = news;
	}
	
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareFile(String shareFile) {
		this.shareFile = shareFile;
	}

}
