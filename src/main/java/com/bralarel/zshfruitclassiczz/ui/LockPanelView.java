/*
 * Builds the main lock panel in code: a large clock, a date line and two shortcut buttons that ask
 * the activity to unlock with action 1 or 2. The view is its own Runnable for the clock. show
 * refreshes at once and starts a chain that re-posts itself at each minute boundary, and release
 * ends that chain, so any caller of show must call release to stop it.
 */
package com.bralarel.zshfruitclassiczz.ui;

import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.zshfruitclassiczz.R;
import com.bralarel.zshfruitclassiczz.ScreenLockActivity;

import java.util.Date;

// 锁屏面板：时间、日期，以及短信和电话两个快捷按钮
public class LockPanelView extends LinearLayout implements Runnable {
    private final TextView timeText;
    private final TextView dateText;

    public LockPanelView(final ScreenLockActivity activity, ImageView wallpaper, RelativeLayout statusBar) {
        super(activity);
        setOrientation(VERTICAL);
        // Paddings are in pixels; they push the clock down and separate the buttons from the date.
        setPadding(0, 96, 0, 0);
        timeText = new TextView(activity);
        timeText.setTextSize(56);
        timeText.setTextColor(Color.WHITE);
        timeText.setGravity(Gravity.CENTER);
        addView(timeText);
        dateText = new TextView(activity);
        dateText.setTextColor(Color.WHITE);
        dateText.setGravity(Gravity.CENTER);
        addView(dateText);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setPadding(0, 48, 0, 0);
        buttons.setGravity(Gravity.CENTER);
        addView(buttons);
        Button messages = new Button(activity);
        messages.setText(R.string.messages);
        // The activity interprets the action numbers; in the tests, 1 starts the messaging app and
        // 2 the dialer after unlocking.
        messages.setOnClickListener(v -> activity.unlockWithAction(1));
        buttons.addView(messages);
        Button phone = new Button(activity);
        phone.setText(R.string.phone);
        phone.setOnClickListener(v -> activity.unlockWithAction(2));
        buttons.addView(phone);
    }

    public void show() {
        // Removing first keeps repeated show calls from running two update chains.
        removeCallbacks(this);
        run();
    }

    public void release() {
        removeCallbacks(this);
    }

    @Override
    public void run() {
        Date now = new Date();
        timeText.setText(DateFormat.getTimeFormat(getContext()).format(now));
        // Full weekday, full month name and day of month without a leading zero, in the device
        // locale.
        dateText.setText(DateFormat.format("EEEE, MMMM d", now));
        // Waits until the next whole minute: if the epoch milliseconds end in 42300 past the
        // minute, the next run is 60000 - 42300 = 17700 ms later.
        postDelayed(this, 60000 - now.getTime() % 60000);
    }
}
