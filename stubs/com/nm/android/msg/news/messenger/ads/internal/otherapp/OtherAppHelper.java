// Stand-in for the bundled ad SDK: promotion of other apps is off.
package com.nm.android.msg.news.messenger.ads.internal.otherapp;

import android.content.Context;

public class OtherAppHelper {
    private static final OtherAppHelper INSTANCE = new OtherAppHelper();

    public static OtherAppHelper getInstance(Context context) {
        return INSTANCE;
    }

    public static boolean isEnabled(Context context) {
        return false;
    }

    public void init(Context context) {
    }

    public void start() {
    }

    public void prepare() {
    }
}
