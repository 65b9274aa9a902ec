/*
 * Robolectric tests of the app's start: the launcher's version text and its delayed hand-off to
 * MainActivity, the wait while the keyguard is locked, and the immediate hand-off after
 * recreation. They also cover the application's startup work, the closing of interstitial ad
 * screens, the boot receiver and the LaunchApp walk-through.
 */
package com.nm.android.msg.news.messenger;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.ads.InterstitialAdActivity;
import com.nm.android.msg.news.messenger.ads.AdConstants;
import com.nm.android.msg.news.messenger.ads.external.config.AdSdkSetup;
import com.nm.android.msg.news.messenger.ads.internal.lock.SupportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.nm.android.msg.news.messenger.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Builds the launcher from the package manager's launch intent, as a home-screen tap would,
     * and takes it through setup to the resumed state.
     */
    private static NewStartActivity launcher() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(NewStartActivity.class, launch).setup().get();
    }

    /**
     * Returns the class of the next activity the given one started, or null when it started none;
     * each call consumes that entry.
     */
    private static String opened(NewStartActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherShowsTheVersionAndOpensTheMainScreenASecondLater() {
        NewStartActivity activity = launcher();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        // After 900 ms of main-looper time nothing has opened, and 200 ms more opens MainActivity,
        // so the hand-off falls between 0.9 and 1.1 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(opened(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.nm.android.msg.news.messenger")
    public void launcherWaitsForTheKeyguardAtMostAMinute() {
        shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        NewStartActivity activity = launcher();
        // With the keyguard locked nothing opens within 50 seconds, but MainActivity is open by
        // 61, which caps the wait between those two times.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull(opened(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(MainActivity.class.getName(), opened(activity));
    }

    @Test
    public void recreatedLauncherOpensTheMainScreenAtOnce() {
        ActivityController<NewStartActivity> controller = Robolectric.buildActivity(NewStartActivity.class).setup();
        Bundle saved = new Bundle();
        // Saving state and creating a second launcher from that bundle acts as a recreation, and
        // it must open MainActivity with no looper time passing.
        controller.saveInstanceState(saved);
        NewStartActivity recreated = Robolectric.buildActivity(NewStartActivity.class).create(saved).get();
        assertEquals(MainActivity.class.getName(), opened(recreated));
    }

    @Test
    public void applicationStartKeepsTheFirstLaunchTimeAndStartsSupportService() {
        // The application's onCreate, which Robolectric runs before the test, has already started
        // SupportService.
        assertEquals(SupportService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        long first = AdSdkSetup.getFirstLaunchTime(app());
        assertTrue(first > 0);
        // Storing 42 and then running onCreate again shows that a later start keeps the stored
        // first launch time instead of overwriting it.
        AdSdkSetup.setFirstLaunchTime(app(), 42);
        ((NewMessengerApplication) app()).onCreate();
        assertEquals(42, AdSdkSetup.getFirstLaunchTime(app()));
    }

    @Test
    public void interstitialAdsAreClosedUnlessAlreadyDestroyed() {
        // An ad screen that is already destroyed must not be finished, while a live one must be.
        InterstitialAdActivity destroyed = Robolectric.buildActivity(InterstitialAdActivity.class).create().destroy().get();
        NewMessengerApplication.finishInterstitialAds();
        assertFalse(destroyed.isFinishing());
        InterstitialAdActivity ad = Robolectric.buildActivity(InterstitialAdActivity.class).create().get();
        NewMessengerApplication.finishInterstitialAds();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void bootReceiverSetsTheBootModeAndStartsSupportService() {
        // Clearing first makes sure the service checked below was started by the broadcast and not
        // by the application start.
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // The boot broadcast sets bootMode to 2 and the self-start action sets it to 3, and each
        // of them also starts SupportService.
        assertEquals(2, NewMessengerApplication.bootMode);
        assertEquals(SupportService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        app().sendBroadcast(new Intent(AdConstants.ACTION_SELF_START));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, NewMessengerApplication.bootMode);
        assertEquals(SupportService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startCommandPrintsAndSavesTheLauncherAndTheMainScreen() throws Exception {
        // Old images are deleted first, so the size checks below prove this run wrote them.
        new File("target/screens/NewStartActivity.png").delete();
        new File("target/screens/MainActivity.png").delete();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured and restored in the finally block, so a failing walk does not
        // leave the runner's output redirected.
        System.setOut(new PrintStream(printed, true));
        try {
            new LaunchApp().launch();
        } finally {
            System.setOut(out);
        }
        // The output must show the launcher with version 1.0, then MainActivity with both tab
        // titles, in that order; the (?s) flag lets the dots span lines.
        assertTrue(printed.toString().matches("(?s).*NewStartActivity:.*1\\.0.*MainActivity:.*Statistical.*Free App.*"));
        assertTrue(new File("target/screens/NewStartActivity.png").length() > 0);
        assertTrue(new File("target/screens/MainActivity.png").length() > 0);
    }
}
