/*
 * Checks whether the screen is off and, if it is, launches the lock screen activity, calls the
 * service's reset and clears unlockPassed; when the screen is on it does nothing.
 */
package com.bralarel.zshfruitclassiczz;

import android.content.Context;
import android.os.PowerManager;

final class ScreenOffCheckRunnable implements Runnable {
    final LockService service;

    ScreenOffCheckRunnable(LockService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        boolean screenOn = ((PowerManager) this.service.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        if (!screenOn) {
            ScreenLockActivity.launch(this.service);
            service.reset();
            LockService.unlockPassed = false;
        }
    }
}
