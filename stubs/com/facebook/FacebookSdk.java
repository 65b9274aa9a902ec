// Stand-in for the Facebook SDK's FacebookSdk (a sign-in and ad-attribution service, not rebuilt
// here): initialising it does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context, String appId) {
    }
}
