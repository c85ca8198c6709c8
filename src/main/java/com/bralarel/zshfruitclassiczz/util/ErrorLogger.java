/*
 * Thin wrapper that sends a message to Logcat at error level under the given tag.
 */
package com.bralarel.zshfruitclassiczz.util;

import android.util.Log;

public class ErrorLogger {
    public static void log(String tag, String message) {
        Log.e(tag, message);
    }
}
