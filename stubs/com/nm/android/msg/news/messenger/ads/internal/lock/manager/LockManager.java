// Stand-in for the bundled ad SDK: lock-screen ads are off, so there is nothing to show.
package com.nm.android.msg.news.messenger.ads.internal.lock.manager;

import android.app.Activity;

public class LockManager {
    private static final LockManager INSTANCE = new LockManager();

    public static LockManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
    }
}
