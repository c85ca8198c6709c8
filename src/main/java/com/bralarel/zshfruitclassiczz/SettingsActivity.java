/*
 * Shows the preference screen from R.xml.preferences and starts LockService each time it is
 * created; the tests reach it as the launcher activity.
 */
package com.bralarel.zshfruitclassiczz;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        startService(new Intent(this, LockService.class));
    }
}
