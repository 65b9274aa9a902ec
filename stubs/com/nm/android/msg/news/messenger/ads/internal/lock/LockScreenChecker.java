// Stand-in for the bundled ad SDK: whether the keyguard is showing.
package com.nm.android.msg.news.messenger.ads.internal.lock;

import android.app.KeyguardManager;
import android.content.Context;

public class LockScreenChecker {
    public static boolean isLockScreenShowing(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }
}
