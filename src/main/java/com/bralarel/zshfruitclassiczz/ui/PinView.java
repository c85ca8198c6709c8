/*
 * PIN pad built in code: twelve slots in rows of three, a masked display and an entry buffer. Each
 * key press edits the buffer and rereads key_pin_code from the default preferences. Once the
 * buffer is as long as the code, it compares the two, clears the buffer and either runs the
 * callback or shows pin_wrong.
 */
package com.bralarel.zshfruitclassiczz.ui;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.zshfruitclassiczz.R;

// PIN 输入页：输入以掩码显示，输满位数后与 key_pin_code 比较，正确则回调
public class PinView extends LinearLayout {
    private final Runnable callback;
    private final TextView display;
    private final StringBuilder entered = new StringBuilder();

    public PinView(Context context, Runnable callback) {
        super(context);
        this.callback = callback;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        display = new TextView(context);
        display.setTextSize(28);
        display.setTextColor(Color.WHITE);
        display.setTransformationMethod(PasswordTransformationMethod.getInstance());
        addView(display);
        LinearLayout row = null;
        // Twelve slots give four rows; the space is a disabled placeholder, so 0 lands in the
        // middle column of the last row, beside the delete key.
        String keys = "123456789 0<";
        for (int i = 0; i < keys.length(); i++) {
            // A new row starts at indexes 0, 3, 6 and 9, so row is always set before the first
            // addView.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final char key = keys.charAt(i);
            Button button = new Button(context);
            if (key == '<') {
                button.setText(R.string.delete);
            } else {
                button.setText(String.valueOf(key));
            }
            button.setEnabled(key != ' ');
            // Each lambda captures its own key char from this iteration.
            button.setOnClickListener(v -> press(key));
            row.addView(button);
        }
    }

    private void press(char key) {
        if (key == '<') {
            if (entered.length() > 0) {
                entered.deleteCharAt(entered.length() - 1);
            }
        } else {
            entered.append(key);
        }
        // Read on every press, so a changed code applies without rebuilding the view.
        String pinCode = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("key_pin_code", "");
        // With code "12", pressing 1 then 3 reaches length 2; "13" does not match, so the buffer
        // empties and the toast shows. With an empty code, a digit never matches at length 1,
        // while a delete on an empty buffer matches.
        if (entered.length() >= pinCode.length()) {
            boolean right = entered.toString().equals(pinCode);
            // Cleared before the callback, so the next attempt starts empty whatever the callback
            // does.
            entered.setLength(0);
            if (right) {
                callback.run();
            } else {
                Toast.makeText(getContext(), R.string.pin_wrong, Toast.LENGTH_SHORT).show();
            }
        }
        // Shows the buffer after any clearing, so a finished attempt leaves the display empty; the
        // transformation masks each digit.
        display.setText(entered);
    }
}
