/*
 * Keeps the lock screen armed in the background. On creation it registers one receiver for
 * screen-off, unlock-pass, relock and kill-locker broadcasts, plus a call state listener, and on
 * destruction it undoes all of this. The static flags are shared with those helpers and the lock
 * activity, so they hold per process rather than per instance. Showing the lock puts a black
 * full-screen overlay in front, starts the lock activity and schedules the overlay's removal six
 * seconds later on the main-thread handler.
 */
package com.bralarel.zshfruitclassiczz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

public class LockService extends Service {
    /**
     * Static, so these flags outlive any one service instance; the tests reset unlockPassed and
     * inCall before each run.
     */
    static boolean unlockPassed = false;
    static boolean inCall = false;
    static boolean lockEnabled = false;
    /**
     * Both handlers post to the main looper, so every delayed runnable runs on the UI thread
     * alongside the receiver callbacks.
     */
    Handler handler;
    Runnable relockRunnable;
    Handler killHandler;
    Runnable killLockerRunnable;
    private ScreenEventReceiver receiver;
    private CallStateListener callStateListener;
    private View cover;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        killHandler = new Handler(Looper.getMainLooper());
        relockRunnable = new ScreenOffCheckRunnable(this);
        killLockerRunnable = new KillLockerRunnable(this);
        receiver = new ScreenEventReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.bralarel.zshfruitclassiczz.ACTION_SCREEN_LOCK_PASS");
        filter.addAction("com.bralarel.zshfruitclassiczz.ACTION_SCREEN_LOCK_RELOCK");
        filter.addAction("com.kk.locker.action_kill_locker_process");
        registerReceiver(receiver, filter);
        callStateListener = new CallStateListener(receiver, this);
        telephony().listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        lockEnabled = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the lock
        // stays armed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        lockEnabled = false;
        telephony().listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(receiver);
        // Dropping every pending callback, including a scheduled overlay removal, before removing
        // the overlay directly means no queued relock, kill or removal runs after destruction.
        handler.removeCallbacksAndMessages(null);
        killHandler.removeCallbacksAndMessages(null);
        removeLockScreen();
        super.onDestroy();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    // 先盖上一层全屏窗口，再启动锁屏界面，6 秒后移除
    static void showLockScreen(LockService service) {
        // The flag in sp_lock, written through setLockerActive, marks a lock activity as already
        // showing; returning here starts neither a second activity nor a cover.
        if (service.getSharedPreferences("sp_lock", MODE_MULTI_PROCESS).getBoolean("key_locker_active", false)) {
            return;
        }
        // The overlay is created at most once; a second call while it is up reuses it but still
        // schedules another removal.
        if (service.cover == null) {
            service.cover = new View(service);
            service.cover.setBackgroundColor(Color.BLACK);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.OPAQUE);
            ((WindowManager) service.getSystemService(WINDOW_SERVICE)).addView(service.cover, params);
        }
        ScreenLockActivity.launch(service);
        service.handler.postDelayed(new RemoveLockScreenRunnable(service, service.handler), 6000);
    }

    void removeLockScreen() {
        // The null check lets this run more than once, from the delayed runnable and from
        // onDestroy, without removing the view twice.
        if (cover != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(cover);
            cover = null;
        }
    }

    void reset() {
        // Cancels only a pending relock on the main handler; kill-locker callbacks on killHandler
        // stay queued. The tests expect an unlock-pass broadcast to cancel a pending relock.
        handler.removeCallbacks(relockRunnable);
    }

    static void setLockerActive(Context context, boolean active) {
        // commit writes synchronously, and MODE_MULTI_PROCESS makes the value readable from other
        // processes, so the next check in showLockScreen sees it.
        context.getSharedPreferences("sp_lock", MODE_MULTI_PROCESS).edit().putBoolean("key_locker_active", active).commit();
    }
}
