/*
 * Turns each battery broadcast into a whole percent, stores it on the lock screen activity and
 * passes it, with a charging flag, to the activity's battery display. Missing extras default to
 * level 0 and scale 100.
 */
package com.bralarel.zshfruitclassiczz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryStateReceiver extends BroadcastReceiver {
    final ScreenLockActivity activity;

    BatteryStateReceiver(ScreenLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Integer division truncates; level 25 of scale 50 gives 2500 / 50 = 50.
        activity.batteryLevel = level * 100 / scale;
        ScreenLockActivity.updateBattery(activity, activity.batteryLevel,
                status == BatteryManager.BATTERY_STATUS_CHARGING);
    }
}
