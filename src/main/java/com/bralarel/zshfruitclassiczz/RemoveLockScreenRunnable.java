/*
 * Runnable posted on a service handler that removes the lock screen through
 * LockService.removeLockScreen, then drops any further queued posts of itself and logs the
 * removal.
 */
package com.bralarel.zshfruitclassiczz;

import android.os.Handler;

import com.google.analytics.tracking.android.EasyTracker;
import com.bralarel.zshfruitclassiczz.util.DebugLogger;
import com.bralarel.zshfruitclassiczz.util.ErrorLogger;

final class RemoveLockScreenRunnable implements Runnable {
    final LockService service;
    private final Handler handler;

    RemoveLockScreenRunnable(LockService service, Handler h) {
        this.service = service;
        this.handler = h;
    }

    @Override
    public final void run() {
        this.service.removeLockScreen();
        // Removing callbacks after the work cancels other queued copies of this runnable, so
        // removeLockScreen does not run again from a duplicate post.
        handler.removeCallbacks(this);
        DebugLogger.log("LockService", "in run 6000, after removeLockScreen ");
        try {
            ErrorLogger.log("LockService", "remove_showHomePressedBlockScreen(v1.5)");
        } catch (Exception e) {
            // If the first log call throws, the tracker is given the service as its context and
            // the same log call is made once more, outside any try.
            EasyTracker.getInstance().setContext(this.service);
            ErrorLogger.log("LockService", "remove_showHomePressedBlockScreen(v1.5)");
        }
    }
}
