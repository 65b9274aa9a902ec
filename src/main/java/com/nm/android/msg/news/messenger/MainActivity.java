package com.nm.android.msg.news.messenger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nm.android.msg.news.messenger.Fragment.SettingFragment;
import com.nm.android.msg.news.messenger.Fragment.StatisticalFragment;
import com.nm.android.msg.news.messenger.Fragment.WebAppFragment;
import com.nm.android.msg.news.messenger.ads.AdHelper;
import com.nm.android.msg.news.messenger.ads.internal.lock.manager.LockManager;
import com.nm.android.msg.news.messenger.ads.internal.otherapp.OtherAppHelper;
import com.nm.android.msg.news.messenger.ads.internal.service.AdCacheService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Indexed by tab position. Each icon array needs one entry per fragment from buildFragments
     * (two now).
     */
    public static final int[] selectedIcons = {
            R.mipmap.ic_statistical_enable,
            R.mipmap.ic_freeapp_ebable,
    };
    public static final int[] unselectedIcons = {
            R.mipmap.ic_statistical,
            R.mipmap.ic_freeapp,
    };

    // 变量声明
    private DrawerLayout drawerLayout = null;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView settingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_2);

        // StatService is started on every creation of this screen, not only the first.
        startService(new Intent(this, StatService.class));

        setupTabs();

        showUsagePermissionDialog();

        // Ad slot 8 is shared with AppNavigationActivity, which shows and reloads it.
        AdCacheService.loadAd(8);
        OtherAppHelper otherAppHelper = OtherAppHelper.getInstance(this);
        // The helper instance is always obtained, but it is only initialised and started when
        // enabled for this context.
        if (OtherAppHelper.isEnabled(this)) {
            otherAppHelper.init(this);
            otherAppHelper.start();
        }

        updateNotification();
    }

    /**
     * 根据持久化设置更新通知状态
     */
    private void updateNotification() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With no stored value the default is true, so the notification shows unless the setting
        // was explicitly turned off.
        boolean enabled = prefs.getBoolean("key_notification_state", true);
        if (enabled) {
            showNotification(getApplicationContext());
        } else {
            cancelNotification(getApplicationContext());
        }
    }

    private void showUsagePermissionDialog() {
        // The usage access settings screen only exists from API 21.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            // Runs on every onCreate until usage access is granted. "DISABLE" only closes the
            // dialog.
            if (StatService.isUsageAccessAvailable(this) && !StatService.hasUsageStatsPermission(this)) {
                new AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage("New Messenger needs permission to help you track your New Messenger open rates")
                        .setNegativeButton("DISABLE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                // Passes this package's name under "package" along with the
                                // settings intent.
                                intent.putExtra("package", getPackageName());
                                startActivity(intent);
                            }
                        })
                        .create().show();
            }

        }
    }

    // 标签初始化
    private void setupTabs() {
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction fx = fm.beginTransaction();
        // The drawer's SettingFragment goes through the platform FragmentManager. The tab pages
        // below use the support FragmentManager.
        fx.add(R.id.fragment_layout, new SettingFragment(), "标签1");
        fx.commit();

        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.viewPager = findViewById(R.id.view_pager);
        this.tabLayout = findViewById(R.id.table_layout);
        this.settingButton = findViewById(R.id.setting_main);
        this.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        TabPagerAdapter tabAdapter = new TabPagerAdapter(
                getSupportFragmentManager(),
                buildFragments(),
                buildTitles(),
                getUnselectedIcons());
        this.viewPager.setAdapter(tabAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);

        // setupWithViewPager has already selected tab 0, so this listener fires only on later
        // changes. Tab 0's selected look is applied by hand in the loop below.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                // The tag is the tab index set in the loop below. The unboxing cast throws if a
                // tab view has no tag.
                int pos = (int) tabView.getTag();
                ((TextView) tabView.findViewById(R.id.txt_title)).setTextColor(Color.WHITE);
                ((ImageView) tabView.findViewById(R.id.img_title)).setImageResource(selectedIcons[pos % tabLayout.getTabCount()]);
                Log.e("TAB", "onTabSelected " + pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.e("TAB", "onTabUnselected");
                View tabView = tab.getCustomView();
                int pos = (int) tabView.getTag();
                ((TextView) tabView.findViewById(R.id.txt_title)).setTextColor(Color.parseColor("#88ffffff"));
                ((ImageView) tabView.findViewById(R.id.img_title)).setImageResource(unselectedIcons[pos % tabLayout.getTabCount()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.e("TAB", "onTabReselected");
            }
        });

        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            // Replaces the default tab view. The tag must be set after this, on the new view, for
            // the listener to read it.
            tab.setCustomView(tabAdapter.createTabView(i));
            if (tab.getCustomView() != null) {
                View tabView = tab.getCustomView();
                tabView.setTag(i);
                // Tab 0 starts selected. Other tabs keep the unselected icon and color that
                // createTabView gave them.
                if (i == 0) {
                    ((TextView) tabView.findViewById(R.id.txt_title)).setTextColor(Color.WHITE);
                    ((ImageView) tabView.findViewById(R.id.img_title)).setImageResource(selectedIcons[i % tabLayout.getTabCount()]);
                }
            }
        }

        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so lock settings that change while the app is in the background
        // are picked up on return.
        startLockIfNeeded();
    }

    /**
     * 如果有锁广告，启动锁屏
     */
    private void startLockIfNeeded() {
        if (AdHelper.isLockEnabled(getApplicationContext())
                || AdHelper.isLockRequired(getApplicationContext())) {
            LockManager.getInstance().show(this);
        }
    }

    // 构造 fragments
    private List<Fragment> buildFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(StatisticalFragment.newInstance());
        fragmentList.add(WebAppFragment.newInstance());
        return fragmentList;

    }
    // 构造 标题
    private List<String> buildTitles() {
        List<String> titles = new ArrayList<>();
        titles.add("Statistical");
        titles.add("Free App");
        return titles;
    }

    private int[] getUnselectedIcons() {
        return unselectedIcons;
    }

    /**
     * 显示通知
     */
    public static void showNotification(Context context) {
        // Ongoing with a "when" of 0, so the notification cannot be swiped away and shows no real
        // timestamp.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true);
        builder.setWhen(0);
        builder.setContentTitle(context.getString(R.string.notifi_start_messenger_title));
        builder.setContentText(context.getString(R.string.notifi_start_messenger_content));
        Intent intent = new Intent(context, NewStartActivity.class);
        intent.putExtra("source", "toolbar");

        // FLAG_ONE_SHOT makes this intent usable once. After the first tap the notification stays,
        // but its tap does nothing until showNotification runs again, e.g. on the next
        // MainActivity creation.
        PendingIntent p = PendingIntent.getActivity(context, 1003 , intent , PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(p);

        // Requires ic_launcher to resolve to a BitmapDrawable. Any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        Notification notifi = builder.build();
        // Assigning replaces every flag the builder set, leaving FLAG_ONGOING_EVENT alone.
        notifi.flags = Notification.FLAG_ONGOING_EVENT;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1002 must match cancelNotification. Showing again with the same id replaces the
        // notification instead of adding a second one.
        manager.notify(1002, notifi);
    }

    /**
     * 取消通知
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1002);
    }

    // 定义Adapter
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();
        private int[] icons;

        /**
         * The lists are copied, so later changes to the caller's lists do not reach the adapter.
         */
        public TabPagerAdapter(FragmentManager fm, List<Fragment> fs, List<String> ts, int[] icons) {
            super(fm);
            this.fragments.clear();
            this.fragments.addAll(fs);
            this.titles.clear();
            this.titles.addAll(ts);
            this.icons = icons;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public View createTabView(int i) {
            View rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item, null);

            TextView text = rootView.findViewById(R.id.txt_title);
            text.setText(titles.get(i));

            ImageView img = rootView.findViewById(R.id.img_title);
            // Tabs are built with the unselected icons. The selected look is applied afterwards by
            // setupTabs and by the tab listener.
            img.setImageResource(icons[i]);
            return rootView;//设置Tab的view
        }
    }
}
