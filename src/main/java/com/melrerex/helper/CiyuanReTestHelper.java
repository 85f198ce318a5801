/*
 * Shows the share popup for the test result and sends the share through the one-key share library.
 * A tap on one of the three platform buttons closes the popup and writes the result bitmap to a
 * JPEG file when one is set. It then opens the share for that platform with the text and that
 * file. The text and bitmap are read at the tap, so setShareText and setShareBitmap must come
 * before it. Every outcome shows a toast, and only a completed share reaches the onShareCallback.
 */
package com.melrerex.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.view.CiyuanReTestSharePopupView;
import com.melrerex.view.LZPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Shares the result of the personality test: a popup with QQ zone, WeChat moments and Weibo;
 * the chosen one gets the share text (and the result picture when one is set).
 */
public class CiyuanReTestHelper implements CiyuanReTestSharePopupView.CiyuanReTestShareCallback {

	/** Told when a share was sent. */
	public interface onShareCallback {
		void onShare();
	}

	private Context context;
	/**
	 * Starts empty, so a share made without setShareText never passes a null text.
	 */
	private String shareText = "";
	private Bitmap shareBitmap;
	private onShareCallback onShareCallback;
	/**
	 * Holds the window from the last showSharePopup so the buttons and cancel can close it; each
	 * show replaces it with a new window.
	 */
	private LZPopupWindow popupWindow;

	public CiyuanReTestHelper(Context context) {
		this.context = context;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public void setShareBitmap(Bitmap shareBitmap) {
		this.shareBitmap = shareBitmap;
	}

	public void setOnShareCallback(onShareCallback onShareCallback) {
		this.onShareCallback = onShareCallback;
	}

	public void showSharePopup(View parent) {
		CiyuanReTestSharePopupView popupView = new CiyuanReTestSharePopupView(context);
		popupView.setCallback(this);
		popupWindow = new LZPopupWindow(parent, popupView);
		popupWindow.showAtLocation();
	}

	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onQzoneShare() {
		share(QZone.NAME);
	}

	@Override
	public void onWechatMomentShare() {
		share(WechatMoments.NAME);
	}

	@Override
	public void onWeiboShare() {
		share(SinaWeibo.NAME);
	}

	@Override
	public void onCancle() {
		dismissPopup();
	}

	private void share(String platform) {
		// The popup is closed before the share screen opens.
		dismissPopup();
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(platform);
		oks.setText(shareText);
		// A failed write only leaves the image out; the text is still shared.
		String imagePath = saveShareBitmap();
		if (imagePath != null) {
			oks.setImagePath(imagePath);
		}
		oks.setSilent(false);
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				// Only a completed share is passed on; an error or a cancel stops at its toast.
				if (onShareCallback != null) {
					onShareCallback.onShare();
				}
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
			}
		});
		oks.show(context);
	}

	/** The result picture as tempShare.jpg in the picture folder; null when there is none. */
	private String saveShareBitmap() {
		if (shareBitmap == null || ErCiYuanApp.getInstance() == null) {
			return null;
		}
		// Every share uses the same file name, so each write replaces the previous picture.
		// getPicPath is joined to the name as is, so it must end with a separator.
		File file = new File(ErCiYuanApp.getInstance().getPicPath() + "tempShare.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed in finally on both the success and the failure path. A failing
			// close is ignored, because the result was already decided.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
