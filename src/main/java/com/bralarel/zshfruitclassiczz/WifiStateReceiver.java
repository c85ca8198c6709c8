/*
 * Shows the Wi-Fi icon only while the broadcast carries network info that reports connected. A
 * broadcast without that extra, or with a disconnected network, hides the icon.
 */
package com.bralarel.zshfruitclassiczz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

final class WifiStateReceiver extends BroadcastReceiver {
    final ScreenLockActivity activity;

    WifiStateReceiver(ScreenLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        ScreenLockActivity.setWifiIconVisible(info != null && info.isConnected());
    }
}
