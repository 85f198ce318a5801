package com.melrerex.logger;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.melrerex.data.ErrorData;
import com.melrerex.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZError;
import com.melrerex.util.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over android.util.Log with a default "LycheeApp" tag, plus static writers that
 * append one JSON record per line to files under the app log path.
 */
public class Logger {

	private static Logger instance;
	private static final String TIME_FORMAT = "yyyy-MM-dd hh:mm";

	/**
	 * Created lazily on first call; the lock is taken only while instance is still null.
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
	 * Frames from native code, from Thread (getStackTrace itself) and from this class are skipped,
	 * so the first remaining frame is the caller, e.g. "[main(1): LoginActivity.java:42]". Returns
	 * null when no such frame is left.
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

	/**
	 * Null ErrorData or a null error list logs nothing; otherwise each error becomes its own log
	 * line.
	 */
	public void error(ErrorData errorData) {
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

	private static final String CRASH_NAME = "crash.log_";
	private static final String STATISTICS_NAME = "log.log_";

	/**
	 * Appends one crash record to the crash file. JSON errors are dropped so that reporting a
	 * crash never throws. "time" is in seconds; "action" is always empty here and there is no
	 * "duration" key.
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
			// -1 means no duration and is written as an empty string.
			jsonObj.put("duration", duration == -1 ? "" : duration);
			jsonObj.put("exception", "");
			Logger.write(jsonObj.toString() + "\n", STATISTICS_NAME);
		} catch (JSONException e) {
		}

	}

	/**
	 * The file name is the log path, the prefix and the current time in TIME_FORMAT joined with no
	 * separator, so getLogPath() must end with one, and records are split into files by that
	 * minute-resolution stamp. Write failures are ignored.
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
