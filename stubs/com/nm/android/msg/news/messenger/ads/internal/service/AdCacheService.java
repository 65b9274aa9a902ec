// Stand-in for the bundled ad SDK: no ad is ever loaded or shown, so containers stay empty and showAd
// answers false.
package com.nm.android.msg.news.messenger.ads.internal.service;

import android.content.Context;
import android.view.ViewGroup;

import com.nm.android.msg.news.messenger.ads.internal.display.interstitial.callback.AdActionCallback;

public class AdCacheService {
    public static void loadAd(int slot) {
    }

    public static void releaseAd(int slot) {
    }

    public static boolean showAd(int slot, Context context, AdActionCallback callback) {
        return false;
    }

    public static void showAdInContainer(int slot, ViewGroup container) {
    }
}
