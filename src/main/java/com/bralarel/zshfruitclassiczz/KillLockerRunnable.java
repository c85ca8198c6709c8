/*
 * Ends the lock screen's process: reads the pid that ScreenLockActivity stored in the
 * multi-process sp_lock preferences and kills it, where a stored 0 means no pid was recorded and
 * nothing is killed.
 */
package com.bralarel.zshfruitclassiczz;

import android.content.Context;

final class KillLockerRunnable implements Runnable {
    final LockService service;

    KillLockerRunnable(LockService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        int pid = this.service.getSharedPreferences("sp_lock", Context.MODE_MULTI_PROCESS).getInt("key_locker_pid", 0);
        if (pid != 0) {
            android.os.Process.killProcess(pid);
        }
        System.gc();
    }
}
