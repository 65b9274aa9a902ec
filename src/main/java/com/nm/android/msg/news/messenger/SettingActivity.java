/*
 * Settings screen that places a SettingFragment into the settings_frgment container and closes
 * itself when the back view is tapped.
 */
package com.nm.android.msg.news.messenger;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nm.android.msg.news.messenger.Fragment.SettingFragment;

public class SettingActivity extends BaseActivity {

    private FragmentManager fragmentManager = getFragmentManager();
    /**
     * Each activity instance builds its own fragment, and onCreate swaps it into the container.
     */
    private SettingFragment settingFragment = new SettingFragment();
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        fragmentManager.beginTransaction().replace(R.id.settings_frgment, settingFragment).commit();
        backButton=findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }



}
