// Stand-in for the bundled ad SDK: it has no strings to prepare.
package com.nm.android.msg.news.messenger.ads.external.util;

public class StringHelper {
    public static void init() {
    }
}
