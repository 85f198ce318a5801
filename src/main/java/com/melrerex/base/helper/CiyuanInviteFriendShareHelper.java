/*
 * Shares an invitation to befriend the logged-in user on WeChat chat, WeChat Moments, Sina Weibo,
 * QQ and QZone. showSharePopup builds a popup whose view calls back into this class through
 * CiyuanShareCallback. Each platform callback hides the popup, loads the login user through
 * UserManager and builds a message that embeds that user's nickname. WeChat messages go straight
 * through the IWXAPI created in the constructor, while the other three go through OnekeyShare
 * after ShareSDK.initSDK. Weibo results come back through shareTipsHandle, which turns them into
 * toasts on the thread that created the helper.
 */
package com.melrerex.base.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.CiyuanSettingSharePopupView;
import com.melrerex.base.view.LZPopupWindow;
import com.melrerex.base.view.LZToast;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.erciyuan.wxapi.BitmapCompressor;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;

public class CiyuanInviteFriendShareHelper implements CiyuanSettingSharePopupView.CiyuanShareCallback {
	/**
	 * Share-type codes for shareWechatOrMoment; they pick the chat scene or the timeline scene of
	 * the WeChat request.
	 */
	public static final int SHARE_WECHAT = 1;
	public static final int SHARE_MOMENT = 2;

	private Context context;
	private LZPopupWindow sharePopupWindow;
	private View shareView;
	private IWXAPI api;

	/**
	 * Message codes posted to shareTipsHandle by the Weibo PlatformActionListener, so the toast
	 * runs on the Handler's thread rather than the listener's.
	 */
	private static final int SHARE_ERROR = 3;
	private static final int SHARE_COMPLETE = 4;
	private static final int SHARE_CANCLE = 5;
	private Handler shareTipsHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHARE_ERROR:
				// On error the stored Weibo account is removed, so the next attempt must authorize
				// again.
				ShareSDK.getPlatform("SinaWeibo").removeAccount();
				LZToast.makeText(context, "分享失败请重试", Toast.LENGTH_LONG).show();
				break;

			case SHARE_COMPLETE:
				LZToast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				break;

			case SHARE_CANCLE:
				LZToast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	public CiyuanInviteFriendShareHelper(Context _context) {
		context = _context;
		// The API object is created once here, and shareWechatOrMoment registers the app id again
		// before every send.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
	}

	public void showSharePopup(View v) {
		this.shareView = v;
		// The popup and its child view are built only on the first call and then reused. Later
		// calls still update shareView, but the existing window keeps the anchor it was first
		// built with.
		if (sharePopupWindow == null) {
			CiyuanSettingSharePopupView childView = new CiyuanSettingSharePopupView(context,
					false, false);
			childView.setShareCallback(this);
			childView.setLayoutForTestShare();

			sharePopupWindow = new LZPopupWindow(shareView, childView);
		}
		sharePopupWindow.showAtLocation();
	}

	/**
	 * Does nothing when the popup was never built or is already hidden.
	 */
	public void hideSharePopup() {
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
		}
	}

	public void shareWechatOrMoment(final int shareType) {
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Moments needs WeChat installed and isWXAppSupportAPI true, while plain chat only needs
		// it installed. For example, an installed but unsupported WeChat passes SHARE_WECHAT but
		// stops SHARE_MOMENT with a toast.
		if ((isWechatIns() == false || isWechatSupport() == false) && shareType == SHARE_MOMENT) {
			UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
			return;
		}

		if (isWechatIns() == false && shareType == SHARE_WECHAT) {
			UIHelper
					.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
			return;
		}

		// The login user loads asynchronously; a null user or an error response ends the share
		// without any message.
		UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
			@Override
			public void onResponse(LZUser rspData) {
				if (rspData == null) {
					return;
				}

				// Any shareType other than SHARE_WECHAT falls to the timeline scene.
				int shareScence = (shareType == SHARE_WECHAT) ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline;
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://share.example/about";
				WXMediaMessage msg = new WXMediaMessage(webpage);

				// The user's nickname replaces %s in the invitation text.
				String description = String.format("搜%s加我，在这里还可以认识到同一次元的朋友喔~", rspData.getNickName());
				msg.title = context.getResources().getString(R.string.share_title);
				msg.description = description;
				// The round app icon is decoded, shrunk in memory, then compressed to bytes for
				// the message thumbnail.
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ciyo_icon_round);
				Bitmap thumbpm = ImageUtil.compressBitmapMemorySizeFromByteArray(bmp);
				byte[] d = BitmapCompressor.compressBitmap(thumbpm, true);
				msg.thumbData = d;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Tags each request uniquely with "webpage" followed by the current millisecond
				// time.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = shareScence;
				api.sendReq(req);

				sharePopupWindow.dismiss();
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {

			}
		});
	}

	/**
	 * A null type gives only the millisecond digits; otherwise the type is prefixed, e.g.
	 * "webpage" followed by those digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	private boolean isWechatIns() {
		return api.isWXAppInstalled();
	}

	private boolean isWechatSupport() {
		return api.isWXAppSupportAPI();
	}

	/**
	 * None of the platform callbacks here reads the boolean share argument.
	 */
	@Override
	public void onWeiboShare(boolean share) {
		hideSharePopup();
		UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
			@Override
			public void onResponse(LZUser rspData) {
				if (rspData == null) {
					return;
				}

				// Weibo initializes ShareSDK with an explicit app key and sets the platform dev
				// info from ToolUtil before building the share; the QQ and QZone paths use the
				// keyless initSDK.
				ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");

				// 设置分享微博的参数
				HashMap<String, Object> paramsHashMap = ToolUtil.getSinaShareParams();
				ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, paramsHashMap);

				OnekeyShare oks = new OnekeyShare();
				oks.setPlatform(SinaWeibo.NAME);

				String destext = String.format("@示例应用 搜%s加我，在这里还可以认识到同一次元的朋友喔~", rspData.getNickName());
				// The link is appended to the text because this Weibo share sets no separate URL
				// field.
				oks.setText(destext + "高能猛戳 " + "http://share.example/about");
				// Silent mode is off here, unlike in the QQ and QZone paths.
				oks.setSilent(false);
				oks.setDialogMode();
				// Each outcome posts exactly one message code to shareTipsHandle, which shows the
				// matching toast.
				oks.setCallback(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action, Throwable throwable) {
						shareTipsHandle.sendEmptyMessage(SHARE_ERROR);
					}

					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> result) {
						shareTipsHandle.sendEmptyMessage(SHARE_COMPLETE);
					}

					@Override
					public void onCancel(Platform platform, int action) {
						shareTipsHandle.sendEmptyMessage(SHARE_CANCLE);
					}
				});
				// All three ShareSDK paths write their image to the same tempShare2 file, so each
				// share overwrites the last. The path is attached only when the save reported
				// success and the file exists; otherwise the share goes out without an image.
				String shareImagePath = SdcardUtils.getInstance().getPicPath() + "tempShare2";
				boolean isSave = ImageUtil.saveBitmap(shareImagePath,
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.cy_weibo_about_us));
				// 确保图片存在
				File shareImageFile = new File(shareImagePath);
				if (shareImageFile.exists() && isSave) {
					oks.setImagePath(shareImagePath);
				}
				// 启动分享GUI
				oks.show(context);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {

			}
		});
	}

	@Override
	public void onQQShare(boolean share) {
		hideSharePopup();
		UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
			@Override
			public void onResponse(LZUser rspData) {
				if (rspData == null) {
					return;
				}

				// Initialized without an app key, unlike the Weibo path.
				ShareSDK.initSDK(context);

				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(context.getResources().getString(R.string.share_title));
				// The title link and the content link both point to the same about page.
				oks.setTitleUrl("http://share.example/about");
				oks.setUrl("http://share.example/about");

				String destext = String.format("搜%s加我，在这里还可以认识到同一次元的朋友喔~", rspData.getNickName());
				oks.setText(destext);
				oks.setSite("示例应用");

				String shareImagePath = SdcardUtils.getInstance().getPicPath() + "tempShare2";
				boolean isSave = ImageUtil.saveBitmap(shareImagePath,
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ciyo_icon_round));
				// 确保图片存在
				File shareImageFile = new File(shareImagePath);
				if (shareImageFile.exists() && isSave) {
					oks.setImagePath(shareImagePath);
				}
				oks.setSiteUrl("http://share.example/about");
				// Silent mode and disableSSOWhenAuthorize are set for QQ and QZone but not for
				// Weibo.
				oks.setSilent(true);
				oks.setPlatform(QQ.NAME);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();
				// 启动分享GUI
				oks.show(context);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {

			}
		});
	}

	@Override
	public void onQzoneShare(boolean share) {
		hideSharePopup();
		UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
			@Override
			public void onResponse(LZUser rspData) {
				if (rspData == null) {
					return;
				}

				ShareSDK.initSDK(context);

				OnekeyShare oks = new OnekeyShare();
				//分享标题
				oks.setTitle(context.getResources().getString(R.string.share_title));
				//分享链接
				oks.setTitleUrl("http://share.example/about");
				oks.setUrl("http://share.example/about");
				String shareImagePath = SdcardUtils.getInstance().getPicPath() + "tempShare2";
				boolean isSave = ImageUtil.saveBitmap(shareImagePath,
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ciyo_icon_round));
				// 确保图片存在
				File shareImageFile = new File(shareImagePath);
				if (shareImageFile.exists() && isSave) {
					oks.setImagePath(shareImagePath);
				}
				// %1$s is the positional form of %s and produces the same text as the QQ message.
				String destext = String.format("搜%1$s加我，在这里还可以认识到同一次元的朋友喔~", rspData.getNickName());
				oks.setText(destext);
				oks.setSite("示例应用");
				//app链接
				oks.setSiteUrl("http://share.example");

				oks.setSilent(true);
				oks.setPlatform(QZone.NAME);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();
				// 启动分享GUI
				oks.show(context);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {

			}
		});
	}

	/**
	 * Both WeChat entries hide the popup and differ only in the share type they pass on.
	 */
	@Override
	public void onWechatShare(boolean share) {
		hideSharePopup();
		shareWechatOrMoment(SHARE_WECHAT);
	}

	@Override
	public void onWechatMomentShare(boolean share) {
		hideSharePopup();
		shareWechatOrMoment(SHARE_MOMENT);
	}

	/**
	 * Report, repost, cancel and delete only close the popup; the remaining callbacks do nothing.
	 */
	@Override
	public void onReport() {
		hideSharePopup();
	}

	@Override
	public void onRepost() {
		hideSharePopup();
	}

	@Override
	public void onCancle() {
		hideSharePopup();
	}

	@Override
	public void onDelete() {
		hideSharePopup();
	}

	@Override
	public void onAnnounce() {

	}

	@Override
	public void onStick(boolean isStick) {
	}

	@Override
	public void onFloded() {

	}

	@Override
	public void onShareInCiyuan() {
	}
}
