/*
 * Robolectric tests for counting launches of watched messenger apps. StatService reads usage
 * events queued on the shadow UsageStatsManager and stores launches; StatActivity and the
 * statistics tab of MainActivity list the installed watched apps with their launch share, last
 * launch time and count. Each test sets up state first: installed packages and usage-access flags
 * through Fixtures, shadow usage events, or launches written straight into LaunchDatabase. It then
 * drives the service, an activity, a menu or a dialog, and reads results back from the database
 * and from the list's rows as text. The main looper is idled after each action, because posted and
 * delayed work only runs when the test advances it.
 */
package com.nm.android.msg.news.messenger;

import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.nm.android.msg.news.messenger.Fragment.StatisticalFragment;
import com.nm.android.msg.news.messenger.model.AppLaunchRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static android.app.usage.UsageEvents.Event.MOVE_TO_BACKGROUND;
import static android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND;
import static android.os.Looper.getMainLooper;
import static com.nm.android.msg.news.messenger.Fixtures.app;
import static com.nm.android.msg.news.messenger.Fixtures.install;
import static com.nm.android.msg.news.messenger.Fixtures.rows;
import static com.nm.android.msg.news.messenger.Fixtures.usageAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatTest {
    /**
     * Reads the launch records that the service and activities under test write. Robolectric gives
     * each test a new application, so records do not carry over from one test to the next.
     */
    private final LaunchDatabase db = new LaunchDatabase(app());

    /**
     * Gives the text expected in a row's last-launch column: the time in the default time zone at
     * minute precision. So time(2000) and time(3000) both print the minute that holds the epoch in
     * local time.
     */
    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    /**
     * Queues a usage event in Robolectric's shadow UsageStatsManager, where queryEvents returns
     * it. The service is expected to read its input from there.
     */
    private static void event(String pkg, long time, int type) {
        shadowOf(app().getSystemService(UsageStatsManager.class)).addEvent(pkg, time, type);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // AlertDialog delivers the button's listener and its dismiss through a handler message.
        // Without idling the main looper, neither would have run by the time the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static ListView list(StatActivity activity) {
        return (ListView) activity.findViewById(R.id.app_usage_list);
    }

    @Test
    public void serviceCountsWatchedAppsFromUsageEvents() {
        // The second flag grants usage access, as the assertion messages in the next test show.
        // Events start a minute back so that all three lie in the past when the service reads.
        usageAccess(true, true);
        long t = System.currentTimeMillis() - 60000;
        event("com.whatsapp", t, MOVE_TO_FOREGROUND);
        event("com.example.game", t + 1000, MOVE_TO_FOREGROUND);
        event("com.viber.voip", t + 2000, MOVE_TO_FOREGROUND);
        // Starting the service with flags 0 and start id 1, then idling, runs its reading.
        // WhatsApp and Viber are watched and each gets a record; the game package is not watched
        // and must get none.
        Robolectric.buildService(StatService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, db.queryRecord("com.whatsapp").getLaunchCount());
        assertEquals(t, db.queryRecord("com.whatsapp").getLastLaunchTime());
        assertEquals(t + 2000, db.queryRecord("com.viber.voip").getLastLaunchTime());
        assertNull(db.queryRecord("com.example.game"));
    }

    @Test
    public void launchIsCountedWhenAWatchedAppComesFromAnotherAppOnceAReading() throws Exception {
        // Events are queued while access is still missing, so the first reading finds nothing and
        // a later reading must still reach back to them.
        usageAccess(true, false);
        long t = System.currentTimeMillis() - 60000;
        event("com.whatsapp", t, MOVE_TO_FOREGROUND);
        event("com.whatsapp", t + 1000, MOVE_TO_BACKGROUND);
        event("com.whatsapp", t + 2000, MOVE_TO_FOREGROUND);
        event("com.android.launcher", t + 3000, MOVE_TO_FOREGROUND);
        event("com.whatsapp", t + 4000, MOVE_TO_FOREGROUND);
        event("com.viber.voip", t + 5000, MOVE_TO_BACKGROUND);
        Robolectric.buildService(StatService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertNull("nothing without usage access", db.queryRecord("com.whatsapp"));

        usageAccess(true, true);
        // Advancing the looper ten seconds must bring another reading, now with access, without
        // the service being started again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Of WhatsApp's three foreground moves, t counts, t + 2000 only returns from its own
        // background, and t + 4000 follows the launcher. That gives a count of 2 with the last at
        // t + 4000. Viber only went to the background and gets no record.
        assertEquals(2, db.queryRecord("com.whatsapp").getLaunchCount());
        assertEquals(t + 4000, db.queryRecord("com.whatsapp").getLastLaunchTime());
        assertNull(db.queryRecord("com.viber.voip"));

        event("com.whatsapp", System.currentTimeMillis(), MOVE_TO_FOREGROUND);
        event("com.viber.voip", System.currentTimeMillis(), MOVE_TO_FOREGROUND);
        Thread.sleep(5);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Events already read once must not add to WhatsApp again, so it stays at 2. Viber, now in
        // the foreground after WhatsApp, gets its first launch.
        assertEquals("read events are not counted again", 2, db.queryRecord("com.whatsapp").getLaunchCount());
        assertEquals(1, db.queryRecord("com.viber.voip").getLaunchCount());
    }

    @Test
    public void listShowsInstalledWatchedAppsMostLaunchedFirstWithShares() {
        install("com.whatsapp", "WhatsApp");
        install("org.telegram.messenger", "Telegram");
        install("com.viber.voip", "Viber");
        // Skype has a launch record but is not installed, and no row is expected for it.
        db.addLaunch("com.skype.raider", 1000);
        ActivityController<StatActivity> controller = Robolectric.buildActivity(StatActivity.class).setup();
        // With no launches every row shows 0%, an empty time and 0. Rows are compared as sets
        // because the order among equal counts is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("WhatsApp 0%  0", "Telegram 0%  0", "Viber 0%  0")),
                new HashSet<>(rows(list(controller.get()))));

        db.addLaunch("com.whatsapp", 1000);
        db.addLaunch("com.whatsapp", 2000);
        db.addLaunch("org.telegram.messenger", 3000);
        // Pausing and resuming must reload the list from the database. Shares are whole percents
        // cut down, not rounded: 2 of 3 launches gives 66% and 1 of 3 gives 33%. The time shown is
        // the latest launch, 2000 for WhatsApp, and rows now come most launched first.
        controller.pause().resume();
        assertEquals(Arrays.asList("WhatsApp 66% " + time(2000) + " 2", "Telegram 33% " + time(3000) + " 1",
                "Viber 0%  0"), rows(list(controller.get())));
    }

    @Test
    public void tappingARowOpensTheAppAndCountsItWithoutUsageAccess() {
        install("com.whatsapp", "WhatsApp");
        usageAccess(false, false);
        StatActivity activity = Robolectric.buildActivity(StatActivity.class).setup().get();
        ListView list = list(activity);
        // Clicks row 0 through the list's item listener. Without usage access, the activity itself
        // must count the launch it starts.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("com.whatsapp.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, db.queryRecord("com.whatsapp").getLaunchCount());

        usageAccess(false, true);
        // With access, counting taps is left to the service, so a second tap leaves the count at 1
        // while no reading has run.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("the service counts it", 1, db.queryRecord("com.whatsapp").getLaunchCount());
    }

    /**
     * Opens the add dialog from the options menu when no dialog is given, then types the search
     * text. It idles 400 ms so that the dialog's filtering, expected within that delay, has run
     * before the grid is read.
     */
    private static Dialog search(StatActivity activity, Dialog dialog, String text) {
        if (dialog == null) {
            shadowOf(activity).clickMenuItem(R.id.add);
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.app_name)).setText(text);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        return dialog;
    }

    @Test
    public void addDialogAddsTheTickedAppsForGood() {
        install("com.alpha.chat", "Alpha Chat");
        install("com.alpha.notes", "alphabet Notes");
        install("com.beta", "Beta");
        StatActivity activity = Robolectric.buildActivity(StatActivity.class).setup().get();
        // The search ignores case: ALPHA finds Alpha Chat and alphabet Notes but not Beta.
        Dialog dialog = search(activity, null, "ALPHA");
        GridView grid = (GridView) dialog.findViewById(R.id.app_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking a tile ticks its app, and the ticks must survive the next search.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        search(activity, dialog, "beta");
        assertEquals(1, grid.getAdapter().getCount());
        // Beta was never ticked, so its check mark stays hidden.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.check).getVisibility());
        // Adding must put both ticked apps in the list, even though the grid now shows only Beta.
        dialog.findViewById(R.id.add_action).performClick();
        assertEquals(new HashSet<>(Arrays.asList("Alpha Chat 0%  0", "alphabet Notes 0%  0")),
                new HashSet<>(rows(list(activity))));
        // The service's static watched set is expected to stay unchanged when apps are added here.
        assertFalse(StatService.watchedPackages.contains("com.alpha.chat"));

        // A new activity still shows both apps, so the added apps must be stored, not only held by
        // the first activity.
        StatActivity again = Robolectric.buildActivity(StatActivity.class).setup().get();
        assertEquals(2, rows(list(again)).size());
        dialog = search(again, null, "beta");
        grid = (GridView) dialog.findViewById(R.id.app_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        // Cancel discards the tick on Beta and adds nothing.
        dialog.findViewById(R.id.cancel_action).performClick();
        assertEquals(2, rows(list(again)).size());
    }

    @Test
    public void clearEmptiesCountsAndGoesBackToTheDefaultsOnlyWhenConfirmed() {
        install("com.whatsapp", "WhatsApp");
        install("com.alpha.chat", "Alpha Chat");
        db.addLaunch("com.whatsapp", 1000);
        // Seeds the watched set under the watching_pkg preference, which the activity is expected
        // to read.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putStringSet("watching_pkg", new HashSet<>(Arrays.asList("com.whatsapp", "com.alpha.chat"))).apply();
        StatActivity activity = Robolectric.buildActivity(StatActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.clear);
        // Declining the clear keeps everything: WhatsApp has 1 of 1 launches, which is 100%, and
        // Alpha Chat stays listed.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("WhatsApp 100% " + time(1000) + " 1", "Alpha Chat 0%  0"), rows(list(activity)));

        shadowOf(activity).clickMenuItem(R.id.clear);
        // Confirming deletes the records and resets the watched set. Only WhatsApp, a default that
        // is installed, remains, and Alpha Chat is gone.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("WhatsApp 0%  0"), rows(list(activity)));
        assertNull(db.queryRecord("com.whatsapp"));
    }

    @Test
    public void usageAccessDialogShowsOnlyWhenSettingsExistAndAccessIsMissing() {
        List<Class<? extends BaseActivity>> screens = Arrays.asList(MainActivity.class, StatActivity.class);
        // The latest dialog before any screen is built. If no screen shows a dialog, the latest
        // stays this same object.
        Dialog before = ShadowDialog.getLatestDialog();
        // With these two flag settings, neither screen may show a dialog.
        usageAccess(false, false);
        for (Class<? extends BaseActivity> cls : screens) {
            Robolectric.buildActivity(cls).setup();
        }
        usageAccess(true, true);
        for (Class<? extends BaseActivity> cls : screens) {
            Robolectric.buildActivity(cls).setup();
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        // With settings present and access missing, each screen shows the dialog. Declining only
        // dismisses it; a second instance shows it again, and accepting opens the usage access
        // settings with this app's package name.
        usageAccess(true, false);
        for (Class<? extends BaseActivity> cls : screens) {
            BaseActivity activity = Robolectric.buildActivity(cls).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotSame(before, dialog);
            press(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());

            activity = Robolectric.buildActivity(cls).setup().get();
            press(DialogInterface.BUTTON_POSITIVE);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
            assertEquals(app().getPackageName(), settings.getStringExtra("package"));
            // Keeps this screen's dialog, so the next screen's dialog is checked to be a different
            // object.
            before = dialog;
        }
    }

    @Test
    public void statisticalTabShowsTheSameRowsAsStatActivity() {
        install("com.whatsapp", "WhatsApp");
        install("com.viber.voip", "Viber");
        // Records a Viber launch at time 0 through the service's static method. Viber therefore
        // leads with 100% and WhatsApp shows 0%.
        StatService.recordUsage(app(), new AppLaunchRecord("com.viber.voip", 0L));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tab = null;
        // The statistics tab's fragment view is itself the ListView. If no StatisticalFragment is
        // found, tab stays null.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatisticalFragment) {
                tab = (ListView) fragment.getView();
            }
        }
        StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
        assertEquals(2, rows(tab).size());
        assertEquals(rows(list(stat)), rows(tab));
        assertTrue(rows(tab).get(0).startsWith("Viber 100% "));
    }
}
