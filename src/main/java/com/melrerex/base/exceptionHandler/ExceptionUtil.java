/*
 * Turns a Throwable into one string of printed stack traces; escape passes text through unchanged,
 * including null.
 */
package com.melrerex.base.exceptionHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * App异常时处理
 */
public class ExceptionUtil {

    /**
     * 获取App崩溃异常信息（包含所有 cause 的堆栈）
     */
    public static String getCrashInfo(Throwable ex) {

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        // printStackTrace already prints the "Caused by" chain, so for A caused by B caused by C
        // the text holds A's full trace, then B's with C, then C's alone.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        String result = writer.toString();
        printWriter.close();

        return result;
    }

    /**
     * 原样返回文本，null 仍返回 null
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        return text;
    }
}
