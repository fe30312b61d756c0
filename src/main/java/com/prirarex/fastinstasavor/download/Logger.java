/*
 * Writes formatted messages to the Android log under one fixed tag, and drops any call whose
 * priority is below a process-wide threshold. Each public method formats its arguments with
 * String.format. It then prefixes the text with the caller's file, line, method and thread name,
 * read from the current stack trace.
 */
package com.prirarex.fastinstasavor.download;

import android.util.Log;

public class Logger {

    private static String tag = "VLog";

    /**
     * Threshold compared against the Android priority constants; with the default WARN, verbose
     * and debug calls produce nothing while warn and error calls are written.
     */
    private static int level = Log.WARN;

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void verbose(String format, Object... args) {
        // A call logs when its own priority is at least the threshold, e.g. after
        // setLevel(Log.DEBUG) a debug call passes (DEBUG >= DEBUG) but a verbose call does not.
        if (Log.VERBOSE >= level) {
            Log.v(tag, withCallerInfo(String.format(format, args)));
        }
    }

    public static void debug(String format, Object... args) {
        if (Log.DEBUG >= level) {
            Log.d(tag, withCallerInfo(String.format(format, args)));
        }
    }

    public static void warn(String format, Object... args) {
        if (Log.WARN >= level) {
            Log.w(tag, withCallerInfo(String.format(format, args)));
        }
    }

    public static void warnWithThrowable(Throwable t, String format, Object... args) {
        if (Log.WARN >= level) {
            Log.w(tag, withCallerInfo(String.format(format, args)), t);
        }
    }

    public static void error(Throwable t, String format, Object... args) {
        if (Log.ERROR >= level) {
            Log.e(tag, withCallerInfo(String.format(format, args)), t);
        }
    }

    private static String withCallerInfo(String msg) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Relies on a fixed depth: every public method calls withCallerInfo directly, so index 4
        // lies past the stack-trace frames, this method and the public method, on the code that
        // called Logger; calling it through another helper would shift the caller.
        StackTraceElement caller = stackTrace[4];
        StringBuilder sb = new StringBuilder("[ (")
                .append(caller.getFileName())
                .append(':')
                .append(caller.getLineNumber())
                .append(")# ")
                .append(caller.getMethodName())
                .append(" -> ")
                .append(Thread.currentThread().getName())
                .append(" ] ")
                .append(msg);
        return sb.toString();
    }
}
