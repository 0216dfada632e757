/*
 * Lists every launcher activity's app with a check icon, and tapping the icon adds or removes that
 * package in the database's block table. A background task queries launcher activities, builds one
 * AppCountModel per result with its name, package and blocked state, sorts them by name and
 * creates the adapter. On the UI thread, onPostExecute attaches the adapter and copies the sorted
 * list into applistTemp. Search text then goes to getFilter, which refills applist from that copy;
 * the adapter holds the same applist object, so it shows the filtered rows. The Next menu item
 * stays visible while the LanchedApp preference is true; choosing it clears the flag and opens
 * MainActivity.
 */
package com.raltalix.notifhistory;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.Model.AppCountModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BlockListActivity extends AppCompatActivity {
    private PackageManager packageManager = null;
    /**
     * The list the adapter displays; it is the same object passed to AppAdapter, so getFilter
     * changes the visible rows by rewriting it in place.
     */
    private List<AppCountModel> applist = null;
    /**
     * The full sorted list, filled once in onPostExecute; getFilter rebuilds applist from it, so
     * it must stay unfiltered.
     */
    private List<AppCountModel> applistTemp = null;
    /**
     * Null until the background task builds it, so getFilter needs the load to have finished
     * before it can refresh the list.
     */
    private AppAdapter listadaptor = null;
    String TAG = "loadApp";
    DatabaseHandler databaseHandler;
    RecyclerView appListRecyclerview;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            databaseHandler = new DatabaseHandler(getApplicationContext());
            applist = new ArrayList<>();
            applistTemp = new ArrayList<>();
            appListRecyclerview = (RecyclerView) findViewById(R.id.appList);
            appListRecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            appListRecyclerview.setNestedScrollingEnabled(true);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
            appListRecyclerview.addItemDecoration(dividerItemDecoration);
            packageManager = getPackageManager();
            // Every field that doInBackground reads (packageManager, databaseHandler, applist) is
            // set above, so the task has to start last.
            new LoadApplications().execute();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main, menu);
            menu.findItem(R.id.settings).setVisible(false);
            menu.findItem(R.id.allowPkgNotification).setVisible(false);
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.rateus).setVisible(false);
            // The preference defaults to true, so Next shows until onOptionsItemSelected stores
            // false after the user picks it.
            if (sharedPreferences.getBoolean("LanchedApp", true)) {
                menu.findItem(R.id.next).setVisible(true);
            } else {
                menu.findItem(R.id.next).setVisible(false);
            }
            menu.findItem(R.id.search).setVisible(true);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchMenuItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i(TAG, "onQueryTextSubmit: ");
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    getFilter(newText);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.next) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("LanchedApp", false);
                editor.commit();
                editor.apply();
                startActivity(new Intent(BlockListActivity.this, MainActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when the FLAG_SYSTEM bit is set on the ResolveInfo's owning application.
     */
    public boolean isSystemPackage(ResolveInfo rInfo) {
        return ((rInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


    private class LoadApplications extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

                final Intent main = new Intent(Intent.ACTION_MAIN, null);
                main.addCategory(Intent.CATEGORY_LAUNCHER);
                // The result holds one ResolveInfo per launcher activity, so a package with
                // several launcher activities gives several rows.
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Fetch list of all launchable activities
                List<ResolveInfo> launchables = getPackageManager().queryIntentActivities(main,
                        0);
                // Loop through list
                Iterator<ResolveInfo> iterator = launchables.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo app = iterator.next();
                    // Get package name of application
                    final String pkgName = app.activityInfo.applicationInfo.packageName;
                    AppCountModel appCountModel = new AppCountModel();
                    // GetAppName returns an empty string when the package can't be found, so such
                    // a row has a blank name.
                    appCountModel.setAppName(GetAppName(pkgName));
                    appCountModel.setPackageName(pkgName);
                    // The stored block state becomes the row's initial checked or empty icon.
                    appCountModel.setAdd(databaseHandler.checkInBlockTable(pkgName));
                    applist.add(appCountModel);
                }

                Collections.sort(applist, new AppCountModel.sortByName());
                // The adapter receives applist itself rather than a copy, which is what lets
                // getFilter and the click handler change what it shows.
                listadaptor = new AppAdapter(BlockListActivity.this, applist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                appListRecyclerview.setAdapter(listadaptor);
                // Taken after sorting, so filtered results keep alphabetical order; the copy holds
                // the same model objects as applist.
                applistTemp.addAll(applist);
                listadaptor.notifyDataSetChanged();
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The dialog was shown in onPreExecute and is closed here, even when no adapter
                // could be built.
                progress.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts; onPostExecute closes it.
            progress = ProgressDialog.show(BlockListActivity.this, null, "Loading application info...");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Looks up the ApplicationInfo and returns its label, or an empty string when
     * getApplicationInfo throws NameNotFoundException.
     */
    public String GetAppName(String ApkPackageName) {
        String Name = "";
        try {
            PackageManager PM = getPackageManager();
            ApplicationInfo AI = PM.getApplicationInfo(ApkPackageName, 0);

            if (AI != null) {
                Name = PM.getApplicationLabel(AI).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Name;
    }


    /**
     * Binds each AppCountModel to a row with icon, name, package and check icon; its appsList is
     * the activity's applist, so changes to that list show after a notify call.
     */
    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
        private List<AppCountModel> appsList = null;
        private Context context;
        private PackageManager packageManager;

        public AppAdapter(Context blockListActivity, List<AppCountModel> appsList) {
            this.context = blockListActivity;
            this.appsList = appsList;
            packageManager = context.getPackageManager();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row is not attached to the RecyclerView at this
            // point.
            return new ViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.package_item_row_layout, null));
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                AppCountModel entry = appsList.get(position);
                if (entry != null) {
                    holder.appName.setText(entry.getAppName());
                    holder.packageName.setText(entry.getPackageName());
                    Drawable appIcon = null;
                    try {
                        // A missing package is only logged; the icon is set only when a drawable
                        // was found.
                        appIcon = packageManager.getApplicationIcon(entry.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (appIcon != null) {
                        holder.appIcon.setImageDrawable(appIcon);
                    }
                    // isAdd() picks between the filled and the empty check drawable.
                    if (entry.isAdd()) {
                        holder.checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_fill));
                    } else {
                        holder.checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_empty));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != appsList ? appsList.size() : 0);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView appIcon, checkIcon;
            TextView appName, packageName;

            public ViewHolder(View view) {
                super(view);
                appIcon = (ImageView) view.findViewById(R.id.appIcon1);
                checkIcon = (ImageView) view.findViewById(R.id.checkIcon);
                checkIcon.setVisibility(View.VISIBLE);
                appName = (TextView) view.findViewById(R.id.appName);
                // The package name is shown in the view with id countNotification.
                packageName = (TextView) view.findViewById(R.id.countNotification);

                checkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The position indexes appsList, which may be filtered; since
                            // applistTemp holds the same model objects, a toggle made while
                            // filtering is still there once the filter is cleared.
                            AppCountModel appDetails = appsList.get(getAdapterPosition());
                            if (appDetails.isAdd()) {
                                appDetails.setAdd(false);
                                applist.set(getAdapterPosition(), appDetails);
                                // Delete on untick and add on tick keep the block table matched to
                                // the model's isAdd flag, which is reread from it on the next
                                // load.
                                databaseHandler.deleteFromBlockTable(appDetails.getPackageName());
                                checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_empty));
                            } else {
                                appDetails.setAdd(true);
                                databaseHandler.addInBlockTable(appDetails.getPackageName());
                                checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_fill));
                            }
                            // Rebinds the row so onBindViewHolder draws the icon from the model's
                            // new state.
                            notifyItemChanged(getAdapterPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    //Filters the loaded app list by the typed text and refreshes the list
    public void getFilter(String s) {
        // A null query is ignored and the list is left unchanged.
        if (s != null) {
            try {
                applist.clear();
                // An empty query restores every loaded app from applistTemp.
                if (s.isEmpty()) {
                    applist.addAll(applistTemp);
                } else {
                    List<AppCountModel> filteredList = new ArrayList<>();
                    for (AppCountModel row : applistTemp) {
                        // app name match condition
                        if (row.getAppName().toLowerCase().contains(s.toLowerCase().trim())) {
                            Log.i(TAG, "getFilter: " + row.getAppName() + "//");
                            filteredList.add(row);
                        }
                    }
                    applist.addAll(filteredList);
                }
                // The whole list is redrawn, since rows may have been removed or added anywhere.
                listadaptor.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
