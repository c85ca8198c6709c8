/*
 * Tracks the phone's call state for the lock service. Ringing and off-hook set LockService.inCall,
 * which keeps ScreenEventReceiver from raising the lock screen during a call. A return to idle
 * sends the relock broadcast that ScreenEventReceiver turns into a post of the relock runnable.
 */
package com.bralarel.zshfruitclassiczz;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
    final ScreenEventReceiver receiver;
    private final Context context;

    CallStateListener(final ScreenEventReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Every branch clears unlockPassed, so an earlier successful unlock never survives a
        // change of call state.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                LockService.unlockPassed = false;
                LockService.inCall = false;
                // The receiver acts on this broadcast only when LockService.lockEnabled is set and
                // the service's handler and relock runnable exist.
                this.context.sendBroadcast(new Intent("com.bralarel.zshfruitclassiczz.ACTION_SCREEN_LOCK_RELOCK"));
                return;
            case TelephonyManager.CALL_STATE_RINGING:
                LockService.unlockPassed = false;
                LockService.inCall = true;
                return;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LockService.unlockPassed = false;
                LockService.inCall = true;
                return;
            default:
                LockService.unlockPassed = false;
                LockService.inCall = false;
                return;
        }
    }
}
