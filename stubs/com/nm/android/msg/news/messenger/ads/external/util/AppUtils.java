// Stand-in for the bundled ad SDK: the app's version and its analytics switch.
package com.nm.android.msg.news.messenger.ads.external.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAnalyticsEnabled() {
        return true;
    }
}
