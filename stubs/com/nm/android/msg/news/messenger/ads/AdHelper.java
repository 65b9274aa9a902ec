// Stand-in for the bundled ad SDK: lock-screen ads are off.
package com.nm.android.msg.news.messenger.ads;

import android.content.Context;

public class AdHelper {
    public static boolean isLockEnabled(Context context) {
        return false;
    }

    public static boolean isLockRequired(Context context) {
        return false;
    }
}
