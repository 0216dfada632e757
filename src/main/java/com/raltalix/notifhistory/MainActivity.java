/*
 * Decides on each start whether to show the app picker or the notification history. A first launch
 * opens the picker and closes this screen. Later launches load the toolbar and banner, prune old
 * notifications by the chosen history size, and build the tab pager. The options menu starts the
 * other screens and share or store intents, and passes every item on to super so the fragments can
 * handle their own sort items.
 */
package com.raltalix.notifhistory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.Fragment.AllNotificationFragment;
import com.raltalix.notifhistory.Fragment.AppBasedNotificationFragment;
import com.raltalix.notifhistory.Utility.Ad_Global;
import com.raltalix.notifhistory.Utility.Constant;

import java.util.ArrayList;

/**
 * Main screen: all notifications and the per-app list as two tabs. A first launch goes to the app
 * picker instead, whose "next" comes back here.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Default shared preferences, fetched in onCreate before anything else reads them.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "LanchedApp" stays true until the app picker's "next" is tapped.
        if (sharedPreferences.getBoolean("LanchedApp", true)) {
            startActivity(new Intent(this, BlockListActivity.class));
            // Finishing and returning here skips the layout, pruning and pager setup, so a first
            // launch builds no tabs on a screen that is already closing.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        Ad_Global.loadBannerAd(this, (RelativeLayout) findViewById(R.id.ad_View));

        // The history size, in days, is stored once the user picks one in the settings.
        String size = sharedPreferences.getString(getString(R.string.pref_notification_history_size), null);
        if (size != null) {
            // The stored value is parsed as a whole number of days, as the settings list's entry
            // values are, e.g. "7". With 7, rows dated from today back to seven days ago stay,
            // while rows eight or more days old, or dated tomorrow, are deleted. This runs on each
            // creation of the screen.
            new DatabaseHandler(getApplicationContext()).deleteByWeek(Integer.parseInt(size));
        }

        // The two lists stay in step: index i of titles is the page title of fragment i, and the
        // adapter below reads both.
        final ArrayList<Fragment> fragments = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();
        // With the hide preference on, only the per-app tab is added, so the pager holds one page.
        if (!sharedPreferences.getBoolean(Constant.hideNotificationHistory, false)) {
            fragments.add(new AllNotificationFragment());
            titles.add(getString(R.string.tab_all_notification));
        }
        fragments.add(new AppBasedNotificationFragment());
        titles.add(getString(R.string.tab_app_based_notification));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // FragmentPagerAdapter asks getItem only for positions its fragment manager holds no
        // fragment for yet, so the list entries are used on the first build.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // The per-app tab is the last one.
        if (sharedPreferences.getBoolean(Constant.openAdvanceHistory, false)) {
            // With both tabs this selects index 1; with the all-notifications tab hidden it is
            // index 0, the only page.
            viewPager.setCurrentItem(fragments.size() - 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The same menu resource serves the picker, whose "next" and search items have no use on
        // this screen.
        menu.findItem(R.id.next).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The store page link is built from the running package name and shared by the share and
        // rate items.
        String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case R.id.allowPkgNotification:
                startActivity(new Intent(this, BlockListActivity.class));
                break;
            case R.id.share:
                // A plain-text send intent carrying the link, started directly without a chooser.
                startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, storeLink));
                break;
            case R.id.rateus:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                break;
        }
        // The sort items fall through to the fragments.
        return super.onOptionsItemSelected(item);
    }
}
