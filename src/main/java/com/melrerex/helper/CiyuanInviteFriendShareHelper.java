/*
 * Offers invite sharing of the current user to WeChat chat, WeChat Moments, Sina Weibo, QQ and
 * QZone from a share popup. Each share choice closes the popup, and each share then waits for
 * UserManager's current user; if none comes back or the fetch fails, nothing is shared. WeChat
 * shares go out as a webpage message through the IWXAPI made in the constructor. The other three
 * targets use a ShareSDK OnekeyShare whose text includes the user's nickname. Weibo, QQ and QZone
 * first save a bundled image to the same temporary file, and only Weibo reports its result,
 * through shareHandler.
 */
package com.melrerex.helper;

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

import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.erciyuan.wxapi.BitmapBytes;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.CiyuanSettingSharePopupView;
import com.melrerex.view.LZPopupWindow;
import com.melrerex.base.view.LZToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;

public class CiyuanInviteFriendShareHelper implements CiyuanSettingSharePopupView.CiyuanShareCallback {

	private IWXAPI wxApi;
	private LZPopupWindow popupWindow;
	private Context context;
	private View anchorView;

	public CiyuanInviteFriendShareHelper(Context context) {
		this.context = context;
		// One API object serves all WeChat shares; the app is registered again at the start of
		// each shareToWechat call.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
	}
	
	/**
	 * The window is built on the first call with that call's anchor. Later calls store their
	 * anchor in the field, but the existing window keeps the first one.
	 */
	public void showPopup(View anchorView) {
		this.anchorView = anchorView;
		if (popupWindow == null) {
			CiyuanSettingSharePopupView view = new CiyuanSettingSharePopupView(context, false, false);
			view.setShareCallback(this);
			view.setLayoutForTestShare();
			popupWindow = new LZPopupWindow(anchorView, view);
		}
		popupWindow.showAtLocation();
	}
	
	public void dismissPopup(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	
	/**
	 * scene picks the WeChat target. 1 sends to a chat session and every other value goes to the
	 * timeline, so the 2 sent by onWechatMomentShare reaches Moments.
	 */
	public void shareToWechat(int scene) {
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		// Scene 2 is refused when WeChat is not installed or does not report API support. Scene
		// 1 is refused whenever WeChat is not installed. Any other scene value passes both checks.
		if((!isWechatInstalled() || !isWechatSupportApi()) && scene == 2){
			UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
			return;
		}
		
		if(!isWechatInstalled() && scene == 1){
			UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
			return;
		}
		

		UserManager.getInstance().getCurrentUser(new UserManager.UserCallback2() {
			
			@Override
			public void onResponse(LZUser user) {
				if(user != null){
					int sceneTemp = scene == 1? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
					
					Bitmap bitmap = null;
					
					
					String wxUrl = "http://app.example/about";
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = wxUrl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					
					String userName = user.getNickName();
					String description;
					description = String.format("搜%s加我，在这里还可以认识到同一次元的朋友喔~", userName);
					msg.title = context.getResources().getString(R.string.share_title);
					msg.description = description;
					// With no bitmap set, the thumbnail falls back to the round app icon, and it
					// is compressed before its bytes go into thumbData.
					Bitmap tempBmp = bitmap;
					if (tempBmp == null) {
						tempBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round);
					}
					Bitmap result = ImageUtil.compressBitmapMemorySizeFromByteArray(tempBmp);
					msg.thumbData = BitmapBytes.bmpToByteArray(result, true);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sceneTemp;
					wxApi.sendReq(req);
					// popupWindow must already exist here, so this path relies on showPopup having
					// run.
					popupWindow.dismiss();
				}
			}
			
			@Override
			public void onErrorResponse(ErrorData errorData) {
			}
		});
	}
	
	/**
	 * Builds a per-request tag from the type and the current time in milliseconds: "webpage" at
	 * 1234 gives "webpage1234", and a null type gives just "1234".
	 */
	private String buildTransaction(final String type) {
		  return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		 }
	
	private boolean isWechatInstalled(){
		return wxApi.isWXAppInstalled();
	}
	
	private boolean isWechatSupportApi(){
		return wxApi.isWXAppSupportAPI();
	}

	
	/**
	 * Report, cancel, delete and repost only close the popup; stick, in-app share, announce and
	 * fold do nothing.
	 */
	@Override
	public void onReport() {
		dismissPopup();
	}
	@Override
	public void onStick(boolean isTop) {		
	}

	/**
	 * Moves Weibo share results onto the thread that built this helper, since the no-argument
	 * Handler takes that thread's Looper. 3 is an error, which also clears the stored Sina Weibo
	 * account before the toast; 4 is success and 5 is a cancel.
	 */
	private Handler shareHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 3:
				ShareSDK.getPlatform("SinaWeibo").removeAccount();
				LZToast.makeText(context, "分享失败请重试", Toast.LENGTH_LONG).show();
				break;
			case 4:
				LZToast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case 5:
				LZToast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	public void onWeiboShare(boolean isCreator) {
		dismissPopup();
		UserManager.getInstance().getCurrentUser(new UserManager.UserCallback2() {
			
			@Override
			public void onResponse(LZUser user) {
				if(user != null){
					// The SDK is set up with the app key and the Sina Weibo developer settings
					// from ToolUtil before the share is built.
					ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
					HashMap<String, Object> shareParams = ToolUtil.getSinaShareParams();
					ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, shareParams);
					
					OnekeyShare share = new OnekeyShare();
					share.setPlatform(SinaWeibo.NAME);
					Bitmap bitmap = null;
					String userName = user.getNickName();
					String description = String.format("@示例APP 搜%s加我，在这里还可以认识到同一次元的朋友喔~", userName)+"高能猛戳 http://app.example/about";
					share.setText(description);
					share.setSilent(false);
					share.setDialogMode();
					// Each outcome becomes a shareHandler message rather than a toast shown
					// directly from the listener.
					share.setCallback(new PlatformActionListener() {
						
						@Override
						public void onError(Platform platform, int action, Throwable t) {
							shareHandler.sendEmptyMessage(3);
							
						}
						
						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
							shareHandler.sendEmptyMessage(4);
							
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
							shareHandler.sendEmptyMessage(5);
						}
					});
					
					
					// Weibo, QQ and QZone all write to this same tempShare2 path, each overwriting
					// the image saved before it.
					String shareImagePtah = SdcardUtils
							.getInstance().getPicPath()
							+ "tempShare2";
					boolean ret;
					if (bitmap == null) {
						
						ret = ImageUtil.saveBitmap(shareImagePtah, BitmapFactory
								.decodeResource(context.getResources(),
										R.drawable.cy_weibo_about_us));
					} else {
						ret = ImageUtil.saveBitmap(shareImagePtah, bitmap);
					}
					File file = new File(shareImagePtah);
					// The image is attached only when saving reported success and the file is on
					// disk; otherwise the share goes out as text alone.
					if (file != null && file.exists() && ret == true) {
						share.setImagePath(shareImagePtah);
					}
					share.show(context);
				}
			}
			
			@Override
			public void onErrorResponse(ErrorData errorData) {
				
			}
		});
		
	}
	@Override
	public void onWechatMomentShare(boolean isCreator) {
		dismissPopup();
		// Scene 2 maps to the WeChat timeline in shareToWechat.
		shareToWechat(2);
	}
		@Override
		public void onWechatShare(boolean isCreator) {
			dismissPopup();
			// Scene 1 maps to a single WeChat chat session.
			shareToWechat(1);
		}
	@Override
	public void onQzoneShare(boolean isCreator) {
		dismissPopup();
		UserManager.getInstance().getCurrentUser(new UserManager.UserCallback2() {
			
			@Override
			public void onResponse(LZUser user) {
				if(user != null){
					// Unlike the Weibo path, no app key or platform settings are passed here.
					ShareSDK.initSDK(context);
					OnekeyShare share = new OnekeyShare();
					share.setTitle(context.getResources().getString(R.string.share_title));
					share.setTitleUrl("http://app.example/about");
					share.setUrl("http://app.example/about");
					

					Bitmap bitmap = null;

					String shareImagePtah = SdcardUtils
							.getInstance().getPicPath()
							+ "tempShare2";
					boolean ret = false;
					if (bitmap == null) {
						ret = ImageUtil.saveBitmap(shareImagePtah, BitmapFactory
								.decodeResource(context.getResources(),
										R.drawable.ciyo_icon_round));
					} else {
						ret = ImageUtil.saveBitmap(shareImagePtah, bitmap);
					}
					File file = new File(shareImagePtah);
					if (file != null && file.exists() && ret == true) {
						share.setImagePath(shareImagePtah);
					}
					
					String userName = user.getNickName();
					// %1$s names the first argument explicitly and gives the same text as %s.
					String description = String.format("搜%1$s加我，在这里还可以认识到同一次元的朋友喔~", userName);
					share.setText(description);
					share.setSite("示例");
					share.setSiteUrl("http://app.example");
					// QZone and QQ share in silent mode with SSO turned off for authorization,
					// while Weibo shares with silent mode off.
					share.setSilent(true);

					share.setPlatform(QZone.NAME);
					share.setDialogMode();
					share.disableSSOWhenAuthorize();
					
					share.show(context);
				}
			}
			
			@Override
			public void onErrorResponse(ErrorData errorData) {
				
			}
		});
	}
	@Override
	public void onQQShare(boolean isCreator) {
		dismissPopup();
		UserManager.getInstance().getCurrentUser(new UserManager.UserCallback2() {
			
			@Override
			public void onResponse(LZUser user) {
				if(user != null){
					// Same steps as QZone, except the target is QQ and the image is saved after
					// the text and site are set.
					ShareSDK.initSDK(context);
					OnekeyShare share = new OnekeyShare();
					share.setTitle(context.getResources().getString(R.string.share_title));
					share.setTitleUrl("http://app.example/about");
					share.setUrl("http://app.example/about");
					String userName = user.getNickName();
					String description = String.format("搜%s加我，在这里还可以认识到同一次元的朋友喔~", userName);
					share.setText(description);
					share.setSite("示例");

					Bitmap bitmap = null;
					
					String shareImagePtah = SdcardUtils
							.getInstance().getPicPath()
							+ "tempShare2";
					boolean ret = false;
					if (bitmap == null) {
						
						ret = ImageUtil.saveBitmap(shareImagePtah, BitmapFactory
								.decodeResource(context.getResources(),
										R.drawable.ciyo_icon_round));
					} else {
						ret = ImageUtil.saveBitmap(shareImagePtah, bitmap);
					}
					
					File file = new File(shareImagePtah);
					if (file != null && file.exists() && ret == true) {
						share.setImagePath(shareImagePtah);
					}

					share.setSiteUrl("http://app.example/about");
					share.setSilent(true);

					share.setPlatform(QQ.NAME);
					share.setDialogMode();
					share.disableSSOWhenAuthorize();

					share.show(context);
				}
			}
			
			@Override
			public void onErrorResponse(ErrorData errorData) {
				
			}
		});
	}

	@Override
	public void onCancle() {
		dismissPopup();
	}

	@Override
	public void onDelete() {
		dismissPopup();
	}

	@Override
	public void onRepost() {
		dismissPopup();
	}

	@Override
	public void onShareInCiyuan() {
		
	}

	@Override
	public void onAnnounce() {
		
	}

	@Override
	public void onFloded() {
		
	}
	
}
