/*
 * Loads the preference screen from the setting XML and ties its notification switch straight to
 * MainActivity, so the ongoing notification is posted or cancelled the moment the switch flips.
 */
package com.nm.android.msg.news.messenger.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.nm.android.msg.news.messenger.MainActivity;
import com.nm.android.msg.news.messenger.R;

/**
 * The settings: one switch that shows or hides the ongoing notification at once.
 */
public class SettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        findPreference("key_notification_state").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Context context = preference.getContext().getApplicationContext();
                if ((Boolean) newValue) {
                    MainActivity.showNotification(context);
                } else {
                    MainActivity.cancelNotification(context);
                }
                // Returning true lets the preference store the new value, and MainScreenTest shows
                // a new MainActivity then posts no notification while the stored value is false.
                return true;
            }
        });
    }
}
