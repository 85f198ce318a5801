/*
 * Shows a share popup for the user's profile and, as the popup's callback, turns the tapped target
 * into a share of a fixed post link. Every share path closes the popup, fetches the logged-in user
 * asynchronously, and puts the user's nickname into the share text. Weibo, QQ and QZone shares go
 * through the ShareSDK one-key share UI, with the app's round icon saved to a temp file and
 * attached as the image. WeChat chat and Moments shares go through shareToWechat and the WeChat
 * SDK. Only the Weibo path registers a result listener, whose outcomes reach handler as message
 * codes.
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

public class CiyuanSettingSharePopupHelper implements CiyuanSettingSharePopupView.CiyuanShareCallback {


    /**
     * Used for resources, toasts, SDK setup and showing the share UI, so it must stay valid while
     * a share is in progress.
     */
    private Context context;

    /**
     * Stays null until the first showSharePopup call; dismissPopup does nothing while it is null.
     */
    private LZPopupWindow popupWindow;

    /**
     * Built once from a constant id; the text or link of all five share paths uses it.
     */
    private static final String shareUrl = String.format("http://share.example/posts/%s/share", "9922978397185");

    /**
     * Created once in the constructor; shareToWechat registers the app id on it before each
     * request.
     */
    private IWXAPI wxApi;

    public CiyuanSettingSharePopupHelper(Context context) {
        this.context = context;

        String appid = "YOUR_WECHAT_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(context, appid, false);
    }

    /**
     * Shows the share popup anchored on parentView; built on the first call and then reused.
     */
    public void showSharePopup(View parentView) {
        if (popupWindow == null) {
            CiyuanSettingSharePopupView shareView = new CiyuanSettingSharePopupView(context, false, false);
            // Registering this helper routes the view's buttons to the callback methods below.
            shareView.setShareCallback(this);
            shareView.setLayoutForTestShare();
            popupWindow = new LZPopupWindow(parentView, shareView);
        }
        // The anchor is fixed when the window is first built, so a later call with a different
        // parentView still shows at the first anchor.
        popupWindow.showAtLocation();
    }

    /**
     * 关闭弹出窗口
     */
    public void dismissPopup() {
        // The isShowing check lets this run more than once per share, as onWechatShare does and
        // shareToWechat then does again.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    /**
     * This method, onAnnounce, onReport, onRepost, onDelete, onStick and onFloded do nothing here,
     * and they leave the popup open.
     */
    @Override
    public void onShareInCiyuan() {
    }

    @Override
    public void onAnnounce() {
    }

    @Override
    public void onWeiboShare(boolean isNormalStatus) {
        // Every share path closes the popup first and then waits for the login user. A null user
        // ends the share without any message; an error response shows a failure message.
        dismissPopup();
        UserManager.getInstance().fetchLoginUser(new UserManager.UserCallback2() {
            @Override
            public void onResponse(LZUser user) {
                if (user == null) {
                    return;
                }

                // Weibo passes an explicit app key and platform settings from ToolUtil before it
                // builds the share. QQ and QZone call initSDK with the context only.
                ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");

                HashMap<String, Object> mSinaWeibo = ToolUtil.getSinaShareParams();
                ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, mSinaWeibo);

                final OnekeyShare oks = new OnekeyShare();
                oks.setPlatform(SinaWeibo.NAME);
                // shareUrl is joined into the format string itself, so it must hold no % sign. For
                // nickname "Ann" the text is "我的次元ID是:Ann,快来一起玩吧! @示例账号 " followed by the post
                // link.
                String content = String.format("我的次元ID是:%s,快来一起玩吧! @示例账号 " + shareUrl, user.getNickName());
                oks.setText(content);
                // Not silent, unlike the QQ and QZone paths, which pass true.
                oks.setSilent(false);

                // 令编辑页面显示为Dialog模式
                oks.setDialogMode();

                // 此回调监听分享结果
                oks.setCallback(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        // Results are posted to handler instead of being toasted here, so the
                        // toasts run on handler's thread: 3 means error, 4 means done, 5 means
                        // cancelled.
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        handler.sendEmptyMessage(5);
                    }
                });

                // All three ShareSDK paths write the same tempShare.jpg, so each share overwrites
                // it. The image is attached only if the save reported success and the file exists;
                // otherwise the share goes out text-only.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round);
                String shareSmallImage = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
                boolean isDownloadSucess = ImageUtil.saveBitmap(shareSmallImage, bmp);
                File file = new File(shareSmallImage);
                if (file.exists() && isDownloadSucess) {
                    oks.setImagePath(shareSmallImage);
                }
                // 启动分享GUI
                oks.show(context);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                // A failed user lookup shows the generic failure toast and opens no share UI.
                LZToast.makeText(context, "分享失败请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onQQShare(boolean isNormalStatus) {
        dismissPopup();
        UserManager.getInstance().fetchLoginUser(new UserManager.UserCallback2() {
            @Override
            public void onResponse(LZUser user) {
                if (user == null) {
                    return;
                }
                ShareSDK.initSDK(context);
                OnekeyShare oks = new OnekeyShare();

                oks.setTitle(context.getResources().getString(R.string.share_title));
                String url = shareUrl;
                // The title link and the content link both point at shareUrl.
                oks.setTitleUrl(url);
                oks.setUrl(url);
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round);

                String shareSmallImage = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
                boolean isDownloadSucess = ImageUtil.saveBitmap(shareSmallImage, bmp);
                File file = new File(shareSmallImage);
                if (file.exists() && isDownloadSucess) {
                    oks.setImagePath(shareSmallImage);
                }
                oks.setText(String.format("我的次元ID是:%s,快来一起玩吧!", user.getNickName()));
                // The site name comes from the app_name resource, while the QZone path passes a
                // literal.
                oks.setSite(context.getResources().getString(R.string.app_name));

                oks.setSiteUrl("http://share.example");

                // Silent, unlike the Weibo path. No result listener is set here, so handler gets
                // no message for QQ shares.
                oks.setSilent(true);

                // 指定平台分享QQ
                oks.setPlatform(QQ.NAME);


                // 令编辑页面显示为Dialog模式
                oks.setDialogMode();
                oks.disableSSOWhenAuthorize();

                // 启动分享GUI
                oks.show(context);

            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                LZToast.makeText(context, "分享失败请重试", Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    public void onQzoneShare(boolean isNormalStatus) {
        dismissPopup();

        UserManager.getInstance().fetchLoginUser(new UserManager.UserCallback2() {
            @Override
            public void onResponse(LZUser user) {
                if (user == null) {
                    return;
                }
                ShareSDK.initSDK(context);
                OnekeyShare oks = new OnekeyShare();
                oks.setTitle(context.getResources().getString(R.string.share_title));
                String url = shareUrl;
                oks.setTitleUrl(url);
                oks.setUrl(url);
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round);

                String shareSmallImage = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
                boolean isDownloadSucess = ImageUtil.saveBitmap(shareSmallImage, bmp);
                File file = new File(shareSmallImage);
                if (file.exists() && isDownloadSucess) {
                    oks.setImagePath(shareSmallImage);
                }
                oks.setText(String.format("我的次元ID是:%s,快来一起玩吧!", user.getNickName()));
                // A literal site name here, not the app_name resource that the QQ path uses.
                oks.setSite("次元");

                oks.setSiteUrl("http://share.example");

                oks.setSilent(true);

                // 指定平台分享QQ空间
                oks.setPlatform(QZone.NAME);


                // 令编辑页面显示为Dialog模式
                oks.setDialogMode();
                oks.disableSSOWhenAuthorize();

                // 启动分享GUI
                oks.show(context);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                LZToast.makeText(context, "分享失败请重试", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onWechatShare(boolean isNormalStatus) {
        dismissPopup();
        UserManager.getInstance().fetchLoginUser(new UserManager.UserCallback2() {
            @Override
            public void onResponse(LZUser user) {
                if (user == null) {
                    return;
                }
                // 1 selects a WeChat chat share.
                shareToWechat(1, user.getNickName());
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                LZToast.makeText(context, "分享失败请重试", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onWechatMomentShare(boolean isNormalStatus) {
        dismissPopup();
        UserManager.getInstance().fetchLoginUser(new UserManager.UserCallback2() {
            @Override
            public void onResponse(LZUser user) {
                if (user == null) {
                    return;
                }
                // 2 selects a Moments share.
                shareToWechat(2, user.getNickName());
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                LZToast.makeText(context, "分享失败请重试", Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    public void onReport() {
    }

    @Override
    public void onRepost() {
    }

    @Override
    public void onCancle() {
        // Cancel only closes the popup and starts no share.
        dismissPopup();
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onStick(boolean cancel) {
    }

    @Override
    public void onFloded() {
    }

    /**
     * 分享到微信
     *
     * @param type 1为微信好友,2为朋友圈
     */
    public void shareToWechat(int type, String nickName) {
        // Registration runs again on every share, before the install checks.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // A moments share is refused when WeChat is not installed or without API
        // support. A chat share is refused whenever WeChat is not installed. Any other type value
        // skips both checks.
        if ((!isWechatInstalled() || !isWechatSupportApi()) && type == 2) {
            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
        } else if (!isWechatInstalled() && type == 1) {
            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
        } else {
            // The message is a web page whose link is shareUrl, with the nickname text as its
            // description.
            String url = shareUrl;
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = url;
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);


            String title = String.format("我的次元ID是:%s,快来一起玩吧!", nickName);
            wxMediaMessage.description = title;
            int scene;
            // A chat share takes its title from the share_title resource. A Moments share reuses
            // the nickname text as its title, and any type other than 1 goes to Moments.
            if (type == 1) {
                wxMediaMessage.title = context.getResources().getString(R.string.share_title);
                scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                wxMediaMessage.title = title;
                scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ciyo_icon_round);
            // The icon is shrunk in memory before it becomes the thumbnail bytes.
            bmp = ImageUtil.compressBitmapMemorySizeFromByteArray(bmp);
            wxMediaMessage.thumbData = BitmapBytes.bmpToByteArray(bmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "webpage" followed by the current milliseconds.
            req.transaction = createTransaction("webpage");
            req.message = wxMediaMessage;
            req.scene = scene;
            wxApi.sendReq(req);
            // This normally does nothing, because the calling share method already closed the
            // popup.
            dismissPopup();
        }
    }

    /**
     * 创建分享事物的唯一标识
     *
     * @param type
     * @return
     */
    private String createTransaction(String type) {
        // Null gives the bare millisecond count. Two calls in the same millisecond with the same
        // type give equal ids.
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    private boolean isWechatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    private boolean isWechatSupportApi() {
        return wxApi.isWXAppSupportAPI();
    }


    // 微博分享结果: 3失败, 4成功, 5取消
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    LZToast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // On error the stored Weibo account is removed, so the next attempt starts
                    // without it.
                    ShareSDK.getPlatform("SinaWeibo").removeAccount();
                    LZToast.makeText(context, "分享失败请重试", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    LZToast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

}
