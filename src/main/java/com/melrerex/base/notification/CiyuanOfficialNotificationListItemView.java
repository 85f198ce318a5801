package com.melrerex.base.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZOfficial;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class CiyuanOfficialNotificationListItemView extends LinearLayout {

    private TextView titleTextView;
    private TextView timeTextView;
    private TextView contentTextView;
    private RoundedImageView avatarRoundedImageView;
    private ImageView notificationPicImageView;

    private Context context;
    /**
     * Starts as "" so a tap before any bind stops at the empty check in onClick. It is overwritten
     * on each bind, and the listener reads it when tapped, so a reused row follows the last bound
     * notification.
     */
    private String url = "";

    public CiyuanOfficialNotificationListItemView(Context context) {
        super(context);
        this.context = context;
        // Inflated with a null parent, so the row's size comes from the LayoutParams given here:
        // full width, content height. initViews runs after this because findViewById can only find
        // the inflated children once they are added.
        addView(LayoutInflater.from(context).inflate(R.layout.official_notification_list_item_view, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        contentTextView = (TextView) findViewById(R.id.tv_content);
        avatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        notificationPicImageView = (ImageView) findViewById(R.id.iv_notification_pic);
    }

    public void setOfficialNotification(LZOfficial official) {
        // A null url is treated like an empty one by TextUtils.isEmpty in onClick, so the row then
        // ignores taps.
        url = official.getUrl();
        String title = "";
        // A missing sender or nickname still sets an empty title, so a reused row does not keep
        // the previous sender's name.
        if (official.getFrom() != null && official.getFrom().getNickName() != null) {
            title = official.getFrom().getNickName();
        }
        titleTextView.setText(title);
        String when = DateUtil.timeDistanceStringForSpeCialYear(official.getTime());
        timeTextView.setText(when);
        // With no sender avatar the cache is still called, with a null url and the same dark
        // default drawable for every fallback.
        if (official.getFrom() != null && official.getFrom().getAvatarUrl() != null) {
            ImageCacheManager.getInstance().getImage(official.getFrom().getAvatarUrl(),
                    avatarRoundedImageView, R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        } else {
            ImageCacheManager.getInstance().getImage(null,
                    avatarRoundedImageView, R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        }
        // With no picture, the picture view is loaded through loadTransparentraPic instead of with
        // the grey placeholder used for real pictures.
        if (TextUtils.isEmpty(official.getImage())) {
            loadTransparentraPic(notificationPicImageView);
        } else {
            ImageCacheManager.getInstance().getImage(official.getImage(), notificationPicImageView,
                    R.drawable.hui, R.drawable.hui, R.drawable.hui);
        }
        if (!TextUtils.isEmpty(official.getMessage())) {
            contentTextView.setText(official.getMessage());
        } else {
            // The text is cleared explicitly so a reused row does not show the previous message.
            contentTextView.setText("");
        }
        setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_button_selector));
        // A new listener is built on every bind and replaces the previous one at
        // setOnClickListener below.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                if (url.startsWith("erciyuan://?")) {
                    Map<String, String> params =
                            StringUtil.URLRequest(url.substring("erciyuan://?".length(), url.length()));
                    String action = params.get("action");
                    // A scheme url without an action parameter is ignored.
                    if (action == null) {
                        return;
                    }

                    // view_topic and compose_status both open topic detail for tid. compose_status
                    // uses the four-argument overload with true as its third argument.
                    if (action.equals("view_topic")) {
                        if (!params.containsKey("tid")) {
                            return;
                        }
                        // The id is trimmed before parsing, so " 12 " gives 12. Text that is not a
                        // number makes parseLong throw NumberFormatException.
                        long tid = Long.parseLong(params.get("tid").trim());
                        ActivityLauncher.startToCiyuanTopicDetailActivity(context, tid, false);
                    } else if (action.equals("compose_status")) {
                        if (!params.containsKey("tid")) {
                            return;
                        }
                        long tid = Long.parseLong(params.get("tid").trim());
                        ActivityLauncher.startToCiyuanTopicDetailActivity(context, tid, true, false);
                    } else if (action.equals("view_status")) {
                        if (!params.containsKey("pid")) {
                            return;
                        }
                        // Records a "readpost" analytics event before opening post detail for pid.
                        MobclickAgent.onEvent(context, "readpost");
                        ActivityLauncher.startToNewsDetailActivity(context, Long.valueOf(params.get("pid").trim()), false);
                    } else if (action.equals("view_profile")) {
                        if (!params.containsKey("uid")) {
                            return;
                        }
                    } else if (action.equals("show_promotion")) {
                        // The JSON is cut from the raw url, from the first '{' through the last
                        // '}' inclusive, and then percent-decoded. Example:
                        // "...&p={%22url%22:%22x%22}" yields {"url":"x"}, Gson gives an
                        // AdPromotion whose url is "x", and since that url lacks the scheme prefix
                        // it opens in the web view.
                        int index0 = url.indexOf("{");
                        int index1 = url.lastIndexOf("}");
                        // If either brace is missing, the tap is ignored.
                        if (index0 == -1 || index1 == -1 || index0 == index1) {
                            return;
                        }
                        // NumberFormatException from the parseLong calls below is an
                        // IllegalArgumentException, so a bad tid or pid inside a promotion is
                        // caught here as well.
                        try {
                            String json = URLDecoder.decode(url.substring(index0, index1 + 1), "utf-8");
                            AdPromotion adPromotion = new Gson().fromJson(json, AdPromotion.class);
                            if (adPromotion != null && adPromotion.getUrl() != null) {
                                String promotionUrl = adPromotion.getUrl();
                                // The promotion's own url uses numeric action codes instead of
                                // names. "0" opens topic detail like compose_status, "1" like
                                // view_topic, and "2" opens post detail. Any other code does
                                // nothing.
                                if (promotionUrl.startsWith("erciyuan://?")) {
                                    Map<String, String> promotionUrlParams =
                                            StringUtil.URLRequest(promotionUrl.substring("erciyuan://?".length(), promotionUrl.length()));
                                    String promotionAction = promotionUrlParams.get("action");
                                    if (promotionAction == null) {
                                        return;
                                    }
                                    if (promotionAction.equals("0")) {
                                        String tid = promotionUrlParams.get("tid");
                                        if (tid == null) {
                                            return;
                                        }
                                        ActivityLauncher.startToCiyuanTopicDetailActivity(context,
                                                Long.parseLong(tid.trim()), true, false);
                                    } else if (promotionAction.equals("1")) {
                                        String tid = promotionUrlParams.get("tid");
                                        if (tid == null) {
                                            return;
                                        }
                                        ActivityLauncher.startToCiyuanTopicDetailActivity(context,
                                                Long.parseLong(tid.trim()), false);
                                    } else if (promotionAction.equals("2")) {
                                        String pid = promotionUrlParams.get("pid");
                                        if (pid == null) {
                                            return;
                                        }
                                        ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(pid.trim()), false);
                                    }
                                } else {
                                    // A promotion url without the scheme prefix opens as is in the
                                    // simple web view.
                                    ActivityLauncher.startToSimpleWebviewActivity(context,
                                            adPromotion.getUrl(), false, false);
                                }
                            }
                        } catch (UnsupportedEncodingException | JsonSyntaxException | IllegalArgumentException e) {
                            // A malformed promotion (bad JSON or percent escape) ends here;
                            // UTF-8 itself is always supported.
                            e.printStackTrace();
                        }
                    } else if (action.equals("view_hot_topic_list")) {
                        // The hot-list actions need no parameters and open their screens directly.
                        ActivityLauncher.startToExploreHotTopicListActivity(context, false);
                    } else if (action.equals("view_hot_user_list")) {
                        ActivityLauncher.startToListUserActivity(context, false);
                    } else if (action.equals("view_hot_status_list")) {
                        ActivityLauncher.startToExploreHotPostListActivity(context, false);
                    } else if (action.equals("view_hot_photo_comment_list")) {
                    } else if (action.equals("view_rank_user_list")) {
                    } else if (action.equals("edit_user_profile")) {
                        //打开个人信息指示器(修改个人信息)
                        UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
                            @Override
                            public void onResponse(LZUser user) {
                                // The edit screen opens only once a non-null login user is
                                // delivered. A load error shows a toast instead.
                                if (user == null) {
                                    return;
                                }
                                ActivityLauncher.startToUserEditActivity(context, user, false);
                            }

                            @Override
                            public void onErrorResponse(ErrorData error) {
                                UIHelper.ToastBadMessage(R.string.toast_fetch_user_list_failed);
                            }
                        });
                    } else if (action.equals("invite_friend")) {
                        //邀请朋友
                        ActivityLauncher.startToFindFriendActivity(context, false);
                    } else if (action.equals("view_special_subject_list")) {
                        //查看专题列表
                        ActivityLauncher.startToSpecialSubjectListActivity(context, false);
                    } else if (action.equals("view_special_subject")) {
                        // Only the id is set on a fresh LZSpecialSubject, and that object is what
                        // the detail screen receives.
                        if (!params.containsKey("sid")) {
                            return;
                        }
                        LZSpecialSubject subject = new LZSpecialSubject();
                        subject.setId(Long.parseLong(params.get("sid").trim()));
                        ActivityLauncher.startToSpecialSubjcetDetailActivity(context, subject, false);
                    } else if (action.equals("view_rec_topic_list")) {
                        //查看推荐话题列表
                        ActivityLauncher.startToRecommendExploreHotTopicListActivity(context, false);
                    } else if (action.equals("open_tab")) {
                        //打开tab
                        if (!params.containsKey("url")) {
                            return;
                        }
                        try {
                            String web = URLDecoder.decode(params.get("url"), "utf-8");
                            ActivityLauncher.startToSimpleWebviewActivity(context, web, true, false);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A url outside the scheme that ends in .apk goes to ToolUtil.downloadFile
                    // with an empty third argument. Every other url opens in the simple web view.
                    if (url.endsWith(".apk")) {
                        ToolUtil.downloadFile(context, url, "", false);
                    } else {
                        ActivityLauncher.startToSimpleWebviewActivity(context, url, false, false);
                    }
                }
            }
        };
        setOnClickListener(listener);
    }

    /**
     * Loads a null url with the transparent color resource as every placeholder, so the picture
     * area shows nothing.
     */
    private void loadTransparentraPic(ImageView imageView) {
        ImageCacheManager.getInstance().getImage(null, imageView, R.color.transparent,
                R.color.transparent, R.color.transparent);
    }

}
