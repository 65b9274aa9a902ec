/*
 * Holds one immutable row of launch data. The two-argument constructor makes a record with zero
 * launches, which is used for watched apps that have no row yet.
 */
package com.nm.android.msg.news.messenger.model;

/**
 * How often a watched package was launched, and when last.
 */
public class AppLaunchRecord {
    private final String packageName;
    private final int launchCount;
    /**
     * Milliseconds since the epoch, where 0 means never launched; the statistics list shows that
     * as empty text.
     */
    private final long lastLaunchTime;

    public AppLaunchRecord(String packageName, long lastLaunchTime) {
        this(packageName, 0, lastLaunchTime);
    }

    public AppLaunchRecord(String packageName, int launchCount, long lastLaunchTime) {
        this.packageName = packageName;
        this.launchCount = launchCount;
        this.lastLaunchTime = lastLaunchTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }
}
