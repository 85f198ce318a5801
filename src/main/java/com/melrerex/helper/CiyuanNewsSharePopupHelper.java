/*
 * Drives the share popup for one post: openNewsSharePopup stores the post, may load the topic's
 * members behind a progress dialog, then shows PopupNewsShare, which calls back into the
 * ShareCallback and OperateCallback methods here. Share handlers build the post's share link from
 * its id, pick an image, and hand off to ShareHelper or ShareSDK. Operate handlers confirm through
 * AlertDialogHelper and call NewsManager. The handlers read the stored news field, so
 * openNewsSharePopup must receive a non-null post before the popup fires them; only onCollect
 * checks for null. Stick, announce and favourite results reach the host only through the callbacks
 * set by the setters.
 */
package com.melrerex.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.JsonObject;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.interfaces.callback.ActionCallback;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.widget.popup.PopupNewsShare;
import com.melrerex.widget.popup.callback.OperateCallback;
import com.melrerex.widget.popup.callback.ShareCallback;
import com.melrerex.base.helper.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子分享帮助类
 */
public class CiyuanNewsSharePopupHelper implements OperateCallback, ShareCallback {

    /**
     * Holds the Activity given to the constructor; it is cast back to Activity to finish the
     * screen after a delete and to reach its decor view in openUserSharePopup.
     */
    private Context context;
    private PopupNewsShare sharePopup;
    private LZProgressDialog progressDialog;

    private ShareHelper shareHelper;

    /**
     * Set only by openNewsSharePopup and replaced on each call; every share and operate handler
     * acts on this post.
     */
    private LZNews news;
    /**
     * May be null; it is passed to NewsManager unchanged when an announce is confirmed.
     */
    private NewsManager.NewsCallback announceCallback;
    /**
     * May be null; it is passed to NewsManager unchanged for both stick and unstick.
     */
    private NewsManager.NewsCallback stickCallback;
    /**
     * Notified only after a successful favourite change; the null check in onCollect makes leaving
     * it unset harmless.
     */
    private NewsManager.FavouriteCallback favouriteCallback;
    /**
     * Defaults to false, so a delete leaves the host screen open unless setFinishOnDelete(true)
     * was called.
     */
    private boolean finishOnDelete = false;
    private boolean pending = false;

    /**
     * Handles the topic member fetch started by openNewsSharePopup. The progress dialog is closed first in both
     * paths. A null UserData still counts as a completed fetch with no contacts; only an error
     * marks the fetch as failed.
     */
    private UserManager.UserDataCallback userCallback = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData userData) {
            UIHelper.safeOpenOrDismissDialog(progressDialog, false);
            if (userData != null) {
                showPopup(news, userData.getUserList(), true);
            } else {
                showPopup(news, null, true);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            UIHelper.safeOpenOrDismissDialog(progressDialog, false);
            showPopup(news, null, false);
        }
    };

    /**
     * Takes an Activity so that a successful delete can finish it and onShareInCiyuan can open for a
     * result.
     */
    public CiyuanNewsSharePopupHelper(Activity context) {
        this.context = context;
        shareHelper = ShareHelper.init(context);
        progressDialog = new LZProgressDialog(context);
        sharePopup = new PopupNewsShare(context);
        sharePopup.setShareCallback((ShareCallback) this);
        sharePopup.setOperateCallback((OperateCallback) this);
    }
    /**
     * 显示弹层
     *
     */
    public void openNewsSharePopup(LZNews news) {
        if (news != null) {
            this.news = news;
            // A post with no topic, or with topic id 0, has no members to load, so the popup opens
            // at once with fetch false.
            if (news.getTopic() == null || news.getTopic().getId() == 0) {
                showPopup(news, null, false);
            } else {
                // Guests skip the member request and get the popup with fetch false, just as
                // topic-less posts do.
                if (ToolUtil.isAlreadyLogin()) {
                    // The popup is not shown here; it appears only when userCallback answers, and
                    // until then only the progress dialog is visible.
                    UIHelper.safeOpenOrDismissDialog(progressDialog, true);
                    TopicManager.getInstance().fetchTopicUsers(String.valueOf(news.getTopic().getId()), "0", userCallback);
                } else {
                    showPopup(news, null, false);
                }
            }
        }
    }

    /**
     * Shares a user's card from the profile screens. This popup has no user form, so the app's
     * share popup (CiyuanSettingSharePopupHelper) opens instead, anchored on the host screen. A
     * null user opens nothing.
     */
    public void openUserSharePopup(LZUser user) {
        if (user == null) {
            return;
        }
        new CiyuanSettingSharePopupHelper(context).showSharePopup(((Activity) context).getWindow().getDecorView());
    }

    /**
     * 显示弹层
     *
     * @param news     帖子
     * @param contacts 用户列表
     * @param fetch    用户列表请求是否成功
     */
    private void showPopup(LZNews news, @Nullable List<LZUser> contacts, boolean fetch) {
        // The menus are built for this post and its contacts before the window is shown, so the
        // popup never displays the previous post's menus.
        sharePopup.showMenus(news, contacts, fetch);
        sharePopup.showPopupWindow();
    }

    /**
     * 埋点：分享平台
     */
    private void trackShareEvent(String shareType) {
        // Sends a single Umeng event named "sharepo" whose "type" attribute names the platform,
        // for example "QQ" or "Sina".
        HashMap<String, String> map = new HashMap<>();
        map.put("type", shareType);
        MobclickAgent.onEvent(context, "sharepo", map);
    }

    @Override
    public void onShareInCiyuan() {
        ActionRouter.openForResult(context, news, 2001);
    }

    /**
     * qq分享给好友
     */
    @Override
    public void onShareQq() {
        trackShareEvent("QQ");

        // ShareSDK is initialised here before the QQ share; onShareQzone goes straight to
        // shareWithOks.
        ShareSDK.initSDK(context);

        String title = news.getTopicName();
        // The post id fills the %s slot, so id 12345 yields a path ending in /posts/12345/share;
        // every share handler and onCopyLink builds the link the same way.
        String siteUrl = StringUtil.format("http://app.example/posts/%s/share", news.getId() + "");
        String content = news.getText();
        // On a video post with a cover this is the cover; otherwise it is the post image.
        String image = getShareImageUrl(news);
        shareHelper.shareWithOks(news, title, content, image, "示例应用", siteUrl, QQ.NAME, true, true);
    }

    /**
     * qq分享到qq空间
     */
    @Override
    public void onShareQzone() {
        // Qzone shares are logged under the same "QQ" type as friend shares, so the analytics
        // cannot tell the two apart.
        trackShareEvent("QQ");
        String title = news.getTopicName();
        String siteUrl = StringUtil.format("http://app.example/posts/%s/share", news.getId() + "");
        String content = news.getText();
        String image = getShareImageUrl(news);
        shareHelper.shareWithOks(news, title, content, image, "示例应用", siteUrl, QZone.NAME, true, true);
    }

    /**
     * 微信好友
     */
    @Override
    public void onShareWechat() {
        // The friend share goes ahead if either check passes, while onShareWechatCircle needs
        // isWXSupported alone; otherwise the user gets the failure toast.
        if (shareHelper.isWXSupported() || shareHelper.isWXInstalled()) {
            // The image is loaded first, and the web share runs only inside the load callback,
            // with the loaded bitmap as its thumbnail.
            shareHelper.shareWithBitmap(news, getShareImageUrl(news), new ShareHelper.OnNetImageLoadListener<Bitmap>() {
                @Override
                public void onLoadImgCompelete(Bitmap bitmap) {
                    String siteUrl = StringUtil.format("http://app.example/posts/%s/share", news.getId() + "");
                    // The topic name is the title for friend shares; the moments share uses the
                    // post text as both title and comment.
                    String title = news.getTopicName();
                    String comment = news.getText();
                    shareHelper.shareWXWeb(siteUrl, title, comment, bitmap, false);
                }
            });
        } else {
            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
        }
    }

    /**
     * 微信朋友圈
     */
    @Override
    public void onShareWechatCircle() {
        if (shareHelper.isWXSupported()) {
            shareHelper.shareWithBitmap(news, getShareImageUrl(news), new ShareHelper.OnNetImageLoadListener<Bitmap>() {
                @Override
                public void onLoadImgCompelete(Bitmap bitmap) {
                    String siteUrl = StringUtil.format("http://app.example/posts/%s/share", news.getId() + "");
                    String title = news.getText();
                    String comment = news.getText();
                    // The call matches onShareWechat except for the final true and the title taken
                    // from the post text.
                    shareHelper.shareWXWeb(siteUrl, title, comment, bitmap, true);
                }
            });
        } else {
            UIHelper.ToastBadMessage(R.string.wechat_fail);
        }
    }

    /**
     * 微博分享
     */
    @Override
    public void onShareWeibo() {
        trackShareEvent("Sina");
        shareHelper.shareWithImg(news, getShareImageUrl(news), new ShareHelper.OnNetImageLoadListener<String>() {

            @Override
            public void onLoadImgCompelete(String imagePath) {
                // ShareSDK is initialised with the app key and the Sina platform settings are
                // registered each time, before the OnekeyShare instance is built.
                ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
                HashMap<String, Object> sinaShareParams = ToolUtil.getSinaShareParams();
                ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, sinaShareParams);

                final OnekeyShare oks = new OnekeyShare();
                oks.setPlatform(SinaWeibo.NAME);
                // A local image is attached only when the load produced a path; an empty path
                // leaves the share without one.
                if (!TextUtils.isEmpty(imagePath)) {
                    oks.setImagePath(imagePath);
                }

                String description = news.getText();
                String siteUrl = StringUtil.format("http://app.example/posts/%s/share", news.getId() + "");

                // The post text is first capped at 30 characters, so a 100-character text keeps
                // its first 30.
                int maxLength = 30;
                if (description.length() > maxLength) {
                    description = description.substring(0, maxLength);
                }

                // Counts the text plus "...", the link and the hashtag suffix; a 30-character text
                // with id 12345 gives 30 + 3 + 36 + 10 = 79, under 140, so nothing more is cut.
                int newLength = description.length() + "...".length() + siteUrl.length() + " #示例应用APP#".length();

                int cutLength = 0;
                if (newLength > 140) {

                    // If the total exceeds 140 by more than 30, cutLength is 30 and the capped
                    // text stays whole; if it exceeds by 10, cutLength is 10 and only the first 10
                    // characters remain.
                    if (newLength - 140 > 30) {
                        cutLength = maxLength;
                    } else {
                        cutLength = newLength - 140;
                    }
                }

                if (cutLength > 0) {
                    description = description.substring(0, cutLength);
                }
                // The suffix is appended after any cut, so the link and hashtag always appear
                // whole.
                description += "..." + siteUrl + " #示例应用APP#";

                // The title is empty and the image passed is the post's plain image URL, not the
                // video cover chosen by getShareImageUrl.
                shareHelper.shareWithOks(news, "", description, news.getImageUrl(), "示例应用", siteUrl, SinaWeibo.NAME, false, false);
            }
        });
    }

    /**
     * Returns an empty string for a null post; for a video post with a cover it prefers the cover
     * and falls back to the post image when the cover is empty.
     */
    private String getShareImageUrl(LZNews news) {
        if (news == null) {
            return "";
        }
        String image;
        if (NewsOperateUtil.isVideoPost(news) && NewsOperateUtil.hasVideoCover(news)) {
            image = news.getAnnotation().getVideoCover();
            if (TextUtils.isEmpty(image)) {
                image = news.getImageUrl();
            }
        } else {
            image = news.getImageUrl();
        }
        return image;
    }

    /**
     * 复制链接
     */
    @Override
    public void onCopyLink() {
        String link = StringUtil.format("http://app.example/posts/%s/share", news.getId() + "");
        // The same share link the platform handlers use is copied, and the success toast is shown
        // with no check on the copy.
        ToolUtil.copyToClipboard(link);
        UIHelper.ToastGoodMessage(R.string.toast_copy_success);
    }

    @Override
    public void onShareContacts() {
        ActionRouter.open(context, 17, news);
    }

    /**
     * 置顶
     */
    @Override
    public void onStick(boolean isTop) {
        // isTop is the post's current state: false asks to stick it, true asks to unstick it, and
        // both confirmations report to the same stickCallback.
        if (!isTop) {
            AlertDialogHelper alert = new AlertDialogHelper(context, StringUtil.getResourceString(R.string.app_name), "确定置顶帖子?", 0, new AlertDialogHelper.AlertDialogListener() {
                @Override
                public void onPositiveClick() {
                    // The request is sent only after the user confirms; the empty negative branch
                    // simply closes the dialog.
                    NewsManager.getInstance().stickNews(String.valueOf(news.getId()), stickCallback);
                }

                @Override
                public void onNegativeClick() {

                }
            });
            // The button labels are set after construction and before show, so the dialog opens
            // with them already in place.
            alert.setNegativeText("取消");
            alert.setPositiveText("确定");
            alert.show();
        } else {
            AlertDialogHelper alert = new AlertDialogHelper(context, StringUtil.getResourceString(R.string.app_name), "确定取消置顶?", 0, new AlertDialogHelper.AlertDialogListener() {
                @Override
                public void onPositiveClick() {
                    NewsManager.getInstance().unstickNews(String.valueOf(news.getId()), stickCallback);
                }

                @Override
                public void onNegativeClick() {

                }
            });
            alert.setNegativeText("取消");
            alert.setPositiveText("确定");
            alert.show();
        }
    }

    /**
     * 公告
     */
    @Override
    public void onAnnounce() {
        AlertDialogHelper alert = new AlertDialogHelper(context, StringUtil.getResourceString(R.string.app_name), "是否向全体成员发布公告", 0, new AlertDialogHelper.AlertDialogListener() {
            @Override
            public void onPositiveClick() {
                // Sent only after the positive button, which this dialog labels "发布" rather than
                // "确定".
                NewsManager.getInstance().announceNews(String.valueOf(news.getId()), announceCallback);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        alert.setNegativeText("取消");
        alert.setPositiveText("发布");
        alert.show();

    }

    /**
     * 删除
     */
    @Override
    public void onDelete() {
        AlertDialogHelper alert = new AlertDialogHelper(context, StringUtil.getResourceString(R.string.app_name), StringUtil.getResourceString(R.string.delete_post_tips), 0,
                new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Unlike stick, announce and report, deleteNews takes the id directly
                        // rather than as a String.
                        NewsManager.getInstance().deleteNews(news.getId(), new ActionCallback<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject data) {
                                // A delete counts as successful only if the response has a
                                // "result" key holding true; a missing key or a JSONException is
                                // logged and shown as failure.
                                boolean success = false;
                                try {
                                    if (data.has("result")) {
                                        success = data.getBoolean("result");
                                    }
                                } catch (JSONException e) {
                                    Logger.getInstance().logException(e);
                                }

                                if (success) {
                                    // Both broadcasts go out before the toast and dismissal, so
                                    // the detail and user-list screens can refresh and drop the
                                    // removed post.
                                    BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(context);
                                    BroadCastUtil.sendBroadCastRefreshUserListActivity(context);
                                    UIHelper.ToastGoodMessage(R.string.toast_delete_success);
                                    sharePopup.dismiss();
                                    // The host screen finishes only when finishOnDelete was set;
                                    // after a failed delete the popup stays open.
                                    if (finishOnDelete && context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                } else {
                                    UIHelper.ToastBadMessage(R.string.toast_delete_failed);
                                }

                            }

                            @Override
                            public void onErrorResponse(ErrorData errorData) {
                                UIHelper.ToastBadMessage(R.string.toast_delete_failed);
                            }
                        });

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
        alert.show();

    }

    /**
     * 收藏
     */
    @Override
    public void onCollect() {
        // The only handler that checks the stored post for null, so a tap before any post is
        // opened shows a toast instead of failing.
        if (news == null) {
            UIHelper.ToastBadMessage("帖子为空");
            return;
        }

        // The cached favourite flag picks the request: a favourited post is unfavourited, and any
        // other post is favourited.
        if (news.isFavorited()) {
            NewsManager.getInstance().unfavouriteNews(news.getId(), new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    boolean success = false;
                    if (data != null && data.has("result")) {
                        // Gson's getAsBoolean reads the value; a missing "result" or a null body
                        // leaves success false.
                        success = data.get("result").getAsBoolean();
                    }

                    String message;
                    if (success) {
                        message = "取消收藏成功";
                    } else {
                        message = "取消收藏失败";
                    }

                    if (success) {
                        UIHelper.ToastGoodMessage(message);
                        // The local flag is flipped only on success, so the next tap sends the
                        // opposite request; after a failure the same request is tried again.
                        if (news != null) {
                            news.setFavorited(false);
                        }
                        // The host hears the new state (false here) together with the same post
                        // object whose flag was just updated.
                        if (favouriteCallback != null && news != null) {
                            favouriteCallback.onFavouriteChanged(false, news);
                        }
                    } else {
                        UIHelper.ToastBadMessage(message);
                    }

                }
            });
        } else {
            // Mirrors the unfavourite branch with the states reversed: on success the flag becomes
            // true and the callback gets true.
            NewsManager.getInstance().favouriteNews(news.getId(), new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    boolean success = false;
                    if (data != null && data.has("result")) {
                        success = data.get("result").getAsBoolean();
                    }

                    String message;
                    if (success) {
                        message = "收藏成功";
                    } else {
                        message = "收藏失败";
                    }
                    if (success) {
                        UIHelper.ToastGoodMessage(message);
                        if (news != null) {
                            news.setFavorited(true);
                        }
                        if (favouriteCallback != null && news != null) {
                            favouriteCallback.onFavouriteChanged(true, news);
                        }
                    } else {
                        UIHelper.ToastBadMessage(message);
                    }
                }
            });
        }
    }

    /**
     * 举报
     */
    @Override
    public void onReport() {
        // The report is sent at once, with no confirmation dialog, unlike stick, announce and
        // delete.
        NewsManager.getInstance().reportNews(String.valueOf(news.getId()), new ActionCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject data) {
                boolean success = false;

                if (data != null && data.has("result")) {
                    // optBoolean returns false instead of throwing when the value cannot be read
                    // as a boolean, so odd responses count as failure.
                    success = data.optBoolean("result");
                }

                String message;
                if (success) {
                    message = "举报成功";
                } else {
                    message = "举报失败";
                }
                if (success) {
                    UIHelper.ToastGoodMessage(message);
                } else {
                    UIHelper.ToastBadMessage(message);
                }
            }

        });
    }

    public NewsManager.NewsCallback getAnnounceCallback() {
        return announceCallback;
    }

    /**
     * Both setStickCallback and setAnnounceCallback are overloaded, and each overload writes the
     * same field, so the last call wins and passing a bare null needs a cast to pick an overload.
     */
    public void setAnnounceCallback(NewsManager.NewsCallback announceCallback) {
        this.announceCallback = announceCallback;
    }

    public NewsManager.NewsCallback getStickCallback() {
        return stickCallback;
    }

    public void setStickCallback(NewsManager.NewsCallback stickCallback) {
        this.stickCallback = stickCallback;
    }

    public NewsManager.FavouriteCallback getFavouriteCallback() {
        return favouriteCallback;
    }

    public void setFavouriteCallback(NewsManager.FavouriteCallback favouriteCallback) {
        this.favouriteCallback = favouriteCallback;
    }

    /**
     * Stick and announce results for callers holding a NewsManager.StickCallback: each result is
     * handed on as (isStick, success, post id), errors as they come.
     */
    public void setStickCallback(NewsManager.StickCallback stickCallback) {
        // The StickCallback is wrapped so that NewsManager can still receive a NewsCallback.
        this.stickCallback = toNewsCallback(stickCallback);
    }

    public void setAnnounceCallback(NewsManager.StickCallback announceCallback) {
        this.announceCallback = toNewsCallback(announceCallback);
    }

    /**
     * A null input gives null, so setting a null StickCallback clears the field instead of storing
     * an empty adapter.
     */
    private static NewsManager.NewsCallback toNewsCallback(final NewsManager.StickCallback callback) {
        if (callback == null) {
            return null;
        }
        return new NewsManager.NewsCallback() {
            @Override
            public void onSuccess(boolean isStick, boolean success, String pid) {
                callback.onStickResult(isStick, success, pid);
            }

            @Override
            public void onError(ErrorData errorData) {
                callback.onError(errorData);
            }
        };
    }

    /**
     * Favourite changes for callers holding a NewsManager.PostResultCallback: it hears the new
     * favourite state and the post.
     */
    public void setFavouriteCallback(final NewsManager.PostResultCallback favouriteCallback) {
        // A null argument clears the field; otherwise each change is forwarded as onPostResult
        // with the same flag and post.
        this.favouriteCallback = favouriteCallback == null ? null : new NewsManager.FavouriteCallback() {
            @Override
            public void onFavouriteChanged(boolean isFavour, LZNews news) {
                favouriteCallback.onPostResult(isFavour, news);
            }
        };
    }

    /**
     * Kept for screens that set it; nothing reads it.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Read only in onDelete's success path; the constructor takes an Activity, so the flag alone
     * decides whether the host screen finishes.
     */
    public void setFinishOnDelete(boolean finishOnDelete) {
        this.finishOnDelete = finishOnDelete;
    }
}
