// Stand-in for the bundled ad SDK: told when a shown ad is done.
package com.nm.android.msg.news.messenger.ads.internal.display.interstitial.callback;

public interface AdActionCallback {
    void onComplete();
}
