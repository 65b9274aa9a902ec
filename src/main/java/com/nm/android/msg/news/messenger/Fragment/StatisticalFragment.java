/*
 * Rebuilds the launch statistics on every resume. It takes the watched set from the default
 * preferences, falling back to StatService's set, and drops packages that aren't installed. It
 * then reads each package's LaunchDatabase row, sorts the rows by count and binds one row per app.
 * Because the list is rebuilt on each resume, counts StatService wrote while the tab was away
 * appear when it returns.
 */
package com.nm.android.msg.news.messenger.Fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nm.android.msg.news.messenger.LaunchDatabase;
import com.nm.android.msg.news.messenger.R;
import com.nm.android.msg.news.messenger.StatService;
import com.nm.android.msg.news.messenger.model.AppLaunchRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The main screen's Statistical tab: the watched apps that are installed, most launched first,
 * as StatActivity lists them.
 */
public class StatisticalFragment extends Fragment {
    /**
     * Formats in the device's default locale and time zone, and one instance serves every row on
     * the main thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private ListView listView;

    public static StatisticalFragment newInstance() {
        return new StatisticalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is one ListView, whose adapter is set in onResume, so the list is empty
        // until then.
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final PackageManager packageManager = getActivity().getPackageManager();
        Set<String> watched = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getStringSet("watching_pkg", StatService.watchedPackages);
        LaunchDatabase db = new LaunchDatabase(getActivity());
        final List<AppLaunchRecord> records = new ArrayList<>();
        int total = 0;
        for (String pkg : watched) {
            try {
                // A package missing from the package manager is skipped, so it gets no row and
                // adds nothing to the total.
                packageManager.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            AppLaunchRecord record = db.queryRecord(pkg);
            // A watched app with no launch yet has no row in the table, so it is shown with count
            // 0 and an empty time.
            if (record == null) {
                record = new AppLaunchRecord(pkg, 0L);
            }
            records.add(record);
            total += record.getLaunchCount();
        }
        db.close();
        Collections.sort(records, new Comparator<AppLaunchRecord>() {
            @Override
            public int compare(AppLaunchRecord lhs, AppLaunchRecord rhs) {
                // Sorts in descending order of count, and apps with equal counts keep the order
                // the set gave them, since Collections.sort is stable.
                return rhs.getLaunchCount() - lhs.getLaunchCount();
            }
        });
        final int totalLaunches = total;
        listView.setAdapter(new ArrayAdapter<AppLaunchRecord>(getActivity(), R.layout.item_app_usage, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_app_usage, parent, false);
                AppLaunchRecord record = records.get(position);
                // Name and icon are looked up again on every bind. Below, a time of 0 shows as
                // empty text, and the share is an integer percentage of totalLaunches, or 0 when
                // nothing was launched. For example, counts 3, 2 and 2 give 300/7 = 42%, 200/7 =
                // 28% and 28%.
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(record.getPackageName(), 0);
                    ((TextView) v.findViewById(R.id.app_name)).setText(packageManager.getApplicationLabel(info));
                    ((ImageView) v.findViewById(R.id.logo)).setImageDrawable(packageManager.getApplicationIcon(info));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                ((TextView) v.findViewById(R.id.launch_time)).setText(record.getLastLaunchTime() == 0 ? ""
                        : dateFormat.format(new Date(record.getLastLaunchTime())));
                ((TextView) v.findViewById(R.id.launch_percent)).setText(
                        (totalLaunches == 0 ? 0 : 100 * record.getLaunchCount() / totalLaunches) + "%");
                ((TextView) v.findViewById(R.id.launch_count)).setText(String.valueOf(record.getLaunchCount()));
                return v;
            }
        });
    }
}
