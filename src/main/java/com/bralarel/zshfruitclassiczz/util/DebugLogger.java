/*
 * Thin wrapper that sends a message to Logcat at debug level under the given tag.
 */
package com.bralarel.zshfruitclassiczz.util;

import android.util.Log;

public class DebugLogger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
