/*
 * Full-screen lock screen that LockService shows. onCreate reads preferences to choose between
 * full screen and the system status bar, and to set the theme, text colour and wallpaper source.
 * It also registers the wifi, battery and signal listeners for its own status bar and builds a
 * ViewPager: blank page, lock panel, blank page, with a PinView inserted at index 1 when a PIN is
 * set. Swiping to an edge page unlocks, or moves to the PIN page if a PIN is set. Unlock
 * broadcasts the pass action, may play a sound, starts any pending SMS or dialer action and
 * finishes. Key combinations give an urgent unlock, and the accelerometer shifts the wallpaper for
 * a parallax effect.
 */
package com.bralarel.zshfruitclassiczz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.EasyTracker;
import com.bralarel.zshfruitclassiczz.wallpaper.WallpaperLoader;
import com.bralarel.zshfruitclassiczz.ui.LockPanelView;
import com.bralarel.zshfruitclassiczz.ui.PinView;
import com.bralarel.zshfruitclassiczz.util.ErrorLogger;
import com.bralarel.zshfruitclassiczz.util.StorageUtil;
import com.myad.sdk.GlobalAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenLockActivity extends Activity implements
        SensorEventListener, OnPageChangeListener {

    /**
     * Set true at the end of onCreate and false in onDestroy; being static, it reflects the last
     * instance to pass either point.
     */
    public static boolean running = false;
    public static boolean screenLockEnabled = true;
    private long startTime;
    private LockPanelView lockPanel;
    private RelativeLayout statusBar;
    private ImageView wallpaperView;
    private RelativeLayout bottomLayout;
    /**
     * Urgent-unlock state for mode 2 in two independent pairs: Back with Volume Down, and Back
     * with Volume Up.
     */
    private boolean backHeldForDown = false;
    private boolean volumeDownHeld = false;
    private boolean backHeldForUp = false;
    private boolean volumeUpHeld = false;
    /**
     * Pager pages in display order; the lock panel is always at size - 2, whether or not the PIN
     * page was inserted.
     */
    private List pages;
    ViewPager pager;
    private boolean pinEnabled;
    private boolean androidStatusBar;
    private boolean showStatusBar;
    private int textColor;
    int currentPage;
    // sensor_head
    List accelXHistory = new ArrayList<Float>();
    List accelZHistory = new ArrayList<Float>();
    float tiltX;
    float tiltY;
    private SensorManager sensorManager;
    private boolean wallpaperMode = false;
    // statusbar
    private BroadcastReceiver wifiReceiver = new WifiStateReceiver(
            ScreenLockActivity.this);
    private BroadcastReceiver batteryReceiver = new BatteryStateReceiver(
            ScreenLockActivity.this);
    public int batteryLevel;
    int signalLevel;
    private PhoneStateListener signalListener;
    TextView operatorName;
    ImageView signalLevel1;
    ImageView signalLevel2;
    ImageView signalLevel3;
    ImageView signalLevel4;
    ImageView signalLevel5;
    TextView batteryText;
    LinearLayout batteryFill;
    LinearLayout.LayoutParams batteryFillParams;
    private LinearLayout batteryIconLayout;
    ImageView batteryCharge;

    /**
     * Static so setWifiIconVisible can reach it without an instance; it refers to the view of the
     * most recently created activity.
     */
    static ImageView wifiIcon;//wifi_view

    /**
     * Parsed from pre_urgent_unlock (default "2"): 2 enables the Back-plus-volume combination, 1
     * enables a long volume press, and any other value disables urgent unlock in dispatchKeyEvent.
     */
    private int urgentUnlockMode;

    static SoundPool soundPool;
    static int soundId;
    /**
     * Action to run after unlocking: 1 opens messaging, 2 opens the call button screen, 0 does
     * nothing; unlock resets it to 0.
     */
    private int pendingAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature and flags are set before setContentView, which they must precede to
        // take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 根据状态栏显示的相关设置，来处理桌面锁屏是否全屏显示
        int showFlag = 0;
        showStatusBar = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("show_status_bar", true);
        androidStatusBar = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("android_status_bar", false);
        // The system status bar is kept only when both show_status_bar and android_status_bar are
        // on; in every other case the window goes full screen.
        if (showStatusBar && androidStatusBar) {
            showFlag = 1; // 显示 android 系统状态栏
        }

        if (showFlag == 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 显示系统状态栏时需要设置为非全屏模式
            getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        GlobalAgent.init(this);
        GlobalAgent.checkUpdate(this);
        wallpaperMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("sys_wallpaper", false);
        textColor = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("pre_textcolor", Color.WHITE);

        // The theme is chosen before setContentView, because setTheme affects only views inflated
        // after it.
        if (wallpaperMode) {
            this.setTheme(R.style.LockTheme_ShowWallpaper);
        } else
            this.setTheme(R.style.LockTheme);

        startTime = System.currentTimeMillis();

        setContentView(R.layout.activity_screen_lock);

        wallpaperView = (ImageView) findViewById(R.id.root);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
        // 设置 “底部” layout
        if (bottomLayout != null && wallpaperMode) {
            bottomLayout.setVisibility(View.GONE); // 不显示锁屏的底部 layout
        }
        statusBar = (RelativeLayout) findViewById(R.id.status_bar);
        wifiIcon = (ImageView) findViewById(R.id.wifi_icon);
        wifiIcon.setColorFilter(textColor);
        batteryText = (TextView) findViewById(R.id.battery_level);
        batteryText.setTextColor(textColor);
        batteryFill = (LinearLayout) findViewById(R.id.battery_icon_bg);
        batteryFill.setBackgroundColor(textColor);
        batteryIconLayout = (LinearLayout) findViewById(R.id.battery_icon);
        batteryCharge = (ImageView) findViewById(R.id.battery_charge);
        batteryCharge.setColorFilter(textColor);

        operatorName = (TextView) findViewById(R.id.operator_name);
        operatorName.setTextColor(textColor);
        signalLevel1 = (ImageView) findViewById(R.id.signal_level_1);
        signalLevel2 = (ImageView) findViewById(R.id.signal_level_2);
        signalLevel3 = (ImageView) findViewById(R.id.signal_level_3);
        signalLevel4 = (ImageView) findViewById(R.id.signal_level_4);
        signalLevel5 = (ImageView) findViewById(R.id.signal_level_5);
        signalLevel1.setColorFilter(textColor);
        signalLevel2.setColorFilter(textColor);
        signalLevel3.setColorFilter(textColor);
        signalLevel4.setColorFilter(textColor);
        signalLevel5.setColorFilter(textColor);
        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Both receivers are unregistered in onDestroy, so they stay active for the activity's
        // whole lifetime.
        registerReceiver(wifiReceiver, new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(batteryReceiver, batteryIntentFilter);

        // 设置 signal 监听
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        // The listener is kept in a field so onDestroy can pass the same object with LISTEN_NONE.
        telephonyManager.listen(signalListener = new SignalStrengthListener(this),
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // The app's own bar is visible only when show_status_bar is on and the system bar is not
        // used, so at most one status bar appears.
        if (androidStatusBar || !showStatusBar) {
            statusBar.setVisibility(View.GONE);
        } else {
            statusBar.setVisibility(View.VISIBLE);
        }

        pager = (ViewPager) findViewById(R.id.viewpage);
        pages = new ArrayList();

        View view0 = new View(this);
        view0.setBackgroundColor(Color.TRANSPARENT);
        this.pages.add(view0);

        // 注意添加顺序
        lockPanel = new LockPanelView(this, wallpaperView, statusBar); // 请不要修改设置顺序
        this.pages.add(lockPanel);

        View view1 = new View(this);
        view1.setBackgroundColor(Color.TRANSPARENT);
        this.pages.add(view1);

        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        this.pinEnabled = preferences.getBoolean("enable_pin_view", false);
        String pinCode = preferences.getString("key_pin_code", "");

        // A PIN page is used only if it is enabled and a non-empty code is stored; otherwise the
        // preference is written back as false to match.
        pinEnabled = pinEnabled && !pinCode.equals("");
        if (pinEnabled) {
            // Inserting at index 1 gives the order blank, PIN, lock panel, blank; without a PIN
            // the order is blank, lock panel, blank.
            this.pages
                    .add(1, new PinView(this, new PinCallback(ScreenLockActivity.this)));
        } else {
            preferences.edit().putBoolean("enable_pin_view", false).commit();
        }

        // size - 2 lands on the lock panel in both layouts: index 1 of 3 pages, or index 2 of 4.
        this.currentPage = pages.size() - 2;
        pager.setAdapter(new LockPagerAdapter(this.pages));
        pager.setCurrentItem(this.currentPage);
        pager.setOnPageChangeListener(this);

        if (wallpaperMode) {//系统桌面

            try {
                wallpaperView.setImageDrawable(null);
                // 系统桌面的推荐3d效果
                // 仅仅在用户指定的情况下做放大处理
                boolean is3d = PreferenceManager.getDefaultSharedPreferences(
                        this).getBoolean("enable_parallax_3d", false);
                if (is3d) {
                    try {
                        // Scaling by 1.2 enlarges the image past the view's bounds, which gives
                        // room for the parallax padding set in onSensorChanged.
                        wallpaperView.setScaleY(1.2f);
                        wallpaperView.setScaleX(1.2f);
                    } catch (Exception ex) {
                        ErrorLogger.log("ScreenLockActivity",
                                "exception_setScale");
                    }
                }
            } catch (Exception ex) {
            } catch (Error e) {
            }
        } else {//自带壁纸模式
            final SharedPreferences wallpaperPrefs = getSharedPreferences(
                    "wallpaper_perfs",
                    MODE_MULTI_PROCESS);
            // 0 keeps the layout's image, 1 uses a bundled drawable named by
            // key_wallpaper_imagename, and 2 decodes temp.png scaled to the screen size.
            switch (wallpaperPrefs.getInt(
                    "key_wallpaper_action",
                    0)) {
                case 0:
                    // 空实现
                    break;
                case 1:
                    String sysWall = wallpaperPrefs
                            .getString("key_wallpaper_imagename", null);
                    if (sysWall != null) {
                        int resourceId = getResources().getIdentifier(sysWall,
                                "drawable", getPackageName());
                        // getIdentifier returns 0 when no drawable has that name, so only a
                        // positive id is applied.
                        if (resourceId > 0)
                            wallpaperView.setImageResource(resourceId);
                    }
                    break;
                case 2:
                    Point sizeWallpaper = WallpaperLoader
                            .screenSize(getWindowManager().getDefaultDisplay());

                    int width = sizeWallpaper.x;
                    int height = sizeWallpaper.y;

                    Bitmap wallpaperBitmap = WallpaperLoader.loadBitmap(StorageUtil.getCachePath()
                            + "/temp.png", width, height);
                    // If the cache copy cannot be loaded, the code tries temp.png in the
                    // Wallpapers directory under the storage path, creating that directory if it
                    // is missing.
                    if (wallpaperBitmap == null) {
                        File wallpaperDir = new File(StorageUtil.getStoragePath() + "Wallpapers/");
                        if (!wallpaperDir.exists()) {
                            wallpaperDir.mkdir();
                        }
                        wallpaperBitmap = WallpaperLoader.loadBitmap(wallpaperDir
                                + "/temp.png", width, height);
                    }
                    if (wallpaperBitmap != null) {
                        Drawable wallpaper = new BitmapDrawable(wallpaperBitmap);
                        wallpaperView.setImageDrawable(wallpaper);
                    } else {
                        // setImageResource(0) clears the image when neither file could be loaded.
                        wallpaperView.setImageResource(0);
                    }
                    break;
            }
        }
        running = true;


        urgentUnlockMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ScreenLockActivity.this).getString("pre_urgent_unlock", "2"));
        LockService.setLockerActive(ScreenLockActivity.this, true);

        // The pid goes into a multi-process preference file so KillLockerRunnable, running on the
        // service side, can read it after the kill broadcast sent in onDestroy.
        getSharedPreferences("sp_lock", MODE_MULTI_PROCESS).edit().putInt("key_locker_pid", android.os.Process.myPid()).commit();

    }

    // 更新 wifi 图标的显示状态
    static void setWifiIconVisible(boolean visible) {
        if (visible) {
            wifiIcon.setVisibility(View.VISIBLE);
        } else {
            wifiIcon.setVisibility(View.GONE);
        }
    }

    // 更新电量文字、电量条宽度和充电图标
    static void updateBattery(ScreenLockActivity activity, int level, boolean charging) {
        activity.batteryText.setText(Integer.toString(level) + "%");
        int fullWidth = activity.getResources()
                .getDimensionPixelOffset(R.dimen.battery_energy_width);
        activity.batteryFillParams = (LinearLayout.LayoutParams) activity.batteryFill.getLayoutParams();
        // The width follows the batteryLevel field, not the level argument, and integer division
        // truncates: a full width of 37 px at batteryLevel 55 gives 37*55/100 = 20 px.
        activity.batteryFillParams.width = fullWidth * activity.batteryLevel / 100;
        if (charging) {
            activity.batteryCharge.setImageResource(R.drawable.battery_charge_on);
        } else {
            activity.batteryCharge.setImageResource(R.drawable.battery_charge);
        }
    }

    // 根据信号等级更新信号图标
    static void updateSignalLevel(ScreenLockActivity activity, int level) {
        activity.signalLevel1.setEnabled(true);
        activity.signalLevel2.setEnabled(true);
        activity.signalLevel3.setEnabled(true);
        activity.signalLevel4.setEnabled(true);
        activity.signalLevel5.setEnabled(true);
        // All five bars are first enabled, then bars 1 to level are disabled; for example, level 3
        // disables bars 1–3 and leaves 4 and 5 enabled, and level 0 leaves all enabled.
        if (level > 0) {
            activity.signalLevel1.setEnabled(false);
        }
        if (level >= 2) {
            activity.signalLevel2.setEnabled(false);
        }
        if (level >= 3) {
            activity.signalLevel3.setEnabled(false);
        }
        if (level >= 4) {
            activity.signalLevel4.setEnabled(false);
        }
        if (level >= 5) {
            activity.signalLevel5.setEnabled(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The panel is shown on every start, including when the activity returns from the
        // background.
        if (this.lockPanel != null)
            this.lockPanel.show();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the panel, unregisters the receivers and stops signal updates, then clears
        // running, marks the locker inactive and broadcasts the kill action so the service ends
        // this process.
        if (this.lockPanel != null)
            this.lockPanel.release();
        if (wifiReceiver != null)
            unregisterReceiver(wifiReceiver);
        if (batteryReceiver != null)
            unregisterReceiver(batteryReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener,
                PhoneStateListener.LISTEN_NONE);

        running = false;
        LockService.setLockerActive(ScreenLockActivity.this, false);
        sendBroadcast(new Intent("com.kk.locker.action_kill_locker_process"));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Search, so the default Back handling, which would
        // finish the activity, does not run.
        if (keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the left blank page: without a PIN it unlocks at once; with a PIN the pager is
        // moved to the PIN page at index 1 and any pending action is dropped.
        if (position == 0) {
            if (!pinEnabled) {
                unlock();
            } else {
                pager.setCurrentItem(1);
                pendingAction = 0;
            }
        }
        // The last page is the right blank page: it unlocks without a PIN, or with a PIN snaps
        // back to the lock panel at size - 2.
        if (position == pages.size() - 1) {
            if (!pinEnabled) {
                unlock();
            } else {
                pager.setCurrentItem(pages.size() - 2);
            }
        }
        currentPage = position;
    }

    final void unlock() {
        // The pass broadcast is sent first so the service cancels its pending relock and sets
        // unlockPassed before the activity finishes.
        sendBroadcast(new Intent("com.bralarel.zshfruitclassiczz.ACTION_SCREEN_LOCK_PASS"));
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_locksound_button", false)) {
            // API 10 and below play the sound through MediaPlayer; newer versions load it into a
            // one-stream SoundPool and register a load listener.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) { // android 2.3及以下
                MediaPlayer mpLockSound = MediaPlayer.create(this,
                        R.raw.unlock);
                if (mpLockSound != null) {
                    mpLockSound.setOnCompletionListener(new UnlockSoundCompletionListener(this));
                    mpLockSound.start();
                }
            } else { // android 3.0及以上
                soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
                soundId = soundPool.load(getApplicationContext(), R.raw.unlock,
                        1);
                soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
            }
        }
        Intent intent = new Intent();
        // Pending actions are started as new tasks, and a missing handler activity is ignored
        // instead of crashing.
        switch (pendingAction) {
            case 1:
                // 短信
                intent.setAction("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType("vnd.android-dir/mms-sms");
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                }
                break;
            case 2:
                intent.setAction(Intent.ACTION_CALL_BUTTON);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    // 找不到处理该 Intent 的 Activity 时忽略，防止闪退
                }
                break;
        }
        pendingAction = 0;
        System.gc();
        // finish is overridden below to apply the chosen exit animation.
        finish();
    }

    public static void launch(Context context) {
        Intent i = new Intent(context, ScreenLockActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                float xaccel = event.values[0];
                // The oldest reading is dropped once 20 are held, so each average covers at most
                // the latest 20 samples.
                if (accelXHistory.size() == 20) {
                    accelXHistory.remove(0);
                }
                accelXHistory.add(xaccel);
                tiltX = average(accelXHistory);

                float zaccel = event.values[2];
                if (accelZHistory.size() == 20) {
                    accelZHistory.remove(0);
                }
                accelZHistory.add(zaccel);
                tiltY = average(accelZHistory);

                float width = defaultDisplay().getWidth();
                float height = defaultDisplay().getHeight();
                float ratio = height / width;

                // Opposite paddings shift the image with the tilt. Example: tiltX 2 gives a left
                // padding of 2*15-130 = -100 and a right of -2*15-130 = -160. On a 1920x1080
                // display the ratio is about 1.78, so at tiltY 0 the top padding is about -347 and
                // the bottom about -116.
                int paddingL = Math.round(tiltX * 15 - 130);
                int paddingT = Math.round(tiltY * 15 - (float) (130 * ratio*1.5));
                int paddingR = Math.round(0-tiltX * 15 - 130);
                int paddingB = Math.round(0-tiltY * 15 - (float) (130 * ratio * 0.5));

                wallpaperView.setPadding(paddingL, paddingT, paddingR, paddingB);
                wallpaperView.invalidate();
                break;

            default:
                // Do nothing.
        }
    }

    private Display defaultDisplay() {
        return ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
    }

    /**
     * Callers always add a sample first, so the list is never empty here; an empty list would give
     * 0f/0 = NaN.
     */
    private static Float average(List list) {
        Float total = 0f;
        for (Object f : list) {
            total += (Float) f;
        }
        return total / list.size();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        boolean is3d = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("enable_parallax_3d", false);
        // The accelerometer is registered only when enable_parallax_3d is on, at the fastest rate,
        // and onPause unregisters it.
        if (is3d) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            }
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * With a PIN, the pager moves to the PIN page and the action waits in pendingAction; without a
     * PIN, unlock runs immediately and performs it.
     */
    public final void unlockWithAction(int actionId) {
        if (pager != null && pinEnabled) {
            pager.setCurrentItem(1);
            pendingAction = actionId;
        } else {
            pendingAction = actionId;
            unlock();
        }
    }

    @Override
    public void finish() {
        super.finish();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String unlockAnim = preferences.getString("pre_unlock_anim", "0");

        // Value 0 keeps the default transition; 1–3 select one exit animation, used for both the
        // enter and exit slots, right after super.finish.
        switch (Integer.parseInt(unlockAnim)) {
            case 0:
                break;
            case 1:
                overridePendingTransition(R.anim.lock_screen_exit_tv,
                        R.anim.lock_screen_exit_tv);
                break;
            case 2:
                overridePendingTransition(R.anim.lock_screen_exit_rotate,
                        R.anim.lock_screen_exit_rotate);
                break;
            case 3:
                overridePendingTransition(R.anim.lock_screen_exit_alpha,
                        R.anim.lock_screen_exit_alpha);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        // Trace for the Back/Volume Down pair: Back down sets backHeldForDown, and Volume Down
        // down sets volumeDownHeld. The first up of either key then falls to the last branch with
        // both flags set and calls unlockWithAction(0). An up that arrives while the other key's
        // flag is unset clears both flags instead.
        if (urgentUnlockMode == 2) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                backHeldForDown = true;
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                volumeDownHeld = true;
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    && (backHeldForDown == false)
                    || (keyCode == KeyEvent.KEYCODE_BACK) && (volumeDownHeld == false)) {
                backHeldForDown = false;
                volumeDownHeld = false;
            } else {
                if (backHeldForDown && volumeDownHeld
                        && ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                        || (keyCode == KeyEvent.KEYCODE_BACK))
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    unlockWithAction(0);
                }
                backHeldForDown = false;
                volumeDownHeld = false;
            }

            // The same logic for Back with Volume Up; both pairs see every event, so a Back down
            // arms both pairs at once.
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                backHeldForUp = true;
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                volumeUpHeld = true;
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    && (backHeldForUp == false)
                    || (keyCode == KeyEvent.KEYCODE_BACK) && (volumeUpHeld == false)) {
                backHeldForUp = false;
                volumeUpHeld = false;
            } else {
                if (backHeldForUp && volumeUpHeld
                        && ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                        || (keyCode == KeyEvent.KEYCODE_BACK))
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    unlockWithAction(0);
                }
                backHeldForUp = false;
                volumeUpHeld = false;
            }
        }

        if (urgentUnlockMode == 1) {

            // The unlock fires when a held volume key's repeat count reaches exactly 15, and the
            // event is consumed.
            if (((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    && (event.getRepeatCount() == 15) ||
                    ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                            && (event.getRepeatCount() == 15)))) {
                Log.v("LockDebug", "urgentUnlockIndex == 1");
                unlockWithAction(0);

                return true;
            }

        }

        // Events not consumed here continue normally, so Back still reaches onKeyDown and is
        // blocked there.
        return super.dispatchKeyEvent(event);
    }

}
