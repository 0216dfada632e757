/*
 * Shows the app's settings screen by putting a PreferencesFragment into R.id.content under a
 * toolbar and banner ad. The activity stores itself in the static context field, which the static
 * listeners and the delete dialog use. Changing the history size deletes older notifications, and
 * confirming Clear Notification deletes them all; both then post a DeleteNotificationEvent on the
 * default EventBus. The blocklist item opens the system's notification listener settings, and
 * onDestroy clears context.
 */
package com.raltalix.notifhistory;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.Model.DeleteNotificationEvent;
import com.raltalix.notifhistory.Utility.Ad_Global;

import org.greenrobot.eventbus.EventBus;

/**
 * PreferencesActivity represents the interface from where user can add preferences
 * related to the app in it.
 */

public class PreferencesActivity extends AppCompatActivity {
    static String TAG = "Prefrences";
    /**
     * Set to the activity in onCreate and cleared in onDestroy. The static listeners and
     * deleteConfirmDialog read it, so they need onCreate to have run first.
     */
    static Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_preferences);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The toolbar's navigation icon finishes the activity directly.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            RelativeLayout adView = (RelativeLayout) findViewById(R.id.ad_View);
            Ad_Global.loadBannerAd(this, adView);
            // Set before the fragment is added, so context is ready before any preference listener
            // can run.
            context=this;
            // Replace removes any fragment already in the container before adding the new one.
            getFragmentManager().beginTransaction().replace(R.id.content, new PreferencesFragment()).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This fragment shows the parent preferences of preferences activity, which contains
     * items which could be clicked to set app's preferences.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SwitchPreference switchPreference = (SwitchPreference) findPreference(getResources().getString(R.string.sp_key_on_off_random_color));
            try {
                // The preference hierarchy must be loaded here, before the findPreference lookups
                // below.
                addPreferencesFromResource(R.xml.pref_fragment);
                setHasOptionsMenu(true);
                SwitchPreference pref_open_advance_history_default = (SwitchPreference) findPreference(getString(R.string.pref_open_advance_history_default));
                SwitchPreference pref_hide_notification_history = (SwitchPreference) findPreference(getString(R.string.pref_hide_notification_history));

                // All three preferences share one change listener; only a ListPreference with the
                // size key triggers any action.
                pref_open_advance_history_default.setOnPreferenceChangeListener(onPreferenceChangeListener);
                pref_hide_notification_history.setOnPreferenceChangeListener(onPreferenceChangeListener);
                ListPreference pref_notification_history_size = (ListPreference) findPreference(getString(R.string.pref_notification_history_size));
                pref_notification_history_size.setOnPreferenceChangeListener(onPreferenceChangeListener);

                Preference pref_blocklist_notification = findPreference(getString(R.string.pref_blocklist_notification));
                Preference pref_clear_notification = findPreference(getString(R.string.pref_clear_notification));
                // One click listener handles both items and tells them apart by key.
                pref_blocklist_notification.setOnPreferenceClickListener(onPreferenceClickListener);
                pref_clear_notification.setOnPreferenceClickListener(onPreferenceClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses the static context, so it needs the activity to be alive between onCreate and
         * onDestroy.
         */
        static void deleteConfirmDialog() {
            try {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                View view = LayoutInflater.from(context).inflate(R.layout.delete_dialog_layout, null);
                alertDialog.setView(view);
                Button ok = (Button) view.findViewById(R.id.okbtn);
                Button cancel = (Button) view.findViewById(R.id.cancelbtn);

                Dialog dialog = alertDialog.create();
                // The click handlers are attached after showing; they close over this dialog
                // instance.
                dialog.show();
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseHandler databaseHandler = new DatabaseHandler(context);
                        databaseHandler.deleteAll();
                        dialog.dismiss();
                        // Posted after deleteAll so any EventBus subscriber of
                        // DeleteNotificationEvent sees the emptied table.
                        EventBus.getDefault().post(new DeleteNotificationEvent(true));
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        // Returning true lets every new value be saved, whatever the key.
        public boolean onPreferenceChange(Preference preference, Object value) {
            if (preference instanceof ListPreference) {
                String key = preference.getKey();
                // Matched by literal key text, not by a string resource.
                if (key.equals("Notification history size")) {
                    // The chosen size is a number of days; older notifications go at once.
                    new DatabaseHandler(context).deleteByWeek(Integer.parseInt(value.toString()));
                    EventBus.getDefault().post(new DeleteNotificationEvent(true));
                }

            }
            return true;
        }
    };


    private void findPreference(String string) {
    }

    /**
     * Returns true so each click counts as handled.
     */
    static Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                if (preference.getKey().equals(context.getString(R.string.pref_blocklist_notification))) {
                    // The action string opens the system settings screen for notification listener
                    // access.
                    context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
                // Compared with a literal key, while the blocklist item above is matched through a
                // string resource.
                if (preference.getKey().equals("Clear Notification")) {
                    PreferencesFragment.deleteConfirmDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field keeps the destroyed activity from staying reachable through
        // it.
        context = null;
        super.onDestroy();
    }
}
