/*
 * Builds a share popup and turns its buttons into shares of one fixed link plus the logged-in
 * user's nickname to WeChat chat, WeChat Moments, QQ, QZone or Sina Weibo. showSharePopup creates
 * the popup on the first call, registers this helper as its callback, and reuses that popup on
 * later calls. Each share callback first hides the popup, then loads the login user
 * asynchronously. The share is built only when a non-null user comes back, and a load error shows
 * a retry toast. WeChat shares go through the IWXAPI created in the constructor, while QQ, QZone
 * and Weibo use ShareSDK's OnekeyShare, and only the Weibo path reports its result, through
 * shareTipsHandle.
 */
package com.melrerex.base.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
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

//分享页面的帮助类
public class CiyuanSettingSharePopupHelper implements CiyuanSettingSharePopupView.CiyuanShareCallback{

    private Context context;
    private View shareView;
    private LZPopupWindow sharePopupWindow;
    /**
     * Formatted once when the class loads and shared by every platform path: WeChat, QQ and QZone
     * use it as the page URL, and Weibo appends it to the post text.
     */
    private static final String shareUrl = String.format("http://share.example/posts/%s/share", "9922978397185");
    
    /**
     * Created in the constructor and registered again before each WeChat send; it also answers the
     * install and API-support checks used to refuse a share.
     */
    private IWXAPI api;
    
    /**
     * SHARE_ERROR, SHARE_COMPLETE and SHARE_CANCLE are message codes posted by the Weibo result
     * listener and read by shareTipsHandle.
     */
    private static final int SHARE_COMPLETE = 4;
    private static final int SHARE_CANCLE = 5;
    private static final int SHARE_ERROR = 3;
    /**
     * Values for the shareType argument of shareWechatOrMoment; anything other than SHARE_WECHAT
     * is treated as Moments when the title and scene are chosen.
     */
    public static final int SHARE_WECHAT = 1;
    public static final int SHARE_MOMENT = 2;
    
    /**
     * 构造函数
     * @param context
     */
    public CiyuanSettingSharePopupHelper(Context context) {
        this.context = context;
        // Passes the same app id that shareWechatOrMoment registers before every send.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }

    /**
     * 显示分享页面操作框
     */
    public void showSharePopup(View shareView) {
        // The anchor is stored on every call, but the window is built only on the first one, so a
        // later call with a different view still shows the window built against the first view.
        this.shareView = shareView;

        if (this.sharePopupWindow == null) {
            CiyuanSettingSharePopupView shareViewPopupView = new CiyuanSettingSharePopupView(context, false, false);
            // Registering this helper routes each button in the popup to the callback methods
            // below.
            shareViewPopupView.setShareCallback(this);
            shareViewPopupView.setLayoutForTestShare();
            this.sharePopupWindow = new LZPopupWindow(shareView, shareViewPopupView);
        }

        this.sharePopupWindow.showAtLocation();
    }
    
    /**
     * 隐藏分享页面操作框
     */
    public void hideSharePopup() {
        // The null and isShowing checks let every callback call this even if the popup was never
        // created or is already closed.
        if (this.sharePopupWindow != null && this.sharePopupWindow.isShowing()) {
            this.sharePopupWindow.dismiss();
        }
    }

    
    /**
     * 微信好友分享
     */
    @Override
    public void onWechatShare(boolean isFeedLiked) {
        // The popup closes before the user loads. If the user is null, nothing is shared and no
        // message is shown; if loading fails, a failure message is shown.
        hideSharePopup();
        
        UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
            
            @Override
            public void onResponse(LZUser user) {
                if (user == null) {
                    return;
                }
                // Hands off to the shared WeChat path, which decides between chat and Moments from
                // SHARE_WECHAT.
                shareWechatOrMoment(SHARE_WECHAT, user.getNickName());
                
            }
            
            @Override
            public void onErrorResponse(ErrorData error) {
                LZToast.makeText(context, "分享失败请重试", 1).show();
            }
        });

    }
    
    /**
     * 微信分享到朋友圈
     */
    @Override
    public void onWechatMomentShare(boolean isFeedLiked) {
        // Same flow as onWechatShare, but SHARE_MOMENT makes shareWechatOrMoment also require
        // WeChat API support and post to the timeline.
        hideSharePopup();
        
        UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
            @Override
            public void onResponse(LZUser user) {
                if (user == null) {
                    return;
                }
                shareWechatOrMoment(SHARE_MOMENT, user.getNickName());
            }
            
            @Override
            public void onErrorResponse(ErrorData error) {
                LZToast.makeText(context, "分享失败请重试", 1).show();
            }
        });
        
    }

    /**
     * qq分享
     */
    @Override
    public void onQQShare(boolean isFeedLiked) {
        hideSharePopup();
        
        UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
            @Override
            public void onResponse(final LZUser user) {
                if (user == null) {
                    return;
                }
                
                // 分享qq好友
                cn.sharesdk.framework.ShareSDK.initSDK(context);
                final cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();
                oks.setTitle(context.getResources().getString(R.string.share_title));
                String weixinTitle = shareUrl;
                oks.setTitleUrl(weixinTitle);
                oks.setUrl(shareUrl);
                // The app icon is decoded and written to a fixed file name on each share, and the
                // image is attached only if the save reported success and the file exists, so a
                // failed write still shares the text and link. QZone and Weibo write the same
                // file.
                String FileName = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
                boolean isSave = ImageUtil.saveBitmap(FileName, BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round));
                File file = new File(FileName);
                if (file.exists() && isSave) {
                    oks.setImagePath(FileName);
                }
                
                oks.setText(String.format("我的次元ID是:%s,快来一起玩吧!", user.getNickName()));
                oks.setSite(context.getResources().getString(R.string.app_name));
                oks.setSiteUrl("http://share.example");
                oks.setSilent(true);
                oks.setPlatform(QQ.NAME);
                oks.setDialogMode();
                oks.disableSSOWhenAuthorize();
                // No callback is set on this share, so unlike Weibo no success, cancel or error
                // toast follows.
                oks.show(context);
            }
            
            @Override
            public void onErrorResponse(ErrorData error) {
                LZToast.makeText(context, "分享失败请重试", 1).show();
            }
        });
        
    }
    
    /**
     * qq空间分享
     */
    @Override
    public void onQzoneShare(boolean isFeedLiked) {
        hideSharePopup();
        UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
            @Override
            public void onResponse(final LZUser user) {
                if (user == null) {
                    return;
                }
                
                // Repeats the QQ steps with QZone as the platform; the site name here is a literal
                // rather than the app_name resource.
                cn.sharesdk.framework.ShareSDK.initSDK(context);
                final cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();
                oks.setTitle(context.getResources().getString(R.string.share_title));
                String weixinTitle = shareUrl;
                oks.setTitleUrl(weixinTitle);
                oks.setUrl(shareUrl);
                String FileName = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
                boolean isSave = ImageUtil.saveBitmap(FileName, BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round));
                File file = new File(FileName);
                if (file.exists() && isSave) {
                    oks.setImagePath(FileName);
                }
                
                oks.setText(String.format("我的次元ID是:%s,快来一起玩吧!", user.getNickName()));
                oks.setSite("次元");
                oks.setSiteUrl("http://share.example");
                oks.setSilent(true);
                oks.setPlatform(QZone.NAME);
                oks.setDialogMode();
                oks.disableSSOWhenAuthorize();
                oks.show(context);
            }
            
            @Override
            public void onErrorResponse(ErrorData error) {
                LZToast.makeText(context, "分享失败请重试", 1).show();
            }
        });
    }

    /**
     * 点击取消
     */
    @Override
    public void onCancle() {
        hideSharePopup();
    }

    
    /**
     * Required by the popup's callback interface; it does nothing and does not hide the popup.
     */
    @Override
    public void onShareInCiyuan() {}

    /**
     * 微博分享
     */
    @Override
    public void onWeiboShare(boolean isFeedLiked) {
        hideSharePopup();
        UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
            
            @Override
            public void onResponse(final LZUser user) {
                if (user == null) {
                    return;
                }
                // 新浪微博分享
                ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
                HashMap<String, Object> user_map = ToolUtil.getSinaShareParams();
                cn.sharesdk.framework.ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, user_map);
                final cn.sharesdk.onekeyshare.OnekeyShare oks_sina = new cn.sharesdk.onekeyshare.OnekeyShare();
                oks_sina.setPlatform(SinaWeibo.NAME);
                // Weibo carries the link inside the text itself, because no title or URL is set on
                // this share.
                oks_sina.setText(String.format("我的次元ID是:%s,快来一起玩吧! @次元社APP %s", user.getNickName(), shareUrl));
                oks_sina.setSilent(false);
                oks_sina.setDialogMode();
                // The listener only posts a code; the toast is shown by shareTipsHandle on the
                // looper of the thread that created this helper.
                oks_sina.setCallback(new PlatformActionListener() {
                    
                    @Override
                    public void onError(Platform plat, int action, Throwable t) {
                        shareTipsHandle.sendEmptyMessage(SHARE_ERROR);
                    }
                    
                    @Override
                    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                        shareTipsHandle.sendEmptyMessage(SHARE_COMPLETE);
                    }
                    
                    @Override
                    public void onCancel(Platform plat, int action) {
                        shareTipsHandle.sendEmptyMessage(SHARE_CANCLE);
                    }
                });
                String FileName = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
                boolean isSave = ImageUtil.saveBitmap(FileName,
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round));
                File file = new File(FileName);
                if (file.exists() && isSave) {
                    oks_sina.setImagePath(FileName);
                }
                oks_sina.show(context);
            }
            
            @Override
            public void onErrorResponse(ErrorData error) {
                LZToast.makeText(context, "分享失败请重试", 1).show();
            }
        });
    }
    
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the helper.
     */
    private Handler shareTipsHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SHARE_ERROR:
                // On error, the stored Sina Weibo account is cleared before the failure toast.
                ShareSDK.getPlatform("SinaWeibo").removeAccount();
                LZToast.makeText(context, "分享失败请重试", 1).show();
                break;
            case SHARE_COMPLETE:
                LZToast.makeText(context, "分享成功", 1).show();
                break;
            
            case SHARE_CANCLE:
                LZToast.makeText(context, "分享取消", 1).show();
                break;
            
            // Codes other than the three Weibo result codes are ignored.
            default:
                break;
            }
        };
    };

    /**
     * 分享链接到website（微信，朋友圈）
     * @param shareType
     */
    public void shareWechatOrMoment(int shareType, String userName) {
        // Registers the app with WeChat before each send, not once in the constructor.
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        //判断是否安装和是否支持朋友圈的分享
        if ((!isWechatIns() || !isWechatSupport()) && shareType == SHARE_MOMENT) {
            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
            return;
        }
        
        //判断是否安装
        if (!isWechatIns() && shareType == SHARE_WECHAT) {
            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
            return;
        }
        
        //分享网页，初始化一个WXWebpageObject，填写webpage.Url
        String shareWebUrl = shareUrl;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareWebUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = String.format("我的次元ID是:%s,快来一起玩吧!", userName);
        // Chat uses the share_title resource as the title and the nickname line as the
        // description. Moments uses that line for both; for nickname Momo both read
        // 我的次元ID是:Momo,快来一起玩吧!.
        if (shareType == SHARE_WECHAT) {
            msg.title = context.getResources().getString(R.string.share_title);
        } else {
            msg.title = msg.description;
        }
        // The icon is reduced by ImageUtil and then turned into bytes by BitmapCompressor before
        // it becomes the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round);
        Bitmap bmp = ImageUtil.compressBitmapMemorySizeFromByteArray(thumb);
        byte[] thumbData = BitmapCompressor.compressBitmap(bmp, true);
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "webpage" followed by the current milliseconds, so two sends in the same
        // millisecond get the same id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // SHARE_WECHAT selects the chat scene; any other value selects the timeline.
        if (shareType == SHARE_WECHAT) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        sharePopupWindow.dismiss();
    }
    
    /**
     * 微信分享：构建唯一标识来区分不同的请求
     * @param type
     * @return
     */
    private String buildTransaction(final String type) {
        // A null type gives only the millisecond count as the id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * 是否安装微信
     * @return
     */
    private boolean isWechatIns() {
       return api.isWXAppInstalled();
    }
    
    /**
     * Checks if the installed WeChat supports the API.
     */
    private boolean isWechatSupport() {
       // Used only by the Moments check in shareWechatOrMoment.
       return api.isWXAppSupportAPI();
    }

    /**
     * These remaining callbacks are empty, so those buttons leave the popup as it is.
     */
    @Override
    public void onRepost() {}

    @Override
    public void onDelete() {}

    @Override
    public void onReport() {}

    @Override
    public void onFloded() {}

    @Override
    public void onAnnounce() {}

    @Override
    public void onStick(boolean isFeedLiked) {}

}
