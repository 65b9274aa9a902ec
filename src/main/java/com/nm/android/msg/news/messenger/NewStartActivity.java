/*
 * Launch screen that logs a startup event, starts the support service, preloads ad slots 7 and 34,
 * then opens MainActivity. A Handler polls every 200 ms while LockScreenChecker reports the lock
 * screen as showing; once it stops showing, proceedAfterDelay waits one second and goes on. If the
 * source extra is non-empty, MainActivity opens at once; otherwise interstitial 7 is shown first,
 * and MainActivity opens when the ad completes or cannot be shown. If polling passes 60 seconds,
 * MainActivity opens without the ad. onResume puts slot 34 into the on-screen container, and
 * onDestroy stops polling and releases both slots.
 */
package com.nm.android.msg.news.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nm.android.msg.news.messenger.ads.external.config.AdSdkSetup;
import com.nm.android.msg.news.messenger.ads.external.util.AppUtils;
import com.nm.android.msg.news.messenger.ads.internal.bean.LocationInfoBean;
import com.nm.android.msg.news.messenger.ads.internal.display.interstitial.callback.AdActionCallback;
import com.nm.android.msg.news.messenger.ads.internal.lock.LockScreenChecker;
import com.nm.android.msg.news.messenger.ads.internal.lock.SupportService;
import com.nm.android.msg.news.messenger.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NewStartActivity extends BaseActivity {

    /**
     * Used as the screen name that onResume reports to the application.
     */
    private static final String TAG = NewStartActivity.class.getSimpleName();
    private FrameLayout adContainer;
    /**
     * Null when launched without the extra; any non-empty value makes proceedAfterDelay skip the
     * interstitial. The notification built by StatActivity.showNotification sets it to "toolbar".
     */
    private String source;
    private LocationInfoBean locationInfo;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshed here because a reused instance keeps the value from its first intent, and
        // proceedAfterDelay reads the latest one.
        source = intent.getStringExtra("source");
        if ("toolbar".equals(source)) {
            AdSdkSetup.recordOpenTime(getApplicationContext(), System.currentTimeMillis());
        }
    }

    @Override
    public int getStatusBarColor() {
        return R.color.colorPrimaryDark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launcher);
        adContainer = findViewById(R.id.ad_container);
        source = getIntent().getStringExtra("source");

        // deal with start count statistics
        locationInfo = new LocationInfoBean(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("country", locationInfo.getCountry());
        MobclickAgent.onEvent(this, "entry_startup_activity_count", map);
        if ("toolbar".equals(source)) {
            AdSdkSetup.recordOpenTime(getApplicationContext(), System.currentTimeMillis());
        }
        // Only a recreated instance has a bundle, and onSaveInstanceState always writes this key,
        // so a restored launcher goes straight on to MainActivity.
        if (savedInstanceState != null) {
            final String id = savedInstanceState.getString("k78jb3u76en");
            if (!TextUtils.isEmpty(id) && id.equals("jgiu3bgfrtdfg")) {
                openMainActivity();
            }
        }
        ((TextView) findViewById(R.id.app_version)).setText(AppUtils.getVersionName());
        // Runs even after the restore branch above, so loading and polling still start on a
        // recreated instance.
        startLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Slot 34 was requested in startLoading; it is shown on each resume, not only on the first
        // one.
        AdCacheService.showAdInContainer(34, adContainer);
        NewMessengerApplication.instance.sendScreenView(TAG);
    }

    /**
     * Logs a second event with the same country map as onCreate, then finishes, so Back from
     * MainActivity does not return to the launcher.
     */
    private void openMainActivity() {
        // deal with redirect count statistics
        HashMap<String, String> map = new HashMap<>();
        map.put("country", locationInfo.getCountry());
        MobclickAgent.onEvent(this, "entry_startup_activity_appicon_count", map);

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void startLoading() {
        Intent service = new Intent(this, SupportService.class);
        // Sets the application-wide boot mode before the service starts.
        NewMessengerApplication.bootMode = 1;
        startService(service);
        AdCacheService.loadAd(7);
        AdCacheService.loadAd(34);
        // Recorded just before the first message, so the 60-second limit in pollHandler is
        // measured from here.
        startTime = System.currentTimeMillis();
        // The what value is ignored by handleMessage; this only triggers the first poll at once,
        // and later polls use what 1.
        pollHandler.sendEmptyMessage(200);
    }

    private long startTime;

    /**
     * Anonymous inner Handler: it holds a reference to this activity, which is why onDestroy
     * clears its queue and drops it.
     */
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long currentTime = System.currentTimeMillis();
            // Example: started at t, still locked at t + 60,001 ms, so polling stops and
            // MainActivity opens with no interstitial.
            if (startTime != 0 && currentTime - startTime > (60 * 1000)) {
                pollHandler.removeCallbacksAndMessages(null);
                openMainActivity();
            } else {
                // 轮询检测是否还处于锁屏唤醒状态
                if (LockScreenChecker.isLockScreenShowing(getApplicationContext())) {
                    // Re-posts itself every 200 ms for as long as the lock screen reports showing.
                    pollHandler.sendEmptyMessageDelayed(1, 200);
                } else {
                    // Clears any pending poll before handing off, so only the single delayed
                    // Runnable below stays queued.
                    pollHandler.removeCallbacksAndMessages(null);
                    proceedAfterDelay();
                }
            }
        }
    };

    private void proceedAfterDelay() {
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against the activity having been finished during the one-second wait, for
                // example by the restore path.
                if (!isFinishing()) {
                    if (!TextUtils.isEmpty(source)) {
                        openMainActivity();
                    } else {
                        // showAd returns false when slot 7 has nothing to show; then MainActivity
                        // opens directly instead of waiting for onComplete.
                        if (!AdCacheService.showAd(7, getApplicationContext(), new AdActionCallback() {
                            @Override
                            public void onComplete() {
                                openMainActivity();
                            }
                        })) {
                            openMainActivity();
                        }
                    }
                }
            }
        }, 1000L);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes a fixed marker under a fixed key; onCreate checks both values to tell a
        // recreation from a fresh launch.
        outState.putString("k78jb3u76en", "jgiu3bgfrtdfg");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets a second onDestroy pass skip the handler; clearing its queue drops
        // any pending poll or delayed Runnable.
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
        // Releases both slots loaded in startLoading.
        AdCacheService.releaseAd(7);
        AdCacheService.releaseAd(34);
    }
}
