/*
 * Wraps a single private SharedPreferences file, lychee_preferences, behind static methods. These
 * include key name constants, typed load, save and remove helpers, grouped helpers for sign-in and
 * upload credentials, short-name aliases, and builders that assemble key strings from
 * Define.CHAR_TABLE. Every accessor first reopens the preferences through ErCiYuanApp if the
 * static field is null, so no setup call is needed, but the app instance must exist when the class
 * loads. Writes go through commit(), which writes synchronously; its boolean result is not passed
 * back to callers.
 */
package com.melrerex.base.define;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;

import java.util.Map;

public class AppSettings {
    public static final boolean IS_MODE = true;
    public final static String SHAREPREFERENCE_NAME = "lychee_preferences";

    //是否登录过
    public final static String IS_LOGIN_BEFORE = "isLoginBefore";

    //DES密码
    public final static String DES_PASSWORD = "yinshipw";

    public final static String COMMENT_FOR_JPUSH = "Pushcomment";

    public final static String LIKE_FOR_JPUSH = "Pushlike";
    public final static String FOLLOWEE_ANCHOR_FOR_PUSH = "PushFollowAnchor";
    public final static String AT_ME_FOR_JPUSH = "PushatMe";
    public final static String FOLLOWWEE_POST_FOR_PUSH = "PushFollowWePost";
    public final static String TOPIC_APPLY_FOR_PUSH = "PushTopicApply";
    public final static String SCHEDULE_FOR_PUSH = "PushSchedule";
    public final static String MESSAGE_FOR_JPUSH = "PushMessage";

    public final static String IS_POP_WEIBO = "isPopWeibo";//是否弹出微博

    public final static String OBNEVEL_AND_CIYO_ID = "obnevel_and_ciyo_id";

    public final static String LAST_CHECK_ACTIVITY_ID = "last_check_activity_id";

    public final static String LAST_ONLINE_TIME = "lastCheckOnlineTime";

    public final static String OPEN_TIME = "openTime";

    public final static String EXPRESSION_VERSION = "expressionVersion";

    public final static String IS_FIRST_TO_CREATE_TOPIC = "isFirstCreateTopic";

    public final static String RELEASE_VIDEO = "release_video";

    public final static String FOLLOW_TOPIC_COUNT = "followTopicCount";

    public static final String IS_ALLOW_READ_CONTACT = "isAllowReadContact";

    public final static String ALREADY_KNOW_NEW_MEMO_ID = "alreadyKnowNewMemoId";

    /**
     * 开机时间
     */
    public final static String FIRST_START_APP_TIME = "first_start_app_time";

    public static final String BUCKET = "bucket";

    /**
     * 七牛权限
     */
    public static final String TOKEN = "token";

    public static final String EXPIRE = "expire";

    //用户唯一识别id
    public static final String UID = "uid";

    public static final String LOGIN_TIME = "login_time";

    //授权码
    public static final String ACCESS_TOKEN = "access_token";

    //过期时间
    public static final String EXPIRE_IN = "expire_in";

    public final static String IS_POP_USER_TASK_TIPS = "isPopUserTaskTips";

    public final static String IS_POP_FIND_FRIEND_TIPS = "isPopFindFriendTips";

    //是否固定了未读消息数量
    public static final String IS_FIX_UNREAD_MESSAGE = "isFixUnreadMessage2";

    public static final String USER_ALREADY_AUTO_FOLLOW = "user_already_auto_follow";

    /**
     * 配置应用版本号的key
     */
    public final static String APP_VERSION_CODE = "appVersionCode";

    public final static String IS_FIRST_RUN = "isFirstRun";

    public final static String IS_FIRST_SHOW_PUSH_BY_FOLLOW = "first_show_push_by_follow";

    public final static String NEED_CIYUAN_SELECTED_SCROLL = "need_scroll";

    public static final String IS_MESSAGE_OPEN_VIBRATION = "isMessageOpenVibration";

    public static final String IS_MESSAGE_OPEN_VOICE = "isMessageOpenVoice";

    /**
     * 最后一次签到时间
     */
    public static final String LAST_SIGN_IN_TIME = "lastSignTime";

    /**
     * 以前的手机号码
     */
    public final static String OLD_PHONE = "old_phone";

    /**
     * 邀请朋友的数量
     */
    public final static String INVITE_FRIEND_COUNT = "inviteFriendCount";

    /**
     * 上次闪屏广告时间
     */
    public final static String LAST_SPALASH_AD_TIME = "last_spalash_ad_open_time";

    public final static String NEXT_LOCK_SCREEN_TIME = "nextLockScreenTime";

    public final static String IS_ALREADY_GENERATE_CONVERSATION_TEXT_TILE = "is_already_generate_conversation_text_tile";

    public final static String LAST_LOGIN_PHONE = "lastLoginPhone";

    /**
     * 上次显示访客统计时间
     */
    public final static String LAST_VISITOR_STATISTICS_TIME = "last_visitor_statistics_time";

    /**
     * 上次显示的插页广告的时间
     */
    public final static String LAST_SHOW_INTERSTITIAL_AD_TIME = "last_show_interstitial_ad_time";

    /**
     * 话题数量
     */
    public final static String TOPIC_COUNT = "topic_count";

    /**
     * 最后一次签到的手机号
     */
    public final static String LAST_LOGIN_SIGN_PHONE = "lastLoginSignPhone";

    //未读的活动通知消息数量
    public static final String ACTIVITY_UNREAD_COUNT = "activity_unread_count";

    /**
     * 保存SharePreference
     */
    private static SharedPreferences sharedPreferences
            = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);

    /**
     * 保存用户登录信息
     *
     * @param access_token
     * @param uid
     * @param expire_in
     */
    public static void saveUserSigninInfo(String access_token, long uid, long expire_in) {
        // Stores the four sign-in values as four separate commits. LOGIN_TIME is the current time
        // in whole seconds, so 12,345 ms becomes 12, while expire_in is saved exactly as passed.
        saveStringPreferenceByKey(ACCESS_TOKEN, access_token);
        saveLongPreferenceByKey(UID, uid);
        saveLongPreferenceByKey(LOGIN_TIME, System.currentTimeMillis() / 1000);
        saveLongPreferenceByKey(EXPIRE_IN, expire_in);
    }

    /**
     * 保存七牛信息
     *
     * @param bucket
     * @param token
     * @param expire
     */
    public static void saveQiNiuInfo(String bucket, String token, long expire) {
        // Writes BUCKET, TOKEN and EXPIRE, the same three keys that clearQiNiuInfo removes.
        saveStringPreferenceByKey(BUCKET, bucket);
        saveStringPreferenceByKey(TOKEN, token);
        saveLongPreferenceByKey(EXPIRE, expire);
    }

    /**
     * 清除七牛信息
     */
    public static void clearQiNiuInfo() {
        removePreferenceByKey(BUCKET);
        removePreferenceByKey(TOKEN);
        removePreferenceByKey(EXPIRE);
    }

    /**
     * 清除用户登录信息
     */
    public static void clearUserSigninInfo() {
        // Removes exactly the four keys that saveUserSigninInfo writes and leaves every other
        // setting in place.
        removePreferenceByKey(ACCESS_TOKEN);
        removePreferenceByKey(UID);
        removePreferenceByKey(LOGIN_TIME);
        removePreferenceByKey(EXPIRE_IN);
    }


    /**
     * 根据键值对取出字符串的值
     */
    public static String loadStringPreferenceByKey(String key, String defValue) {
        // Reopens the file if the static field is null. The same guard precedes every read and
        // write below.
        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // getString returns defValue when the key is absent. Per the Android contract, it throws
        // ClassCastException if the key holds a value of another type.
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * 根据键值对取出布尔的值
     */
    public static boolean loadBooleanPreferenceByKey(String key, boolean defValue) {
        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // defValue is used only when the key is absent; a stored false comes back as false.
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * 根据键值对取出浮点型的值
     */
    public static float loadFloatPreferenceByKey(String key, float defValue) {
        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences.getFloat(key, defValue);
    }

    /**
     * 根据键值对取出长整型的值
     */
    public static long loadLongPreferenceByKey(String key, long defValue) {
        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // Keys written as long, such as UID and LOGIN_TIME, must be read here; reading them
        // through loadIntegerPreferenceByKey throws ClassCastException.
        return sharedPreferences.getLong(key, defValue);
    }

    /**
     * 取出全部的值
     */
    public static Map<String, ?> loadAllPreferenceByKey() {

        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // Returns the map from getAll, which Android says must not be modified; changes belong in
        // the save and remove helpers.
        return sharedPreferences.getAll();
    }

    public static int loadIntegerPreferenceByKey(String key, int defValue) {
        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // Reads only keys written as int, so the reader for a key must match the helper that wrote
        // it.
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * 根据键值对存入字符串的值
     */
    public static void saveStringPreferenceByKey(String key, String value) {

        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // Each save opens its own editor and commits one key, so saving several values means
        // several synchronous disk writes.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 根据键值对存入布尔的值
     */
    public static void saveBooleanPreferenceByKey(String key, boolean value) {

        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 根据键值对存入int的值
     */
    public static void saveIntegerPreferenceByKey(String key, int value) {

        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 根据键值对存入浮点型的值
     */
    public static void saveFloatPreferenceByKey(String key, float value) {

        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * 根据键值对存入长整型的值
     */
    public static void saveLongPreferenceByKey(String key, long value) {

        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 根据键值对清除指定的数据
     */
    public static void removePreferenceByKey(String key) {

        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing a key that is not present changes nothing, so the clear helpers can run again
        // safely.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除全部数据
     */
    public static void clearAllPreference() {

        if (sharedPreferences == null) {
            sharedPreferences = ErCiYuanApp.getInstance().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        // Wipes every key in the file, including sign-in and upload credentials, in one commit.
        sharedPreferences.edit().clear().commit();
    }

    // The same settings under the short names other screens use.

    public static String getString(String key, String defValue) {
        // The short names forward unchanged to the long-named helpers, so both sets share the same
        // file and the same type rules.
        return loadStringPreferenceByKey(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return loadBooleanPreferenceByKey(key, defValue);
    }

    /**
     * get is overloaded by the type of its default. get(key, false) reads a boolean, while
     * get(key, 5) picks the long version because the int 5 widens to long.
     */
    public static boolean get(String key, boolean defValue) {
        return loadBooleanPreferenceByKey(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return loadIntegerPreferenceByKey(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return loadLongPreferenceByKey(key, defValue);
    }

    public static long get(String key, long defValue) {
        return loadLongPreferenceByKey(key, defValue);
    }

    public static void putString(String key, String value) {
        saveStringPreferenceByKey(key, value);
    }

    /**
     * putBoolean and setBoolean perform the same write; either one pairs with getBoolean or
     * get(key, false).
     */
    public static void putBoolean(String key, boolean value) {
        saveBooleanPreferenceByKey(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        saveBooleanPreferenceByKey(key, value);
    }

    public static void putInt(String key, int value) {
        saveIntegerPreferenceByKey(key, value);
    }

    public static void putLong(String key, long value) {
        saveLongPreferenceByKey(key, value);
    }

    /**
     * put only takes a long, so put(key, 3) stores the long 3. That value must then be read with
     * getLong or get(key, 0L), not getInt.
     */
    public static void put(String key, long value) {
        saveLongPreferenceByKey(key, value);
    }

    public static void clear() {
        // Same as clearAllPreference: every stored setting is removed.
        clearAllPreference();
    }

    //得到Key字符串
    public static String getDesKey() {

        // Builds the key from eight CHAR_TABLE entries in the order below, so any change to that
        // table's contents or order changes the key.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(Define.CHAR_TABLE[25]);
        stringBuilder.append(Define.CHAR_TABLE[9]);
        stringBuilder.append(Define.CHAR_TABLE[14]);
        stringBuilder.append(Define.CHAR_TABLE[19]);
        stringBuilder.append(Define.CHAR_TABLE[8]);
        stringBuilder.append(Define.CHAR_TABLE[9]);
        stringBuilder.append(Define.CHAR_TABLE[16]);
        stringBuilder.append(Define.CHAR_TABLE[23]);

        // The string is rebuilt on every call; nothing is cached between calls.
        String key = stringBuilder.toString();

        return key;
    }


    public static String getApiSigntureKey() {

        // Appends table entries, some upper-cased, with digits added as literals, which is the
        // same form that getKeyStringBuilder prints. Both the order and the case of each entry
        // matter.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(Define.CHAR_TABLE[14].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[7].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[10].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[9]);
        stringBuilder.append(Define.CHAR_TABLE[13].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[26]);
        stringBuilder.append(Define.CHAR_TABLE[11]);
        stringBuilder.append("4");
        stringBuilder.append(Define.CHAR_TABLE[25].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[10]);
        stringBuilder.append(Define.CHAR_TABLE[4]);
        stringBuilder.append(Define.CHAR_TABLE[9]);
        stringBuilder.append(Define.CHAR_TABLE[25].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[26]);
        stringBuilder.append(Define.CHAR_TABLE[9].toUpperCase());
        stringBuilder.append("5");
        stringBuilder.append(Define.CHAR_TABLE[25].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[13]);
        stringBuilder.append(Define.CHAR_TABLE[14].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[9]);
        stringBuilder.append(Define.CHAR_TABLE[13].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[4].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[13].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[23]);
        stringBuilder.append(Define.CHAR_TABLE[14].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[10]);
        stringBuilder.append(Define.CHAR_TABLE[7]);
        stringBuilder.append(Define.CHAR_TABLE[25]);
        stringBuilder.append(Define.CHAR_TABLE[25].toUpperCase());
        stringBuilder.append(Define.CHAR_TABLE[26]);
        stringBuilder.append(Define.CHAR_TABLE[3]);
        stringBuilder.append(Define.CHAR_TABLE[26]);

        String key = stringBuilder.toString();

        return key;
    }

    /**
     * 得到了生成key的字符串
     */

    public static void getKeyStringBuilder(String input) {

        // Turns an input string into the append statements that the key builders above use, one
        // line per character. The statements only go to the logs; nothing is returned.
        StringBuilder stringBuilder = new StringBuilder();

        // An empty input produces an empty listing.
        for (int i = 0; i < input.length(); i++) {
            // Stays -1 when no table entry matches the lowered character, so such a character is
            // printed as CHAR_TABLE[-1].
            int index = -1;
            char zimu = input.charAt(i);
            boolean isInt = Character.isDigit(zimu);
            String loggerstring = "";
            // Digits become quoted literals; for example, '4' yields stringBuilder.append("4");,
            // matching the literal appends in getApiSigntureKey.
            if (isInt) {
                loggerstring = "\"" + zimu + "\"";
                stringBuilder.append("stringBuilder.append(").append(loggerstring).append(");");
                Log.i("create_key", "stringBuilder.append(\"" + zimu + "\");");
            } else {
                // Upper-case letters are looked up in lower case and then flagged, so 'B' produces
                // the same index as 'b', followed by .toUpperCase().
                boolean isLoger = Character.isUpperCase(zimu);
                String zimustring = new String(new char[]{zimu});
                // The search stops at the first matching entry, so if the table holds duplicates,
                // the lowest index wins.
                for (int j = 0; j < Define.CHAR_TABLE.length; j++) {
                    if (zimustring.toLowerCase().equals(Define.CHAR_TABLE[j])) {
                        index = j;
                        break;
                    }
                }
                loggerstring = "CHAR_TABLE[" + index + "]" + (isLoger ? ".toUpperCase()" : "");
                // Each line is logged under create_key as it is built, and it appears again in the
                // full listing at the end.
                Log.i("create_key", "stringBuilder.append(Define.CHAR_TABLE[" + index + "]" + (isLoger ? ".toUpperCase());" : ");"));
                stringBuilder.append("stringBuilder.append(Define.").append(loggerstring).append(");");
            }
            // The newline separates statements in the final listing; the per-character Log lines
            // have none.
            stringBuilder.append("\n");
        }

        // The whole listing is logged under completeString as one message.
        Logger.getInstance().infoLongMessage("completeString", stringBuilder.toString());
    }
}
