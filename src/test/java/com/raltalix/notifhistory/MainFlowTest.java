/*
 * Runs the launch flow through the splash, the first-launch picker and the main screen, then
 * checks the main menu's intents. It also checks how the two tab preferences and the history-size
 * setting change what the main screen shows and keeps.
 */
package com.raltalix.notifhistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.raltalix.notifhistory.Fragment.AppBasedNotificationFragment;
import com.raltalix.notifhistory.Utility.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainFlowTest extends AppTestBase {

    @Test
    public void splashShowsVersionThenOpensMainWhenNoAdComes() {
        // The splash shows the version name from its layout before any timer fires.
        Activity splash = open(Splash_Activity.class, null);
        assertEquals("1.2", text(splash.getWindow().getDecorView(), R.id.version));
        // At 2.9 seconds nothing has started yet; the extra 0.2 seconds crosses the splash delay
        // with no ad loaded, and main is then started and the splash finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        // Built without the base helper so the test can destroy it right after back is pressed.
        ActivityController<Splash_Activity> splash = Robolectric.buildActivity(Splash_Activity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Sixteen seconds is well past any splash or ad wait, so a timer left running would have
        // started a screen by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void firstLaunchGoesToPickerWhoseNextOpensMainOnce() throws Exception {
        // With no "LanchedApp" stored, main finishes at once and starts the picker.
        Activity main = open(MainActivity.class, null);
        assertTrue(main.isFinishing());
        Activity picker = follow(main);
        assertTrue(picker instanceof BlockListActivity);
        Menu menu = ((Toolbar) picker.findViewById(R.id.toolBar)).getMenu();
        assertTrue(menu.findItem(R.id.next).isVisible());
        // "next" records that the app was launched and starts main, which now stays open with both
        // tabs.
        choose(picker, R.id.next);
        Activity mainAgain = follow(picker);
        assertFalse(mainAgain.isFinishing());
        assertEquals(2, ((ViewPager) mainAgain.findViewById(R.id.viewPager)).getAdapter().getCount());
        // A picker opened after the first launch hides "next".
        Activity laterPicker = open(BlockListActivity.class, null);
        assertFalse(((Toolbar) laterPicker.findViewById(R.id.toolBar)).getMenu().findItem(R.id.next).isVisible());
    }

    @Test
    public void mainMenuOpensSettingsPickerShareAndStorePage() throws Exception {
        Activity main = openMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolBar)).getMenu();
        // Main inflates the picker's menu but hides its "next" and search items.
        assertFalse(menu.findItem(R.id.next).isVisible());
        assertFalse(menu.findItem(R.id.search).isVisible());
        choose(main, R.id.settings);
        assertTrue(follow(main) instanceof PreferencesActivity);
        choose(main, R.id.allowPkgNotification);
        assertTrue(follow(main) instanceof BlockListActivity);
        // The share text and the rate intent's data both carry this store page built from the
        // package name.
        String storePage = "https://play.google.com/store/apps/details?id=com.raltalix.notifhistory";
        choose(main, R.id.share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(storePage, share.getStringExtra(Intent.EXTRA_TEXT));
        choose(main, R.id.rateus);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storePage, rate.getDataString());
    }

    @Test
    public void settingsShapeTheMainScreen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constant.openAdvanceHistory, true).commit();
        ViewPager pager = openMain().findViewById(R.id.viewPager);
        // Index 1 is the per-app tab, titled "App Wise".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("App Wise", pager.getAdapter().getPageTitle(1));

        // openAdvanceHistory is still on here, so with one tab the last index is 0 and the per-app
        // fragment is shown first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constant.hideNotificationHistory, true).commit();
        pager = openMain().findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof AppBasedNotificationFragment);
    }

    @Test
    public void historySizePrunesOlderNotificationsWhenMainOpens() {
        save("a.chat", "old", "m", 1);
        save("a.chat", "new", "m", 2);
        // dated rewrites the stored day so "old" falls far outside any window.
        dated("old", "2020-01-01");
        openMain();
        // Without a stored history size, opening main deletes nothing.
        assertEquals("[old, new]", savedTitles());

        // Once a size is stored, the next opening prunes "old".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Notification history size", "7").commit();
        openMain();
        assertEquals("[new]", savedTitles());
    }
}
