/*
 * On every signal strength change, rescales the level for the lock screen's bars, pushes it to the
 * activity and refreshes the operator name text.
 */
package com.bralarel.zshfruitclassiczz;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final class SignalStrengthListener extends PhoneStateListener {
    final ScreenLockActivity activity;

    SignalStrengthListener(ScreenLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // 系统等级 0-4 换算为 0-5 格
        activity.signalLevel = signalStrength.getLevel() * 5 / 4;
        ScreenLockActivity.updateSignalLevel(activity, activity.signalLevel);
        activity.operatorName.setText(((TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
    }
}
