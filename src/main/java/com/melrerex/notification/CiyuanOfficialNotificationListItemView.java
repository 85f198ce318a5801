package com.melrerex.notification;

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
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZOfficial;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * LinearLayout whose only child is the inflated row; a row is reused by calling
 * setOfficialNotification again, which sets all five views each time.
 */
public class CiyuanOfficialNotificationListItemView extends LinearLayout {

    private Context context;
    private TextView titleTextView;// 标题栏
    private RoundedImageView avatarRoundedImageView;// 头像
    private TextView timeTextView;// 时间

    private TextView contentTextView;// 消息内容
    private ImageView notificationPicImageView;// 消息附带图片

    /**
     * Tap target, replaced on every bind. The listener reads this field at click time instead of
     * capturing the item, so a recycled row follows its latest item; TextUtils.isEmpty in the
     * listener also covers a null URL from the item.
     */
    private String url = "";

    public CiyuanOfficialNotificationListItemView(Context context) {
        super(context);
        this.context = context;
        // With a null parent the layout's own root size attributes are not applied, so the
        // explicit params here make the row fill the width and wrap its height.
        addView(LayoutInflater.from(context).inflate(R.layout.official_notification_list_item_view, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Must run after addView, because the findViewById lookups search this view's children.
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        contentTextView = (TextView) findViewById(R.id.tv_content);
        avatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        notificationPicImageView = (ImageView) findViewById(R.id.iv_notification_pic);
    }

    /**
     * Binds one notification; every view gets a value on each call, falling back to blanks or
     * default drawables, so text left over from a previously bound item is replaced.
     */
    public void setOfficialNotification(LZOfficial item) {
        url = item.getUrl();

        String title = "";
        // A missing sender or nickname gives an empty title rather than keeping the old one.
        if (item.getFrom() != null && item.getFrom().getNickName() != null) {
            title = item.getFrom().getNickName();
        }
        titleTextView.setText(title);

        timeTextView.setText(DateUtil.timeDistanceStringForSpeCialYear(item.getTime()));

        if (item.getFrom() != null && item.getFrom().getAvatarUrl() != null) {
            ImageCacheManager.getInstance().displayImage(item.getFrom().getAvatarUrl(), avatarRoundedImageView,
                    R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        }
        else {
            // The no-avatar case still calls displayImage, with a null URL and the default
            // drawable in all three slots, so the avatar view is rebound on every call.
            ImageCacheManager.getInstance().displayImage(null, avatarRoundedImageView, R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        }

        // With no attached image the picture view is bound with transparent fallbacks; otherwise
        // the hui drawable fills all three slots while the image URL is loaded.
        if (TextUtils.isEmpty(item.getImage())) {
            loadTransparentraPic(notificationPicImageView);
        }
        else {
            ImageCacheManager.getInstance().displayImage(item.getImage(), notificationPicImageView, R.drawable.hui,
                    R.drawable.hui, R.drawable.hui);
        }

        if (!TextUtils.isEmpty(item.getMessage())) {
            contentTextView.setText(item.getMessage());
        }
        else {
            contentTextView.setText("");
        }

        // The selector background is applied on each bind, which gives the row pressed-state
        // feedback for the listener below.
        setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_button_selector));

        // A new listener replaces the previous one on each bind; it is only set here, so an
        // unbound row has no click behaviour.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("erciyuan://?")) {
                        Map<String, String> map = StringUtil.URLRequest(url.substring("erciyuan://?".length(),
                                url.length()));
                        String action = map.get("action");
                        // A link without an action parameter does nothing.
                        if (action == null) {
                            return;
                        }
                        // Id-carrying actions launch only when their key is present; the value is
                        // trimmed before parsing, so tid=" 42 " opens topic 42.
                        if (action.equals("view_topic")) {
                            if (map.containsKey("tid")) {
                                long id = Long.parseLong(map.get("tid").trim());
                                ActivityLauncher.startToCiyuanTopicDetailActivity(context, id, false);
                            }
                        }
                        else if (action.equals("compose_status")) {
                            // Opens the same topic as view_topic, but through the FixKeyBoard
                            // launcher with true as its extra flag.
                            if (map.containsKey("tid")) {
                                long id = Long.parseLong(map.get("tid").trim());
                                ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context, id, true, false);
                            }
                        }
                        else if (action.equals("view_status")) {
                            if (map.containsKey("pid")) {
                                // The readpost analytics event is recorded before the post screen
                                // opens.
                                MobclickAgent.onEvent(context, "readpost");
                                ActivityLauncher.startToNewsDetailActivity(context, Long.valueOf(map.get("pid").trim()), false);
                            }
                        }
                        else if (action.equals("view_profile")) {
                            if (map.containsKey("uid")) {

                            }
                        }
                        else if (action.equals("show_promotion")) {
                            // The promotion payload is the text from the first '{' to the last '}'
                            // of the whole URL, inclusive, URL-decoded as UTF-8; the braces must
                            // appear unencoded, and the branch does nothing unless both are found.
                            int left = url.indexOf("{");
                            int right = url.lastIndexOf("}");

                            if (left != -1 && right != -1 && left != right) {
                                try {
                                    String json = URLDecoder.decode(url.substring(left, right + 1), "utf-8");
                                    Gson gson = new Gson();
                                    // Gson maps the JSON onto AdPromotion; decoding, syntax and
                                    // argument errors are caught and only printed, so a malformed
                                    // payload leaves the tap with no effect.
                                    AdPromotion promotion = gson.fromJson(json, AdPromotion.class);
                                    if (promotion != null && promotion.getUrl() != null) {
                                        String promotionUrl = promotion.getUrl();
                                        // Nested in-app links use numeric action codes: "0" opens
                                        // a topic through the FixKeyBoard launcher, "1" opens a
                                        // topic normally, "2" opens a post by pid; any other code,
                                        // or a missing id, does nothing.
                                        if (promotionUrl.startsWith("erciyuan://?")) {
                                            Map<String, String> promotionMap = StringUtil.URLRequest(promotionUrl
                                                    .substring("erciyuan://?".length(), promotionUrl.length()));
                                            String promotionAction = promotionMap.get("action");
                                            if (promotionAction == null) {
                                                return;
                                            }
                                            if (promotionAction.equals("0")) {
                                                String promotionID = promotionMap.get("tid");
                                                if (promotionID == null) {
                                                    return;
                                                }
                                                ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context,
                                                        Long.parseLong(promotionID.trim()), true, false);
                                            }
                                            else if (promotionAction.equals("1")) {
                                                String promotionID = promotionMap.get("tid");
                                                if (promotionID == null) {
                                                    return;
                                                }
                                                ActivityLauncher.startToCiyuanTopicDetailActivity(context, Long.parseLong(promotionID.trim()),
                                                        false);
                                            }
                                            else if (promotionAction.equals("2")) {
                                                String promotionID = promotionMap.get("pid");
                                                if (promotionID == null) {
                                                    return;
                                                }
                                                ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(promotionID.trim()),
                                                        false);
                                            }
                                        }
                                        else {
                                            // A promotion URL without the app prefix opens in the
                                            // plain web view.
                                            ActivityLauncher.startToSimpleWebviewActivity(context, promotion.getUrl(), false, false);
                                        }
                                    }
                                }
                                catch (UnsupportedEncodingException | JsonSyntaxException | IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        else if (action.equals("view_hot_topic_list")) {
                            ActivityLauncher.startToExploreHotTopicListActivity(context, false);
                        }
                        else if (action.equals("view_hot_user_list")) {
                            ActivityLauncher.startToListUserActivity(context, false);
                        }
                        else if (action.equals("view_hot_status_list")) {
                            ActivityLauncher.startToExploreHotPostListActivity(context, false);
                        }
                        else if (action.equals("view_hot_photo_comment_list")) {
                        }
                        else if (action.equals("view_rank_user_list")) {
                        }
                        else if (action.equals("edit_user_profile")) {
                            // The current user is fetched asynchronously; the editor opens only if
                            // the callback delivers a non-null user, and a failed fetch shows a
                            // toast.
                            UserManager.getInstance().fetchCurrentUser(new UserManager.UserCallback2() {

                                @Override
                                public void onResponse(LZUser user) {
                                    if (user != null) {
                                        ActivityLauncher.startToUserEditActivity(context, user, false);
                                    }
                                }

                                @Override
                                public void onErrorResponse(ErrorData errorData) {
                                    UIHelper.ToastBadMessage(R.string.toast_fetch_user_list_failed);
                                }
                            });
                        }
                        else if (action.equals("invite_friend")) {
                            ActivityLauncher.startToFindFriendActivity(context, false);
                        }
                        else if (action.equals("view_special_subject_list")) {
                            ActivityLauncher.startToSpecialSubjectListActivity(context, false);
                        }
                        else if (action.equals("view_special_subject")) {
                            if (map.containsKey("sid")) {
                                // Only the id is set on a fresh LZSpecialSubject, and that bean is
                                // what the detail screen receives.
                                LZSpecialSubject lzSpecialSubject = new LZSpecialSubject();
                                lzSpecialSubject.setId(Long.parseLong(map.get("sid").trim()));
                                ActivityLauncher.startToSpecialSubjcetDetailActivity(context, lzSpecialSubject, false);
                            }
                        }
                        else if (action.equals("view_rec_topic_list")) {
                            ActivityLauncher.startToRecommendExploreHotTopicListActivity(context, false);
                        }
                        else if (action.equals("open_tab")) {
                            if (map.containsKey("url")) {
                                String u;
                                try {
                                    // The url parameter is a link nested inside the query string,
                                    // so its reserved characters arrive percent-encoded and are
                                    // decoded here; this is the only web view launch that passes
                                    // true as the first flag.
                                    u = URLDecoder.decode(map.get("url"), "utf-8");
                                    ActivityLauncher.startToSimpleWebviewActivity(context, u, true, false);
                                }
                                catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else {
                        // The .apk check is case-sensitive; such URLs go to ToolUtil.downloadFile
                        // with an empty third argument instead of the web view.
                        if (url.endsWith(".apk")) {
                            ToolUtil.downloadFile(context, url, "", false);
                        }
                        else {
                            ActivityLauncher.startToSimpleWebviewActivity(context, url, false, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the view with a null URL and transparent fallbacks, so a row without an attachment
     * shows nothing in the picture slot.
     */
    private void loadTransparentraPic(ImageView imageView) {
        ImageCacheManager.getInstance().displayImage(null, imageView, R.color.transparent, R.color.transparent,
                R.color.transparent);
    }

}
