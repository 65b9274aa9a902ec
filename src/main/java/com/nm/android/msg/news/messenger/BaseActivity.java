/*
 * Gives every screen built on it a status bar tinted from one colour resource, which a subclass
 * can change by overriding getStatusBarColor.
 */
package com.nm.android.msg.news.messenger;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(getStatusBarColor()));
        }
    }

    /**
     * The colour resource of the status bar.
     */
    public int getStatusBarColor() {
        return R.color.colorPrimary;
    }
}
