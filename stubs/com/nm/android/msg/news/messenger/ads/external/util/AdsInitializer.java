// Stand-in for the bundled ad SDK: there are no ads to initialise.
package com.nm.android.msg.news.messenger.ads.external.util;

import android.content.Context;

public class AdsInitializer {
    public static void initialize(Context context) {
    }
}
