/*
 * Fills the settings screen: a SettingFragment goes into the settings_frgment container, the
 * version name is shown after a "Version " prefix, and the shared bottom tabs are wired.
 */
package com.nm.android.msg.news.messenger;

import android.os.Bundle;
import android.widget.TextView;

import com.nm.android.msg.news.messenger.Fragment.SettingFragment;
import com.nm.android.msg.news.messenger.ads.external.util.AppUtils;

/**
 * The bottom bar's settings tab: the settings and the app's version.
 */
public class AboutAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        getFragmentManager().beginTransaction().replace(R.id.settings_frgment, new SettingFragment()).commit();
        ((TextView) findViewById(R.id.app_version)).setText("Version " + AppUtils.getVersionName());
        StatActivity.setupTabs(this);
        // Passing the settings view marks this screen's tab as the current one, which
        // MainScreenTest checks by its clicked icon and by the tab opening nothing.
        StatActivity.updateTabs(this, findViewById(R.id.settings));
    }
}
