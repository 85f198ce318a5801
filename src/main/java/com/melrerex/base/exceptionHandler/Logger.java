/*
 * Singleton that writes JSON log records to files under the SdcardUtils log path. Each error
 * overload ends in crash, which puts the text into a record carrying device metadata from
 * getLogJsonObject and appends it to a crash file. log(tag, duration) appends the same kind of
 * record to a statistics file. Service error responses go through Gson, are merged into a metadata
 * record, encrypted with DESUtil and written to the path from Define. writeToFile appends until a
 * file passes 5 MB, then overwrites it.
 */
package com.melrerex.base.exceptionHandler;

import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.utils.DESUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.utils.VersionUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常处理+日志系统打印日志
 */
public class Logger {

    private static final String STATISTICS_NAME = "log.log_";
    private static final String CRASH_NAME = "crash.log_";
    /**
     * Minute resolution in the file name: records written within one minute share a file, and each
     * new minute starts another.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Megabytes; writeToFile multiplies it out to 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 5;//M
    private static Logger instance;

    public static Logger getInstance() {

        // Lazily creates the shared instance; the second check inside the class lock stops a
        // thread that waited on the lock from creating another one.
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    private String getFunctionName() {

        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        // Skips native frames, Thread frames (getStackTrace itself) and Logger frames, so the
        // first remaining frame is the code that called into Logger, formatted as [threadName(id):
        // File.java:line].
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId() + "): "
                    + st.getFileName() + ":" + st.getLineNumber() + "]";
        }

        return null;
    }

    private String createMessage(String msg) {

        String functionName = getFunctionName();
        // Without a location the message is returned as is, otherwise it reads "[...] - msg".
        String message = (functionName == null) ? msg
                : "" + functionName + " - " + msg;

        return message;
    }

    public void info(String msg) {

        info("LycheeApp", msg);
    }

    public void info(String tag, String msg) {
    }

    /**
     * 解决信息过长，不能在控制台完全输出的问题：分段输出
     */
    public void infoLongMessage(String tag, String info) {

        try {
            // Up to 2048 characters go out in one call. Longer text is cut into 2048-character
            // pieces: 5000 characters log as 2048, 2048, then the remaining 904 after the loop. A
            // null info throws inside the try and is only printed.
            if (info.length() < 2048 || info.length() == 2048) {
                Log.i(tag, info);
                return;
            }
            while (info.length() > 2048) {
                String logString = info.substring(0, 2048);
                info = info.substring(2048);
                Log.i(tag, logString);
            }
            Log.i(tag, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void verbose(String msg) {

        verbose("LycheeApp", msg);
    }

    public void verbose(String tag, String msg) {
    }

    public void debug(String msg) {

        debug("LycheeApp", msg);
    }

    public void debug(String tag, String msg) {
    }

    public void error(ErrorData data) {
        // A null ErrorData or error list logs nothing; otherwise each LZError message goes through
        // crash separately.
        if (data == null || data.getErrors() == null) {
            return;
        }
        for (LZError lzError : data.getErrors()) {
            error(lzError.getMesssage());
        }
    }

    public void error(String msg) {

        error("LycheeApp", msg);
    }

    public void error(String tag, String msg) {

        // The tag is not used; the message is written as is, without the location header the
        // exception overloads add.
        crash(msg);

    }

    public void error(Exception ex) {

        error("LycheeApp", ex);
    }

    /**
     * 程序中捕捉的异常处理：记录到日志文件
     */
    public void error(String tag, Exception ex) {

        // The full trace, causes included, is prefixed with the caller's file, line and method.
        crash(wrapLogWithMethodLocation(ExceptionUtil.getCrashInfo(ex)));

    }

    public void error(Throwable tr) {

        error("LycheeApp", tr);

    }

    public void error(String tag, Throwable tr) {

        crash(wrapLogWithMethodLocation(ExceptionUtil.getCrashInfo(tr)));

    }

    /**
     * App奔溃时写入日志
     */
    public void crash(String action) {

        try {
            JSONObject jobj = getLogJsonObject();

            // Crash records carry an empty action; the text goes under "exception".
            jobj.put("action", "");
            jobj.put("exception", ExceptionUtil.escape(action));

            // One JSON record per line in the crash file for the current minute. A JSONException
            // drops the record silently.
            write(jobj.toString() + "\n", CRASH_NAME);
        } catch (JSONException e) {
        }
    }

    /**
     * 服务返回的错误响应内容记录到日志文件中。
     *
     * @param errorResponse 错误响应内容，会被序列化为 JSON。
     * @param url           请求的服务URL。
     */
    public void writeServiceErrorResponseToFile(@Nullable Object errorResponse, String url) {
        if (errorResponse == null) {
            return;
        }

        try {
            Gson gson = new Gson();
            // Gson output is parsed back into a JSONObject so the response nests as an object, not
            // as a quoted string. If it serializes to anything but a JSON object (an array or a
            // plain string), the parse throws and nothing is written.
            String contentJSONText = gson.toJson(errorResponse);

            HashMap<String, Object> map = new HashMap<>();
            map.put("content", new JSONObject(contentJSONText));

            if (!TextUtils.isEmpty(url)) {
                map.put("url", url);
            }

            // A HashMap is more specific than Object, so this resolves to the single-argument
            // overload.
            writeServiceErrorResponseToFile(map);
        } catch (Exception ignored) {
        }
    }

    /**
     * 用户行为日志：搜集应用消耗时间
     */
    public void log(String tag, int duration) {

        try {
            JSONObject jobj = getLogJsonObject();

            jobj.put("action", tag);
            // -1 is stored as an empty string; any other value as a number, so 350 becomes
            // "duration":350.
            jobj.put("duration", duration == -1 ? "" : Integer.valueOf(duration));

            write(jobj.toString() + "\n", STATISTICS_NAME);
        } catch (JSONException e) {
        }
    }

    public void log(String tag) {
    }

    /**
     * 客户端接口请求：错误日志
     *
     * @param logDetail
     */
    public void writeServiceErrorResponseToFile(HashMap<String, Object> logDetail) {

        if (logDetail == null) {
            return;
        }

        checkLogDir();

        File errorResponseLogFile = new File(Define.getServiceErrorResponseFilePath());
        // Metadata is put first, so a map key such as "time" replaces the metadata value. A
        // failing put stops the remaining entries, but the record is still written.
        JSONObject jobj = getLogJsonObject();

        try {
            for (Map.Entry<String, Object> entry : logDetail.entrySet()) {
                jobj.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The whole record is encrypted and wrapped in newlines, so entries stay apart on separate
        // lines in the file.
        writeToFile(errorResponseLogFile, wrapMessageWithSpaceAndEncryption(jobj.toString()));
    }

    private void write(String msg, String filename) {

        checkLogDir();

        // Path is log directory + prefix + minute timestamp, giving one file per prefix per
        // minute.
        String filepath = SdcardUtils.getInstance().getLogPath() + filename + DateUtil.timestampToStr(System.currentTimeMillis(), TIME_FORMAT);
        File logFile = new File(filepath);
        writeToFile(logFile, msg);
    }

    private static JSONObject getLogJsonObject() {

        JSONObject jobj = new JSONObject();

        // Fields are added in order; if one fails, the later fields are missing and the partial
        // record is still returned.
        try {
            jobj.put("time", DateUtil.timestampToStr(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss"));
            jobj.put("version", VersionUtil.getAppVersionName());
            jobj.put("device", Settings.Secure.getString(ErCiYuanApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
            jobj.put("model", android.os.Build.MODEL);
            jobj.put("screen", UIHelper.getScreenWidthPix(null) + "_" + UIHelper.getScreenHeightPix(null));
            jobj.put("system", Build.VERSION.SDK_INT);
            jobj.put("system_detail", android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
        }

        return jobj;
    }

    private String wrapMessageWithSpaceAndEncryption(String msg) {

        return "\n" + DESUtil.encrypto(msg) + "\n";
    }

    private void checkLogDir() {

        File file = new File(SdcardUtils.getInstance().getLogPath());
        if (!file.exists()) {
            // mkdirs also creates missing parents; its result is not checked, so a failure shows
            // up only as a failed write.
            file.mkdirs();
        }
    }

    private void writeToFile(File logFile, String msg) {

        FileWriter writer = null;

        try {

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // A file over 5,242,880 bytes is truncated and restarts with this message; otherwise
            // the message is appended. IOExceptions are swallowed.
            if (logFile.length() > LOG_FILE_SIZE_LIMIT * 1024L * 1024L) {
                // 超过大小限制时覆盖写入
                writer = new FileWriter(logFile, false);
            } else {
                writer = new FileWriter(logFile, true);
            }

            writer.write(msg);

        } catch (IOException e) {
        } finally {
            // Closed in finally so the handle is released even when the write throws.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private String wrapLogWithMethodLocation(String errorLog) {

        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        int length = sts.length;
        int firstReportIndex = 3;//过滤前3个
        int currentI = 0;
        // Finds the first Logger frame; frames before it belong to the VM and
        // Thread.getStackTrace.
        for (int i = 0; i < length; ++i) {
            currentI = i;
            StackTraceElement st = sts[i];
            if (st.getClassName().equals(Logger.class.getName())) {
                break;
            }
        }
        // Reached through error(Exception), frame i is this method, i+1 error(String, Exception),
        // i+2 error(Exception), and i+3 the code that called Logger.
        int reportIndex = currentI + firstReportIndex;
        StackTraceElement stackTraceElementReport = sts[reportIndex];
        String fileName = stackTraceElementReport.getFileName();
        String invokeMethodName = stackTraceElementReport.getMethodName();
        int errorLine = stackTraceElementReport.getLineNumber();

        // Builds a header such as "   (Foo.java:42)# load   :" followed by a newline and the
        // formatted log.
        StringBuilder setBuilder = new StringBuilder();
        setBuilder.append("   (");
        setBuilder.append(fileName);
        setBuilder.append(":");
        setBuilder.append(errorLine);
        setBuilder.append(")");
        setBuilder.append("# ");
        setBuilder.append(invokeMethodName);
        setBuilder.append("   ");
        setBuilder.append(":");
        setBuilder.append("\n");
        setBuilder.append(wrapJson(errorLog));

        return setBuilder.toString();
    }

    public String wrapJson(String jsonStr) {
        // Empty or null text is replaced by a fixed placeholder.
        if (TextUtils.isEmpty(jsonStr)) {
            return "jsonStr is empty";
        }
        try {
            // Text starting with "{" or "[" is pretty-printed with 4-space indent between marker
            // lines. Anything else, such as a stack trace, is returned unchanged, and so is text
            // that fails to parse.
            if (jsonStr.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String message = jsonObject.toString(4);
                jsonStr = ">>>>>>>>>>>>>>JSONObject>>>>>>>>>>>>>>" + "\n   " + message + "\n<<<<<<<<<<<<<JSONObject<<<<<<<<<<<<<" + "\n";
                return jsonStr;
            } else if (jsonStr.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                String message = jsonArray.toString(4);
                jsonStr = ">>>>>>>>>>>>>>JSONArray>>>>>>>>>>>>>>" + "\n   " + message + "\n<<<<<<<<<<<<<JSONArray<<<<<<<<<<<<<" + "\n";
                return jsonStr;
            } else {
                return jsonStr;
            }
        } catch (JSONException e) {
        }
        return jsonStr;
    }
}
