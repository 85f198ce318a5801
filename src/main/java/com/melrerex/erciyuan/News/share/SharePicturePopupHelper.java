/*
 * Shows a picture-sharing popup and carries out the share picked there: to an in-app chat, to QQ
 * through ShareSDK, or to a WeChat chat session. showSharePopup checks the picture, stores it with
 * its GIF flag and shows one lazily created popup whose callbacks come back to this object, so
 * each share method reads the fields that the last successful showSharePopup stored. For WeChat, a
 * GIF is downloaded to a file on a worker pool and sent as an emoji, while any other picture is
 * fetched through the image cache and sent as image bytes with a small thumbnail.
 */
package com.melrerex.erciyuan.News.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.Picture;
import com.melrerex.logger.Logger;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.DownloadFileUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.widget.popup.callback.PictureShareCallback;
import com.melrerex.widget.popup.PopupPictureShare;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.wxapi.BitmapCompressor;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SharePicturePopupHelper implements PictureShareCallback {
    private Activity activity;
    private Picture picture;
    private PopupPictureShare popup;
    private boolean isGif;

    /**
     * Created once in the constructor and reused for every WeChat share.
     */
    private IWXAPI wxApi;

    public SharePicturePopupHelper(Activity act) {
        this.activity = act;
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
    }

    public void showSharePopup(@Nullable Picture p, boolean gif) {
        // Each failed check logs and returns before any field changes.
        if (p == null) {
            Logger.getInstance().error("SharePicturePopupHelper", "sharePicture is empty");
            return;
        }

        if (TextUtils.isEmpty(p.getPictureUrl())) {
            Logger.getInstance().error("SharePicturePopupHelper", "sharePicture url is empty");
            return;
        }

        if (activity == null) {
            Logger.getInstance().error("SharePicturePopupHelper", "context is empty");
            return;
        }

        // Stored only after all checks pass, so a rejected call leaves the earlier picture in
        // place for the callbacks.
        picture = p;
        isGif = gif;

        // The popup is built on first use and reused afterwards, with this helper as its callback.
        if (popup == null) {
            popup = new PopupPictureShare(activity);
            popup.setPictureShareCallback(this);
        }
        popup.showPopupWindow();
    }

    @Override
    public void onShareToFriend() {
        // 发聊天
        // 访客登陆
        if (!TopicAndNewsPrivacyUtil.loginIfVistor(activity)) {
            ActivityLauncher.startToRecentChatActivity(activity, picture, 2003);
        }
    }

    @Override
    public void onShareToQq() {
        // QQ
        ShareSDK.initSDK(activity);

        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(QQ.NAME);
        oks.disableSSOWhenAuthorize();
        // Only the image URL is passed, so the QQ share carries the picture and no text.
        oks.setImageUrl(picture.getPictureUrl());
        oks.show(activity);
    }

    @Override
    public void onShareToWechat() {
        // Both checks must pass; if WeChat is not installed or does not support the API, the user
        // sees a toast and no request is sent.
        if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
            UIHelper.ToastBadMessage(activity.getResources().getString(R.string.wechat_fail));
            return;
        }

        // The sharing toast appears before any download or decode starts.
        UIHelper.ToastBadMessage(R.string.wechat_sharing);

        if (isGif) {
            ThreadPoolManager.executeOnUploadPool(new Runnable() {
                @Override
                public void run() {
                    // The timestamp in the file name gives each share its own file in the download
                    // folder instead of overwriting an earlier one.
                    final String path = SdcardUtils.getInstance().getDownloadPath() + "share_" + System.currentTimeMillis() + ".gif";
                    DownloadFileUtil.newDownLoadFile(picture.getPictureUrl(), path, new DownloadFileUtil.DownloadZipProgress() {
                        @Override
                        public void onProgress(float progress) {

                        }

                        @Override
                        public void onComplete(boolean result) {
                            // A failed download ends with a toast and no request to WeChat.
                            if (result) {
                                WXEmojiObject emoji = new WXEmojiObject();
                                emoji.emojiPath = path;

                                WXMediaMessage msg = new WXMediaMessage(emoji);
                                msg.title = activity.getResources().getString(R.string.app_name);
                                msg.description = activity.getResources().getString(R.string.app_name);
                                // The thumbnail for a GIF share is the app icon, not a frame of
                                // the GIF.
                                msg.thumbData = ImageUtil.compressBitmapReturnByteArray(BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_original), 32);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The prefix and current time give each request a distinct
                                // transaction string, and the prefix separates emoji requests from
                                // image requests.
                                req.transaction = "emoji" + String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                // WXSceneSession sends the message to a chat rather than to the
                                // moments feed.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                wxApi.sendReq(req);
                            } else {
                                UIHelper.ToastBadMessage("分享图片失败");
                            }
                        }

                    });
                }
            });
            // The GIF path returns here so it never reaches the still-image path below.
            return;
        }

        // 微信大图
        ImageCacheManager.getInstance().getImage(picture.getPictureUrl(), new RequestListener<String, Bitmap>() {

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                UIHelper.ToastBadMessage(activity.getResources().getString(R.string.get_share_picture_thumb_fail));
                // Returning false leaves Glide to handle the result in its usual way.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource == null) {
                    UIHelper.ToastBadMessage(activity.getResources().getString(R.string.get_share_picture_thumb_fail));
                    return false;
                }

                // The thumbnail size is fitted inside 150 by 150 by ToolUtil.scaleInSize, and the
                // bitmap is zoomed to that size before it is compressed.
                int[] size = ToolUtil.scaleInSize(resource.getWidth(), resource.getHeight(), 150.0F, 150.0F);

                Bitmap thumbBitmap = ImageUtil.compressImageToTargetSize(BitmapUtils.zoomBitmap(resource, size[0], size[1]), 32);

                WXImageObject imageObject = new WXImageObject();
                // The full picture is compressed separately from the thumbnail and sent as raw
                // bytes, not as a URL.
                imageObject.imageData = ImageUtil.compressBitmapReturnByteArray(resource, 400);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                msg.thumbData = BitmapCompressor.compressBitmap(thumbBitmap, false);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "img" + String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
                return false;
            }
        });
    }
}
