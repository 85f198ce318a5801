package com.melrerex.logger;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches an uncaught exception, writes it to the crash log (Logger.crash) and then hands it on
 * to the handler that was set before, so the process still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		try {
			Logger.crash(writer.toString());
		} catch (Throwable ignored) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
