package com.nm.android.msg.news.messenger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.AppCtx;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.ads.InterstitialAdActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nm.android.msg.news.messenger.ads.external.config.AdSdkSetup;
import com.nm.android.msg.news.messenger.ads.external.util.AdsInitializer;
import com.nm.android.msg.news.messenger.ads.external.util.AppUtils;
import com.nm.android.msg.news.messenger.ads.external.util.StringHelper;
import com.nm.android.msg.news.messenger.ads.internal.lock.SupportService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewMessengerApplication extends Application {
    /**
     * Stays 0 unless NewMessengerBootReceiver has run in this process. It then becomes 3 for
     * ACTION_SELF_START and 2 for any other action.
     */
    public static int bootMode = 0;

    public static Context context;
    public static AppCtx appContext;
    public static String appKey;

    private Tracker tracker;

    public static NewMessengerApplication instance = null;

    private static List<Activity> interstitialActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first, so interstitial activities created during the initialisation below are
        // already tracked.
        registerLifecycleCallbacks();

        StringHelper.init();

        // instance and context must be set before the calls below that read the static context.
        instance = this;
        context = this;

        appContext = AppCtx.newInstance(getApplicationContext(), AdSdkSetup.getAppCtxConfig(getApplicationContext()));

        appKey = AdSdkSetup.getAppKey(getApplicationContext());

        initAnalytics();

        FacebookSdk.sdkInitialize(appContext, AdSdkSetup.getAppKey(context));
        AppEventsLogger.activateApp(appContext);

        AdsInitializer.initialize(this);

        getTracker();

        AdSdkSetup.setStartupFlag(context, false);

        AppUtils.init(context);
        // A stored 0 means no first launch time yet. It is written once and kept on later
        // launches.
        if (AdSdkSetup.getFirstLaunchTime(context) == 0) {
            long now = System.currentTimeMillis();
            AdSdkSetup.setFirstLaunchTime(context, now);
        }

        startService(new Intent(this, SupportService.class));
    }

    private void initAnalytics() {
        try {
            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.setDebugMode(false);
            MobclickAgent.enableEncrypt(true);
            MobclickAgent.openActivityDurationTrack(false);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分析SDK
     */
    synchronized public Tracker getTracker() {
        if (tracker == null && AppUtils.isAnalyticsEnabled()) {
            // 获取GoogleAnalytics实例.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Google Analytics data every 30 minutes
            analytics.setLocalDispatchPeriod(1800);

            tracker = analytics.newTracker("UA-XXXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }

    /**
     * 发送屏幕
     */
    synchronized public void sendScreenView(String screenName) {
        // When there is no tracker, the call does nothing.
        Tracker tracker = getTracker();
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity instanceof InterstitialAdActivity) {
                    // Cleared before adding, so the list holds at most the newest interstitial
                    // activity.
                    interstitialActivities.clear();

                    interstitialActivities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof InterstitialAdActivity) {
                    // Dropped on destroy so the list does not hold on to a finished activity.
                    interstitialActivities.remove(activity);
                }
            }
        });
    }

    /**
     * Skips null entries and those already finishing. This only closes activities the lifecycle
     * callbacks recorded.
     */
    public static void finishInterstitialAds() {
        for (int i = 0; i < interstitialActivities.size(); i++) {
            Activity activity = interstitialActivities.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
