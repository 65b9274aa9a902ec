// Stand-in for the bundled ad SDK: the user's country, from the locale.
package com.nm.android.msg.news.messenger.ads.internal.bean;

import android.content.Context;

import java.util.Locale;

public class LocationInfoBean {
    public LocationInfoBean(Context context) {
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
