/*
 * Writes verbose log lines prefixed with the calling class, method and line number, which are read
 * from the current thread's stack trace. Nothing is logged while debugEnabled is false.
 */
package com.norritec.misc;

import android.util.Log;

public class Logout {
    private static boolean debugEnabled=false;      //  set to false to turn off log for release

    public static void logVerbose(String TAG, String msg)
    {
        if (debugEnabled) {
            Log.v(TAG, Logout.getCallerLocation() + msg);
        }
    }

    private static int getCallerLineNumber() {
        // The fixed index 5 counts back past this helper, getCallerLocation and logVerbose to the
        // code that called logVerbose. These helpers report that caller only when reached along
        // exactly that path.
        return Thread.currentThread().getStackTrace()[5].getLineNumber();
    }

    private static String getCallerClassName() {
        String file = Thread.currentThread().getStackTrace()[5].getFileName();
        // Drops the ".java" suffix from the source file name, e.g. "MainActivity.java" becomes
        // "MainActivity".
        return file.substring(0,file.length()-".java".length());
    }

    private static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[5].getMethodName();
    }

    private static String getCallerLocation() {
        return "[" + getCallerClassName() + "." + getCallerMethodName() + "()-" + getCallerLineNumber() + "]: ";
    }
}
