/*
 * Adapts the lock activity's unlock method to a Runnable, so a component that holds only a
 * Runnable can trigger the unlock.
 */
package com.bralarel.zshfruitclassiczz;

final class PinCallback implements Runnable {
    final ScreenLockActivity activity;

    PinCallback(ScreenLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.unlock();
    }
}
