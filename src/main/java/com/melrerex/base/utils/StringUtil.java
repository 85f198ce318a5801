/*
 * Collects string, path, text-span, link-dispatch and file-reading helpers for an Android app. The
 * plain helpers split, join, hex-encode, clean and parse strings and file paths, and they keep no
 * mutable state. The span helpers find ranges by regex or substring search and attach colour,
 * style or click spans to a SpannableStringBuilder. Link handling starts in
 * operationWebviewErciyuanUrl: it strips the fixed scheme header, parses the query with URLRequest
 * and dispatches on the action value to screen launchers. Its show_promotion branch decodes a JSON
 * promotion and passes it to operatePromtion, which calls back into the dispatcher for actions it
 * does not handle itself. The remaining helpers measure text through a TextView's paint, format
 * resource strings, and read assets, folders, gzip bytes and text files.
 */
package com.melrerex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonData;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.view.AtPeopleNameClickSpan;
import com.melrerex.base.view.HasOnClickListenerClickSpan;
import com.melrerex.erciyuan.News.activity.AllCiyoActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.manager.LiveManager;
import com.melrerex.erciyuan.Video.activity.VideoActivityForAD;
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
 * Every member is static except Read, which needs an instance; no constructor is declared, so the
 * default one is available.
 */
public class StringUtil {

    /**
     * 是否在数组中
     */
    public static boolean isInArray(String[] strs, String item) {
        // The match is exact and case-sensitive through equals on each element, so a null item
        // gives false; an empty array gives false.
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否以数组中的某一项开头
     */
    public static boolean isStartInArray(String[] strTestArray, String item) {
        if (item == null || strTestArray == null)
            return false;
        // An empty-string prefix in the array matches any non-null item, because every string
        // starts with the empty string.
        for (int i = 0; i < strTestArray.length; i++) {
            if (item.startsWith(strTestArray[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 通过分隔符分割字符串
     *
     * @param str       需要分隔的字符串
     * @param separator 分隔符
     * @return
     */
    public static String[] splitString(String str, String separator) {
        if (str != null) {
            // StringTokenizer treats each character of separator as a delimiter and skips empty
            // tokens, so "a,,b" with "," yields ["a","b"].
            StringTokenizer st = new StringTokenizer(str, separator);
            int n = st.countTokens();
            // Input with no tokens, such as "" or ",,,", returns null rather than an empty array,
            // so callers must check for null.
            if (n > 0) {
                String[] array = new String[n];
                int i = 0;
                while (st.hasMoreTokens()) {
                    array[i] = st.nextToken();
                    i++;
                }
                return array;
            }
        }
        return null;
    }

    /**
     * 数组合并成字符串, 用separator分隔
     *
     * @param array
     * @param separator
     * @return
     */
    public static String mergeString(String[] array, String separator) {
        // A null or empty array leaves the buffer untouched, so the result is "".
        StringBuilder buffer = new StringBuilder();
        mergeString(array, separator, buffer);
        return buffer.toString();
    }

    /**
     * 数组合并, 用separator分隔
     *
     * @param array
     * @param separator
     * @param buffer
     */
    public static void mergeString(String[] array, String separator, StringBuilder buffer) {
        if (array != null && array.length != 0) {
            for (int i = 0; i < array.length; i++) {
                // The separator goes only between elements: ["a","b","c"] with "-" gives "a-b-c",
                // with no leading or trailing separator.
                if (i != 0) {
                    buffer.append(separator);
                }
                buffer.append(array[i]);
            }
        }
    }

    /**
     * 设置扩展名 所有扩展名均小写
     *
     * @param path
     * @return
     */
    public static String lowerCaseExtension(String path) {
        // With no extension, or a trailing dot as in "name.", the path comes back unchanged,
        // because pathExtension returns "" in both cases.
        if (pathExtension(path).isEmpty()) {
            return path;
        }
        // Only the text after the last dot is lowered, with a fixed locale so the result does not
        // depend on the device language: "Photo.JPG" becomes "Photo.jpg", while "Dir.A/File.TXT"
        // becomes "Dir.A/File.txt".
        return stringByDeletingPathExtension(path) + "." +
                pathExtension(path).toLowerCase(Locale.US);
    }

    /**
     * 删除最后一个.及其后面的扩展名
     *
     * @param path
     * @return
     */
    public static String stringByDeletingPathExtension(String path) {
        // The last dot anywhere in the string is used, even one inside a directory name, so
        // "a.b/c" becomes "a".
        int len = path.lastIndexOf(".");
        return (len != -1) ? path.substring(0, len) : path;
    }

    /**
     * 文件路径中最后一个.后的扩展名
     *
     * @param path
     * @return
     */
    public static String pathExtension(String path) {
        int pos = path.lastIndexOf('.');
        int len = path.length();
        // A missing dot and a dot in the final position both give "", so "a." and "a" have no
        // extension, while "a.b.TXT" gives "TXT".
        if (pos == -1 || pos == len - 1)
            return "";
        else
            return path.substring(pos + 1, len);
    }

    /**
     * 获取最后一个路径分隔符后面的文件名.eg:linux /root/callme => callme linux
     * /root/callme/ => callme windows c:\\root\\callme
     * =>callme(注意如果正斜杠和反斜杠都存在 那么只有最后一个算分割符) eg:/root\\callme ==>callme(因为
     * 反斜杠是windows下的有效分割符 linux下的反斜杠是文件名的有效字符)
     *
     * @param path
     * @return
     */
    public static String getNamePart(String path) {
        String s = path;
        // getPathLastIndex uses the last '/' whenever one exists and falls back to '\\' only when
        // there is none; so "/root\\callme" splits at index 0 and yields "root\\callme".
        int pos = getPathLastIndex(s);
        int len = s.length();
        if (pos == -1) { // 没有分隔符
            return s;
        } else if (pos == len - 1) {
            // 最后一个字符就是分隔符e.g xxxx/abc/
            int prevpos = getPathLastIndex(s, pos - 1);
            if (prevpos == -1) { // 只有一个分隔符

                // A lone "/" is returned as is; "abc/" has no earlier separator, so it gives
                // "abc".
                if (len == 1)
                    return s;
                else
                    return s.substring(0, pos);
            } else {
                return s.substring(prevpos + 1, pos);
            }
        } else {
            return s.substring(pos + 1);
        }
    }

    /**
     * 获取路径分隔符的位置
     *
     * @param path
     * @return
     */
    public static int getPathLastIndex(String path) {
        int pos1 = path.lastIndexOf('/');
        // The backslash is searched only when the string contains no forward slash at all.
        return (pos1 == -1) ? path.lastIndexOf('\\') : pos1;
    }

    public static int getPathLastIndex(String path, int offset) {
        // Searches backwards from offset inclusive, with the same preference for '/' over '\\' as
        // the single-argument form.
        int pos1 = path.lastIndexOf('/', offset);
        return (pos1 == -1) ? path.lastIndexOf('\\', offset) : pos1;
    }

    /**
     * 删除最有一个分隔符以及后面的部分
     *
     * @param path
     * @return
     */
    public static String getNameDelLastPath(String path) {
        // "/a/b/c" gives "/a/b", "/a" gives "", and a path with no separator is returned whole.
        int pos = getPathLastIndex(path);
        if (pos == -1) {
            return path;
        }
        return path.substring(0, pos);
    }

    /**
     * Upper-case hex alphabet indexed by a 4-bit value, so each byte becomes exactly two
     * characters.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static final String toString(byte[] data) {
        // Encodes the whole array; a null array throws.
        return toString(data, 0, data.length);
    }

    public static final String toString(byte[] data, int start, int length) {
        char[] encoded = new char[2 * length];
        for (int i = 0; i < length; i++) {
            // start and length must lie within data, otherwise an ArrayIndexOutOfBoundsException
            // is thrown.
            byte b = data[i + start];
            // The unsigned shift and the mask take the high nibble of the sign-extended int: for
            // the byte 0xA7 (-89), (b >>> 4) & 0x0F is 10, giving 'A', and b & 0x0F is 7, so the
            // pair is "A7".
            encoded[2 * i] = HEX_DIGITS[(b >>> 4) & 0x0F];
            encoded[2 * i + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(encoded);

    }

    /**
     * 去除特殊字符
     *
     * @param str
     * @return
     */
    public static String removeInvalidChar(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}':;\uff07,\\[\\].<>/?\uff5e\uff01\uff20\uff03\uffe5\uff05\u2026\u2026\uff06\uff0a\uff08\uff09\u2014\u2014\uff0b\uff5c\uff5b\uff5d\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
        Pattern p = Pattern.compile(regEx);
        // Every character listed in the class is deleted, with no replacement, and the remaining
        // text is then trimmed; a null str throws.
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 创建指定位数的随机数字串
     *
     * @param keyNumber
     * @return
     */
    public static String createRandomKey(int keyNumber) {
        char[] numbers = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        // A SecureRandom instance is created on each call, so consecutive keys do not share a
        // seed.
        Random rd = new SecureRandom();
        StringBuffer nameSb = new StringBuffer();
        for (int i = 0; i < keyNumber; i++) {
            // Each position independently picks one of the ten digits, so createRandomKey(4) may
            // return "0071"; leading zeros are kept, and a keyNumber of 0 or less returns "".
            nameSb.append(numbers[Math.abs(rd.nextInt()) % numbers.length]);
        }
        return nameSb.toString();
    }

    /**
     * 去除字符串中的回车和空格
     *
     * @param str
     * @return
     */
    public static String replaceEmptyChar(@NonNull String str, String replaceStr) {
        // Every run of whitespace, including newlines and tabs, collapses into a single
        // replaceStr: "a  b\n c" with "_" gives "a_b_c". Leading and trailing runs become
        // replaceStr before the trim, so they stay unless replaceStr is blank.
        return replaceInvalidChar(str, "\\s+", replaceStr);
    }

    /**
     * 去除字符串中invalidStr 并用toStr替换处理
     *
     * @param str1
     * @param invalidStr
     * @param toStr
     * @return
     */
    public static String replaceInvalidChar(@NonNull String str1, @NonNull String invalidStr, String toStr) {
        // invalidStr is a regular expression, not literal text, so characters such as '.' or '+'
        // must be escaped by the caller.
        Pattern pattern = Pattern.compile(invalidStr);
        Matcher m = pattern.matcher(str1);
        // toStr goes through Matcher.replaceAll, where '$' and '\\' are special; the result is
        // always trimmed afterwards.
        return m.replaceAll(toStr).trim();
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File dir) throws Exception {
        // Integer division truncates to whole kilobytes: 1500 bytes reports 1, and anything under
        // 1024 bytes reports 0.
        return getFolderBytes(dir) / 1024;
    }

    private static long getFolderBytes(File dir) {
        long size = 0L;

        // listFiles returns null when dir is not a directory or cannot be read, which counts as
        // zero bytes.
        File[] fileList = dir.listFiles();
        if (fileList == null) {
            return size;
        }
        for (int i = 0; i < fileList.length; i++) {
            // Subdirectories are walked recursively, so the total covers every nested file.
            if (fileList[i].isDirectory()) {
                size = size + getFolderBytes(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }

        return size;
    }

    /**
     * 去除头尾空格及剩余的第一个空格
     */
    public static String removeEmptyCharString(String str) {
        str = str.trim();
        // Only the first space left after trimming is removed: " a b c " becomes "ab c".
        return str.replaceFirst(" ", "");
    }

    /**
     * 创建可点击的@人名 元素
     *
     * @param rawStr             内容
     * @param spannableStrbuiber 要设置span的内容
     * @param context            上下文
     * @param hasListener        是否使用传入的点击事件
     */
    public static void createAtPeopleSpan(String rawStr, SpannableStringBuilder spannableStrbuiber, Context context,
                                          boolean hasListener, View.OnClickListener listener) {
        try {
            // The colour is read from the application instance rather than from the context
            // argument.
            int ciyuan_blue = ErCiYuanApp.getInstance().getResources().getColor(R.color.ciyuan_blue);
            Pattern p = Pattern.compile("@[\\u4e00-\\u9fa5\\u0800-\\u4e00\\uac00-\\ud7ffa-zA-Z0-9！!;<>\\(\\)_-]+"); // @action
            // 正则表达式
            // @人名: 中日韩文字、字母、数字及 ！ ! ; < > ( ) _ -
            Matcher m = p.matcher(rawStr);
            // Match offsets come from rawStr but are applied to spannableStrbuiber, so the builder
            // must hold the same text at the same positions. For "@name hi" the span covers 0 to
            // 5, stopping at the space.
            while (m.find()) {
                String temp = rawStr.substring(m.start(), m.end());
                // Both branches colour the mention; the flag decides whether clicks go to the
                // caller's listener for every mention or to a per-name span that carries the
                // matched text, '@' included.
                if (hasListener) {
                    spannableStrbuiber.setSpan(new ForegroundColorSpan(ciyuan_blue),
                            m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableStrbuiber.setSpan(new HasOnClickListenerClickSpan(listener), m.start(),
                            m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 匹配到的含@xxxx
                } else {
                    spannableStrbuiber.setSpan(new ForegroundColorSpan(ciyuan_blue),
                            m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableStrbuiber.setSpan(new AtPeopleNameClickSpan(temp, context), m.start(),
                            m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 匹配到的含@xxxx
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 给定一个最大的宽度 返回一行能容纳的最大字数
     *
     * @param tv
     * @param maxWidth
     * @return
     */
    public static int getTextViewMaxTextCountByWidth(TextView tv, float maxWidth) {
        // The capacity estimate uses the average pixel width of a fixed two-character sample: a
        // 300px width and a 40px sample give 20px per character and a result of 15.
        int tc = "测试".length();
        int count = (int) Math.floor(maxWidth
                / (getTextViewLength(tv, "测试") / tc));
        return count;
    }

    /**
     * 返回文字长度
     *
     * @param tv
     * @param text
     * @return
     */
    public static float getTextViewLength(TextView tv, String text) {
        // Measures with the TextView's current paint, so its text size and typeface decide the
        // result.
        TextPaint paint = tv.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        float textLength = paint.measureText(text);
        return textLength;
    }

    /**
     * 给定最大宽度 返回text一行容纳的最大字数
     *
     * @param tv
     * @param text
     * @param maxWidth
     * @return
     */
    public static int getTextViewMaxTextCountByWidth(TextView tv, String text,
                                                     float maxWidth) {
        int tc = text.length();
        // Uses the average width per character of the given text, so mixed-width text gives an
        // estimate, not an exact fit.
        int count = (int) Math.floor(maxWidth
                / (getTextViewLength(tv, text) / tc));
        return count;
    }

    /**
     * @param context     上下文对象
     * @param text        文字
     * @param textSize    sp为单位的文字大小
     * @param width       px为单位的最大宽度
     * @param paddingInDP 左右及底部的padding
     */
    public static int getTextviewHeight(Context context, CharSequence text, int textSize, int width, int paddingInDP) {
        // A throwaway TextView is built so the text can be measured without touching any view on
        // screen.
        TextView tv = new TextView(context);
        // The padding value is applied unchanged to the left, right and bottom, and the top gets
        // none.
        tv.setPadding(paddingInDP, 0, paddingInDP, paddingInDP);
        tv.setText(text, TextView.BufferType.SPANNABLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Width is capped with AT_MOST so the text wraps, while UNSPECIFIED height lets the view
        // report the full height of every wrapped line.
        tv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return tv.getMeasuredHeight();
    }

    /**
     * 截取url中?后的参数部分
     */
    public static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        strURL = strURL.trim().toLowerCase();

        // Only the part between the first and second '?' is kept. With no '?', or a '?' at the
        // very end, split gives a single element and the result is null.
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
     * 解析出url参数中的键值对 如 "Action=del&id=123"，解析出Action:del,id:123存入map中
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        if (URL == null) {
            return mapRequest;
        }
        String[] arrSplit = null;
        // Values are not URL-decoded here, which is why callers decode fields such as url and name
        // themselves.
        arrSplit = URL.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            // Only the first two '=' pieces count, so "a=b=c" stores a:b; a repeated key keeps its
            // last value.
            arrSplitEqual = strSplit.split("[=]");

            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                // A bare key such as "flag" maps to "", and empty segments from "&&" are skipped;
                // "=x" splits into ["", "x"] and is stored under the empty key.
                if (!"".equals(arrSplitEqual[0])) {
                    // 只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * 查找出字符串中存在的网址
     *
     * @param str
     * @return
     */
    public static ArrayList<String> findUrl(String str) {
        ArrayList<String> list = new ArrayList<String>();
        Pattern pattern = Pattern
                .compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");// 正则
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            String url = matcher.group();
            list.add(url);
            // Every URL found is also written to the log.
            Log.i("findUrl", url);
        }

        return list;
    }

    /**
     * 是否包含非法字符
     *
     * @param content
     * @return
     */
    public static boolean hasIlleglalString(String content) {
        // True when any one of '@', '#', space, '/', '*' or '-' appears; a null content throws.
        if (content.contains("@") || content.contains("#") || content.contains(" ") || content.contains("/") || content.contains("*") || content.contains("-")) {
            return true;
        }
        return false;
    }

    public static String removeStickMarkText(@Nullable String str) {
        // Null and empty input both normalise to "", so the result is never null.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // The marker is removed only when the text starts with it, and String.replace then also
        // removes every later occurrence of it.
        if (str.startsWith("^**置顶**^")) {
            return str.replace("^**置顶**^", "");
        }
        return str;
    }


    public static EmoticonData getEmoticonDataFromYanTextTxt(Context context) {
        EmoticonData emoticonData = null;
        InputStream in = null;
        try {
            ArrayList<Emoticon> emoticons = new ArrayList<>();
            in = context.getResources().getAssets()
                    .open("yantext.txt");
            if (in != null) {
                // The reader has no explicit charset, so the asset is decoded with the platform
                // default.
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    Emoticon emoticon = new Emoticon();
                    emoticon.setKey(line);
                    emoticon.setValue(line);
                    emoticons.add(emoticon);
                }
                emoticonData = new EmoticonData();
                emoticonData.setEmoticons(emoticons);
                emoticonData.setName("");
                emoticonData.setTitle("");
                in.close();
            }
        } catch (FileNotFoundException e) {
            // A missing asset or any read error returns null instead of a partial list.
            return null;
        } catch (IOException e) {
            return null;
        }
        return emoticonData;
    }


    public static boolean operationWebviewErciyuanUrl(Context context, String url) {
        String erciyuanHeader = "erciyuan://?";
        String str = url.substring(erciyuanHeader.length(), url.length());
        Map<String, String> params = URLRequest(str);
        String action = params.get("action");
        long tid = 0;
        // Returns false only when the action is absent or empty. Every other case returns true,
        // including unknown actions, missing required parameters and parse failures, so true means
        // the link was claimed, not that a screen opened.
        if (!TextUtils.isEmpty(action)) {
            try {
            // The false argument opens the topic for viewing; compose_status below passes true
            // with the same tid lookup.
            if (action.equals("view_topic")) {
                if (!params.containsKey("tid")) {
                    return true;
                }
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.parseLong(params.get("tid")), false, "探索");
            } else if (action.equals("compose_status")) {
                if (!params.containsKey("tid")) {
                    return true;
                }
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.parseLong(params.get("tid")), true, "探索");
            } else if (action.equals("view_status")) {
                if (!params.containsKey("pid")) {
                    return true;
                }
                // A short_video post opens the video screen and returns at once, skipping the
                // analytics event and the news screen.
                if (params.containsKey("pid") && params.containsKey("post_type") && params.get("post_type").equals("short_video")) {
                    Intent intent = new Intent(context, VideoActivityForAD.class);
                    intent.putExtra("pid", Long.valueOf(params.get("pid")));
                    context.startActivity(intent);
                    return true;
                }
                // Records an analytics event before the post screen opens.
                MobclickAgent.onEvent(context, "readpost");
                if (params.containsKey("tid")) {
                    String tidStr = params.get("tid");
                    try {
                        // A tid that cannot be parsed leaves tid at 0, and the post still opens.
                        tid = Long.valueOf(tidStr);
                    } catch (Exception e) {
                    }
                }
                TopicAndNewsPrivacyUtil.delayStartNewsActivity(context, Long.valueOf(params.get("pid")), tid);
            } else if (action.equals("view_profile")) {
                if (!params.containsKey("uid")) {
                    return true;
                }
            } else if (action.equals("show_promotion")) {
                // 操作Url
                int startIndex = url.indexOf("{");
                // The JSON payload is taken from the first '{' to the last '}' of the full,
                // undecoded URL, then URL-decoded before parsing.
                int lastIndx = url.lastIndexOf("}");
                if (startIndex == -1 || lastIndx == -1 || startIndex == lastIndx) {
                    return true;
                }
                try {
                    String promitionJsonStr = URLDecoder.decode(url.substring(startIndex, lastIndx + 1), "utf-8");
                    AdPromotion adPromotion = new Gson().fromJson(promitionJsonStr, AdPromotion.class);
                    // Hands the parsed promotion to operatePromtion, which may route back into
                    // this method for actions it does not handle itself.
                    operatePromtion(context, adPromotion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_hot_topic_list")) {
                ActivityLauncher.startToExploreHotTopicListActivity(context, false);
            } else if (action.equals("view_hot_user_list")) {
                ActivityLauncher.startToListUserActivity(context, false);
            } else if (action.equals("view_hot_status_list")) {
                ActivityLauncher.startToExploreHotPostListActivity(context, false);
            } else if (action.equals("view_hot_photo_comment_list")) {
                // 暂不处理
            } else if (action.equals("view_rank_user_list")) {
                // 暂不处理
            } else if (action.equals("edit_user_profile")) {
                // The profile editor opens only after the logged-in user loads asynchronously; a
                // null user opens nothing, and a load error shows a toast.
                UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
                    @Override
                    public void onResponse(LZUser user) {
                        if (user == null) {
                            return;
                        }
                        ActivityLauncher.startToUserEditActivity(context, user
                                , false);
                    }

                    @Override
                    public void onErrorResponse(ErrorData error) {
                        UIHelper.ToastBadMessage(R.string.toast_fetch_user_failed);
                    }
                });
            } else if (action.equals("invite_friend")) {
                ActivityLauncher.startToFindFriendActivity(context, false);
            } else if (action.equals("view_special_subject_list")) {
                ActivityLauncher.startToSpecialSubjectListActivity(context, false);
            } else if (action.equals("view_special_subject")) {
                if (!params.containsKey("sid")) {
                    return true;
                }
                LZSpecialSubject special = new LZSpecialSubject();
                // The sid is trimmed before parsing; a non-numeric value throws
                // NumberFormatException, which the outer catch handles.
                special.setId(Long.parseLong(params.get("sid").trim()));
                ActivityLauncher.startToSpecialSubjcetDetailActivity(context, special, false);
            } else if (action.equals("view_rec_topic_list")) {
                ActivityLauncher.startToExploreHotTopicListActivity(context, 0);
            } else if (action.equals("open_tab")) {
                if (!params.containsKey("url")) {
                    return true;
                }
                try {
                    // The target address arrives URL-encoded inside the query and is decoded
                    // before the web view opens.
                    ActivityLauncher.startToSimpleWebviewActivity(context,
                            URLDecoder.decode(params.get("url"), "utf-8"), true, false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_category_topic")) {
                if (!params.containsKey("category_name")) {
                    return true;
                }
                try {
                    // The decoded category name is passed as both the title and the lookup key.
                    String categoryName = URLDecoder.decode(params.get("category_name"), "utf-8");
                    ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, categoryName, categoryName, 1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_topic_category")) {
                context.startActivity(new Intent(context, AllCiyoActivity.class));
            } else if (action.equals("view_column")) {
                if (!params.containsKey("column_id") || !params.containsKey("name")) {
                    return true;
                }
                try {
                    String name = URLDecoder.decode(params.get("name"), "utf-8");
                    ActivityLauncher.startToColumnActivity(context, name, params.get("column_id"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_group_chat_detail")) {
                if (!params.containsKey("group_id")) {
                    return true;
                }
                long groupId = 0;
                try {
                    // A group_id that is missing a number or fails to parse leaves 0, and 0 opens
                    // no card.
                    groupId = Long.valueOf(params.get("group_id"));
                } catch (Exception e) {
                }
                if (groupId != 0) {
                    InfoCardManager.openGroupChatCard(context, groupId);
                }
            } else if (action.equals("view_topic_column")) {
                if (!params.containsKey("column_id")) {
                    return true;
                }
                if (!params.containsKey("name")) {
                    return true;
                }
                try {
                    String column_id = params.get("column_id");
                    String name = URLDecoder.decode(params.get("name"), "utf-8");
                    ActivityLauncher.startToColumnTopicActivity(context, name, column_id);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("view_obnevel_live_video")) {
                return true;
            } else if (action.equals("1")) {
                if (!params.containsKey("tid")) {
                    return true;
                }
                // Numeric action "1" opens the topic with true as the third argument, while
                // operatePromtion's "1" passes false.
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.valueOf(params.get("tid").trim()), true, "");
            } else if (action.equals("2")) {
                if (!params.containsKey("pid")) {
                    return true;
                }
                ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(params.get("pid").trim()), false);
                return true;
            } else if (action.equals("view_live")) {
                if (!params.containsKey("uid")) {
                    return true;
                }
                // Entering a live room needs an Activity; any other context does nothing, and the
                // link still counts as handled.
                if (context instanceof Activity) {
                    LiveManager.enterRoomOf((Activity) context, Long.parseLong(params.get("uid").trim()));
                }
                return true;
            }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }


    public static void operatePromtion(Context context, @Nullable AdPromotion adPromotion) {
        if (adPromotion != null) {
            try {
                String url = adPromotion.getUrl();
                String erciyuanHeader = "erciyuan://?";
                // Links with the app's scheme header are routed by action; any other URL opens in
                // the in-app web view.
                if (url.startsWith(erciyuanHeader)) {
                    String str = url.substring(erciyuanHeader.length(), url.length());
                    Map<String, String> params = URLRequest(str);
                    String action = params.get("action");
                    // A missing action or a missing tid or pid throws NullPointerException, which
                    // the catch-all below absorbs. Actions other than "0", "1" and "2" go to the
                    // full dispatcher with the original url.
                    if (action.equals("0")) {
                        TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.valueOf(params.get("tid").trim()), true, "探索");
                    } else if (action.equals("1")) {
                        TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, Long.valueOf(params.get("tid").trim()), false, "探索");
                    } else if (action.equals("2")) {
                        ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(params.get("pid").trim()), false);
                    } else {
                        operationWebviewErciyuanUrl(context, url);
                    }
                } else {
                    ActivityLauncher.startToSimpleWebviewActivity(context, adPromotion.getUrl(), true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static boolean isLetter(String str) {
        String regex = "[a-zA-Z]";
        // matches needs the whole string to be one ASCII letter: "a" is true, while "ab" and "é"
        // are false.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    // 使用正则表达式判断是否为单个数字
    public static boolean isNumber(String str) {
        // As with isLetter, only a single ASCII digit matches: "7" is true, "42" is false.
        String regex = "[0-9]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }

    }

    public static String getTopicShareUrl(LZTopic lzTopic) {
        // Appends the topic id to a fixed share address; a null topic throws.
        return "http://www.share-site.example/topic/invite/" + lzTopic.getId();
    }

    public static SpannableStringBuilder highLightKeyWord(String keyword, int keywordColor,
                                                          String orignStr) {
        SpannableStringBuilder ssb;
        // Without a keyword match the text comes back with no spans, and a null or empty original
        // becomes an empty builder.
        if (TextUtils.isEmpty(orignStr)
                || TextUtils.isEmpty(keyword)
                || !orignStr.contains(keyword)) {
            if (TextUtils.isEmpty(orignStr)) {
                ssb = new SpannableStringBuilder("");
            } else {
                ssb = new SpannableStringBuilder(orignStr);
            }
        } else {
            ssb = new SpannableStringBuilder(orignStr);
            int start = orignStr.indexOf(keyword);
            if (start >= 0) {
                int nlength = orignStr.length();
                while (start < nlength && start >= 0) {
                    ssb.setSpan(new ForegroundColorSpan(keywordColor), start,
                            start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(
                            new StyleSpan(android.graphics.Typeface.NORMAL),
                            start,
                            start + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The search resumes after the end of the previous match, so matches never
                    // overlap: "aa" in "aaaa" marks 0 to 2 and 2 to 4, and in "aaa" marks only 0
                    // to 2.
                    start = orignStr.indexOf(keyword,
                            start + keyword.length());
                }
            }
        }
        return ssb;
    }

    public static SpannableStringBuilder highLightKeyWord(String keyword, int commentColor, int keywordColor,
                                                          String orignStr) {
        SpannableStringBuilder ssb;
        if (TextUtils.isEmpty(orignStr)
                || TextUtils.isEmpty(keyword)
                || !orignStr.contains(keyword)) {
            if (TextUtils.isEmpty(orignStr)) {
                ssb = new SpannableStringBuilder("");
            } else {
                ssb = new SpannableStringBuilder(orignStr);
                // With no keyword match the whole text still gets the base colour.
                ssb.setSpan(new ForegroundColorSpan(commentColor), 0, orignStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            ssb = new SpannableStringBuilder(orignStr);
            // The keyword spans are added after this whole-text span, so the keyword ranges carry
            // both colours with the keyword colour added last.
            ssb.setSpan(new ForegroundColorSpan(commentColor), 0, orignStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = orignStr.indexOf(keyword);
            if (start >= 0) {
                int nlength = orignStr.length();
                while (start < nlength && start >= 0) {
                    ssb.setSpan(new ForegroundColorSpan(keywordColor), start,
                            start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(
                            new StyleSpan(android.graphics.Typeface.NORMAL),
                            start,
                            start + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = orignStr.indexOf(keyword,
                            start + keyword.length());
                }
            }
        }
        return ssb;
    }


    public static SpannableStringBuilder getSearchResultSpannableStringBuilder(Context context,
                                                                               String text, int highLightStart) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                text);
        try {
            int ciyuan_blue = context.getResources().getColor(R.color.ciyuan_blue);
            // Colours from highLightStart to the end: "Search: cats" with 8 colours "cats". An
            // out-of-range start throws inside the try, and the text comes back uncoloured.
            builder.setSpan(new ForegroundColorSpan(ciyuan_blue),
                    highLightStart, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return builder;
    }

    public static String getResourceString(int resId) {
        String str = "";
        // Resource ids are positive, so 0 or a negative id yields "" without a lookup; the lookup
        // uses the application context.
        if (resId > 0) {
            str = ErCiYuanApp.getAppContext().getResources().getString(resId);
        }
        return str;
    }


    public static String getResourceStringAndFormat(Context context, int resId, Object... objects) {
        if (context == null) {
            return "";
        }
        if (resId > 0) {
            try {
                // Formatting uses the device locale, so number formatting can vary by language.
                return String.format(Locale.getDefault(), context.getResources().getString(resId), objects);
            } catch (IllegalFormatConversionException e) {
                Logger.getInstance().error(e);
            }
        }
        return "";
    }

    /**
     * 全角转换为半角 （英文数字的转换）
     *
     * @param input
     * @return
     */

    public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the full-width ideographic space, which becomes the ASCII space 32.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Full-width characters 65281 to 65374 map to ASCII 33 to 126 by subtracting 65248:
            // full-width 'A' at 65313 becomes 65, 'A'.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 获取百度地图标注页地址, 标题超过10个字符时截断
     *
     * @param longitude
     * @param latitude
     * @param address
     * @return
     */
    public static String getBaiDuMapUriApiAddress(String longitude, String latitude, @NonNull String address) {
        String addressShort = address;
        // Only the title is shortened: a 14-character address gives its first 10 characters plus
        // "...", while the content keeps the full address.
        if (address.length() > 10) {
            addressShort = address.substring(0, 10) + "...";
        }
        // Both address strings are percent-encoded; the coordinates are inserted unencoded,
        // exactly as passed.
        return format("http://api.map.baidu.com/marker?location=%s,%s&title=%s&content=%s&output=html&src=次元社", longitude, latitude,
                Uri.encode(addressShort), Uri.encode(address));

    }

    public static String format(String format, Object... args) {
        // A null or empty format returns "" before String.format runs.
        if (TextUtils.isEmpty(format)) {
            return "";
        }
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * 判断是否是gif
     *
     * @return
     */
    public static boolean isGif(String imageUri) {
        if (TextUtils.isEmpty(imageUri)) {
            return false;
        }
        // 普通图片网址结尾
        if (!imageUri.endsWith(".gif")) {
            return false;
        }
        String temp = imageUri;
        if (imageUri.startsWith("file://")) {
            // Strips the file scheme so the type check gets a plain filesystem path; other URIs
            // are passed as they are.
            temp = imageUri.replaceFirst("file://", "");
        }
        // The ".gif" suffix alone is not enough: true needs FileType.getFileType to report "gif"
        // for the path as well.
        String fileType = FileType.getFileType(temp);
        // 是gif文件类型
        if ("gif".equals(
                fileType)) {
            return true;
        }
        return false;
    }

    public static boolean noEmpty(String targetStr) {
        return !TextUtils.isEmpty(targetStr);
    }

    public static String uncompressGzipToString(byte[] bytes) {
        // Null or empty input gives null rather than an empty string.
        if (bytes == null || bytes.length == 0)
            return null;

        String str = null;


        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream ungzip = null;
        try {
            ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            // Reads in 256-byte chunks until end of stream, collecting the inflated bytes in
            // memory.
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A corrupt or non-gzip input surfaces here as an IOException and gives null; the
            // finally block still closes the gzip stream.
            return null;
        } finally {
            FileUtil.closeQuietly(ungzip);
        }
        // toString()使用平台默认编码，也可以显式的指定如toString("GBK")
        str = out.toString();

        return str;
    }


    /**
     * 获得LZNews信息中时间和topic信息字符串
     */
    public static String getTopicAndTimeString(@Nullable LZTopic topic, long time) {
        // The timestamp is formatted with a month-and-day pattern through DateUtil.
        String dateStrignStr = DateUtil.timestampToStr(time, "MM月dd日");
        String topicTitle = "";
        // A null topic or a null title leaves the title empty, so the result starts with " | ".
        if (topic != null && topic.getTitle() != null) {
            topicTitle = topic.getTitle();
        }
        // Produces the title and the formatted day separated by " | ".
        return String.format("%1$s | %2$s", topicTitle, dateStrignStr);
    }

    /**
     * 读取txt文件的内容
     *
     * @param fileName 想要读取的文件对象
     * @return 返回文件内容
     */
    public String Read(String fileName) {
        String res = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fileName);
            // The buffer is sized from available(), and a single read call fills what it can.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            // The bytes are decoded as UTF-8; any exception is printed and leaves the result as
            // "".
            res = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading succeeded.
            FileUtil.closeQuietly(fin);
        }
        return res;
    }

}
