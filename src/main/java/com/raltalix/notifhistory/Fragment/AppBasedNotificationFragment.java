/*
 * Lists each app that has stored notifications, with its icon, label and count; tapping a row
 * opens ListNotificationActivity for that package. getData rebuilds appCountModels in place from
 * two database queries and notifies the single adapter created in onCreateView. The inner adapter
 * and its view holders read that same fragment field, so they always show the latest rebuild.
 * EventBus events for new or deleted notifications call getData on the main thread, and
 * registration lasts until onDestroy.
 */
package com.raltalix.notifhistory.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.ListNotificationActivity;
import com.raltalix.notifhistory.Model.AppCountModel;
import com.raltalix.notifhistory.Model.DeleteNotificationEvent;
import com.raltalix.notifhistory.Model.NewNotificationEvent;
import com.raltalix.notifhistory.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppBasedNotificationFragment extends Fragment {
    View view;
    RecyclerView recyclerView;
    /**
     * getData clears and refills this list in place, so the adapter created alongside it keeps
     * reading the current rows.
     */
    ArrayList<AppCountModel> appCountModels;
    AppBasedNotificationAdapter appBasedNotificationAdapter;
    LinearLayout default_layout;
    String TAG = "AppBased";

    public AppBasedNotificationFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        try {
            // Created before the adapter is attached, so getItemCount has a list to count.
            appCountModels = new ArrayList<>();
            // A view rebuilt for the same fragment finds it registered already.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            view = inflater.inflate(R.layout.fragment_app_based_notification, container, false);
            recyclerView = view.findViewById(R.id.packageListRecyclerView);
            default_layout = view.findViewById(R.id.default_layout);
            recyclerView.setHasFixedSize(true);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // One adapter per view: later reloads change appCountModels and call
            // notifyDataSetChanged instead of swapping adapters.
            appBasedNotificationAdapter = new AppBasedNotificationAdapter();
            recyclerView.setAdapter(appBasedNotificationAdapter);
            getData();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void getData() {
        try {
            appCountModels.clear();
            DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
            ArrayList<String> uniquePackageNames = databaseHandler.getUniquePackageNames();
            // The two query results are read in step: entry i must be a map holding the count
            // under package name i. For example, names [p, q] take q's count from
            // counts.get(1).get("q").
            ArrayList<HashMap<String, Integer>> appBasedNotificationCount = databaseHandler.getAppBasedNotificationCount();
            for (int i = 0; i < uniquePackageNames.size(); i++) {
                AppCountModel appCountModel = new AppCountModel();
                appCountModel.setPackageName(uniquePackageNames.get(i));
                try {
                    // Looks up the installed app's label. If the package is gone,
                    // NameNotFoundException is caught, appName stays null, and the row is still
                    // added with its count.
                    appCountModel.setAppName(getActivity().getPackageManager().getApplicationLabel(getActivity().getPackageManager().getApplicationInfo(uniquePackageNames.get(i), 0)).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                appCountModel.setNotificationCount(appBasedNotificationCount.get(i).get(uniquePackageNames.get(i)));
                appCountModels.add(appCountModel);
            }

            // The empty-state layout shows only when no package has stored notifications.
            if (appCountModels.size() > 0){
                default_layout.setVisibility(View.GONE);
            }else {
                default_layout.setVisibility(View.VISIBLE);
            }
            // Needed because the adapter holds no list of its own; it redraws straight from
            // appCountModels.
            appBasedNotificationAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An inner, non-static class, so it reads the fragment's appCountModels and getActivity
     * directly; adapter positions map one to one onto that list.
     */
    public class AppBasedNotificationAdapter extends RecyclerView.Adapter<AppBasedNotificationAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the inflater does not apply the layout parameters
            // set on package_item's root.
            return new ViewHolder(LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.package_item, null));

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AppCountModel model = appCountModels.get(position);

            try {
                // A package that is no longer installed keeps the system's default icon, and its
                // label and count are still set, so a recycled row shows none of another app's.
                Drawable icon = getActivity().getPackageManager().getDefaultActivityIcon();
                try {
                    icon = getActivity().getPackageManager().getApplicationIcon(model.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (icon != null) {
                    holder.appIcon.setImageDrawable(icon);
                }
                holder.appName.setText(model.getAppName());
                // A count of 12 reads "12 Notifications".
                holder.notificationCount.setText(String.valueOf(model.getNotificationCount()).concat(" Notifications"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return appCountModels.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView appIcon;
            TextView appName, notificationCount;

            public ViewHolder(View itemView) {
                super(itemView);
                appIcon = itemView.findViewById(R.id.appIcon1);
                appName = itemView.findViewById(R.id.appName);
                notificationCount = itemView.findViewById(R.id.countNotification);
                // The listener is attached once per holder and reads getAdapterPosition at click
                // time, so a recycled holder opens the app now bound to it.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package travels under the extra key "PackageName" and the label
                        // under "Appname"; the label is null when the label lookup in getData
                        // failed.
                        startActivity(new Intent(getActivity(), ListNotificationActivity.class).putExtra("PackageName", appCountModels.get(getAdapterPosition()).getPackageName()).putExtra("Appname", appCountModels.get(getAdapterPosition()).getAppName()));
                    }
                });

            }
        }
    }

    /**
     * Either event with a true flag rebuilds the list from the database on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(NewNotificationEvent event){
        if (event.isReceived()){
            getData();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationDeleted(DeleteNotificationEvent event){
        Log.i(TAG, "onNotificationDeleted: ");
        if (event.isDeleted()){
            getData();
        }
    }


    @Override
    public void onDestroy() {
        // Unregistered only when the fragment itself is destroyed, so events keep calling getData
        // across view rebuilds.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
