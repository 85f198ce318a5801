/*
 * Provides static helpers for string, path, hex, file-size, styled-text, text-measurement and URL
 * work used across the app, plus a dispatcher for in-app links. The only shared state is the
 * constant hex digit table. Link handling is the one multi-step path: operatePromtion and
 * operationWebviewErciyuanUrl strip the fixed scheme prefix, split the rest into a map with
 * URLRequest, then launch a screen based on the "action" value. The two methods can call each
 * other, since a promotion payload is itself routed back through operatePromtion. Read is the one
 * instance method; everything else is static and needs no setup.
 */
package com.melrerex.util;


import com.melrerex.base.utils.FileType;
import com.melrerex.base.utils.FileUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.model.LZPromotion;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.logger.Logger;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.LiveManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonData;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.view.AtPeopleNameClickSpan;
import com.melrerex.view.HasOnClickListenerClickSpan;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.EncodingUtils;

/**
 * String Helper
 **/
public class StringUtil {

    /**
     * Linear scan using equals on each entry, so list and every entry must be non-null; a null key
     * simply never matches and gives false.
     */
    public static boolean isInArray(String[] list, String key) {
        boolean isContain = false;
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(key)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public static boolean isStartInArray(String[] list, String key) {
        boolean isContain = false;
        if (key != null && list != null) {
            for (int i = 0; i < list.length; i++) {
                if (key.startsWith(list[i])) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    /**
     * StringTokenizer treats every character of separatorChars as a delimiter and collapses runs
     * of them, so "a,,b" split on "," gives {"a", "b"}. Returns null, not an empty array, when str
     * is null or holds only delimiters.
     */
    public static String[] splitString(String str, String separatorChars) {
        if (str != null) {
            StringTokenizer tok = new StringTokenizer(str, separatorChars);
            int n = tok.countTokens();
            String[] s = null;
            if (n > 0) {
                s = new String[n];
                int i = 0;
                while (tok.hasMoreTokens()) {
                    s[i++] = tok.nextToken();
                }
            }
            return s;
        }
        return null;
    }

    /**
     * Appends into the caller's builder rather than a new one, so existing contents are kept; the
     * separator goes only between items, and nothing is appended for a null or empty array.
     */
    public static void mergeString(String[] strs, String separator, StringBuilder sb) {
        if (strs == null || strs.length == 0)
            return;
        for (int i = 0; i < strs.length; i++) {
            if (i != 0) {
                sb.append(separator);
            }
            sb.append(strs[i]);
        }
    }

    /**
     * Thin wrapper that gives an empty string for a null or empty array.
     */
    public static String mergeString(String[] strs, String separator) {
        StringBuilder sb = new StringBuilder();
        mergeString(strs, separator, sb);
        return sb.toString();
    }

    /**
     * 将路径的扩展名转为小写
     */
    public static String lowerCaseExtension(String path) {
        // Example: "IMG_01.JPG" gives extension "JPG", base "IMG_01", result "IMG_01.jpg";
        // Locale.US keeps the lowercasing independent of the device language.
        String extension = pathExtension(path);
        if (extension.isEmpty()) {
            return path;
        }
        String noExtensionPath = stringByDeletingPathExtension(path);
        noExtensionPath += ("." + extension.toLowerCase(Locale.US));
        return noExtensionPath;
    }

    /**
     * 获取扩展名
     */
    public static String pathExtension(String path) {
        String extension;
        // Only the text after the last dot counts, so "a.tar.GZ" gives "GZ"; a trailing dot such
        // as "name." or no dot at all gives "".
        int lastDot = path.lastIndexOf('.');
        int len = path.length();
        if ((lastDot == -1) || (lastDot == (len - 1))) {
            extension = "";
        }
        else {
            extension = path.substring(lastDot + 1, len);
        }
        return extension;
    }

    /**
     * 去掉扩展名
     */
    public static String stringByDeletingPathExtension(String path) {
        // Cuts at the last dot, so "a.tar.gz" becomes "a.tar"; a path with no dot is returned
        // unchanged.
        int lastDot = path.lastIndexOf(".");
        if (lastDot != -1) {
            return path.substring(0, lastDot);
        }
        else {
            return path;
        }
    }

    /**
     * 获取路径的最后部分（最后一个了）
     */
    public static String getNamePart(String path) {
        // A trailing separator is skipped so the last real segment is returned. Traces: "/a/b/"
        // finds the last separator at 4 (the final index), the previous one at 2, and returns "b";
        // "a/" has no previous separator and returns "a"; "/" alone has length 1 and comes back
        // unchanged; "dir/file.txt" returns "file.txt".
        int lastSeparatorPosition = getPathLastIndex(path);
        int len = path.length();
        if (lastSeparatorPosition != -1) {
            if (lastSeparatorPosition == (len - 1)) {
                int previousSeparatorPosition =
                        getPathLastIndex(path, lastSeparatorPosition - 1);
                if (previousSeparatorPosition == -1) {
                    if (len != 1) {
                        path = path.substring(0, lastSeparatorPosition);
                    }
                }
                else {
                    path = path.substring(previousSeparatorPosition + 1,
                            lastSeparatorPosition);
                }
            }
            else {
                path = path.substring(lastSeparatorPosition + 1);
            }
        }
        return path;
    }

    /**
     * 去掉路径的最后一部分（最后一个分隔符及其后的内容）
     */
    public static String getNameDelLastPath(String path) {
        // Drops the last separator and everything after it, so "a/b/c" becomes "a/b" and "a/b/"
        // becomes "a/b"; a path without separators comes back unchanged.
        int lastSeparatorPosition = getPathLastIndex(path);
        if (lastSeparatorPosition != -1) {
            path = path.substring(0, lastSeparatorPosition);
        }
        return path;
    }

    /**
     * A forward slash anywhere wins over a backslash, so in "a/b\c" the result is 1, not 3; the
     * backslash is searched only when no slash exists.
     */
    public static int getPathLastIndex(String path) {
        int l = path.lastIndexOf('/');
        if (l != -1)
            return l;
        return path.lastIndexOf('\\');
    }

    /**
     * Same slash-first rule as the one-argument form, but searching backwards from index last.
     */
    public static int getPathLastIndex(String path, int last) {
        int l = path.lastIndexOf('/', last);
        if (l != -1)
            return l;
        return path.lastIndexOf('\\', last);
    }

    /**
     * Uppercase digits, so output looks like "0A1F".
     */
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * byte转换为16进制表示
     */
    public static final String toString(byte[] b) {
        // Encodes the whole array; a null array throws from b.length.
        return toString(b, 0, b.length);
    }

    /**
     * Each byte yields two characters, so the output length is len * 2. The mask after the
     * unsigned shift removes sign extension: byte 0xAB is the int -85, (temp >>> 4) & 0x0F is 10
     * and temp & 0x0F is 11, giving "AB". Callers must keep cursor + len within the array.
     */
    public static final String toString(byte[] b, int cursor, int len) {
        char[] result = new char[(len << 1)];
        len += cursor;
        int temp;

        for (int i = cursor, j = 0; i < len; ++i, ++j) {
            temp = b[i];
            result[(j << 1)] = HEX_DIGITS[((temp >>> 4) & 0x0F)];
            result[((j << 1) + 1)] = HEX_DIGITS[(temp & 0x0F)];
        }
        return new String(result);
    }

    /**
     * 去除字符串中的所有标点符号
     */
    public static String removeInvalidChar(String string) {      //去除字符串中的所有标点符号
        // Deletes every character in the bracket class, covering ASCII punctuation and a set of
        // full-width forms, and then trims; letters, digits and inner whitespace stay.
        string = Pattern.compile("[`~!@#$%^&*()+=|{}':;\uff07,\\[\\].<>/?\uff5e\uff01\uff20\uff03\uffe5\uff05\u2026\u2026\uff06\uff0a\uff08\uff09\u2014\u2014\uff0b\uff5c\uff5b\uff5d\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]").matcher(string).replaceAll("").trim();
        return string;
    }

    /**
     * Produces a string of length decimal digits, each picked by reducing a SecureRandom int
     * modulo 10 into the digit table; length 0 gives "".
     */
    public static String createRandomKey(int length) {

        String key = "";
        char[] sm = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',};
        Random r = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++)
            buf.append(sm[(Math.abs(r.nextInt()) % sm.length)]);
        key = buf.toString();
        return key;
    }

    /**
     * 去除字符串中的所有的空字符串并返回
     */
    public static String replaceEmptyChar(@NonNull String string, String replacedChar) {
        // Every run of whitespace, including tabs and newlines, becomes one replacedChar, and the
        // result is then trimmed; e.g. "a  b\tc" with "_" gives "a_b_c".
        return replaceInvalidChar(string, "\\s+", replacedChar);
    }

    /**
     * 字符串替换
     *
     * @param invalidRegEx 被替换的字符串的正则表达式
     * @param replacedChar 新字符串
     */
    public static String replaceInvalidChar(@NonNull String string, @NonNull String invalidRegEx, String replacedChar) {
        // invalidRegEx is compiled on every call; replacedChar follows Matcher replacement syntax,
        // so "$" and "\" in it are treated specially.
        string = Pattern.compile(invalidRegEx).matcher(string).replaceAll(replacedChar).trim();
        return string;
    }

    /**
     * 从路径读取字符串
     */
    public String Read(String filePath) {
        // The buffer is sized from available() and filled by a single read call, then decoded as
        // UTF-8. Any exception is printed and the empty string returned, so "" can mean either an
        // empty file or a failure.
        String res = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(filePath);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            FileUtil.closeQuietly(fin);
        }
        return res;
    }

    /**
     * 递归计算目录大小（KB）
     */
    public static long getFolderSize(File f) throws Exception {
        // Integer division truncates toward zero, so 1500 bytes reports 1 KB and anything under
        // 1024 bytes reports 0.
        return getFolderBytes(f) / 1024;
    }

    private static long getFolderBytes(File f) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable directory, so such input
        // contributes 0 instead of failing.
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                // Recurses into subdirectories so nested file lengths are summed.
                size = size + getFolderBytes(flist[i]);
            }
            else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * Trims the ends, then removes only the first inner space: " a b c " becomes "a b c" and then
     * "ab c".
     */
    public static String removeEmptyCharString(String inputString) {
        inputString = inputString.trim();
        return inputString.replaceFirst(" ", "");
    }

    /**
     * Offsets come from inputString but spans are set on builder, so the builder must hold the
     * same text at the same positions. forMainthread selects a span that forwards clicks to
     * listener; otherwise each mention gets a span carrying its own matched text and the context.
     */
    public static void createAtPeopleSpan(String inputString, SpannableStringBuilder builder, Context context, boolean forMainthread, View.OnClickListener listener) {
        try {
            int clickable_text_color = ErCiYuanApp.getApp().getResources().getColor(
                    R.color.ciyuan_blue);
            // A mention is "@" followed by one or more characters from the allowed class; matching
            // stops at the first character outside it, such as a space.
            String regEx_at = "@[\\u4e00-\\u9fa5\\u0800-\\u4e00\\uac00-\\ud7ffa-zA-Z0-9！!;<>\\(\\)_-]+";
            Matcher matcher = Pattern.compile(regEx_at).matcher(inputString);
            while (matcher.find()) {
                String name = inputString.substring(matcher.start(), matcher.end());
                ForegroundColorSpan span = new ForegroundColorSpan(
                        clickable_text_color);
                // The color span is inclusive at the start and the click span exclusive at both
                // ends, so text typed at a mention's start picks up the color but not the click
                // handler.
                builder.setSpan(span, matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (forMainthread) {
                    HasOnClickListenerClickSpan clickableSpan = new HasOnClickListenerClickSpan(listener);
                    builder.setSpan(clickableSpan, matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    AtPeopleNameClickSpan clickableSpan = new AtPeopleNameClickSpan(name, context);
                    builder.setSpan(clickableSpan, matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取文字在TextView中的绘制宽度
     */
    public static float getTextViewLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        return paint.measureText(text);
    }

    /**
     * Estimates capacity from the average width of a two-character sample. Example: if the sample
     * measures 40px the average is 20px, and width 130 gives floor(6.5) = 6.
     */
    public static int getTextViewMaxTextCountByWidth(TextView textView, float width) {
        String longText = "测试";
        int textCount = longText.length();
        float textAverageWidth = getTextViewLength(textView, longText) / textCount;
        int maxCount = (int) Math.floor(width / textAverageWidth);
        return maxCount;
    }

    /**
     * Same estimate with a caller-chosen sample; an empty sample gives 0/0 = NaN, and the int cast
     * of NaN yields 0.
     */
    public static int getTextViewMaxTextCountByWidth(TextView textView, String longText, float width) {
        int textCount = longText.length();
        float textAverageWidth = getTextViewLength(textView, longText) / textCount;
        int maxCount = (int) Math.floor(width / textAverageWidth);
        return maxCount;
    }

    public static int getTextviewHeight(Context context, CharSequence source, int textSize, int textWidth, int padding) {
        // A throwaway view is used only for measuring; it is never attached to a window.
        TextView text = new TextView(context);
        // Padding goes on left, right and bottom only; the top stays 0.
        text.setPadding(padding, 0,
                padding, padding);
        text.setText(source, BufferType.SPANNABLE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // AT_MOST caps the width so text wraps at textWidth, while UNSPECIFIED lets the height
        // grow to fit every wrapped line.
        int widthM = MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST);
        int heightM = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        text.measure(widthM, heightM);
        return text.getMeasuredHeight();
    }

    public static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        // The whole URL is lowercased, so returned parameter names and values are lowercase too.
        strURL = strURL.trim().toLowerCase();

        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;
    }

    /**
     * Values are kept as written, with no URL decoding; callers decode the fields they need.
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = URL;
        if (strUrlParam == null) {
            return mapRequest;
        }

        // Example "a=1&b&=c&d=e=f" gives a to "1", b to "", the empty key to "c", and d to "e",
        // since text after a second "=" is dropped. A repeated key keeps its last value, and empty
        // pieces such as "&&" add nothing.
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            }
            else {
                if (!"".equals(arrSplitEqual[0])) {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    public static ArrayList<String> findUrl(String htmlValue) {
        ArrayList<String> imgsUrlArray = new ArrayList<String>();
        Pattern p = Pattern.compile(
                "(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        Matcher m = p.matcher(htmlValue);
        while (m.find()) {
            String url = m.group();
            imgsUrlArray.add(url);
            // Each match is also logged.
            Log.i("findUrl", url);
        }
        return imgsUrlArray;
    }

    /**
     * 包含
     */
    public static boolean hasIlleglalString(String s) {
        // True when any one of the six listed characters appears; s must be non-null.
        if (s.contains("@") || s.contains("#") || s.contains(" ") || s.contains("/") || s.contains("*") || s.contains("-")) {
            return true;
        }
        return false;
    }

    /**
     * 去除置顶标记
     */
    public static String removeStickMarkText(@Nullable String source) {
        String result;
        // Null or empty input gives "", never null.
        if (TextUtils.isEmpty(source)) {
            result = "";
        }
        else {
            if (source.startsWith("^**置顶**^")) {
                // The check needs the marker at the start, but replace removes every occurrence of
                // it in the text, not just the leading one.
                result = source.replace("^**置顶**^", "");
            }
            else {
                result = source;
            }
        }
        return result;
    }

    /**
     * Each line of the asset file becomes one emoticon whose key and value are both the line text.
     * The reader uses the platform default charset, and name and title are set to empty strings.
     * Returns null when the asset is missing or reading fails.
     */
    public static EmoticonData getEmoticonDataFromYanTextTxt(Context context) {
        InputStream inputStream;
        try {
            ArrayList<Emoticon> emoticonList = new ArrayList<Emoticon>();
            inputStream = context.getResources().getAssets().open("yantext.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;

                while ((receiveString = bufferedReader.readLine()) != null) {
                    Emoticon ciyuanEmoticon = new Emoticon();
                    ciyuanEmoticon.setKey(receiveString);
                    ciyuanEmoticon.setValue(receiveString);
                    emoticonList.add(ciyuanEmoticon);
                }

                EmoticonData mEmoticonData = new EmoticonData();
                mEmoticonData.setEmoticons(emoticonList);
                mEmoticonData.setName("");
                mEmoticonData.setTitle("");
                inputStream.close();
                return mEmoticonData;
            }

        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public static boolean operationWebviewErciyuanUrl(Context context, String absoluteUrl) {
        // The prefix is removed by its length without checking it, so absoluteUrl must already
        // start with the scheme prefix; operatePromtion checks this before delegating.
        String openUrl = absoluteUrl.substring("erciyuan://?".length(), absoluteUrl.length());
        Map<String, String> requestParam = URLRequest(openUrl);

        // Returns false only when the action is missing or empty. Every other case returns true,
        // including unknown actions, missing required parameters, and parse failures.
        String action = requestParam.get("action");

        if (!TextUtils.isEmpty(action)) {
            // Long.parseLong and Long.valueOf throw NumberFormatException, a subclass of
            // IllegalArgumentException, so a non-numeric id ends up in the catch below and the
            // method still returns true.
            try {
            if (action.equals("view_topic")) {
                if (!requestParam.containsKey("tid")) {
                    return true;
                }
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.parseLong(requestParam.get("tid")), false, "探索");
            } else if (action.equals("compose_status")) {
                if (!requestParam.containsKey("tid")) {
                    return true;
                }

                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.parseLong(requestParam.get("tid")), true, "探索");
            } else if (action.equals("view_status")) {
                if (!requestParam.containsKey("pid")) {
                    return true;
                }

                MobclickAgent.onEvent(context, "readpost");
                long topicId = 0;

                // The topic id is optional here; it stays 0 when absent or not numeric, while a
                // bad pid still reaches the outer catch.
                if (requestParam.containsKey("tid")) {
                    String topicIdStr = requestParam.get("tid");

                    try {
                        topicId = Long.valueOf(topicIdStr);
                    } catch (Exception e) {

                    }
                }
                TopicAndNewsPrivacyUtil.delayStartNewsActivity(context, Long.valueOf(requestParam.get("pid")), topicId);

            } else if (action.equals("view_profile")) {
                if (!requestParam.containsKey("uid")) {
                    return true;
                }
            } else if (action.equals("show_promotion")) {
                // The JSON payload is taken from the raw URL between the first "{" and the last
                // "}" inclusive, then URL-decoded and parsed. The raw string must therefore hold
                // literal braces, and startIndex != endIndex rules out a lone brace character.
                int startIndex = absoluteUrl.indexOf("{");
                int endIndex = absoluteUrl.lastIndexOf("}");
                if (startIndex != -1 && endIndex != -1 && startIndex != endIndex) {
                    endIndex = endIndex + 1;
                    try {
                        String jsonValue = absoluteUrl.substring(startIndex, endIndex);
                        String jsonValueDecode = URLDecoder.decode(jsonValue, "utf-8");
                        Gson gson = new Gson();
                        AdPromotion promotion = gson.fromJson(jsonValueDecode, AdPromotion.class);
                        // The parsed promotion re-enters operatePromtion, so its own URL can route
                        // back into this method.
                        operatePromtion(context, promotion);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                } else {
                    return true;
                }

            } else if (action.equals("view_hot_topic_list")) {
                ActivityLauncher.startToExploreHotTopicListActivity(context, false);
            } else if (action.equals("view_hot_user_list")) {
                ActivityLauncher.startToListUserActivity(context, false);
            } else if (action.equals("view_hot_status_list")) {
                ActivityLauncher.startToExploreHotPostListActivity(context, false);
            } else if (action.equals("view_hot_photo_comment_list") || action.equals("view_rank_user_list")) {
                // 暂不处理
            } else if (action.equals("edit_user_profile")) {
                // The user is fetched asynchronously; this method returns true before the callback
                // runs, and the editor opens only for a non-null user.
                UserManager.getInstance().fetchCurrentUser(new UserManager.UserCallback2() {
                    @Override
                    public void onResponse(LZUser user) {
                        if (user != null) {
                            ActivityLauncher.startToUserEditActivity(context, user, false);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        UIHelper.ToastBadMessage(R.string.toast_fetch_user_failed);
                    }
                });
            } else if (action.equals("invite_friend")) {
                ActivityLauncher.startToFindFriendActivity(context, false);
            } else if (action.equals("view_special_subject_list")) {
                ActivityLauncher.startToSpecialSubjectListActivity(context, false);
            } else if (action.equals("view_special_subject")) {
                if (!requestParam.containsKey("sid")) {
                    return true;
                }

                LZSpecialSubject subject = new LZSpecialSubject();
                subject.setId(Long.parseLong(requestParam.get("sid").trim()));
                ActivityLauncher.startToSpecialSubjcetDetailActivity(context, subject, false);

            } else if (action.equals("view_rec_topic_list")) {
                ActivityLauncher.startToExploreHotTopicListActivity(context, 0);
            } else if (action.equals("open_tab")) {
                if (!requestParam.containsKey("url")) {
                    return true;
                }
                String url = requestParam.get("url");
                try {
                    String decodedUrl = URLDecoder.decode(url, "utf-8");
                    ActivityLauncher.startToSimpleWebviewActivity(context, decodedUrl, true, false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_category_topic")) {
                if (!requestParam.containsKey("category_name")) {
                    return true;
                }
                try {
                    // Text values such as names are percent-decoded here, since URLRequest leaves
                    // them raw.
                    String categoryName = URLDecoder.decode(requestParam.get("category_name"), "utf-8");
                    ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, categoryName, categoryName, 1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_column")) {
                if (!requestParam.containsKey("column_id") || !requestParam.containsKey("name")) {
                    return true;
                }
                try {
                    String columnName = URLDecoder.decode(requestParam.get("name"), "utf-8");
                    ActivityLauncher.startToColumnActivity(context, columnName, requestParam.get("column_id"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_group_chat_detail")) {
                if (!requestParam.containsKey("group_id")) {
                    return true;
                }

                long chatGroupId = 0;
                try {
                    String groupId = requestParam.get("group_id");
                    chatGroupId = Long.valueOf(groupId);
                } catch (Exception e) {

                }

                // An id of 0, from either a missing number or a failed parse, launches nothing.
                if (chatGroupId != 0) {
                    InfoCardManager.startGroupChatDetailActivity(context, chatGroupId);
                }
            } else if (action.equals("view_topic_column")) {
                if (!requestParam.containsKey("column_id")) {
                    return true;
                }
                if (!requestParam.containsKey("name")) {
                    return true;
                }
                try {
                    String topicColumnId = requestParam.get("column_id");
                    String topicName = URLDecoder.decode(requestParam.get("name"), "utf-8");
                    ActivityLauncher.startToColumnTopicActivity(context, topicName, topicColumnId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_obnevel_live_video")) {
            } else if (action.equals("1")) {
                if (!requestParam.containsKey("tid")) {
                    return true;
                }

                // In this method the numeric action "1" opens the topic with the flag true and an
                // empty source label.
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.valueOf(requestParam.get("tid").trim()), true, "");
            } else if (action.equals("2")) {
                if (!requestParam.containsKey("pid")) {
                    return true;
                }

                ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(requestParam.get("pid").trim()), false);
            } else if (action.equals("view_live")) {
                if (!requestParam.containsKey("uid")) {
                    return true;
                }
                // Entering a live room needs an Activity; with any other context nothing happens.
                if (context instanceof Activity) {
                    LiveManager.enterRoomOf((Activity) context, Long.parseLong(requestParam.get("uid").trim()));
                }
            }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Scheme links with actions "0", "1", "2" and the emotion-library action are handled here; any
     * other action goes to operationWebviewErciyuanUrl, and non-scheme URLs open in the simple web
     * view. Any exception, such as a null URL, a missing action or a missing id, is printed and
     * swallowed, so nothing opens.
     */
    public static void operatePromtion(Context context, @Nullable LZPromotion promotion) {
        if (promotion != null) {
            try {
                String url = promotion.getUrl();
                if (url.startsWith("erciyuan://?")) {
                    String openUrl = url.substring("erciyuan://?".length(), url.length());
                    Map<String, String> requestParam = URLRequest(openUrl);
                    String action = requestParam.get("action");
                    if (action.equals("0")) {
                        TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.valueOf(requestParam.get("tid").trim()), true, "探索");
                    }
                    else if (action.equals("1")) {
                        TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.valueOf(requestParam.get("tid").trim()), false, "探索");
                    }
                    else if (action.equals("2")) {
                        ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(requestParam.get("pid").trim()), false);
                    } else if (action.equals("view_emotion_library")) {
                        // 打开表情库
                        Intent emotionLibrary = new Intent();
                        // The target activity is named by a string rather than a class reference,
                        // so it is resolved only at run time.
                        emotionLibrary.setClassName(context, "com.melrerex.erciyuan.User.emotion.DownloadEmotionActivity");
                        context.startActivity(emotionLibrary);
                    } else {
                        operationWebviewErciyuanUrl(context, url);
                    }
                } else {
                    ActivityLauncher.startToSimpleWebviewActivity(context, promotion.getUrl(), true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean isLetter(String str) {
        String regex = "[a-zA-Z]";
        // matches() needs the whole string to match, so only a single ASCII letter passes: "a" is
        // true, "ab" and "" are false.
        if (Pattern.compile(regex).matcher(str).matches()) {
            return true;
        }
        return false;
    }

    public static boolean isNumber(String str) {
        String regex = "[0-9]";
        // Same whole-string rule: only a single digit such as "7" is true.
        if (Pattern.compile(regex).matcher(str).matches()) {
            return true;
        }
        return false;
    }

    public static String getTopicShareUrl(LZTopic topic) {
        // Appends the raw topic id to a fixed base path; topic must be non-null.
        String url = "http://www.share-site.example/topic/invite/" + topic.getId();
        return url;
    }

    /**
     * colorId goes straight into ForegroundColorSpan, so it must be a resolved color value, not a
     * resource id. With empty input or no match, the text comes back unstyled, and a null target
     * gives an empty builder.
     */
    public static SpannableStringBuilder highLightKeyWord(String key, int colorId, String target) {
        SpannableStringBuilder spannableStringBuilder;
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(key) || !target.contains(key)) {

            if (TextUtils.isEmpty(target)) {
                spannableStringBuilder = new SpannableStringBuilder("");
            } else {
                spannableStringBuilder = new SpannableStringBuilder(target);
            }

            return spannableStringBuilder;
        }
        spannableStringBuilder = new SpannableStringBuilder(target);
        int index = target.indexOf(key);
        if (index >= 0) {
            int targetLength = target.length();
            while (index < targetLength && index >= 0) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(colorId), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the whole key, so matches never overlap: key "aa" in
                // "aaaa" styles 0–2 and 2–4, while in "aaa" only 0–2.
                index = target.indexOf(key, index + key.length());
            }
        }
        return spannableStringBuilder;
    }

    /**
     * The whole text first gets mainColorId and each match is then layered with subColorId; when
     * key is empty or absent, the whole text still gets the main color.
     */
    public static SpannableStringBuilder highLightKeyWord(String key, int mainColorId, int subColorId, String target) {
        SpannableStringBuilder spannableStringBuilder;
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(key) || !target.contains(key)) {

            if (TextUtils.isEmpty(target)) {
                spannableStringBuilder = new SpannableStringBuilder("");
            } else {
                spannableStringBuilder = new SpannableStringBuilder(target);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(mainColorId), 0, target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return spannableStringBuilder;
        }
        spannableStringBuilder = new SpannableStringBuilder(target);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(mainColorId), 0, target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = target.indexOf(key);
        if (index >= 0) {
            int targetLength = target.length();
            while (index < targetLength && index >= 0) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(subColorId), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = target.indexOf(key, index + key.length());
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 为从第 index 之后的字符串设置颜色
     */
    public static SpannableStringBuilder getSearchResultSpannableStringBuilder(Context context, String target, int index) {
        // Colors from index to the end, e.g. target "abcdef" with index 2 colors "cdef". An index
        // outside the text makes setSpan throw, which is swallowed, so the text is returned
        // unstyled.
        SpannableStringBuilder builder = new SpannableStringBuilder(target);
        try {
            int clickable_text_color = context.getResources().getColor(
                    R.color.ciyuan_blue);
            ForegroundColorSpan span = new ForegroundColorSpan(
                    clickable_text_color);
            builder.setSpan(span, index,
                    target.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return builder;
    }

    public static String getResourceString(int resId) {
        // Non-positive ids give "" rather than a lookup; strings resolve through the application
        // context.
        if (resId > 0) {
            return ErCiYuanApp.getAppContext().getResources().getString(resId);
        }
        return "";
    }

    public static String getResourceStringAndFormat(Context context, int resId, Object... objects) {
        String result = "";
        if (context != null && resId > 0) {
            try {
                // Only IllegalFormatConversionException is caught and logged, which leaves the
                // result as "".
                result = String.format(Locale.getDefault(), context.getResources().getString(resId), objects);
            } catch (IllegalFormatConversionException e) {
                Logger.getInstance().logException(e);
            }
        }

        return result;
    }

    /**
     * Converts full-width characters to their half-width ASCII forms: the ideographic space
     * (12288) becomes a normal space (32), and code points 65281–65374 drop by 65248. Example:
     * full-width "Ａ" (65313) becomes "A" (65). All other characters pass through.
     */
    public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 格式化字符串
     */
    public static String format(String msg, Object... args) {
        // Null or empty templates give "" instead of throwing; otherwise args are formatted with
        // the device locale.
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        return String.format(Locale.getDefault(), msg, args);
    }

    /**
     * 根据经纬度和名称生成百度地图标注页面的地址
     */
    public static String getBaiDuMapUriApiAddress(String latitude, String longitude, @NonNull String name) {
        // The title is capped at 10 characters plus "...", e.g. a 12-character name keeps its
        // first 10, while content carries the full name. Both are Uri-encoded, but latitude and
        // longitude are inserted as given.
        String title = name.length() > 10 ? name.substring(0, 10) + "..." : name;
        return format("http://api.map.baidu.com/marker?location=%s,%s&title=%s&content=%s&output=html&src=sample_app", latitude, longitude, Uri.encode(title), Uri.encode(name));
    }

    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.endsWith(".gif")) {
            String fileType;
            if (path.startsWith("file://")) {
                fileType = FileType.getFileType(path.replaceFirst("file://", ""));
            } else {
                fileType = FileType.getFileType(path);
            }
            return "gif".equals(fileType);
        } else {
            return false;
        }
    }

    public static boolean noEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Inflates in 256-byte chunks until read returns -1. A null or empty array, or any IOException
     * such as a bad header, returns null. The bytes become a string with the platform default
     * charset.
     */
    public static String uncompressGzipToString(byte[] filebArray) {
        String unzippedString = null;
        if (filebArray == null || filebArray.length == 0) {
            return null;
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(filebArray);
            GZIPInputStream gzip = null;
            try {
                gzip = new GZIPInputStream(byteArrayInputStream);
                byte[] bytes = new byte[256];
                int n;
                while ((n = gzip.read(bytes)) >= 0) {
                    outputStream.write(bytes, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                FileUtil.closeQuietly(gzip);
            }
            unzippedString = outputStream.toString();
            return unzippedString;
        }
    }

    public static String getTopicAndTimeString(@Nullable LZTopic repostTopic, long repostCreateDate) {
        // Produces "<title> | <MM月dd日 date>"; a null topic or null title leaves an empty title,
        // giving " | " followed by the date.
        String timeStr = DateUtil.timestampToStr(repostCreateDate, "MM月dd日");
        timeStr = String.format("%1$s | %2$s", repostTopic != null && repostTopic.getTitle() != null ? repostTopic.getTitle() : "", timeStr);
        return timeStr;
    }
}
