/*
 * Shows the stored notifications for one package, read from the "PackageName" intent extra, under
 * a title taken from the "Appname" extra. DatabaseHandler returns the rows, which are sorted
 * newest first and passed to an AllNotificationAdapter together with a banner ad. The filter menu
 * re-sorts that same list in place and calls notifyDataSetChanged, so the adapter needs to keep
 * the list object it was given.
 */
package com.raltalix.notifhistory;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalix.notifhistory.Adapter.AllNotificationAdapter;
import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.Model.NotificationModel;
import com.raltalix.notifhistory.Utility.Ad_Global;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This Activity shows the notification history for a specific application.
 *
 */

public class ListNotificationActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Shared with the adapter; sorting this list in place is how the menu reorders the rows.
     */
    ArrayList<NotificationModel> allNotificationArraylist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_notification);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
            TextView appNameTv = (TextView) findViewById(R.id.appName);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            RelativeLayout adView = (RelativeLayout) findViewById(R.id.ad_View);
            Ad_Global.loadBannerAd(this, adView);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            recyclerView=(RecyclerView)findViewById(R.id.allNotificationRecyclerView);
            // The RecyclerView's size doesn't depend on its content, so item changes don't trigger
            // a relayout of the view itself.
            recyclerView.setHasFixedSize(true);
            final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            Intent intent=getIntent();
            // The intent must carry extras, and both keys are read from them.
            String PackageName=intent.getExtras().getString("PackageName");
            String AppName=intent.getExtras().getString("Appname");
            appNameTv.setText(AppName);
            DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
            allNotificationArraylist = databaseHandler.getNotificationsByPackageName(PackageName);
            // Newest-first is the default order before any menu choice.
            Collections.sort(allNotificationArraylist, new NotificationModel.sortByTimeNew());
             recyclerView.setAdapter(new AllNotificationAdapter(allNotificationArraylist, ListNotificationActivity.this));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter menu supplies the four sort choices handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // With an empty list, no sort runs and no refresh is made.
            if (allNotificationArraylist.size() > 0) {
                switch (item.getItemId()) {
                    case R.id.sortbyA_Z:
                        Collections.sort(allNotificationArraylist, new NotificationModel.sortByA_Z());
                        break;
                    case R.id.sortbyZ_A:
                        Collections.sort(allNotificationArraylist, new NotificationModel.sortByZ_A());
                        break;
                    case R.id.sortbytimeNEW:
                        Collections.sort(allNotificationArraylist, new NotificationModel.sortByTimeNew());
                        break;
                    case R.id.sortbytimeOLD:
                        Collections.sort(allNotificationArraylist, new NotificationModel.sortByTimeOLD());
                        break;
                }
                // One full refresh covers every sort order, because sorting moves rows anywhere in
                // the list.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }
}
