/*
 * Log helpers used by every class: log and logd write to the Android log, and getThreadName
 * gives a prefix naming the current thread and the calling method.
 */
package com.obtatec.supergames;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String getThreadName() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        return "[" + Thread.currentThread().getName() + "] " + caller.getMethodName() + "() ";
    }
}
