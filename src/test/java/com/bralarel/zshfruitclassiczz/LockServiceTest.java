/*
 * Robolectric tests that create LockService for each test and drive it with broadcasts and
 * shadowed telephony and power state. They then check started activities, views added through the
 * window manager and killed processes. The static flags are reset in setUp because they outlive
 * each service instance within the test JVM.
 */
package com.bralarel.zshfruitclassiczz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockService> controller;

    @Before
    public void setUp() {
        LockService.inCall = false;
        LockService.unlockPassed = false;
        // create() runs onCreate, which registers the receiver and call listener before any test
        // sends a broadcast.
        controller = Robolectric.buildService(LockService.class).create();
    }

    @After
    public void tearDown() {
        // Destroying unregisters the receiver and listener; otherwise broadcasts in a later test
        // would also reach this service.
        controller.destroy();
    }

    private void send(String action) {
        // Delivery is queued on the main looper; idling it makes the receiver run before the next
        // assertion.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enableLock(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_screen_lock", enabled).commit();
    }

    private int covers() {
        WindowManager windowManager = (WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE);
        // The only window view the service adds is the black cover, so this size is the number of
        // covers showing.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size();
    }

    private boolean lockShown() {
        // Each call takes the next started activity off the queue, so later checks see only new
        // starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(ScreenLockActivity.class.getName());
    }

    @Test
    public void launcherFromManifestStartsLockService() throws Exception {
        // The launcher activity is resolved from the manifest rather than named, so the test
        // follows whatever the manifest declares.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenOffShowsLockOnlyWhenEnabledNotInCallAndNotActive() {
        // Screen-off is tried with the lock disabled, during a call, and with the locker flag set;
        // none of these shows the lock or a cover. With all gates open, one cover appears and is
        // gone after the 6000 ms removal.
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(lockShown());
        enableLock(true);
        LockService.inCall = true;
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(lockShown());
        LockService.setLockerActive(app, true);
        LockService.inCall = false;
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(lockShown());
        assertEquals(0, covers());

        LockService.setLockerActive(app, false);
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(lockShown());
        assertEquals(1, covers());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(0, covers());
    }

    @Test
    public void callEndRelocksWhenScreenIsOff() {
        enableLock(true);
        // With the screen reported off, the end of a call must relock. setCallState notifies the
        // registered listener at once, which is why inCall is already true.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(LockService.inCall);
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(lockShown());
        // While ringing, the screen-off broadcast was ignored; going idle clears inCall and shows
        // the lock.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockService.inCall);
        assertTrue(lockShown());
    }

    @Test
    public void unlockPassCancelsPendingRelock() {
        LockService service = controller.get();
        // Queues a relock 1000 ms ahead. The pass broadcast must cancel it, so letting 1000 ms
        // pass starts no activity.
        service.handler.postDelayed(service.relockRunnable, 1000);
        send("com.bralarel.zshfruitclassiczz.ACTION_SCREEN_LOCK_PASS");
        assertTrue(LockService.unlockPassed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void killBroadcastKillsStoredLockerPid500msLater() {
        // The pid to kill is read from sp_lock; the kill is delayed, so it is absent at once and
        // recorded only after 500 ms.
        app.getSharedPreferences("sp_lock", Context.MODE_MULTI_PROCESS).edit().putInt("key_locker_pid", 4321).commit();
        send("com.kk.locker.action_kill_locker_process");
        assertFalse(ShadowProcess.wasKilled(4321));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(4321));
    }
}
