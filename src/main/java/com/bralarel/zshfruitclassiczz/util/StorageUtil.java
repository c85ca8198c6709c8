/*
 * Builds app paths on external storage: the app folder, created when missing, and its cache
 * subfolder, which is not created here.
 */
package com.bralarel.zshfruitclassiczz.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
    // 外部存储上的应用目录，以 "/" 结尾
    public static String getStoragePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "zshfruitclassiczz");
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    // 缓存目录，不以 "/" 结尾
    public static String getCachePath() {
        return getStoragePath() + "cache";
    }
}
