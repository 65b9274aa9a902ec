/*
 * Robolectric tests for the grid of 48 web apps, shown both by AppNavigationActivity and by the
 * WebAppFragment tab of MainActivity, and for AppActivity, which opens a tile's site in a WebView.
 * A shared helper checks that every tile carries the name from AppNavigationActivity.appNames at
 * its position and a logo resource no other tile uses. It then taps one tile and returns the
 * extra_url of the AppActivity intent the tap started. The AppActivity test builds the activity
 * from the intent that AppActivity.launch starts and drives its WebViewClient directly.
 */
package com.nm.android.msg.news.messenger;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nm.android.msg.news.messenger.Fragment.WebAppFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static com.nm.android.msg.news.messenger.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAppsTest {

    /** Checks every tile's name and logo, and gives the url that tapping the given tile opens. */
    private static String tilesAndTap(Activity activity, GridView grid, int tapped) {
        // The grid must hold exactly one tile per name, 48 in all.
        assertEquals(48, grid.getAdapter().getCount());
        Set<Integer> logos = new HashSet<>();
        View tap = null;
        for (int i = 0; i < 48; i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(AppNavigationActivity.appNames[i], text(tile, R.id.app_name));
            // Robolectric's shadow gives the resource id each logo drawable was made from, and the
            // set drops repeated ids.
            logos.add(shadowOf(((ImageView) tile.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
            // Keeps the view built for the tapped index, which the adapter makes fresh like every
            // other tile.
            tap = i == tapped ? tile : tap;
        }
        // A set size of 48 means no two tiles share a logo.
        assertEquals(48, logos.size());
        // AppNavigationActivity listens on the tile, WebAppFragment on the grid.
        grid.performItemClick(tap, tapped, tapped);
        tap.performClick();
        // Takes the intent the tap started out of the queue, so a later call of the helper reads
        // its own tap's intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("extra_url");
    }

    @Test
    public void navigationShowsFortyEightTilesWithTheirOwnLogosAndTheTabBar() {
        Activity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.web_app_grid);
        // Tile 24 must open the mocospace site and, below, show the fp_mocospace logo, tying this
        // position's url to its logo.
        assertEquals("http://www.mocospace.com/", tilesAndTap(activity, grid, 24));
        View tile = grid.getAdapter().getView(24, null, grid);
        assertEquals(R.mipmap.fp_mocospace, shadowOf(((ImageView) tile.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
        TextView freeApp = (TextView) activity.findViewById(R.id.free_app);
        // Index 1 of getCompoundDrawables is the top drawable; the free-app tab must show
        // ic_btn_apps_click there.
        assertEquals(R.mipmap.ic_btn_apps_click, shadowOf(freeApp.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void tappingTwoTilesOpensTheirTwoUrls() {
        Activity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.web_app_grid);
        // Tiles 0 and 47 are the first and last, so both ends of the url list are checked.
        String first = tilesAndTap(activity, grid, 0);
        String second = tilesAndTap(activity, grid, 47);
        assertEquals("https://www.facebook.com/", first);
        assertEquals("https://www.meetup.com/", second);
    }

    @Test
    public void freeAppTabShowsTheSameTiles() {
        // The free-app tab's fragment view is itself the GridView; if no WebAppFragment is found,
        // grid stays null.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebAppFragment) {
                grid = (GridView) fragment.getView();
            }
        }
        // Tile 5 must open VK on this screen too, started from MainActivity.
        assertEquals("https://vk.com/", tilesAndTap(main, grid, 5));
    }

    @Test
    public void appActivityLoadsItsUrlKeepsWebLinksAndClosesOnUp() {
        // launch starts AppActivity from the application context. Passing that intent to
        // buildActivity gives the activity the url, title and logo that launch put in it.
        AppActivity.launch(Fixtures.app(), "https://vk.com/", "VK", R.mipmap.fp_vk);
        Intent intent = shadowOf(Fixtures.app()).getNextStartedActivity();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_app);
        assertEquals("https://vk.com/", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // An http link is kept in the same WebView: the override returns true and loads it there.
        // A mailto link returns false and is not loaded into the view.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://vk.com/feed"));
        assertEquals("http://vk.com/feed", shadowOf(web).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, "mailto:a@b.c"));
        assertNotEquals("mailto:a@b.c", shadowOf(web).getLastLoadedUrl());

        // A failed host lookup must show the toast text checked below.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://vk.com/");
        assertEquals("Failed to open web page", ShadowToast.getTextOfLatestToast());

        // The Up button, android.R.id.home, must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
