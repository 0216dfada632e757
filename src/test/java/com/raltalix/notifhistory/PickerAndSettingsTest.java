/*
 * Checks the app picker and the settings screen. Picker ticks are read back from the block table
 * and written to it, and search filters by label. The settings store their switches, open
 * notification access, clear history behind a confirm dialog and prune by history size, reloading
 * an open main screen each time.
 */
package com.raltalix.notifhistory;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.SearchView;

import com.raltalix.notifhistory.Utility.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickerAndSettingsTest extends AppTestBase {

    /**
     * Returns the drawable resource the row's check icon was created from, so the assertions can
     * compare it with check_empty or check_fill.
     */
    static int tick(RecyclerView apps, int position) {
        return shadowOf(((ImageView) row(apps, position).findViewById(R.id.checkIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickerTicksUnticksAndSearchesLaunchableApps() throws Exception {
        install("b.mail", "Beta Mail");
        // Installed out of order, yet listed by label: "Alpha Chat" comes before "Beta Mail".
        install("a.chat", "Alpha Chat");
        // A package in the block table shows as ticked when the picker loads.
        db.addInBlockTable("b.mail");
        RecyclerView apps = openPicker();
        assertEquals("Alpha Chat", text(row(apps, 0), R.id.appName));
        assertEquals("Beta Mail", text(row(apps, 1), R.id.appName));
        assertEquals(R.drawable.check_empty, tick(apps, 0));
        assertEquals(R.drawable.check_fill, tick(apps, 1));

        // Each tap flips both the icon and the package's row in the block table.
        row(apps, 0).findViewById(R.id.checkIcon).performClick();
        row(apps, 1).findViewById(R.id.checkIcon).performClick();
        idle();
        assertTrue(db.checkInBlockTable("a.chat"));
        assertFalse(db.checkInBlockTable("b.mail"));
        assertEquals(R.drawable.check_fill, tick(apps, 0));
        assertEquals(R.drawable.check_empty, tick(apps, 1));

        SearchView search = (SearchView) ((Toolbar) apps.getRootView().findViewById(R.id.toolBar)).getMenu().findItem(R.id.search).getActionView();
        // "MAIL" matches "Beta Mail", so the filter ignores case.
        search.setQuery("MAIL", false);
        idle();
        assertEquals(1, apps.getAdapter().getItemCount());
        assertEquals("Beta Mail", text(row(apps, 0), R.id.appName));
        // Clearing the query restores the full list with no idle in between.
        search.setQuery("", false);
        assertEquals(3, apps.getAdapter().getItemCount());
    }

    PreferenceFragment openSettings() {
        // The settings screen keeps its preferences in a framework PreferenceFragment placed in
        // android.R.id.content.
        return (PreferenceFragment) open(PreferencesActivity.class, null).getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void settingsStoreTheSwitchesOpenNotificationAccessAndClearHistory() {
        PreferenceFragment settings = openSettings();
        // Clicking a switch preference flips it and stores true under its key.
        settings.findPreference(Constant.openAdvanceHistory).performClick(settings.getPreferenceScreen());
        settings.findPreference(Constant.hideNotificationHistory).performClick(settings.getPreferenceScreen());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constant.openAdvanceHistory, false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constant.hideNotificationHistory, false));

        settings.findPreference("Notification access").performClick(settings.getPreferenceScreen());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(settings.getActivity()).getNextStartedActivity().getAction());

        save("a.chat", "t", "m", 1);
        // Main is opened before clearing, so the assertion at the end shows the clear also reloads
        // an open list.
        RecyclerView list = openMain().findViewById(R.id.packageListRecyclerView);
        Preference clear = settings.findPreference("Clear Notification");
        clear.performClick(settings.getPreferenceScreen());
        // Cancel closes the dialog and keeps the history.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancelbtn).performClick();
        assertEquals("[t]", savedTitles());
        clear.performClick(settings.getPreferenceScreen());
        // OK deletes every notification, closes the dialog, and empties the open per-app list.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okbtn).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("[]", savedTitles());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void choosingAHistorySizeDeletesOlderNotificationsAndReloads() {
        save("a.chat", "old", "m", 1);
        save("a.chat", "new", "m", 2);
        dated("old", "2020-01-01");
        RecyclerView list = openMain().findViewById(R.id.allNotificationRecyclerView);
        ListPreference size = (ListPreference) openSettings().findPreference("Notification history size");
        assertEquals("7", size.getEntryValues()[0]);
        // Called directly with "7", the first entry value, as the list dialog would. Returning
        // true lets the value be stored; the listener also deletes "old" and reloads the open
        // list.
        assertTrue(size.getOnPreferenceChangeListener().onPreferenceChange(size, "7")); // as its dialog does
        assertEquals("[new]", savedTitles());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
