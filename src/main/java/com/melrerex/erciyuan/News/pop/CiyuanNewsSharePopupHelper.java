/*
 * Drives one bottom popup that shares a post or a user profile to recent chat, QQ, QZone, WeChat,
 * WeChat Moments and Weibo, or copies its link, and runs post actions: report, pin or unpin,
 * announce, delete, favorite and block. openNewsSharePopup or openUserSharePopup must run first.
 * Each stores its target in the news or user field and shows the shared BottomNewsSharePop, whose
 * button presses come back to this helper through the CiyoPageListener and NewsShareCallback
 * methods. The share, copy and block handlers pick a post branch or a user branch from which field
 * is set, and build links from the post id or user id. Server calls go through the NewsManager,
 * TopicManager and UserManager singletons, and results come back as toasts, flag changes on the
 * held object, and the optional callbacks stored by the setters.
 */
package com.melrerex.erciyuan.News.pop;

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
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.ShareHelper;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.News.listener.CiyoPageListener;
import com.melrerex.erciyuan.News.listener.NewsShareCallback;
import com.melrerex.erciyuan.News.bean.EventRefreshinfo;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both popup listener interfaces so one object receives the popup's share buttons and
 * its operation buttons. The operation methods keep the interface names: onRefresh reports,
 * onLoadingChanged pins or unpins, onLoadMore announces, onClickMore deletes, onDataReady toggles
 * favorite and onEmpty toggles block.
 */
public class CiyuanNewsSharePopupHelper implements CiyoPageListener, NewsShareCallback
{
    /**
     * Holds the Activity given to the constructor, typed as Context. It is used for dialogs,
     * screen launches, analytics events, SDK init and broadcasts.
     */
    private Context activity;

    private boolean pending = false;

    /**
     * Created once per helper by ShareHelper.init. It is used for the QQ, QZone, WeChat and Weibo
     * shares and for the image loading that comes before the WeChat and Weibo shares.
     */
    private ShareHelper shareHelper;

    /**
     * Profile target, set by openUserSharePopup and set to null by openNewsSharePopup. The user
     * branches run only while news is null.
     */
    private LZUser user;

    /**
     * Post target, set by openNewsSharePopup. Pin, announce, report and delete call news.getId()
     * when they run, so a post must be held before those buttons are used.
     */
    private LZNews news;

    /**
     * Spinner shown only while openNewsSharePopup fetches a topic's core members.
     */
    private LZProgressDialog progressDialog ;

    /**
     * Optional listener that gets the new favorite state after a successful toggle in onDataReady;
     * while null, no one is told.
     */
    private NewsManager.PostResultCallback favouriteCallback;

    /**
     * Passed to both stickPost and unstickPost, so one listener receives the results of pinning
     * and unpinning.
     */
    private NewsManager.StickCallback stickCallback;

    /**
     * Passed to announcePost when the announce dialog is confirmed in onLoadMore.
     */
    private NewsManager.StickCallback announceCallback;

    /**
     * Optional listener that receives both results and errors of every block or unblock request
     * made in onEmpty.
     */
    private UserManager.PostBlackCallback blackCallback;

    /**
     * One popup instance serves posts and users: showForNews or showForUser reconfigures it before
     * each showPopupWindow.
     */
    private BottomNewsSharePop sharePopup;

    /**
     * Builds the share helper, spinner and popup once, and registers this object as both the
     * popup's share callback and its operate callback. Popup buttons therefore land in the
     * overridden methods below.
     */
    public CiyuanNewsSharePopupHelper(Activity activity)
    {
        this.activity = activity;
        shareHelper = ShareHelper.init(activity);
        progressDialog = new LZProgressDialog(activity);
        sharePopup = new BottomNewsSharePop(activity);
        sharePopup.setShareCallback(this);
        sharePopup.setOperateCallback(this);
    }

    /**
     * Stores the post as the target and shows the popup. A post with no topic, or with topic id 0,
     * opens at once without a member list. A topic post fetches the topic's core members first
     * when logged in, and opens at once with isLoggedIn false when not.
     */
    public void openNewsSharePopup(LZNews news)
    {
        // A null post returns early, leaving the earlier target fields and the popup as they were.
        if (news == null)
        {
            return ;
        }
        this.news = news ;
        this.user = null;
        if (news.getTopic() == null || news.getTopic().getId() == 0)
        {
            showNewsPopup(news, null,false);
        }
        else
        {
            if(ToolUtil.isAlreadyLogin())
            {
                // The spinner opens before the request and is dismissed in both the success and
                // the error callbacks, before the popup is shown.
                UIHelper.safeOpenOrDismissDialog(progressDialog,true);
                TopicManager.getInstance().getCoreMembers(String.valueOf(news.getTopic().getId()),"0", new UserManager
                        .UserDataCallback()
                {
                    @Override
                    public void onResponse(UserData userData)
                    {
                        // The callbacks read the helper's news field rather than the argument. If
                        // another post was opened before the reply arrives, that later post is the
                        // one shown.
                        UIHelper.safeOpenOrDismissDialog(progressDialog,false);
                        // A null UserData still opens the popup as logged in, just without a
                        // member list.
                        if (userData != null)
                        {
                            List<LZUser> userList = userData.getUserList();
                            showNewsPopup(CiyuanNewsSharePopupHelper.this.news,userList,true);
                        }
                        else
                            showNewsPopup(CiyuanNewsSharePopupHelper.this.news, null,true);
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData)
                    {
                        UIHelper.safeOpenOrDismissDialog(progressDialog,false);
                        // On error the popup opens with no member list and isLoggedIn false, the
                        // same arguments as the not-logged-in path.
                        showNewsPopup(CiyuanNewsSharePopupHelper.this.news, null,false);
                    }
                });
            }
            else
                showNewsPopup(news, null,false);
        }
    }

    /**
     * Configures the shared popup for the post and then shows it; userList may be null.
     */
    private void showNewsPopup(LZNews news,@Nullable List<LZUser> userList,boolean isLoggedIn)
    {
        sharePopup.showForNews(news, userList,isLoggedIn);
        sharePopup.showPopupWindow();
    }


    /**
     * Stores the profile as the target and shows the popup with the current login state; a null
     * user is ignored.
     */
    public void openUserSharePopup(LZUser user)
    {
        if (user == null)
        {
            return ;
        }
        this.user = user;
        if(ToolUtil.isAlreadyLogin())
            showUserPopup(user,true);
        else
            showUserPopup(user,false);
    }

    private void showUserPopup(LZUser user,boolean isLoggedIn)
    {
        sharePopup.showForUser(user,isLoggedIn);
        sharePopup.showPopupWindow();
    }


    @Override
    public void shareToRecentChat()
    {
        // Hands both held fields to the recent chat screen with request code 2001, so whichever
        // target is set goes along unchanged.
        ActivityLauncher.startToRecentChatActivity(activity,news, user,2001);
    }

    @Override
    public void shareToQQ()
    {
        // The analytics event is sent before either branch is checked, so the tap is counted even
        // when neither branch shares.
        trackShare("QQ");
        ShareSDK.initSDK(activity);

        // Each share action works on the post only while no user is held, and on the user only
        // while no post is held. openNewsSharePopup clears the held user, while openUserSharePopup
        // sets only its own field, so with both fields set, nothing is shared.
        if(news != null && user == null)
        {
            String title = news.getTopicName();
            String text = news.getText();
            String imageUrl = getShareImageUrl(news, null);
            String titleUrl = StringUtil.format("http://share.example/posts/%s/share", "" + news.getId());
            // The topic name is the title and the post text is the body. QQ.NAME picks the
            // platform; QZone and Weibo call the same method with their own platform names.
            shareHelper.shareWithOks(news, title, text, imageUrl, "次元社", titleUrl, QQ.NAME, true, true);

        }
        if(news == null && user != null)
        {
            String title = user.getNickName();
            String text = user.getSignature();
            String titleUrl = "http://www.share.example/posts/homeshare/" + String.valueOf(user.getId());
            String imageUrl = getShareImageUrl(null, user);
            // news is null in this branch, so null goes as the post argument.
            shareHelper.shareWithOks(news, title, text, imageUrl, "次元社", titleUrl, QQ.NAME,true, true);

        }
    }


    private void trackShare(String share)
    {
        // Sends one analytics event with the platform in its type attribute, for example type=QQ.
        HashMap<String,String> map = new HashMap<>();
        map.put("type",share);
        MobclickAgent.onEvent(activity,"sharepo",map);
    }


    /**
     * 分享用的图片地址
     */
    private String getShareImageUrl(LZNews news ,LZUser user)
    {
        // A user argument wins over a post, and its avatar URL is returned. With both arguments
        // null the result is an empty string.
        String image = "";
        if(user == null)
        {
            if(news == null)
            {
                return "" ;
            }
            // A video post with a cover prefers the cover and falls back to the post image when
            // the cover string is empty. Every other post uses its image URL.
            if(NewsOperateUtil.isVideoPost(news) && NewsOperateUtil.hasVideoCover(news))
            {
                image = news.getAnnotation().getVideoCover();
                if (TextUtils.isEmpty(image))
                {
                    image = news.getImageUrl();
                }
            }
            else
                image = news.getImageUrl();
        }
        else
        {
            image = user.getAvatarUrl();
        }
        return image;
    }


    @Override
    public void shareToQZone()
    {
        // Counted under the same analytics type as the QQ share.
        trackShare("QQ");

        // Builds the same title, text, image and link as shareToQQ and sends them with QZone.NAME.
        if(news != null && user == null)
        {
            String title = news.getTopicName();
            String text = news.getText();
            String imageUrl = getShareImageUrl(news, null);
            String titleUrl = StringUtil.format("http://share.example/posts/%s/share", "" + news.getId());
            shareHelper.shareWithOks(news, title, text, imageUrl, "次元社", titleUrl, QZone.NAME, true, true);
        }
        if(news == null && user != null)
        {
            String title = user.getNickName();
            String text = user.getSignature();
            String titleUrl = "http://www.share.example/posts/homeshare/" + String.valueOf(user.getId());
            String imageUrl = getShareImageUrl(null, user);
            shareHelper.shareWithOks(news, title, text, imageUrl, "次元社", titleUrl, QZone.NAME, true, true);

        }
    }



    @Override
    public void shareToWechat()
    {

        // The chat share is refused only when WeChat is neither installed nor supported. The
        // Moments share below requires it to be installed and supported.
        if(!shareHelper.isWXInstalled() && !shareHelper.isWXSupported())
        {
            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.wechat_fail));
            return;
        }

        // shareWithBitmap first loads the image, and the WeChat share is sent only from its load
        // callback, not from this method directly.
        if(news != null && user == null)
        {

            String imageUrl = getShareImageUrl(news, null);
            shareHelper.shareWithBitmap(news, imageUrl, new
                    ShareHelper.OnNetImageLoadListener() {
                        @Override
                        public void onLoadImgCompelete(Object bitmap) {
                            // The listener delivers an Object, and the cast expects
                            // shareWithBitmap to hand over a Bitmap.
                            shareBitmap((Bitmap) bitmap);
                        }

                        public void shareBitmap(Bitmap bitmap) {
                            // Both the post and the video success events are recorded for any post
                            // shared this way, video or not.
                            MobclickAgent.onEvent(activity, "share_post_succeed");
                            MobclickAgent.onEvent(activity, "share_video_succeed");

                            String pinUrl = StringUtil.format("http://share.example/posts/%s/share", "" + news.getId());
                            String topicName = news.getTopicName();
                            String text = news.getText();

                            // The topic name is the title here. The final false is the flag that
                            // differs from shareToWechatMoments, which passes true.
                            shareHelper.shareWXWeb(pinUrl, topicName, text, bitmap, false);
                        }
                    });
        }
        if(news == null && user != null)
        {


            String imageUrl = getShareImageUrl(null, user);
            // The user branch passes null for the post and the avatar URL as the image.
            shareHelper.shareWithBitmap(null, imageUrl, new
                    ShareHelper.OnNetImageLoadListener() {

                        @Override
                        public void onLoadImgCompelete(Object bitmap) {
                            shareBitmap((Bitmap) bitmap);
                        }

                        public void shareBitmap(Bitmap bitmap) {
                            MobclickAgent.onEvent(activity, "share_user_succeed");

                            String pinUrl = "http://www.share.example/posts/homeshare/" + String.valueOf(user.getId());
                            String topicName = user.getNickName();
                            String text = user.getSignature();

                            shareHelper.shareWXWeb(pinUrl, topicName, text, bitmap, false);
                        }
                    });
        }
    }

    @Override
    public void shareToWechatMoments()
    {
        // Unlike the chat share, Moments needs WeChat both installed and supported.
        if(!shareHelper.isWXInstalled() || !shareHelper.isWXSupported())
        {
            UIHelper.ToastBadMessage(R.string.wechat_fail);
            return;
        }

        if(news != null && user == null)
        {

            String imageUrl = getShareImageUrl(news, null);
            shareHelper.shareWithBitmap(news, imageUrl, new
                    ShareHelper.OnNetImageLoadListener() {
                        @Override
                        public void onLoadImgCompelete(Object bitmap) {

                            shareBitmap((Bitmap) bitmap);
                        }

                        public void shareBitmap(Bitmap bitmap) {
                            // Only the post success event is recorded here, not the video one the
                            // chat share adds.
                            MobclickAgent.onEvent(activity, "share_post_succeed");

                            String pinUrl = StringUtil.format("http://share.example/posts/%s/share", "" + news.getId());
                            // Moments uses the post text as both title and description, while the
                            // chat share puts the topic name in the title.
                            String topicName = news.getText();
                            String text = news.getText();

                            // The final true is what separates this call from the chat share's
                            // false.
                            shareHelper.shareWXWeb(pinUrl, topicName, text, bitmap, true);
                        }
                    });
        }
        if(news == null && user != null)
        {


            String imageUrl = getShareImageUrl(null, user);
            shareHelper.shareWithBitmap(null, imageUrl, new
                    ShareHelper.OnNetImageLoadListener() {

                        @Override
                        public void onLoadImgCompelete(Object bitmap) {
                            shareBitmap((Bitmap) bitmap);
                        }

                        public void shareBitmap(Bitmap bitmap) {
                            MobclickAgent.onEvent(activity, "share_user_succeed");

                            String pinUrl = "http://www.share.example/posts/homeshare/" + String.valueOf(user.getId());
                            String topicName = user.getNickName();
                            String text = user.getSignature();

                            shareHelper.shareWXWeb(pinUrl, topicName, text, bitmap, true);
                        }
                    });
        }
    }



    @Override
    public void shareToSina()
    {
        trackShare("Sina");
        if(news != null && user == null)
        {

            String imageUrl = getShareImageUrl(news, null);
            // shareWithImg resolves the image first and hands a String to the callback, where the
            // whole Weibo share is built.
            shareHelper.shareWithImg(news, imageUrl, new
                    ShareHelper.OnNetImageLoadListener() {

                        @Override
                        public void onLoadImgCompelete(Object imgUrl) {
                            shareImage((String) imgUrl);
                        }

                        public void shareImage(String imgUrl) {
                            MobclickAgent.onEvent(activity, "share_post_succeed");

                            // The SDK is set up with an app key, and the Weibo developer settings
                            // from ToolUtil are registered before the share.
                            ShareSDK.initSDK(activity, "YOUR_SHARESDK_APP_KEY");

                            HashMap<String, Object> sina = ToolUtil.getSinaShareParams();
                            ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, sina);
                            OnekeyShare onekeyShare = new OnekeyShare();
                            onekeyShare.setPlatform(SinaWeibo.NAME);
                            if (!TextUtils.isEmpty(imgUrl)) {
                                onekeyShare.setImagePath(imgUrl);
                            }

                            // Fits the Weibo text to 140 characters. The text is cut to at most 30
                            // characters, and len adds the "..." (3), the link and the 9-character
                            // hashtag. Example: a 30-character text for post 12345 has a
                            // 38-character link, so len = 30 + 3 + 38 + 9 = 80, offset is 0 and
                            // the text stays whole.
                            int limitCount = 140;
                            String str = news.getText();
                            String tail = StringUtil.format("http://share.example/posts/%s/share", "" + news.getId());
                            str = str.length() > 30 ? str.substring(0, 30) : str; // maximum descriptions 30 characters.
                            int len = str.length() + "...".length() + tail.length() + " #次元社APP#".length();
                            // When len exceeds 140, offset is the excess, capped at 30, and desc
                            // becomes the first offset characters of the text. For example, len
                            // 150 gives offset 10 and a 10-character prefix.
                            int offset = (len > limitCount) ? (len - limitCount) : 0; // Beyond limit characters count.
                            offset = offset > 30 ? 30 : offset;

                            String desc = (offset > 0) ? (str.substring(0, offset)) : str;
                            desc = desc + "..." + tail + " #次元社APP#";

                            String text = desc;
                            // The post's getImageUrl is passed as the image, the title is empty,
                            // and the link is the title URL. The two false flags differ from the
                            // QQ and QZone calls, which pass true.
                            String shareImageUrl = news.getImageUrl();
                            shareHelper.shareWithOks(news, "", text, shareImageUrl, "次元社", tail, SinaWeibo
                                    .NAME, false, false);
                        }
                    });
        }
        if(news == null && user != null)
        {


            String imageUrl = getShareImageUrl(null, user);
            shareHelper.shareWithImg(news, imageUrl, new
                    ShareHelper.OnNetImageLoadListener() {

                        @Override
                        public void onLoadImgCompelete(Object imgUrl) {
                            shareImage((String) imgUrl);
                        }

                        public void shareImage(String imgUrl) {
                            MobclickAgent.onEvent(activity, "share_user_succeed");

                            ShareSDK.initSDK(activity, "YOUR_SHARESDK_APP_KEY");

                            HashMap<String, Object> sina = ToolUtil.getSinaShareParams();
                            ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, sina);
                            OnekeyShare onekeyShare = new OnekeyShare();
                            onekeyShare.setPlatform(SinaWeibo.NAME);
                            if (!TextUtils.isEmpty(imgUrl)) {
                                onekeyShare.setImagePath(imgUrl);
                            }
                            int limitCount = 140;
                            // Same 140-character trimming, with the signature as text and the
                            // profile link as tail. For user 42 the link is 43 characters, so a
                            // 30-character signature gives len 85 and is kept whole.
                            String str = user.getSignature();
                            String tail = "http://www.share.example/posts/homeshare/" + String.valueOf(user.getId());
                            str = str.length() > 30 ? str.substring(0, 30) : str;

                            int len = str.length() + "...".length() + tail.length() + " #次元社APP#".length();
                            int offset = (len > limitCount) ? (len - limitCount) : 0;
                            offset = offset > 30 ? 30 : offset;

                            String desc = (offset > 0) ? (str.substring(0, offset)) : str;
                            desc = desc + "..." + tail + " #次元社APP#";

                            String text = desc;
                            // The avatar URL is the image for the Weibo user share.
                            String avatarUrl = user.getAvatarUrl();
                            shareHelper.shareWithOks(news, "", text, avatarUrl, "次元社", tail, SinaWeibo
                                    .NAME, false, false);
                        }
                    });
        }
    }

    @Override
    public void copyLink()
    {

        // Copies the same link the share branches use and confirms with a toast. With neither
        // field set nothing is copied and no toast appears.
        if(news != null && user == null)
        {
            String pinUrl = StringUtil.format("http://share.example/posts/%s/share", "" + news.getId());
            ToolUtil.copyToClipboard(pinUrl);
            UIHelper.ToastGoodMessage(R.string.toast_copy_success);
        }
        if(news == null && user != null)
        {
            String pinUrl = "http://www.share.example/posts/homeshare/" + String.valueOf(user.getId());
            ToolUtil.copyToClipboard(pinUrl);
            UIHelper.ToastGoodMessage(R.string.toast_copy_success);
        }
    }


    @Override
    public void inviteByContact()
    {
        // Opens the contact invite screen with the held post and request code 17; the user field
        // is not passed.
        ActivityLauncher.startToInvitePeopleByContactActivity(activity, 17, news);
    }

    @Override
    public void onRefresh()
    {
        // Sends a report for the held post and shows a good or bad toast depending on the reply.
        NewsManager.getInstance().reportPost(String.valueOf(news.getId()), new BaseResponseJsonCallBack()
        {
            @Override
            public void onResponse(Object response)
            {
               handleReport((JSONObject) response);
            }

            public void handleReport(JSONObject jsonObject)
            {
                String message;

                // result stays false for a null reply or one without "result"; optBoolean also
                // gives false when the value cannot be read as a boolean.
                boolean result = false;
                if (jsonObject != null && jsonObject.has("result"))
                {
                    result = jsonObject.optBoolean("result");
                }
                if (result)
                {
                    message = "举报成功";
                } else
                {
                    message = "举报失败";
                }
                if(result)
                    UIHelper.ToastGoodMessage(message);
                else
                    UIHelper.ToastBadMessage(message);

            }
        });
    }

    @Override
    public void onLoadingChanged(boolean loading)
    {

        // false opens the pin confirmation and true opens the unpin one. The negative button does
        // nothing in either case.
        if(!loading)
        {
            AlertDialogHelper dialogHelper = new AlertDialogHelper(activity, StringUtil.getResourceString(R.string.app_name), "确定置顶帖子?", 0, new AlertDialogHelper.DialogCallback()
            {
                @Override
                public void onPositiveClick()
                {
                    // Only the positive button sends the request. stickCallback is read at click
                    // time, so it is whatever setStickCallback last stored, or null if never set.
                    NewsManager.getInstance().stickPost(String.valueOf(news.getId()), stickCallback);
                }

                @Override
                public void onNegativeClick()
                {

                }
            });
            dialogHelper.setNegativeText("取消");
            dialogHelper.setPositiveText("确定");
            dialogHelper.show();
        }
        else
        {
            AlertDialogHelper dialogHelper = new AlertDialogHelper(activity, StringUtil.getResourceString(R.string.app_name), "确定取消置顶?", 0, new AlertDialogHelper.DialogCallback()
            {
                @Override
                public void onPositiveClick()
                {
                    // Unpinning reports to the same stickCallback as pinning.
                    NewsManager.getInstance().unstickPost(String.valueOf(news.getId()),stickCallback);
                }

                @Override
                public void onNegativeClick()
                {

                }
            });
            dialogHelper.setNegativeText("取消");
            dialogHelper.setPositiveText("确定");
            dialogHelper.show();
        }
    }

    @Override
    public void onLoadMore()
    {
        // Asks for confirmation, then sends announcePost for the held post with the
        // announceCallback current at click time.
        AlertDialogHelper dialogHelper = new AlertDialogHelper(activity, StringUtil.getResourceString(R.string.app_name), "是否向全体成员发布公告", 0, new AlertDialogHelper.DialogCallback()
        {
            @Override
            public void onPositiveClick()
            {
                NewsManager.getInstance().announcePost(String.valueOf(news.getId()),announceCallback);
            }

            @Override
            public void onNegativeClick()
            {

            }
        });

        dialogHelper.setNegativeText("取消");
        dialogHelper.setPositiveText("发布");
        dialogHelper.show();
    }

    @Override
    public void onClickMore()
    {

        // Confirms with the delete-tips string, then deletes the held post. The dialog is built
        // and shown in one expression, with no button texts set here.
        new AlertDialogHelper(activity, StringUtil.getResourceString(R.string.app_name), StringUtil.getResourceString(R.string.delete_post_tips), 0, new AlertDialogHelper.DialogCallback()
        {
            @Override
            public void onPositiveClick()
            {
                // 删除帖子
                NewsManager.getInstance().deletePost(news.getId(), new BaseResponseJsonCallBack()
                {
                    @Override
                    public void onResponse(Object response)
                    {
                        handleDelete((JSONObject) response);
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData)
                    {
                        // Network or server errors give the same failure toast as a false result.
                        UIHelper.ToastBadMessage(R.string.toast_delete_failed);
                    }

                    public void handleDelete(JSONObject jsonObject)
                    {
                        // getBoolean throws JSONException for a value it cannot read as a boolean.
                        // The exception is logged and result stays false, so the failure toast is
                        // shown.
                        boolean result = false;
                        try
                        {
                            if (jsonObject.has("result"))
                            {
                                result = jsonObject.getBoolean("result");
                            }

                        } catch (JSONException e)
                        {
                            Logger.getInstance().error(e);
                        }
                        if (result)
                        {
                            // On success, broadcasts tell the detail and user-list screens to
                            // refresh, the popup closes, and two EventRefreshinfo events go out to
                            // EventBus subscribers.
                            BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(activity);
                            BroadCastUtil.sendBroadCastRefreshUserListActivity(activity);
                            UIHelper.ToastGoodMessage(R.string.toast_delete_success);
                            sharePopup.dismiss();
                            EventBus.getDefault().post(new EventRefreshinfo("tab删除视频"));
                            EventBus.getDefault().post(new EventRefreshinfo("关闭当前页面"));



                        } else
                        {
                            UIHelper.ToastBadMessage(R.string.toast_delete_failed);
                        }
                    }

                });
            }

            @Override
            public void onNegativeClick()
            {

            }
        }).show();
    }

    @Override
    public void onDataReady()
    {
        // Toggles the held post's favorite state: a favorited post is removed, otherwise it is
        // added. A null post only shows a toast.
        if (news == null)
        {
            UIHelper.ToastBadMessage("帖子为空");
            return;
        }
        if (news.isFavorited())
        {
            NewsManager.getInstance().removeFavorite(news.getId(), new BaseResponseCallBack()
            {
                @Override
                public void onResponse(Object response)
                {
                    handleFavoriteResult((JsonObject) response);
                }

                public void handleFavoriteResult(JsonObject jsonObject)
                {
                    boolean result = false;
                    // These replies are Gson JsonObjects, unlike the org.json replies of report
                    // and delete. A null reply, or one without "result", counts as failure.
                    if (jsonObject != null && jsonObject.has("result"))
                    {
                        result = jsonObject.get("result").getAsBoolean();
                    }
                    String message;
                    if (result)
                    {
                        message = "取消收藏成功";
                    } else
                    {
                        message = "取消收藏失败";
                    }
                    if(result)
                    {
                        UIHelper.ToastGoodMessage(message);
                        // On success the local flag is flipped to match and favouriteCallback gets
                        // the new state, false here. On failure the flag is left as it was.
                        if(news != null)
                        {
                            news.setFavorited(false);
                        }
                        if(favouriteCallback != null && news != null)
                        {
                            favouriteCallback.onPostResult(false, news);
                        }
                    }
                    else
                    {
                        UIHelper.ToastBadMessage(message);
                    }

                }
            });
        } else
        {
            NewsManager.getInstance().addFavorite(news.getId(), new BaseResponseCallBack()
            {
                @Override
                public void onResponse(Object response)
                {
                    handleFavoriteResult((JsonObject) response);
                }

                public void handleFavoriteResult(JsonObject jsonObject)
                {
                    boolean result = false;
                    if (jsonObject != null && jsonObject.has("result"))
                    {
                        result = jsonObject.get("result").getAsBoolean();
                    }
                    String message ;
                    if (result)
                    {
                        message = "收藏成功";


                    } else
                    {
                        message = "收藏失败";
                    }
                    if(result)
                    {
                        UIHelper.ToastGoodMessage(message);
                        if(news != null)
                        {
                            // Mirrors the removal path: the flag becomes true and the callback
                            // receives true.
                            news.setFavorited(true);
                        }
                        if(favouriteCallback != null && news != null)
                        {
                            favouriteCallback.onPostResult(true, news);
                        }
                    }
                    else
                    {
                        UIHelper.ToastBadMessage(message);
                    }

                }
            });

        }
    }

    @Override
    public void onEmpty()
    {

        // Blocks or unblocks the author of the held post, or else the held user, depending on the
        // current blocked flag. A post without an author has no one to block.
        if(news != null && user == null && news.getUser() != null)
        {
            // Chooses by the author's current blocked flag: an unblocked author is added to the
            // blacklist, and a blocked one is removed from it.
            if(!news.getUser().isBlocked())
            {
                UserManager.getInstance().addToBlacklist(String.valueOf(news.getUser().getId()),new UserManager.PostBlackCallback()
                {
                    @Override
                    public void onBlackCallback(boolean result)
                    {
                        // The result the callback reports becomes the author's blocked flag and is
                        // forwarded to blackCallback before the toast.
                        if(news.getUser() != null)
                        {
                            news.getUser().setBlocked(result);
                        }
                        if(blackCallback!=null)
                        {
                            blackCallback.onBlackCallback(result);
                        }
                        UIHelper.ToastGoodMessage("拉黑成功");
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData)
                    {
                        // Errors leave the blocked flag unchanged and are forwarded to
                        // blackCallback.
                        if(blackCallback!=null)
                        {
                            blackCallback.onErrorResponse(errorData);
                        }
                        UIHelper.ToastBadMessage("拉黑失败");
                    }
                });
            }
            else
            {
                // Unblocking mirrors blocking, with removeFromBlacklist and its own toasts; the
                // reported result is again stored as the blocked flag.
                UserManager.getInstance().removeFromBlacklist(String.valueOf(news.getUser().getId()),new UserManager.PostBlackCallback()
                {
                    @Override
                    public void onBlackCallback(boolean result)
                    {
                        if(news.getUser() != null)
                        {
                            news.getUser().setBlocked(result);
                        }
                        if(blackCallback!=null)
                        {
                            blackCallback.onBlackCallback(result);
                        }
                        UIHelper.ToastGoodMessage("取消拉黑成功");
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData)
                    {
                        if(blackCallback!=null)
                        {
                            blackCallback.onErrorResponse(errorData);
                        }
                        UIHelper.ToastBadMessage("取消拉黑失败");
                    }
                });
            }
        }
        if(news == null && user != null)
        {
            // User branch: the same add or remove choice, applied to the held user's id and flag.
            if(!user.isBlocked())
            {
                UserManager.getInstance().addToBlacklist(String.valueOf(user.getId()),new UserManager.PostBlackCallback()
                {
                    @Override
                    public void onBlackCallback(boolean result)
                    {
                        if(user != null)
                        {
                            user.setBlocked(result);
                        }
                        if(blackCallback!=null)
                        {
                            blackCallback.onBlackCallback(result);
                        }
                        UIHelper.ToastGoodMessage("拉黑成功");
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData)
                    {
                        if(blackCallback!=null)
                        {
                            blackCallback.onErrorResponse(errorData);
                        }
                        UIHelper.ToastBadMessage("拉黑失败");
                    }
                });
            }
            else
            {
                UserManager.getInstance().removeFromBlacklist(String.valueOf(user.getId()),new UserManager.PostBlackCallback()
                {
                    @Override
                    public void onBlackCallback(boolean result)
                    {
                        if(user != null)
                        {
                            user.setBlocked(result);
                        }
                        if(blackCallback!=null)
                        {
                            blackCallback.onBlackCallback(result);
                        }
                        UIHelper.ToastGoodMessage("取消拉黑成功");
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData)
                    {
                        if(blackCallback!=null)
                        {
                            blackCallback.onErrorResponse(errorData);
                        }
                        UIHelper.ToastBadMessage("取消拉黑失败");
                    }
                });
            }
        }
    }

    public NewsManager.StickCallback getAnnounceCallback()
    {
        // Returns the listener stored by setAnnounceCallback, or null if none was set.
        return announceCallback;
    }

    public void setAnnounceCallback(NewsManager.StickCallback announceCallback)
    {
        // Read when the announce dialog is confirmed, so a listener set while the dialog is open
        // still receives the result.
        this.announceCallback = announceCallback;
    }

    public NewsManager.StickCallback getStickCallback()
    {
        return stickCallback;
    }

    public void setStickCallback(NewsManager.StickCallback stickCallback)
    {
        // Read when a pin or unpin is confirmed, not when the dialog opens.
        this.stickCallback = stickCallback;
    }

    public NewsManager.PostResultCallback getFavouriteCallback()
    {
        return favouriteCallback;
    }

    public void setFavouriteCallback(NewsManager.PostResultCallback favouriteCallback)
    {
        // Read inside the favorite reply, so the listener current when the reply arrives is the
        // one told.
        this.favouriteCallback = favouriteCallback;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    public void setBlackCallback(UserManager.PostBlackCallback blackCallback)
    {
        // Read inside each block or unblock reply, so the listener current when the reply arrives
        // receives results and errors.
        this.blackCallback = blackCallback;
    }
}
