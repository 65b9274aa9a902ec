/*
 * Polls usage events on the main looper. onStartCommand starts a self-rescheduling pass, each pass
 * counts foreground switches into LaunchDatabase, and onDestroy ends the chain. The query start
 * and the last foreground package are kept in the "stat_service" preferences, so a restarted
 * service carries on from the previous pass. The static helpers check usage access and can record
 * a launch directly.
 */
package com.nm.android.msg.news.messenger;

import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.nm.android.msg.news.messenger.model.AppLaunchRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts launches of the watched apps from the system's usage events, which needs usage access.
 */
public class StatService extends Service {
    /**
     * Watched when the user has stored no set of his own under "watching_pkg".
     */
    public static final Set<String> watchedPackages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.facebook.orca",
            "com.whatsapp",
            "org.telegram.messenger",
            "com.skype.raider",
            "com.viber.voip",
            "jp.naver.line.android",
            "com.tencent.mm",
            "com.kakao.talk")));

    private static final long READ_INTERVAL = 10 * 1000;

    private final Handler handler = new Handler();
    private final Runnable reader = new Runnable() {
        @Override
        public void run() {
            readUsageEvents();
            // The next pass is posted only after this one ends, so passes never overlap.
            handler.postDelayed(this, READ_INTERVAL);
        }
    };
    private boolean running;

    public static boolean isUsageAccessAvailable(Context context) {
        // True when some activity handles the usage-access settings intent, meaning the device has
        // a screen where access can be granted.
        return !context.getPackageManager().queryIntentActivities(
                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean hasUsageStatsPermission(Context context) {
        // Usage events exist only from API 21, so older devices report no permission and every
        // pass returns at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Any mode other than MODE_ALLOWED, such as MODE_IGNORED, counts as denied.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Only the record's package name is used, and the launch is stamped with the current time
     * rather than the record's own time.
     */
    public static void recordUsage(Context context, AppLaunchRecord record) {
        LaunchDatabase db = new LaunchDatabase(context);
        db.addLaunch(record.getPackageName(), System.currentTimeMillis());
        db.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against a second chain, since onStartCommand runs again on every startService
        // call.
        if (!running) {
            running = true;
            handler.post(reader);
        }
        // With START_STICKY the system recreates a killed service; the new instance has running
        // false and starts a fresh chain.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reader);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Counts a launch each time a watched package comes to the foreground from another package,
     * in the events since the last reading. The last reading's time and the package last in the
     * foreground are kept, so no event is counted twice and a service restart breaks no run.
     */
    private void readUsageEvents() {
        if (!hasUsageStatsPermission(this)) {
            return;
        }
        SharedPreferences state = getSharedPreferences("stat_service", MODE_PRIVATE);
        Set<String> watched = PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet("watching_pkg", watchedPackages);
        String foreground = state.getString("foreground_pkg", null);
        long now = System.currentTimeMillis();
        UsageStatsManager usageStats = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // The first pass starts at time 0, so it counts every event the system still holds.
        UsageEvents events = usageStats.queryEvents(state.getLong("last_read", 0), now);
        UsageEvents.Event event = new UsageEvents.Event();
        LaunchDatabase db = new LaunchDatabase(this);
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) {
                continue;
            }
            String pkg = event.getPackageName();
            // For example, the events A, B, A with A watched give two launches of A, while A, A
            // give one, because the second A is no change of package.
            if (!pkg.equals(foreground) && watched.contains(pkg)) {
                db.addLaunch(pkg, event.getTimeStamp());
            }
            // Every foreground move updates the tracker, watched or not, so a return from any
            // other app counts as a new launch.
            foreground = pkg;
        }
        db.close();
        // This query's end time becomes the next query's start, and it is saved together with the
        // last foreground package.
        state.edit().putLong("last_read", now).putString("foreground_pkg", foreground).apply();
    }
}
