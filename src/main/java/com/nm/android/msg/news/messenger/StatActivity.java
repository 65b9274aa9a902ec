/*
 * Statistics tab that lists watched apps by launch count, plus static helpers shared by the tab
 * activities and the ongoing notification. The watched set comes from the "watching_pkg"
 * preference, falling back to StatService.watchedPackages. refreshUsageList rebuilds usageList
 * from LaunchDatabase on every resume and sorts it by descending count; UsageAdapter and
 * UsageViewHolder render each row with its share of totalLaunches. Tapping a row shows
 * interstitial 8 first when one is ready, then launches the app; when usage-access permission is
 * missing, the tap is recorded as a launch. The add dialog merges user-picked packages into the
 * preference, and Clear wipes both the database and the preference.
 */
package com.nm.android.msg.news.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nm.android.msg.news.messenger.model.AppLaunchRecord;
import com.nm.android.msg.news.messenger.ads.AdHelper;
import com.nm.android.msg.news.messenger.ads.internal.display.interstitial.callback.AdActionCallback;
import com.nm.android.msg.news.messenger.ads.internal.lock.manager.LockManager;
import com.nm.android.msg.news.messenger.ads.internal.otherapp.OtherAppHelper;
import com.nm.android.msg.news.messenger.ads.internal.service.AdCacheService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class  StatActivity extends BaseActivity {

    private static final String TAG = StatActivity.class.getSimpleName();
    PackageManager packageManager;
    /**
     * Replaced with a new list on each refresh; the adapter reads this field directly, so it sees
     * the new list after notifyDataSetChanged.
     */
    ArrayList<AppLaunchRecord> usageList = new ArrayList<>();
    private UsageAdapter usageAdapter;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Sum of launch counts over listed, installed packages only; bind divides by it to get each
     * row's percentage.
     */
    private int totalLaunches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageManager = getPackageManager();
        // Started whenever this screen is created.
        startService(new Intent(this, StatService.class));

        setContentView(R.layout.activity_main);
        // Must run before refreshUsageList, which calls notifyDataSetChanged on the adapter
        // created here.
        setupUsageList();

        // Shows nothing unless the conditions in showPermissionDialog hold, so this is a no-op
        // once access is granted.
        showPermissionDialog();//显示权限

        // Preloads slot 8 so an ad can be ready for the first row tap.
        AdCacheService.loadAd(8);

        OtherAppHelper otherAppHelper = OtherAppHelper.getInstance(this);
        if (OtherAppHelper.isEnabled(this)) {
            otherAppHelper.init(this);
            otherAppHelper.prepare();
        }

        // Runs after setupTabs (called from setupUsageList), so the colours set here replace the
        // single highlight that setupTabs applied.
        updateTabs(this, findViewById(R.id.statistic));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.statistic_activity, menu);
        return true;
    }

    /**
     * Posts an ongoing notification under id 1002 whose tap opens NewStartActivity with source
     * "toolbar". NewStartActivity then records the open time and skips its interstitial.
     */
    public static void showNotification(Context ctx) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx);
        b.setOngoing(true);
        b.setWhen(0);
        b.setContentTitle(ctx.getString(R.string.notifi_start_messenger_title));
        b.setContentText(ctx.getString(R.string.notifi_start_messenger_content));
        Intent notifiIntent = new Intent(ctx, NewStartActivity.class);
        notifiIntent.putExtra("source", "toolbar");
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, so a later tap needs the
        // notification to be posted again.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 1003, notifiIntent, PendingIntent.FLAG_ONE_SHOT);
        b.setContentIntent(pendingIntent);
        // The cast requires the launcher mipmap to resolve to a BitmapDrawable.
        b.setLargeIcon(((BitmapDrawable) ctx.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
        b.setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = b.build();
        // Assigns the flags field outright, so it ends up holding only FLAG_ONGOING_EVENT.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1002, notification);
    }

    public static void cancelNotification(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id 1002 that showNotification posts under.
        nm.cancel(1002);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                showAddAppDialog();
                break;
            case R.id.clear:
                new AlertDialog.Builder(StatActivity.this)
                        .setTitle("Clear all records")
                        .setMessage("All data removed cannot be recovery. \nStill clear ?")
                        .setPositiveButton("Clear",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LaunchDatabase db = new LaunchDatabase(StatActivity.this);
                                db.resetTable();
                                // Removing the key, rather than storing an empty set, makes
                                // refreshUsageList fall back to the default watched packages.
                                PreferenceManager.getDefaultSharedPreferences(StatActivity.this).edit().remove("watching_pkg").apply();
                                refreshUsageList();
                            }
                        })
                        .setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
        // Returns the superclass result for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    private void showAddAppDialog() {
        // The full list is fetched once per dialog and only filtered afterwards; filteredApps
        // starts empty, so the grid stays hidden until the user types.
        final List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        final List<ApplicationInfo> filteredApps = new ArrayList<>();
        // Holds package names, so a tick stays with its app when a new search changes the grid.
        final List<String> checkedPackages = new ArrayList<>();
        final Dialog dialog = new Dialog(StatActivity.this);

        View dialogView = LayoutInflater.from(StatActivity.this).inflate(R.layout.pop_add_watched_app, null, false);
        dialog.setContentView(dialogView);

        final EditText editText = dialogView.findViewById(R.id.app_name);
        final GridView gridView = dialogView.findViewById(R.id.app_grid);
        dialogView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.add_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                // A copy: the set that getStringSet returns must not be changed, and the
                // defaults stay as they are.
                Set<String> appList = new HashSet<>(sharedPreferences.getStringSet("watching_pkg", StatService.watchedPackages));
                // Packages already watched stay in the set; a duplicate pick adds nothing because
                // it is a Set.
                appList.addAll(checkedPackages);
                sharedPreferences.edit().putStringSet("watching_pkg", appList).apply();
                dialog.dismiss();
                refreshUsageList();
            }
        });
        final BaseAdapter appGridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // getCount also shows or hides the grid, so each notifyDataSetChanged updates
                // visibility along with the rows.
                if (filteredApps.size() == 0) {
                    gridView.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.VISIBLE);
                }
                return filteredApps.size();
            }

            @Override
            public Object getItem(int position) {
                return filteredApps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_watched_app, parent, false);
                }
                final ImageView logo = convertView.findViewById(R.id.logo);
                final TextView appName = convertView.findViewById(R.id.app_name);
                final ImageView check = convertView.findViewById(R.id.check);
                logo.setImageDrawable(packageManager.getApplicationIcon(filteredApps.get(position)));
                appName.setText(packageManager.getApplicationLabel(filteredApps.get(position)));
                // Rows are recycled, so the check mark is rebuilt from checkedPackages on every
                // bind.
                final String packageName = filteredApps.get(position).packageName;
                check.setVisibility(checkedPackages.contains(packageName) ? View.VISIBLE : View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the tick first and then reads the new state to decide whether to
                        // add or remove the package.
                        check.setVisibility(check.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        if (check.getVisibility() == View.VISIBLE) {
                            checkedPackages.add(packageName);
                        } else {
                            checkedPackages.remove(packageName);
                        }
                    }
                });
                return convertView;
            }
        };
        // Rebuilds filteredApps from scratch on each run, so results never pile up across
        // searches.
        final Runnable filterApps = new Runnable() {
            @Override
            public void run() {
                filteredApps.clear();
                for (ApplicationInfo applicationInfo : installedApplications) {
                    // Case-insensitive substring match on the app label; an empty query matches
                    // every app. searchQuery is always set before filterApps is posted.
                    if (packageManager.getApplicationLabel(applicationInfo).toString().toLowerCase().contains(searchQuery.toLowerCase())) {
                        filteredApps.add(applicationInfo);
                    }
                }
                appGridAdapter.notifyDataSetChanged();
            }
        };
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchQuery = s.toString();
                // Debounce: each keystroke cancels the pending filter and schedules a new one 382
                // ms later, so typing "chat" quickly filters once, for "chat".
                editText.removeCallbacks(filterApps);
                editText.postDelayed(filterApps, 382);
            }
        });
        gridView.setAdapter(appGridAdapter);
        gridView.setNumColumns(3);
        dialog.show();
    }

    /**
     * Set by afterTextChanged and read by filterApps when it runs later on the UI thread.
     */
    private String searchQuery;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up counts recorded while the user was in a launched
        // app.
        refreshUsageList();
        showLockScreen();
    }

    /**
     * 显示锁屏画面
     */
    private void showLockScreen() {
        // 显示锁屏画面
        if (AdHelper.isLockEnabled(getApplicationContext())
                ||
                AdHelper.isLockRequired(getApplicationContext())) {
            LockManager.getInstance().show(this);
        }
    }

    private void setupUsageList() {
        final ListView listView = findViewById(R.id.app_usage_list);
        // The launch block appears twice: once inside onComplete, for when the ad is shown, and
        // once in the branch taken when showAd returns false.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                if (!AdCacheService.showAd(8, StatActivity.this.getApplicationContext(), new AdActionCallback() {
                    @Override
                    public void onComplete() {
                        try {
                            AppLaunchRecord record = (AppLaunchRecord) parent.getItemAtPosition(position);
                            launchApp(record.getPackageName());
                            // Counts are written here only without usage-access permission.
                            if (!StatService.hasUsageStatsPermission(view.getContext())) {
                                StatService.recordUsage(view.getContext(), record);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After a shown ad, slot 8 is released and loaded again so the next tap
                        // can show a fresh one; the no-ad branch does not reload.
                        AdCacheService.releaseAd(8);
                        AdCacheService.loadAd(8);
                    }
                })) {
                    try {
                        AppLaunchRecord record = (AppLaunchRecord) parent.getItemAtPosition(position);
                        launchApp(record.getPackageName());
                        if (!StatService.hasUsageStatsPermission(view.getContext())) {
                            StatService.recordUsage(view.getContext(), record);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        usageAdapter = new UsageAdapter();
        listView.setAdapter(usageAdapter);
        setupTabs(this);
    }

    /**
     * Sets up the shared bottom bar: the current activity's tab text turns blue, and each tab gets
     * a click handler. Any activity other than StatActivity or AppNavigationActivity gets the
     * settings tab highlighted.
     */
    public static void setupTabs(final Activity activity) {
        View actual = activity instanceof StatActivity ? activity.findViewById(R.id.statistic) :
                activity instanceof AppNavigationActivity ? activity.findViewById(R.id.free_app) :
                        activity.findViewById(R.id.settings);
        ((TextView) actual).setTextColor(0xff1296db);
        activity.findViewById(R.id.statistic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTab(activity, StatActivity.class);
            }
        });
        activity.findViewById(R.id.free_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTab(activity, AppNavigationActivity.class);
            }
        });
        activity.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTab(activity, AboutAppActivity.class);
            }
        });
    }

    public static void updateTabs(final Activity activity, View current) {
        // Returns early if either argument is null, leaving every tab as it was.
        if (activity == null || current == null) {
            return;
        }
        final TextView statistic = activity.findViewById(R.id.statistic);
        final TextView settings = activity.findViewById(R.id.settings);
        final TextView free_app = activity.findViewById(R.id.free_app);

        final int grey = Color.parseColor("#A2A2A2");
        final int blue = Color.parseColor("#166EBA");
        // Matching is by view identity, so a current view that is not one of the three tabs leaves
        // all of them grey.
        statistic.setTextColor(statistic == current ? blue : grey);
        setTabIcon(statistic, statistic == current ? R.mipmap.ic_btm_statistic_click : R.mipmap.ic_btm_statistic);
        settings.setTextColor(settings == current ? blue : grey);
        setTabIcon(settings, settings == current ? R.mipmap.ic_btn_setting_click : R.mipmap.ic_btn_setting);
        free_app.setTextColor(free_app == current ? blue : grey);
        setTabIcon(free_app, free_app == current ? R.mipmap.ic_btn_apps_click : R.mipmap.ic_btn_apps);
    }

    private static void setTabIcon(TextView view, int icon) {
        Drawable d = view.getResources().getDrawable(icon);
        // setCompoundDrawables does not size the drawable itself, so bounds must be set or the
        // icon can draw at zero size.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        view.setCompoundDrawables(null, d, null, null);
    }

    private static void openTab(Activity activity, Class cls) {
        // Tapping the tab of the current screen does nothing; otherwise the new tab opens with a
        // fade and this one finishes, so tabs never stack.
        if (!activity.getClass().equals(cls)) {
            activity.startActivity(new Intent(activity, cls));
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            activity.finish();
        }
    }

    private void refreshUsageList() {
        Set<String> appList = PreferenceManager.getDefaultSharedPreferences(this).getStringSet("watching_pkg", null);
        LaunchDatabase db = new LaunchDatabase(this);
        // A null result means the key was never stored or was removed by Clear, so the default
        // package set is used.
        if (appList == null) {
            appList = StatService.watchedPackages;
        }

        usageList = new ArrayList<>();
        totalLaunches = 0;
        for (String pkg : appList) {
            AppLaunchRecord r = db.queryRecord(pkg);
            // A watched package with no database row still gets listed, as a new record built with
            // 0L.
            if (r == null) {
                r = new AppLaunchRecord(pkg, 0L);
            }
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
                // Packages that are no longer installed are left out of both the list and
                // totalLaunches.
                if (packageInfo == null) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            usageList.add(r);
            totalLaunches += r.getLaunchCount();
        }
        Collections.sort(usageList, new Comparator<AppLaunchRecord>() {
            @Override
            public int compare(AppLaunchRecord lhs, AppLaunchRecord rhs) {
                return compareRecords(lhs, rhs);
            }

            public int compareRecords(AppLaunchRecord lhs, AppLaunchRecord rhs) {
                // Descending by launch count: counts 3, 5 and 0 sort as 5, 3, 0.
                return rhs.getLaunchCount() - lhs.getLaunchCount();
            }
        });
        usageAdapter.notifyDataSetChanged();
    }

    private class UsageViewHolder {
        View itemView;
        ImageView logoView;
        TextView appNameView;
        TextView percentView;
        TextView timeView;
        TextView countView;

        UsageViewHolder(View itemView) {
            this.itemView = itemView;
            logoView = itemView.findViewById(R.id.logo);
            appNameView = itemView.findViewById(R.id.app_name);
            percentView = itemView.findViewById(R.id.launch_percent);
            timeView = itemView.findViewById(R.id.launch_time);
            countView = itemView.findViewById(R.id.launch_count);
        }

        void bind(final AppLaunchRecord record) {
            try {
                Log.e(TAG, record.getPackageName() + "");
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(record.getPackageName(), PackageManager.GET_META_DATA);
                appNameView.setText(packageManager.getApplicationLabel(applicationInfo));
                Drawable d = packageManager.getApplicationIcon(applicationInfo);
                logoView.setImageDrawable(d);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A last-launch time of 0 shows a blank time instead of the 1970 epoch.
            if (record.getLastLaunchTime() == 0) {
                timeView.setText("");
            } else {
                timeView.setText(dateFormat.format(new Date(record.getLastLaunchTime())));
            }

            if (totalLaunches != 0) {
                // Integer percentage rounded down: 3 of 8 launches gives 300 / 8 = 37%, so row
                // percentages can add up to less than 100.
                percentView.setText((100 * record.getLaunchCount()) / totalLaunches + "%");
            } else {
                // All counts are zero, for example right after Clear, so "0%" avoids dividing by
                // zero.
                percentView.setText("0%");
            }
            countView.setText(record.getLaunchCount() + "");
        }
    }

    private class UsageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return usageList.size();
        }

        @Override
        public Object getItem(int position) {
            return usageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            UsageViewHolder holder;
            // Standard holder reuse: the view lookups run once per inflated row, and recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_usage, parent, false);
                holder = new UsageViewHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (UsageViewHolder) v.getTag();
            }
            holder.bind(usageList.get(position));
            return v;
        }
    }

    private void launchApp(final String pkg) {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(pi.packageName);
            // Finds the package's launcher activities; the first match is started by explicit
            // component.
            List<ResolveInfo> ris = getPackageManager().queryIntentActivities(intentToResolve, 0);
            try {
                // With no launcher activity the list is empty, next() throws, and the catch below
                // swallows it, so nothing starts.
                ResolveInfo resolveInfo = ris.iterator().next();
                if (resolveInfo != null) {
                    final String packageName = resolveInfo.activityInfo.packageName;
                    final String className = resolveInfo.activityInfo.name;
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showPermissionDialog() {
        // Asks only on Lollipop or later, when StatService reports usage access as available and
        // not yet granted, so the prompt returns on each onCreate until access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StatService.isUsageAccessAvailable(this) && !StatService.hasUsageStatsPermission(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Needed")
                    .setMessage("Messages needs permission to help you track your Messages open rates")
                    .setNegativeButton("DISABLE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            // Passes this app's package name to the settings screen under the
                            // "package" extra.
                            intent.putExtra("package", getPackageName());
                            startActivity(intent);
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases slot 8, which onCreate and each row tap keep loaded.
        AdCacheService.releaseAd(8);
        super.onDestroy();
    }
}
