/*
 * Drives both notification lists on the main screen and the per-app screen through the base
 * helpers. The tests cover ordering and the sort menu, the detail dialog's buttons, multi-select
 * deletion, the per-app counts, rows of an uninstalled app, and reloads after the tab fragments
 * are rebuilt.
 */
package com.raltalix.notifhistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalix.notifhistory.Adapter.AllNotificationAdapter;
import com.raltalix.notifhistory.Model.NewNotificationEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NotificationListsTest extends AppTestBase {

    /**
     * Reads each row's title through its view holder, which only works while every row is laid
     * out; the base class's tall screen qualifier keeps five rows on screen.
     */
    static String titles(RecyclerView list) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) titles.add(text(row(list, i), R.id.title));
        return String.join(",", titles);
    }

    @Test
    public void allNotificationsNewestFirstWithEmptyStateAndSortMenu() {
        // With no notifications saved, the empty-state layout is visible.
        Activity empty = openMain();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.default_layout).getVisibility());

        install("a.chat", "Chat");
        save("a.chat", "beta", "m", 1700000000000L);
        save("a.chat", "Alpha", "m", 1700000300000L);
        save("a.chat", "gamma", "m", 1700000100000L);
        Activity main = openMain();
        assertEquals(View.GONE, main.findViewById(R.id.default_layout).getVisibility());
        RecyclerView list = list(main, R.id.allNotificationRecyclerView);
        // Newest first by received time: Alpha at ...300000, gamma at ...100000, beta at
        // ...000000.
        assertEquals("Alpha,gamma,beta", titles(list));
        // save stores the package name as the app name, so that is what the row shows.
        assertEquals("a.chat", text(row(list, 0), R.id.appName));
        choose(main, R.id.sortbyZ_A);
        assertEquals("gamma,beta,Alpha", titles(list(main, R.id.allNotificationRecyclerView)));
        choose(main, R.id.sortbyA_Z);
        assertEquals("Alpha,beta,gamma", titles(list(main, R.id.allNotificationRecyclerView)));
        choose(main, R.id.sortbytimeOLD);
        // Oldest first reverses the time order: beta, gamma, Alpha.
        assertEquals("beta,gamma,Alpha", titles(list(main, R.id.allNotificationRecyclerView)));
        choose(main, R.id.sortbytimeNEW);
        assertEquals("Alpha,gamma,beta", titles(list(main, R.id.allNotificationRecyclerView)));
    }

    @Test
    public void detailDialogOpensTheAppItsSettingsAndDeletes() {
        install("a.chat", "Chat");
        // Saved with the later time, "Ann" is row 0 and "old" sorts below it.
        save("a.chat", "old", "first", 1);
        save("a.chat", "Ann", "Hi there", 2);
        Activity main = openMain();
        RecyclerView list = list(main, R.id.allNotificationRecyclerView);

        row(list, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = dialog.findViewById(R.id.titleInDialog).getRootView();
        assertEquals("Ann", text(view, R.id.titleInDialog));
        assertEquals("Hi there", text(view, R.id.textInDialog));
        assertEquals("a.chat", text(view, R.id.pkgInDialog));
        // "Open" closes the dialog and starts the a.chat launcher activity that install
        // registered.
        view.findViewById(R.id.openButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("a.chat", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        row(list, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.infoButton).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals(Uri.parse("package:a.chat"), info.getData());

        row(list, 0).performClick();
        // Deleting from the dialog removes the row from both the list and the database.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deleteButton).performClick();
        assertEquals("old", titles(list(main, R.id.allNotificationRecyclerView)));
        assertEquals("[old]", savedTitles());
    }

    @Test
    public void multiSelectDeletesTheSelectedRowsAndSelectsAll() {
        install("a.chat", "Chat");
        // Times 1 to 5 make the list t5, t4, t3, t2, t1.
        for (int i = 1; i <= 5; i++) save("a.chat", "t" + i, "m", i);
        Activity main = openMain();
        RecyclerView list = list(main, R.id.allNotificationRecyclerView);

        // A long click starts the action mode with t5 selected, and each later click toggles a
        // row. t4 is selected and then cleared, leaving t5, t2 and t1: three selected.
        row(list, 0).performLongClick();
        row(list, 1).performClick();
        row(list, 3).performClick();
        row(list, 1).performClick();
        row(list, 4).performClick();
        assertEquals("3 Selected", AllNotificationAdapter.actionMode.getTitle());
        AllNotificationAdapter.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The list keeps newest first (t4, t3), while savedTitles reads in saved order (t3, t4).
        assertEquals("t4,t3", titles(list(main, R.id.allNotificationRecyclerView)));
        assertEquals("[t3, t4]", savedTitles());

        row(list, 1).performLongClick();
        // Select-all marks both remaining rows, so the title reads "2 Selected" and the delete
        // empties the list and the table.
        AllNotificationAdapter.actionMode.getMenu().performIdentifierAction(R.id.action_selectall, 0);
        assertEquals("2 Selected", AllNotificationAdapter.actionMode.getTitle());
        AllNotificationAdapter.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("[]", savedTitles());
    }
    @Test
    public void perAppRowsCountTheirNotificationsAndOpenThatAppsList() throws Exception {
        install("a.chat", "Chat");
        install("b.mail", "Mail");
        save("b.mail", "mail", "m", 1);
        save("a.chat", "first", "m", 2);
        save("a.chat", "second", "m", 3);
        Activity main = openMain();
        RecyclerView apps = list(main, R.id.packageListRecyclerView);
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals("Chat", text(row(apps, 0), R.id.appName));
        // The count text takes no singular form, so one reads "1 Notifications".
        assertEquals("2 Notifications", text(row(apps, 0), R.id.countNotification));
        assertEquals("1 Notifications", text(row(apps, 1), R.id.countNotification));

        // A per-app row opens that app's own list, newest first, with its own sort menu.
        row(apps, 0).performClick();
        Activity appList = follow(main);
        assertEquals("Chat", text(appList.getWindow().getDecorView(), R.id.appName));
        assertEquals("second,first", titles(list(appList, R.id.allNotificationRecyclerView)));
        choose(appList, R.id.sortbytimeOLD);
        assertEquals("first,second", titles(list(appList, R.id.allNotificationRecyclerView)));
    }

    @Test
    public void rowsOfAnUninstalledAppStillShowTheirOwnNotification() {
        // gone.app is never installed, so the rows are built from the saved notification alone.
        save("gone.app", "Ann", "Hi", 1);
        Activity main = openMain();
        View row = row(list(main, R.id.allNotificationRecyclerView), 0);
        assertEquals("Ann", text(row, R.id.title));
        assertEquals("Hi", text(row, R.id.message));
        assertEquals("1 Notifications", text(row(list(main, R.id.packageListRecyclerView), 0), R.id.countNotification));
    }

    @Test
    public void tabsRebuiltByTheirFragmentManagerStillReload() {
        AppCompatActivity main = (AppCompatActivity) openMain();
        FragmentManager fragments = main.getSupportFragmentManager();
        for (Fragment tab : fragments.getFragments()) {
            // Detaching and reattaching each tab destroys and recreates its views on the same
            // fragment instance.
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
        }
        save("a.chat", "t", "m", 1);
        // After the rebuild, a posted NewNotificationEvent still reloads both lists, so each shows
        // the new row.
        EventBus.getDefault().post(new NewNotificationEvent(true));
        assertEquals(1, list(main, R.id.allNotificationRecyclerView).getAdapter().getItemCount());
        assertEquals(1, list(main, R.id.packageListRecyclerView).getAdapter().getItemCount());
    }
}
