/*
 * Handles broadcasts for LockService in four checks, each keyed to a different action, so one
 * intent triggers at most one of them. Screen off raises the lock screen if enable_screen_lock is
 * on and no call is active. The pass action cancels the pending relock and sets unlockPassed. The
 * relock action posts the relock runnable and clears unlockPassed. The kill action schedules
 * KillLockerRunnable on the service's kill handler.
 */
package com.bralarel.zshfruitclassiczz;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

final class ScreenEventReceiver extends BroadcastReceiver {
    final LockService service;

    ScreenEventReceiver(LockService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //  第一步  屏幕关闭后，调出锁屏
        String action = intent.getAction();
        // The empty then-branch means the lock screen is shown only for ACTION_SCREEN_OFF with the
        // setting on and LockService.inCall false.
        if (!action.equals(Intent.ACTION_SCREEN_OFF) || !(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_screen_lock", false)) || LockService.inCall) {
        } else {
            KeyguardLock keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
            // The system keyguard is disabled before the app's own lock screen is shown.
            keyguardLock.disableKeyguard();
            LockService.showLockScreen(service);
        }
        //  第二步 解锁成功
        if (action.equals("com.bralarel.zshfruitclassiczz.ACTION_SCREEN_LOCK_PASS") && (LockService.lockEnabled)) {
            // The handler and relock runnable belong to the service and may still be null, so both
            // are checked before use.
            if (this.service.handler != null && this.service.relockRunnable != null) {
                this.service.handler.removeCallbacks(this.service.relockRunnable);
            }
            LockService.unlockPassed = true;//解锁成功
        }
        //  第三步  再次调出锁屏
        if (action.equals("com.bralarel.zshfruitclassiczz.ACTION_SCREEN_LOCK_RELOCK") && (LockService.lockEnabled) && this.service.handler != null && this.service.relockRunnable != null) {
            this.service.handler.post(this.service.relockRunnable);
            LockService.unlockPassed = false;
        }
        if (action.equals("com.kk.locker.action_kill_locker_process")) {
            // ScreenLockActivity sends this action from onDestroy; the process kill then runs 500
            // ms later on killHandler.
            this.service.killHandler.postDelayed(this.service.killLockerRunnable, 500);
        }
    }
}
