/*
 * Robolectric tests of the main screens: MainActivity's two top tabs and their pager, the settings
 * drawer, and the ongoing notification with its link back to the launcher. They also cover
 * SettingActivity and the three bottom-tab screens that replace one another. Helpers read a tab's
 * custom title view and a bottom tab's top drawable, and compare drawables by the resource they
 * were created from.
 */
package com.nm.android.msg.news.messenger;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nm.android.msg.news.messenger.Fragment.SettingFragment;
import com.nm.android.msg.news.messenger.ads.external.config.AdSdkSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.nm.android.msg.news.messenger.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static void assertTab(TabLayout.Tab tab, String title, int color, int icon) {
        // Each top tab carries a custom view with txt_title and img_title, and the text's current
        // colour reflects whether the tab is selected.
        TextView text = (TextView) tab.getCustomView().findViewById(R.id.txt_title);
        assertEquals(title, text.getText().toString());
        assertEquals(color, text.getCurrentTextColor());
        ImageView image = (ImageView) tab.getCustomView().findViewById(R.id.img_title);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static int topIcon(Activity activity, int tab) {
        // Index 1 of getCompoundDrawables is the top drawable, which is where the bottom tabs show
        // their icon.
        return shadowOf(((TextView) activity.findViewById(tab)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void tabsSwapTheirLookAndPageWhenSelected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.table_layout);
        // Unselected titles use white at alpha 0x88, and the selected title is plain white.
        int dim = Color.parseColor("#88ffffff");
        assertEquals(2, tabs.getTabCount());
        assertTab(tabs.getTabAt(0), "Statistical", Color.WHITE, R.mipmap.ic_statistical_enable);
        assertTab(tabs.getTabAt(1), "Free App", dim, R.mipmap.ic_freeapp);
        // Selecting the second tab swaps both tabs' colours and icons and moves the pager to page
        // 1.
        tabs.getTabAt(1).select();
        assertTab(tabs.getTabAt(0), "Statistical", dim, R.mipmap.ic_statistical);
        assertTab(tabs.getTabAt(1), "Free App", Color.WHITE, R.mipmap.ic_freeapp_ebable);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void settingsButtonOpensTheDrawerWithTheSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_main).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawer slides on as it is drawn.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        // Idling after the draw finishes the pending slide, after which the drawer counts as open.
        shadowOf(getMainLooper()).idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        // The settings fragment's view must be a direct child of the fragment_layout container.
        View settings = main.getFragmentManager().findFragmentById(R.id.fragment_layout).getView();
        assertTrue(settings.getParent() == main.findViewById(R.id.fragment_layout));
    }

    @Test
    public void notificationFollowsTheSwitchAndOpensTheLauncherFromTheToolbar() {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ongoing notification is posted as soon as MainActivity is set up, under id 1002.
        Notification notification = shadowOf(manager).getNotification(1002);
        assertEquals("New Messenger", shadowOf(notification).getContentTitle());
        assertEquals("Tap to open your messengers", shadowOf(notification).getContentText());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        SettingFragment settings = (SettingFragment) main.getFragmentManager().findFragmentById(R.id.fragment_layout);
        SwitchPreference toggle = (SwitchPreference) settings.findPreference("key_notification_state");
        assertTrue(toggle.isChecked());
        // The listener is called directly, as a switch flip would call it: false cancels the
        // notification at once and true posts it again.
        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, false);
        assertNull(shadowOf(manager).getNotification(1002));
        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, true);
        assertEquals("New Messenger", shadowOf(shadowOf(manager).getNotification(1002)).getContentTitle());

        // With the stored switch off, a new MainActivity posts nothing, so startup follows the
        // preference.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("key_notification_state", false).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(manager).getNotification(1002));

        // The notification's tap intent carries source "toolbar". Opening the launcher with it
        // stores an open_time in the ad_sdk_setup preferences, and the launcher still hands off to
        // MainActivity after about a second.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("toolbar", tap.getStringExtra("source"));
        ActivityController<NewStartActivity> launcher = Robolectric.buildActivity(NewStartActivity.class, tap).setup();
        assertTrue(app().getSharedPreferences("ad_sdk_setup", 0).getLong("open_time", 0) > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
        // Clearing the preferences and delivering the intent again through onNewIntent shows that
        // this path also stores open_time.
        app().getSharedPreferences("ad_sdk_setup", 0).edit().clear().apply();
        launcher.newIntent(tap);
        assertTrue(app().getSharedPreferences("ad_sdk_setup", 0).getLong("open_time", 0) > 0);
    }

    @Test
    public void settingActivityShowsTheSettingsAndBackClosesIt() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // SettingActivity holds the same SettingFragment in settings_frgment, and its back button
        // finishes the activity.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings_frgment) instanceof SettingFragment);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomTabsHighlightTheCurrentScreenAndSwitchScreens() {
        int[] tabs = {R.id.statistic, R.id.free_app, R.id.settings};
        int[] clicked = {R.mipmap.ic_btm_statistic_click, R.mipmap.ic_btn_apps_click, R.mipmap.ic_btn_setting_click};
        int[] plain = {R.mipmap.ic_btm_statistic, R.mipmap.ic_btn_apps, R.mipmap.ic_btn_setting};
        java.util.List<Class<? extends Activity>> screens =
                Arrays.asList(StatActivity.class, AppNavigationActivity.class, AboutAppActivity.class);
        // Every pairing of current screen and tapped tab, nine in all, is tried on a fresh
        // activity, since a tap may finish the activity.
        for (int current = 0; current < 3; current++) {
            for (int other = 0; other < 3; other++) {
                Activity activity = Robolectric.buildActivity(screens.get(current)).setup().get();
                // Only the current screen's tab shows its _click icon, and the other tabs show the
                // plain one.
                assertEquals(other == current ? clicked[other] : plain[other], topIcon(activity, tabs[other]));
                activity.findViewById(tabs[other]).performClick();
                Intent opened = shadowOf(activity).getNextStartedActivity();
                // Tapping the current tab opens nothing and keeps the screen, while any other tab
                // opens its screen and finishes this one, so screens replace each other rather
                // than stack.
                if (other == current) {
                    assertNull(opened);
                    assertFalse(activity.isFinishing());
                } else {
                    assertEquals(screens.get(other).getName(), opened.getComponent().getClassName());
                    assertTrue(activity.isFinishing());
                }
            }
        }
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // AboutAppActivity is also checked for its version text, which is the "Version " prefix
        // followed by the 1.0 version name.
        assertTrue(about.getFragmentManager().findFragmentById(R.id.settings_frgment) instanceof PreferenceFragment);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }
}
