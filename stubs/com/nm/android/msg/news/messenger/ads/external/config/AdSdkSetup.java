// Stand-in for the bundled ad SDK: its setup values, kept in SharedPreferences, and the app key that the
// manifest gives in the meta-data "ads_app_key".
package com.nm.android.msg.news.messenger.ads.external.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AdSdkSetup {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_sdk_setup", Context.MODE_PRIVATE);
    }

    public static String getAppCtxConfig(Context context) {
        return context.getPackageName();
    }

    public static String getAppKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("ads_app_key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void setStartupFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean("startup_flag", flag).apply();
    }

    public static long getFirstLaunchTime(Context context) {
        return prefs(context).getLong("first_launch_time", 0);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        prefs(context).edit().putLong("first_launch_time", time).apply();
    }

    public static void recordOpenTime(Context context, long time) {
        prefs(context).edit().putLong("open_time", time).apply();
    }
}
