/*
 * Robolectric tests for the lock screen activity, each opening a fresh instance after writing the
 * preferences it reads. Unlocking counts as the activity finishing while the last broadcast is the
 * unlock-pass action that LockService listens for. Pages are found among the ViewPager's attached
 * children and buttons by their visible text. Status-bar receivers and the telephony listener are
 * fed through broadcasts and shadows, and then the views are checked.
 */
package com.bralarel.zshfruitclassiczz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralarel.zshfruitclassiczz.ui.LockPanelView;
import com.bralarel.zshfruitclassiczz.ui.PinView;
import com.bralarel.zshfruitclassiczz.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private ScreenLockActivity open() {
        // setup() drives create, start and resume, so receivers and listeners are registered
        // before the test acts.
        return Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
    }

    private <T extends View> T page(ScreenLockActivity activity, Class<T> type) {
        // Only attached pages are children, so a page outside the pager's offscreen range yields
        // null.
        for (int i = 0; i < activity.pager.getChildCount(); i++) {
            if (type.isInstance(activity.pager.getChildAt(i))) {
                return type.cast(activity.pager.getChildAt(i));
            }
        }
        return null;
    }

    private void press(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the visible text in the default locale; found.get(0) throws when no view has
        // that text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private boolean unlocked(ScreenLockActivity activity) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Finishing alone is not enough: the most recent broadcast must also be the unlock-pass
        // action.
        return activity.isFinishing() && !sent.isEmpty()
                && sent.get(sent.size() - 1).getAction().equals("com.bralarel.zshfruitclassiczz.ACTION_SCREEN_LOCK_PASS");
    }

    @Test
    public void opensOnLockPanelAndSlidingToEitherEndUnlocks() {
        // By default the panel is the middle of three pages, the status bar is visible, and the
        // activity marks itself active in sp_lock, the flag LockService checks before showing
        // again. Sliding to page 0 unlocks.
        ScreenLockActivity activity = open();
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(page(activity, LockPanelView.class) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_bar).getVisibility());
        assertTrue(app.getSharedPreferences("sp_lock", Context.MODE_MULTI_PROCESS).getBoolean("key_locker_active", false));
        activity.pager.setCurrentItem(0);
        assertTrue(unlocked(activity));

        // Hiding the status bar and choosing unlock animation "2" must hide the bar and select the
        // rotating exit transition; sliding to the last page unlocks as well.
        prefs.edit().putBoolean("show_status_bar", false).putString("pre_unlock_anim", "2").commit();
        activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.status_bar).getVisibility());
        activity.pager.setCurrentItem(2);
        assertTrue(unlocked(activity));
        assertEquals(R.anim.lock_screen_exit_rotate, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void statusBarFollowsBatteryWifiAndSignal() {
        ActivityController<ScreenLockActivity> controller = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        ScreenLockActivity activity = controller.get();
        // Level 25 of scale 50 is 50 percent, so the fill is expected at half the full energy
        // width; the charging status picks the charge-on drawable.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 25)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Idling delivers the queued broadcast to the activity's receiver.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("50%", activity.batteryText.getText().toString());
        int full = activity.getResources().getDimensionPixelOffset(R.dimen.battery_energy_width);
        assertEquals(full / 2, ((LinearLayout.LayoutParams) activity.batteryFill.getLayoutParams()).width);
        assertEquals(R.drawable.battery_charge_on, shadowOf(activity.batteryCharge.getDrawable()).getCreatedFromResId());

        // A connected Wi-Fi NetworkInfo shows the static wifi icon; a broadcast without the extra
        // hides it again.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ScreenLockActivity.wifiIcon.getVisibility());
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, ScreenLockActivity.wifiIcon.getVisibility());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the signal strength notifies the registered listener at once. An LTE RSRP of
        // -100 is expected to give level 2, which stays 2 after 2 * 5 / 4.
        shadowOf(telephony).setNetworkOperatorName("Test Operator");
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build())).build());
        assertEquals("Test Operator", activity.operatorName.getText().toString());
        assertEquals(2, activity.signalLevel);
        assertFalse(activity.signalLevel2.isEnabled());
        assertTrue(activity.signalLevel3.isEnabled());
        // After destroy, a stronger reading must leave signalLevel at 2, which shows the listener
        // was detached.
        controller.destroy();
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build())).build());
        assertEquals(2, activity.signalLevel);
    }

    @Test
    public void wallpaperFromCacheFileAndParallax() throws Exception {
        SharedPreferences wallpaper = app.getSharedPreferences("wallpaper_perfs", Context.MODE_MULTI_PROCESS);
        // Wallpaper action 2 loads the cached temp.png; with the file deleted, the root image has
        // no drawable.
        wallpaper.edit().putInt("key_wallpaper_action", 2).commit();
        File temp = new File(StorageUtil.getCachePath(), "temp.png");
        temp.delete();
        assertNull(((ImageView) open().findViewById(R.id.root)).getDrawable());

        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            // A 40x80 PNG is written into the cache folder, created just above because the storage
            // helper creates only its parent.
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putBoolean("enable_parallax_3d", true).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Parallax reads the accelerometer; the shadow adds one so the activity can register for
        // it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ScreenLockActivity activity = open();
        ImageView root = activity.findViewById(R.id.root);
        assertTrue(root.getDrawable() instanceof BitmapDrawable);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {2f, 0f, 4f}).build());
        // The expected left padding is x * 15 - 130; with x = 2 that is -100.
        assertEquals(2 * 15 - 130, root.getPaddingLeft());
    }

    @Test
    public void urgentUnlockKeysAndSound() {
        // The lock sound preference makes unlocking play R.raw.unlock through the shared
        // SoundPool.
        prefs.edit().putBoolean("enable_locksound_button", true).commit();
        ScreenLockActivity activity = open();
        // Volume down alone, pressed and released, must not unlock.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(activity.isFinishing());
        // Back down followed by volume down pressed and released unlocks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(unlocked(activity));
        // Playback waits for the load-complete callback; notifying it lets SoundLoadListener play
        // the sample.
        shadowOf(ScreenLockActivity.soundPool).notifyResourceLoaded(R.raw.unlock, true);
        assertTrue(shadowOf(ScreenLockActivity.soundPool).wasResourcePlayed(R.raw.unlock));

        prefs.edit().putString("pre_urgent_unlock", "1").commit();
        activity = open();
        // Urgent mode "1" reacts to a held volume-up key: repeat count 14 is not enough, and 15
        // unlocks.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 14));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 15));
        assertTrue(unlocked(activity));
    }

    @Test
    public void panelShortcutsUnlockAndStartTheirApp() {
        ScreenLockActivity activity = open();
        // Each shortcut unlocks first and then starts its app: messages by the mms-sms MIME type,
        // phone by ACTION_CALL_BUTTON.
        press(page(activity, LockPanelView.class), "Messages");
        assertTrue(unlocked(activity));
        assertEquals("vnd.android-dir/mms-sms", shadowOf(app).getNextStartedActivity().getType());
        activity = open();
        press(page(activity, LockPanelView.class), "Phone");
        assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void pinPageGuardsUnlockAndShortcuts() {
        // Enabling the PIN page with an empty code is rejected: the pager keeps three pages and
        // the preference is switched off.
        prefs.edit().putBoolean("enable_pin_view", true).putString("key_pin_code", "").commit();
        assertEquals(3, open().pager.getAdapter().getCount());
        assertFalse(prefs.getBoolean("enable_pin_view", true));

        prefs.edit().putBoolean("enable_pin_view", true).putString("key_pin_code", "12").commit();
        ScreenLockActivity activity = open();
        // With code "12", the pager opens at index 2. Sliding to 0, the urgent key sequence and
        // the Phone shortcut each end at index 1 instead of unlocking.
        assertEquals(2, activity.pager.getCurrentItem());
        activity.pager.setCurrentItem(0);
        assertEquals(1, activity.pager.getCurrentItem());
        activity.pager.setCurrentItem(2);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, activity.pager.getCurrentItem());
        activity.pager.setCurrentItem(2);
        press(page(activity, LockPanelView.class), "Phone");
        assertEquals(1, activity.pager.getCurrentItem());
        PinView pin = page(activity, PinView.class);
        // A wrong code keeps the lock and shows the pin_wrong toast; the right code unlocks, and
        // the Phone shortcut chosen earlier is then started.
        press(pin, "1");
        press(pin, "3");
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        press(pin, "1");
        press(pin, "2");
        assertTrue(unlocked(activity));
        assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(app).getNextStartedActivity().getAction());
    }
}
