// Stand-in for the ad and update SDK, which can't be had here: it shows and fetches nothing.
package com.myad.sdk;

import android.content.Context;

public class GlobalAgent {
    public static void init(Context context) {
    }

    public static void checkUpdate(Context context) {
    }
}
