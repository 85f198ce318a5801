/*
 * Wraps two sharing routes: ShareSDK's one-key share panel (shareWithOks, shareWeibo) and direct
 * WeChat requests sent through one IWXAPI that the private constructor creates and registers, so
 * callers get an instance through init. Panel shares report through a single
 * PlatformActionListener, which posts message codes to a Handler that shows the toasts and, on
 * error, drops the Sina Weibo account. shareWithOks first resolves an image through shareWithImg,
 * which falls back to the app icon saved as a temp file. The WeChat helpers share getMediaMsg and
 * sendReq, plus addThumbToMsg for thumbnails. clearMemory drops any queued toast messages.
 */
package com.melrerex.base.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.model.LZNews;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * 分享
 */
public class ShareHelper implements ClearMemoryObject {
    /**
     * Message codes for shareTipsHandle; only their distinctness matters, since they are matched
     * only in handleMessage.
     */
    private static final int SHARE_ERROR = 3;
    private static final int SHARE_COMPLETE = 4;
    private static final int SHARE_CANCLE = 5;
    /**
     * Edge in pixels of the square thumbnail made by addThumbToMsg; both sides are forced to this
     * size, so a 400x300 bitmap becomes 180x180 and loses its aspect ratio.
     */
    private static final int WX_THUMB_IMG_SIZE = 180;

    private Context context;
    private IWXAPI wechatApi;

    /**
     * Private so that instances come only from init; each construction creates and registers a new
     * WeChat API handle and initialises ShareSDK with the given context.
     */
    private ShareHelper(Context context) {
        this.context = context;
        wechatApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wechatApi.registerApp("YOUR_WECHAT_APP_ID");
        ShareSDK.initSDK(context);
    }

    public static ShareHelper init(Context context) {
        return new ShareHelper(context);
    }

    public static void uploadErrorLog(@NonNull Context context, @NonNull String uri, String title) {
        File file = new File(uri);
        if(!file.exists()) {
            UIHelper.ToastBadMessage("日志为空");
            return;
        }
        Uri fileUri = Uri.parse("file:///" + uri);
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_STREAM, fileUri);
        it.setType("*/*");
        context.startActivity(Intent.createChooser(it, title));
    }

    /**
     * Created as a field, so it binds to the Looper of the thread that constructs ShareHelper; the
     * listener posts here instead of toasting directly, so the toasts run on that thread whatever
     * thread the callback came from.
     */
    private Handler shareTipsHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHARE_COMPLETE:
                    UIHelper.ToastGoodMessage(R.string.toast_share_success);
                    break;
                case SHARE_ERROR:
                    // Every share error clears the stored Sina Weibo account, whichever platform
                    // failed.
                    Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    if (sinaWeibo != null) {
                        sinaWeibo.removeAccount();
                    }
                    UIHelper.ToastBadMessage(R.string.toast_share_failed);
                    break;
                case SHARE_CANCLE:
                    UIHelper.ToastBadMessage(R.string.toast_share_cancel);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Shared by every panel share started from this instance; each outcome becomes one handler
     * message, and only a completed share also reports the share mission to TopicManager.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            shareTipsHandle.sendEmptyMessage(SHARE_COMPLETE);
            TopicManager.getInstance().completeMission("share");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            shareTipsHandle.sendEmptyMessage(SHARE_ERROR);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            shareTipsHandle.sendEmptyMessage(SHARE_CANCLE);
        }
    };


    // 分享
    public void shareWithBitmap(final LZNews news, String imgUrl,final OnNetImageLoadListener<Bitmap> listener) {
        // Without a listener nothing is loaded. An empty url reports null at once; otherwise the
        // listener is called only when ImageCacheManager delivers a non-null bitmap, so a failed
        // load never calls it. Returning false from both callbacks leaves Glide's normal target
        // handling in place.
        if (listener == null) {
            return;
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageCacheManager.getInstance().getImage(imgUrl, new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean
                        isFromMemoryCache, boolean isFirstResource) {
                    if (resource != null) {
                        listener.onLoadImgCompelete(resource);
                    }
                    return false;
                }
            });

        } else {
            listener.onLoadImgCompelete(null);
        }
    }

    /**
     * 使用oks分享
     *
     * @param title       分享标题
     * @param text        分享文本
     * @param imgUrl      分享图片网址
     * @param site        分享站点名称
     * @param siteUrl     分享站点网址
     * @param platform    分享平台
     * @param disableSSO  是否禁用sso
     * @param silent      分享时是否显示平台编辑页
     */
    public void shareWithOks(final LZNews news, final String title, final String text, String imgUrl,
            final String site, final String siteUrl, final String platform, final boolean
                                     disableSSO,final boolean silent) {
        // The panel is configured only after shareWithImg hands back an image location, which for
        // an empty imgUrl is the saved app icon path or an empty string. The analytics events are
        // sent before the panel is shown: a null news counts as a user share, otherwise as both a
        // post share and a video share.
        shareWithImg(news,imgUrl, new OnNetImageLoadListener<String>() {
            @Override
            public void onLoadImgCompelete(String localPath) {

                if(news == null){
                    MobclickAgent.onEvent(context, "share_user_succeed");
                }
                else {
                    MobclickAgent.onEvent(context, "share_post_succeed");
                    MobclickAgent.onEvent(context, "share_video_succeed");
                }

                final OnekeyShare oks = new OnekeyShare();
                oks.setTitle(title);
                oks.setText(text);
                oks.setSite(site);
                oks.setSiteUrl(siteUrl);
                oks.setTitleUrl(siteUrl);
                oks.setCallback(platformActionListener);
                oks.setPlatform(platform);
                oks.setSilent(silent);

                // Values starting with http go to setImageUrl; everything else, including an empty
                // string, goes to setImagePath.
                if (localPath.startsWith("http") || localPath.startsWith("https")) {
                    oks.setImageUrl(localPath);
                } else {
                    oks.setImagePath(localPath);
                }
                oks.setDialogMode();
                if (disableSSO) {
                    oks.disableSSOWhenAuthorize();
                }
                oks.show(context);

            }
        });

    }

    /**
     * A non-empty imgUrl is passed through unchanged. An empty one decodes the large app icon and
     * writes it to tempShare.jpg under the SdcardUtils picture path. The path is reported only if
     * the save succeeded and the file exists, else an empty string. The listener is called
     * synchronously in both branches.
     */
    public void shareWithImg(final LZNews news,String imgUrl, final OnNetImageLoadListener<String> listener) {
        if (listener == null) {
            return;
        }
        String sharePicPath = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";

        if (TextUtils.isEmpty(imgUrl)) {
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable
                    .app_icon_original_large);
            final boolean result = ImageUtil.saveBitmap(sharePicPath, bitmap);
            if (new File(sharePicPath).exists() && result) {
                listener.onLoadImgCompelete(sharePicPath);
            } else {
                listener.onLoadImgCompelete("");
            }

            // Recycled only after the listener has run; the listener receives the saved path and
            // never this bitmap.
            if(bitmap != null){
                bitmap.recycle();
            }

        } else {
            listener.onLoadImgCompelete(imgUrl);

        }

    }

    /**
     * Reuses an OnekeyShare the caller configured, replacing its text and forcing silent dialog
     * mode, so results go through the same listener and toasts as shareWithOks.
     */
    public void shareWeibo(OnekeyShare oks, final String content) {
        if (oks == null) {
            return;
        }
        oks.setText(content);
        oks.setDialogMode();
        oks.setSilent(true);
        oks.setCallback(platformActionListener);
        oks.show(context);
    }

    /**
     * Plain-text WeChat share: title and description go on the message and the body on a
     * WXTextObject. Returns whether the API accepted the request.
     */
    public boolean shareWXText(String title, String description, String text, boolean isWxFriend) {
        WXMediaMessage msg = getMediaMsg(title, description);
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        msg.mediaObject = textObject;
        return sendReq(msg, isWxFriend);
    }

    private WXMediaMessage getMediaMsg(String title, String description) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        return msg;
    }

    /**
     * The transaction id is the current time in milliseconds. isWxFriend true targets
     * WXSceneTimeline and false targets WXSceneSession.
     */
    private boolean sendReq(WXMediaMessage msg, boolean isWxFriend) {

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isWxFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wechatApi.sendReq(req);
    }

    public boolean shareWXImage(String title, String description, String path, Bitmap thumbBitmap, boolean
            isWxFriend) {
        WXMediaMessage msg = getMediaMsg(title, description);

        WXImageObject imgObj = new WXImageObject();

        if (path.startsWith("http://") || path.startsWith("https://")) {
            imgObj.imageUrl = path;
        } else {
            imgObj.setImagePath(path);
        }
        msg.mediaObject = imgObj;
        addThumbToMsg(msg, thumbBitmap);

        return sendReq(msg, isWxFriend);
    }

    private void addThumbToMsg(WXMediaMessage msg, Bitmap thumbBitmap) {
        // The caller's bitmap is recycled right after scaling unless scaling returned it, so callers
        // must not draw or reuse it once passed in. A missing or recycled bitmap adds no thumbnail.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            return;
        }
        Bitmap bmp = Bitmap.createScaledBitmap(thumbBitmap, WX_THUMB_IMG_SIZE, WX_THUMB_IMG_SIZE, true);
        if (bmp != thumbBitmap) {
            thumbBitmap.recycle();
        }
        if (bmp != null && !bmp.isRecycled()) {
            msg.setThumbImage(bmp);
        }
    }

    /**
     * Music-link WeChat share; unlike shareWXWeb, a null thumbBitmap leaves the message without a
     * thumbnail rather than using the app icon.
     */
    public boolean shareMusicUrl(String title, String description, String musicUrl, Bitmap thumbBitmap, boolean isWxFriend) {
        WXMediaMessage msg = getMediaMsg(title, description);
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        msg.mediaObject = music;
        // 添加缩略图
        addThumbToMsg(msg, thumbBitmap);
        return sendReq(msg, isWxFriend);
    }

    /**
     * Same flow as shareMusicUrl, with a video link on a WXVideoObject.
     */
    public boolean shareVideoUrl(String title, String description, String videoUrl, Bitmap thumbBitmap,
                                 boolean isWxFriend) {
        WXMediaMessage msg = getMediaMsg(title, description);

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        msg.mediaObject = video;

        // 添加缩略图
        addThumbToMsg(msg, thumbBitmap);
        return sendReq(msg, isWxFriend);
    }

    /**
     * Builds the request inline instead of using getMediaMsg and sendReq, with the same
     * transaction and scene rules, and returns nothing. An empty title becomes the app name. A
     * null thumbnail is replaced by the decoded app icon, and the chosen bitmap is passed through
     * ImageUtil.compressImageToTargetSize with target 32 before it is attached.
     */
    public void shareWXWeb(String shareUrl, String title, String content, Bitmap thumbBitmap, boolean isWxFriend) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = TextUtils.isEmpty(title) ? StringUtil.getResourceString(R.string.app_name) : title;
        msg.description = content;
        Bitmap bmp = thumbBitmap != null ? thumbBitmap : BitmapFactory.decodeResource(context.getResources(), R
                .drawable.app_icon_original_large);
        Bitmap thumbBmp = ImageUtil.compressImageToTargetSize(bmp, 32);
        msg.setThumbImage(thumbBmp);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isWxFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wechatApi.sendReq(req);
    }

    /**
     * Thin wrappers over the API handle's install and API-support checks, for use before choosing
     * a WeChat share.
     */
    public boolean isWXInstalled() {
        return wechatApi.isWXAppInstalled();
    }

    public boolean isWXSupported() {
        return wechatApi.isWXAppSupportAPI();
    }

    /**
     * Removes every queued toast message, so a share result already posted shows no toast; results
     * posted after this call still do.
     */
    @Override
    public void clearMemory(boolean isMemoryCacheEnough) {
        shareTipsHandle.removeCallbacksAndMessages(null);
    }

    /**
     * Single callback type, used both for bitmaps (shareWithBitmap) and for image locations
     * (shareWithImg, shareWithOks).
     */
    public interface OnNetImageLoadListener<T> {
        void onLoadImgCompelete(T t);
    }

}
