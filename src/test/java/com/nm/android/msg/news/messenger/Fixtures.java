/*
 * Static helpers the tests share for arranging the Robolectric host. They give access to the
 * running application, install a fake app with a launcher entry, and set up the usage-access
 * settings screen and its op mode. They also dump a ListView's rows as text.
 */
package com.nm.android.msg.news.messenger;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests set up on the host: installed apps, usage access, the rows of a usage list.
 */
class Fixtures {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app with a launcher activity. */
    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The shadow package manager now answers getPackageInfo and getApplicationInfo for the
        // package, and the label set here is what getApplicationLabel returns.
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter on a made-up pkg.Main activity makes the package resolvable as a
        // launchable app.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Whether the usage-access settings screen exists, and whether access is granted. */
    static void usageAccess(boolean available, boolean granted) {
        if (available) {
            ResolveInfo settings = new ResolveInfo();
            settings.activityInfo = shadowOf(app().getPackageManager())
                    .addActivityIfNotPresent(new ComponentName("com.android.settings", "Usage"));
            // This resolve info gives StatService.isUsageAccessAvailable a handler for the
            // settings intent; without it that check returns false.
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        }
        // Denial is set as MODE_IGNORED, which StatService.hasUsageStatsPermission treats as no
        // permission.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Each row as "label percent time count", as the list binds it. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position, so no row carries
            // another row's text.
            View row = adapter.getView(i, null, list);
            // A never-launched app reads as "Chat 0%  0", where the empty time leaves two spaces.
            rows.add(text(row, R.id.app_name) + " " + text(row, R.id.launch_percent) + " "
                    + text(row, R.id.launch_time) + " " + text(row, R.id.launch_count));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
