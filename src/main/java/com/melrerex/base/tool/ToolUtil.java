/*
 * Static helpers whose only state of their own is compiled patterns and preference keys;
 * everything else comes from preferences read through AppSettings. The login checks read the
 * stored token and uid, and the statistics helpers use the token check to send MobclickAgent
 * events only for users who are not logged in. The text helpers find URLs, "#title#" names and
 * STICK_MARK on a SpannableStringBuilder the caller has already filled, and add spans over the
 * matches. The remaining helpers wrap the clipboard, the system download manager, intents and a
 * private ViewPager field, and several of them log failures instead of throwing.
 */
package com.melrerex.base.tool;


import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.net.RequestManager;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.util.HasTopicTitleClickSpan;
import com.melrerex.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers used across the app: login state, lists and strings, clipboard, text spans,
 * downloads and statistics.
 */
public class ToolUtil {

    /** The mark that a stuck post's text starts with (see NewsOperateUtil.setStickMarkTextForNews). */
    public static final String STICK_MARK = "^**\u7f6e\u9876**^";
    /** The text a shared topic carries: "#ciyo_topic_<id>#". */
    private static final Pattern SHARE_TOPIC_PATTERN = Pattern.compile("#ciyo_topic_(\\d+)#");
    /** A topic named in a post: "#title#". */
    private static final Pattern INVITE_TOPIC_PATTERN = Pattern.compile("#([^#\\n]{1,40})#");
    /**
     * Matches http or https followed by a run of URL characters. verifyUrl uses it on a whole
     * string, and checkAndSetUrl uses it to find links inside text.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+)");
    /**
     * These are preference keys for the first-start time and the last day a visitor was counted.
     */
    private static final String FIRST_START_TIME = "app_first_start_time";
    private static final String VISITOR_DAILY_DATE = "visitor_daily_statistics_date";

    /** A user is logged in when a token is stored. */
    public static boolean isAlreadyLogin() {
        // The default "null" stands for no token, so an unset key and a stored "null" both count
        // as logged out.
        String token = AppSettings.loadStringPreferenceByKey("access_token", "null");
        return !TextUtils.isEmpty(token) && !"null".equals(token);
    }

    public static long getLoginUserId() {
        // Returns 0 when no uid is stored.
        return AppSettings.loadLongPreferenceByKey("uid", 0);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isStringEquals(String a, String b) {
        // Two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }

    public static int safeParseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // The value is trimmed, so " 42 " gives 42. Text that is not a number, or that
            // overflows an int such as "3000000000", gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getMaxInt(List<Integer> list) {
        // The search starts at 0, so a null list, an empty list or a list of only negative numbers
        // gives 0. Null elements are skipped.
        int max = 0;
        if (list != null) {
            for (Integer i : list) {
                if (i != null && i > max) {
                    max = i;
                }
            }
        }
        return max;
    }

    /** Adds the object at the position, or at the end when the position is out of the list. */
    @SuppressWarnings("unchecked")
    public static void safeAddObjectToList(List list, Object object, int position) {
        if (list == null || object == null) {
            return;
        }
        // A position equal to the size appends, as add(index) does. With size 3, positions 3, 5
        // and -1 all add at the end.
        if (position < 0 || position > list.size()) {
            list.add(object);
        } else {
            list.add(position, object);
        }
    }

    /** Width and height fitted inside the max size, keeping the ratio: [width, height]. */
    public static int[] scaleInSize(int width, int height, int maxWidth, int maxHeight) {
        // The float max sizes are narrowed to int by the overload below. Truncation turns 99.9
        // into 99.
        return scaleInSize((float) width, (float) height, maxWidth, maxHeight);
    }

    public static int[] scaleInSize(int width, int height, float maxWidth, float maxHeight) {
        return scaleInSize((float) width, (float) height, (int) maxWidth, (int) maxHeight);
    }

    public static int[] scaleInSize(float width, float height, int maxWidth, int maxHeight) {
        // A size that is zero or negative cannot be scaled, so the max box itself is returned.
        if (width <= 0 || height <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float scale = 1f;
        // This only shrinks and never enlarges. 2000x1000 inside 500x500 uses scale min(0.25, 0.5)
        // = 0.25 and gives 500x250, while 100x50 stays 100x50.
        if (width > maxWidth || height > maxHeight) {
            scale = Math.min(maxWidth / width, maxHeight / height);
        }
        // The cast truncates, so a result can come out one pixel short of the box.
        return new int[]{(int) (width * scale), (int) (height * scale)};
    }

    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                Object value = info.metaData.get(key);
                // Metadata values can be numbers or booleans as well as strings, so each is turned
                // into text. A missing key gives null.
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(e);
        }
        return null;
    }

    /** Empties Volley's response cache. */
    public static void clearVolleyCache() {
        try {
            // Any failure here is logged rather than thrown.
            RequestManager.getRequestQueue().getCache().clear();
        } catch (Exception e) {
            Logger.getInstance().error(e);
        }
    }

    /** Whether the response body is gzip data (its magic bytes). */
    public static boolean isGzipByteArray(NetworkResponse response, Request<?> request) {
        // Checks the two gzip magic bytes, 0x1f then 0x8b. The mask avoids comparing sign-extended
        // negative bytes.
        return response != null && response.data != null && response.data.length > 2
                && (response.data[0] & 0xff) == 0x1f && (response.data[1] & 0xff) == 0x8b;
    }

    public static boolean isWebp(String url) {
        // Matches anywhere in the url, so "a.webp?x=1" counts.
        return url != null && url.toLowerCase(Locale.US).contains(".webp");
    }

    public static boolean isApkUrl(String url) {
        if (url == null) {
            return false;
        }
        // Only the path is checked, so "x.apk?v=2" counts but "/get?f=a.apk" does not.
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(".apk");
    }

    /** A download link of Baidu's share site for an apk. */
    public static boolean isBaiduShareApkUrl(String url) {
        // The host text is matched case-sensitively anywhere in the url. ".apk" is matched in any
        // case.
        return url != null && url.contains("pan.baidu.com") && url.toLowerCase(Locale.US).contains(".apk");
    }

    public static boolean verifyUrl(String url) {
        // The whole string must match, so a url with a space or a non-ASCII character gives false.
        return url != null && URL_PATTERN.matcher(url).matches();
    }

    public static String getDomain(String url) {
        if (url == null) {
            return null;
        }
        // Returns null when the url has no host part.
        return Uri.parse(url).getHost();
    }

    /** Notification types of a topic's affairs (applications, members, managers). */
    public static boolean isTopicAffairs(String type) {
        // For example, "topic_apply" and "apply_join" match by prefix, and "new_member" matches by
        // substring.
        return type != null && (type.startsWith("topic_") || type.startsWith("apply") || type.contains("member"));
    }

    // ---- clipboard ----

    public static void copyToClipboard(String text) {
        // Uses the application instance, so no caller context is needed. A null text is copied as
        // "".
        ClipboardManager clipboard = (ClipboardManager) ErCiYuanApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static void copyToClipboardAndToast(Context context, String text) {
        copyToClipboard(text);
        UIHelper.ToastGoodMessage("\u5df2\u590d\u5236");
    }

    /** The clipboard's text, or "" when it holds none. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns "" when there is no clipboard service, no clip, or a clip with no items.
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        // An item that is not text, such as a bare URI, gives "".
        return text == null ? "" : text.toString();
    }

    /** The text to copy when sharing a topic; it names the topic so the app can open it again. */
    public static String getShareTopicCopyText(LZTopic topic, Context context) {
        if (topic == null) {
            return "";
        }
        // A title "Cats" with id 12 gives "Cats #ciyo_topic_12#". SHARE_TOPIC_PATTERN reads "12"
        // back from that text.
        return topic.getTitle() + " #ciyo_topic_" + topic.getId() + "#";
    }

    /** The id of a topic whose share text is on the clipboard, or null. */
    public static String isClipboardHasShareTopicTextRetureTopicId(Context context) {
        Matcher matcher = SHARE_TOPIC_PATTERN.matcher(getClipboardText(context));
        // find() is used, so the marker can sit anywhere in the clipboard text. The first match
        // wins.
        return matcher.find() ? matcher.group(1) : null;
    }

    public static void setTextViewLongClickCopyText(final TextView textView) {
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The text is read when the long press happens, not when the listener is set.
                // Returning true consumes the long click.
                copyToClipboardAndToast(v.getContext(), textView.getText().toString());
                return true;
            }
        });
    }

    // ---- text ----

    public static boolean isEllipsized(TextView textView, int maxLines) {
        Layout layout = textView.getLayout();
        // There is no layout before the first layout pass, so the answer is false until then.
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        // With maxLines 3, a five-line layout gives true, and so does a three-line layout whose
        // last line ends in an ellipsis.
        return lines > maxLines || (lines > 0 && layout.getEllipsisCount(lines - 1) > 0);
    }

    public static int getTextViewLineCount(TextView textView) {
        Layout layout = textView.getLayout();
        // Before layout, this falls back to the TextView's own count.
        return layout == null ? textView.getLineCount() : layout.getLineCount();
    }

    public static void disableEditTextEnter(EditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and up events of Enter are consumed. All other keys pass through.
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    /** Makes each URL in the text a link. */
    public static void checkAndSetUrl(String text, SpannableStringBuilder builder, Context context,
                                      boolean isClickable, Object tag) {
        if (text == null || builder == null) {
            return;
        }
        // Matching runs on the builder's own text, so the span offsets line up with what it holds.
        Matcher matcher = URL_PATTERN.matcher(builder.toString());
        while (matcher.find()) {
            builder.setSpan(new URLSpan(matcher.group(1)), matcher.start(1), matcher.end(1),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Colours each "#topic#" in the text and opens the topic on a click. */
    public static void checkInviteTopic(String text, SpannableStringBuilder builder, Context context, int color,
                                        boolean isClickable, Object tag) {
        if (text == null || builder == null) {
            return;
        }
        // Matches 1 to 40 characters between hashes, with no '#' or newline inside. "#a##b#"
        // yields "#a#" and "#b#".
        Matcher matcher = INVITE_TOPIC_PATTERN.matcher(builder.toString());
        while (matcher.find()) {
            // The colour covers the hashes too. The click span gets only the title between them,
            // through group 1.
            builder.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isClickable) {
                builder.setSpan(new HasTopicTitleClickSpan(matcher.group(1), context), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Shows the stick mark of a stuck post in bold. */
    public static void checkStickNews(String text, SpannableStringBuilder builder, Context context) {
        if (text == null || builder == null) {
            return;
        }
        // Only the first occurrence is made bold.
        int start = builder.toString().indexOf(STICK_MARK);
        if (start >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + STICK_MARK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Shows the user's level as "Lv.n". */
    public static void setUserLevel(TextView textView, LZUser user) {
        if (textView == null) {
            return;
        }
        if (user == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        // The view is set visible again, so a view hidden by an earlier call with a null user
        // shows once a user is passed.
        textView.setVisibility(View.VISIBLE);
        textView.setText("Lv." + user.getLevel());
    }

    // ---- images ----

    /** Gif pictures are shown as they are; other pictures are left to the caller's loader. */
    public static void showGifDrawableIfGif(String path, ImageView imageView) {
        if (path != null && imageView != null && path.toLowerCase(Locale.US).endsWith(".gif")) {
            imageView.setTag(path);
        }
    }

    public static void showGifDrawableIfGif(boolean isGif, ImageView imageView) {
        if (imageView != null) {
            imageView.setTag(isGif);
        }
    }

    public static void reportPictureError(Exception e, Object model) {
        Logger.getInstance().error("picture " + model, e);
    }

    // ---- view pager ----

    /** Drops the pictures of the pager's pages other than the kept one (-1: all). */
    public static void clearViewPagerBitmap(ViewPager viewPager, int keepPosition) {
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            // A child's index is compared with keepPosition, so -1 never matches and every
            // ImageView child is cleared. Children that are not ImageViews are left alone.
            if (child instanceof ImageView && i != keepPosition) {
                ((ImageView) child).setImageDrawable(null);
            }
        }
    }

    /** Sets how long the pager takes to scroll to the next page. */
    public static void controlViewPagerScrollSpeed(ViewPager viewPager, Interpolator interpolator, final int duration) {
        try {
            // This reaches a private field by reflection. If the field is missing or access fails,
            // the error is logged and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(viewPager.getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    // Both overloads replace the requested time with duration. With 800, every
                    // page change takes 800 ms whatever the distance.
                    super.startScroll(startX, startY, dx, dy, duration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            Logger.getInstance().error(e);
        }
    }

    // ---- outside apps ----

    /** Downloads the file through the system's download manager. */
    public static void downloadFile(Context context, String url, String fileName, boolean isShowToast) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            String name = TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName;
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name == null ? "download" : name);
            // The notification stays visible after the download finishes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            manager.enqueue(request);
            // The toast comes after enqueue, so it is not shown when enqueueing throws.
            if (isShowToast) {
                UIHelper.ToastGoodMessage("\u5f00\u59cb\u4e0b\u8f7d");
            }
        } catch (Exception e) {
            Logger.getInstance().error(e);
        }
    }

    public static void sendSms(Context context, String phoneNumbers, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumbers));
        intent.putExtra("sms_body", text);
        // A context that is not an Activity needs NEW_TASK to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the post's place in a map app. */
    public static void previewLocationMap(Context context, LZNews news) {
        if (context == null || news == null || news.getPoi() == null) {
            return;
        }
        // Gives, for example, "geo:31.2,121.5".
        Uri uri = Uri.parse("geo:" + news.getPoi().getLatitude() + "," + news.getPoi().getLongitude());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The map is started only if some app handles geo URIs, so a device with none does nothing
        // instead of throwing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /** The parameters of a share to Sina Weibo (the platform's app settings). */
    public static HashMap<String, Object> getSinaShareParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Id", "1");
        params.put("SortId", "1");
        params.put("AppKey", "");
        params.put("AppSecret", "");
        params.put("RedirectUrl", "");
        params.put("ShareByAppClient", "true");
        params.put("Enable", "true");
        return params;
    }

    // ---- statistics ----

    public static void setAppFirstStartTime() {
        // Only the first call stores a time. Later calls see a non-zero value and keep it.
        if (AppSettings.loadLongPreferenceByKey(FIRST_START_TIME, 0) == 0) {
            AppSettings.saveLongPreferenceByKey(FIRST_START_TIME, System.currentTimeMillis());
        }
    }

    /** Counts a visitor (not logged in) once a day. */
    public static void visitorDailyStatistics(Context context) {
        if (isAlreadyLogin()) {
            return;
        }
        // This is the device's local date, so the day changes at local midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The stored date is compared, so the event is sent at most once per date per install.
        if (!today.equals(AppSettings.loadStringPreferenceByKey(VISITOR_DAILY_DATE, ""))) {
            AppSettings.saveStringPreferenceByKey(VISITOR_DAILY_DATE, today);
            MobclickAgent.onEvent(context, "visitor_daily");
        }
    }

    /** Counts an event of a visitor (not logged in). */
    public static void visitorUmengEventStatistics(Context context, String event) {
        // Logged-in users are not counted.
        if (!isAlreadyLogin()) {
            MobclickAgent.onEvent(context, event);
        }
    }
}
