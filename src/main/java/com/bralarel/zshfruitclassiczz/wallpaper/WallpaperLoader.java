/*
 * Helpers for fitting a wallpaper to the screen: reading the display size, and decoding an image
 * file downsampled by the whole-number ratio between image and screen.
 */
package com.bralarel.zshfruitclassiczz.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;

import java.io.File;

public class WallpaperLoader {
    public static Point screenSize(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    // 按屏幕大小缩小解码，文件不存在时返回 null
    public static Bitmap loadBitmap(String path, int width, int height) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only pass above fills outWidth and outHeight without allocating pixels. A
        // 2160x3840 image on a 1080x1920 screen gives min(2, 2) = 2; an image smaller than the
        // screen gives 0, which is raised to 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
