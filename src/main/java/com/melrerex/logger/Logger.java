/*
 * Routes app logging three ways. Thin wrappers pass text to android.util.Log, using LycheeApp as
 * the default tag. writeServiceErrorResponseToFile builds a JSON record of a server error with
 * device fields, encrypts it with DESUtil and appends it to one file, which is restarted once it
 * passes 5 MB. The static crash and log methods append plain JSON lines to files named by the
 * current minute. Each file write reads the directory from ErCiYuanApp.getInstance().getLogPath()
 * and creates it first if it is absent.
 */
package com.melrerex.logger;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZError;
import com.melrerex.util.DESUtil;
import com.melrerex.base.exceptionHandler.ExceptionUtil;
import com.melrerex.util.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

	private static Logger instance;
	/**
	 * Minute precision: this is the suffix of the crash and statistics file names, so each file
	 * collects one minute of records.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * Double-checked locking: the lock is taken only while instance is still null, and the second
	 * check inside it stops two threads that both saw null from each creating a Logger.
	 */
	public static Logger getInstance() {
		if (instance == null) {
			synchronized (Logger.class) {
				if (instance == null) {
					instance = new Logger();
				}
			}
		}
		return instance;
	}

	/**
	 * Walks the current stack from the top and returns the first frame that is not native, not in
	 * Thread and not in Logger, formatted as [thread name(thread id): File.java:line], e.g.
	 * [main(1): LoginActivity.java:88]; null when every frame is skipped.
	 */
	private String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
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
		// Falls back to the bare message when no caller frame was found, so the text never starts
		// with null.
		return (functionName == null ? msg : (functionName + " - " + msg));
	}

	public void info(String msg) {
		info("LycheeApp", msg);
	}

	public void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void verbose(String msg) {
		verbose("LycheeApp", msg);
	}

	public void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public void debug(String msg) {
		debug("LycheeApp", msg);
	}

	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void error(ErrorData errorData) {
		// Each LZError message is logged as its own error line under the default tag; a null
		// ErrorData or a null error list logs nothing.
		if (errorData != null && errorData.getErrors() != null) {
			List<LZError> errors = errorData.getErrors();
			for (LZError error : errors) {
				error(error.getMesssage());
			}
		}

	}

	public void error(String msg) {
		error("LycheeApp", msg);
	}

	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	public void error(Exception e){
		error("LycheeApp", e);
	}
	
	public void error(String tag,Exception e){
		// The exception is first turned into text by ExceptionUtil.getCrashInfo, and that string
		// is what Log.e receives.
		String info = ExceptionUtil.getCrashInfo(e);
		Log.e(tag, info);
	}

	public void error(Throwable ex) {
		error("LycheeApp", ex);
	}

	public void error(String tag, Throwable ex) {
		String info = ExceptionUtil.getCrashInfo(ex);
		Log.e(tag, info);
	}

	/** Name of the file (under the log path) that keeps the error answers of the server. */
	public static final String SERVICE_ERROR_RESPONSE_NAME = "service_error_response.log";
	/** Above this size (MB) the error file is written anew. */
	private static final int LOG_FILE_SIZE_LIMIT = 5;

	public void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Goes to debug level; unlike the static log methods, nothing is written to a statistics file.
	 */
	public void log(String tag, String msg) {
		debug(tag, msg);
	}

	public void logException(Exception e) {
		error(e);
	}

	public void logError(ErrorData errorData) {
		error(errorData);
	}

	/** Logs a long message in parts that the console shows whole. */
	public void infoLongMessage(String tag, String info) {
		if (info == null) {
			return;
		}
		// Splits the text into 2048-character pieces logged in order, so a 5000-character text
		// gives lines of 2048, 2048 and 904 characters; 2048 or fewer goes out as one line.
		while (info.length() > 2048) {
			Log.i(tag, info.substring(0, 2048));
			info = info.substring(2048);
		}
		Log.i(tag, info);
	}

	/**
	 * Writes a server's error answer (as JSON) and the URL asked to the error file, one record
	 * encrypted with DESUtil between blank lines.
	 */
	public void writeServiceErrorResponseToFile(Object errorResponse, String url) {
		if (errorResponse == null) {
			return;
		}
		try {
			// Gson serialises the response and JSONObject parses it back so it nests as an object
			// under content; if the response does not serialise to a JSON object, the parse throws
			// and nothing is written.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", new JSONObject(new Gson().toJson(errorResponse)));
			if (!TextUtils.isEmpty(url)) {
				map.put("url", url);
			}
			writeServiceErrorResponseToFile(map);
		} catch (Exception ignored) {
		}
	}

	public void writeServiceErrorResponseToFile(HashMap<String, Object> logDetail) {
		if (logDetail == null) {
			return;
		}
		JSONObject jobj = new JSONObject();
		try {
			// The fixed fields go in first, so a key of the same name in logDetail, such as time,
			// replaces them.
			jobj.put("time", System.currentTimeMillis() / 1000);
			jobj.put("model", Build.MODEL);
			jobj.put("system", Build.VERSION.SDK_INT);
			for (Map.Entry<String, Object> entry : logDetail.entrySet()) {
				jobj.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
		}
		File logDir = new File(ErCiYuanApp.getInstance().getLogPath());
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		File logFile = new File(logDir, SERVICE_ERROR_RESPONSE_NAME);
		FileWriter writer = null;
		try {
			// Appends while the file is at most 5 × 1024 × 1024 = 5,242,880 bytes; a larger file
			// is truncated and this record starts it afresh. A missing file has length 0, so it is
			// created in append mode.
			boolean append = logFile.length() <= LOG_FILE_SIZE_LIMIT * 1024L * 1024L;
			writer = new FileWriter(logFile, append);
			writer.write("\n" + DESUtil.encrypto(jobj.toString()) + "\n");
		} catch (IOException e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** A JSON object or array laid out over several lines; other text as it is. */
	public String wrapJson(String jsonStr) {
		// Null and empty input return the fixed text jsonStr is empty, never null.
		if (TextUtils.isEmpty(jsonStr)) {
			return "jsonStr is empty";
		}
		try {
			// Only the first character picks the parser, indenting by 4 spaces; text starting with
			// anything else, leading whitespace included, or failing to parse is returned
			// unchanged.
			if (jsonStr.startsWith("{")) {
				return new JSONObject(jsonStr).toString(4);
			} else if (jsonStr.startsWith("[")) {
				return new org.json.JSONArray(jsonStr).toString(4);
			}
		} catch (JSONException e) {
		}
		return jsonStr;
	}

	private static final String CRASH_NAME = "crash.log_";
	private static final String STATISTICS_NAME = "log.log_";

	/**
	 * One JSON line with version, ANDROID_ID, model, screen size from Define, SDK level and
	 * release, an empty action and the escaped crash text; a JSONException drops the record.
	 */
	public static void crash(String crashInfo) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("time", System.currentTimeMillis() / 1000);
			jsonObj.put("version", ErCiYuanApp.getInstance().getAppVersion());
			jsonObj.put("device", Settings.Secure.getString(ErCiYuanApp
					.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
			jsonObj.put("model", Build.MODEL);
			jsonObj.put("screen", Define.widthPx + "_" + Define.heightPx);
			jsonObj.put("system", Build.VERSION.SDK_INT);
			jsonObj.put("system_detail", Build.VERSION.RELEASE);
			jsonObj.put("action", "");
			jsonObj.put("exception", ExceptionUtil.escape(crashInfo));
			Logger.write(jsonObj.toString() + "\n", CRASH_NAME);
		} catch (JSONException e) {
		}

	}

	public static void log(String action) {

	}

	public static void log(String action, int duration) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("time", System.currentTimeMillis() / 1000);
			jsonObj.put("version", ErCiYuanApp.getInstance().getAppVersion());
			jsonObj.put("device", Settings.Secure.getString(ErCiYuanApp
					.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
			jsonObj.put("model", Build.MODEL);
			jsonObj.put("screen", Define.widthPx + "_" + Define.heightPx);
			jsonObj.put("system", Build.VERSION.SDK_INT);
			jsonObj.put("system_detail", Build.VERSION.RELEASE);
			jsonObj.put("action", action);
			// A duration of -1 is stored as an empty string, any other value as the number.
			jsonObj.put("duration", duration == -1 ? "" : duration);
			jsonObj.put("exception", "");
			Logger.write(jsonObj.toString() + "\n", STATISTICS_NAME);
		} catch (JSONException e) {
		}

	}

	/**
	 * The name joins log path, prefix and minute as plain strings, so calls within one minute
	 * share a file; it sits inside the log directory only if getLogPath ends with a separator.
	 */
	private static void write(String msg, String fileName) {
		File logDir = new File(ErCiYuanApp.getInstance()
				.getLogPath());
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		File logFile = new File(ErCiYuanApp.getInstance().getLogPath()
				+ fileName + DateUtil
				.timestampToStr(System.currentTimeMillis(), TIME_FORMAT));
		FileWriter writer = null;
		try {
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			writer = new FileWriter(logFile, true);
			writer.write(msg);
		} catch (IOException e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}

	}

}
