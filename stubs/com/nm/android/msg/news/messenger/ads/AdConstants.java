// Stand-in for the bundled ad SDK: its constants.
package com.nm.android.msg.news.messenger.ads;

public class AdConstants {
    /** Broadcast that restarts the app's background service; NewMessengerBootReceiver listens for it. */
    public static final String ACTION_SELF_START = "com.nm.android.msg.news.messenger.action.SELF_START";
}
