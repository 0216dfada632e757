/*
 * Shows every stored notification in one list and reloads it from the database whenever an
 * EventBus event reports a notification added or deleted. onCreateView registers for events,
 * builds the RecyclerView and then calls setData. setData finishes any open action mode, reloads
 * the rows, shows or hides the empty-state layout, sorts newest first and installs a new adapter.
 * The options menu re-sorts the loaded list and asks the current adapter to redraw. The fragment
 * stays registered until onDestroy.
 */
package com.raltalix.notifhistory.Fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raltalix.notifhistory.Adapter.AllNotificationAdapter;
import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.Model.DeleteNotificationEvent;
import com.raltalix.notifhistory.Model.NewNotificationEvent;
import com.raltalix.notifhistory.Model.NotificationModel;
import com.raltalix.notifhistory.R;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllNotificationFragment extends Fragment {
    View view;
    RecyclerView recyclerView;
    /**
     * Holds the rows last loaded by setData; the sort menu reorders this list and then notifies
     * whatever adapter the RecyclerView currently has.
     */
    ArrayList<NotificationModel> allNotificationArraylist;
    /**
     * Empty-state view, visible only when the loaded list has no rows.
     */
    LinearLayout default_layout;
    String TAG = "Adapter";

    public AllNotificationFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // Makes the host call onCreateOptionsMenu, so the filter menu appears while this
            // fragment is shown.
            setHasOptionsMenu(true);
            // Paired with the unregister in onDestroy, so a view rebuilt for the same fragment
            // finds it registered already. Subscribers run on the main thread, so setData may
            // touch views directly.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            view = inflater.inflate(R.layout.fragment_all_notification, container, false);
            recyclerView = view.findViewById(R.id.allNotificationRecyclerView);
            default_layout = view.findViewById(R.id.default_layout);
            recyclerView.setHasFixedSize(true);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            allNotificationArraylist = new ArrayList<>();
            // setData needs the list, the RecyclerView and the empty layout assigned above, so it
            // runs last.
            setData();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setData() {
        try {
            // The action mode lives in a static field of the adapter class, so it is finished here
            // before a new adapter replaces the one it was started from.
            if (AllNotificationAdapter.actionMode != null)
                AllNotificationAdapter.actionMode.finish();
            DatabaseHandler handler = new DatabaseHandler(getActivity());
            allNotificationArraylist.clear();
            // The field now points at the list the handler returned; the clear above acted only on
            // the previous list object.
            allNotificationArraylist = handler.getNotification();

            // Zero rows shows the empty-state layout, and the RecyclerView still gets an adapter,
            // with nothing to draw.
            if (allNotificationArraylist.size() > 0){
                default_layout.setVisibility(View.GONE);
            }else {
                default_layout.setVisibility(View.VISIBLE);
            }
            // Every reload returns to newest first, whatever order the menu chose before.
            Collections.sort(allNotificationArraylist, new NotificationModel.sortByTimeNew());
            // Each reload builds a fresh adapter instead of notifying the old one.
            recyclerView.setAdapter(new AllNotificationAdapter(allNotificationArraylist, getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // With no loaded rows every menu choice is ignored; an id matching no case falls
            // through the switch and only triggers a redraw.
            if (allNotificationArraylist.size() > 0) {
                switch (item.getItemId()) {
                    case R.id.sortbyA_Z:
                        Log.i(TAG, "onOptionsItemSelected: a-z");
                        Collections.sort(allNotificationArraylist, new NotificationModel.sortByA_Z());
                        break;
                    case R.id.sortbyZ_A:
                        Log.i(TAG, "onOptionsItemSelected: z-a");
                        Collections.sort(allNotificationArraylist, new NotificationModel.sortByZ_A());
                        break;
                    case R.id.sortbytimeNEW:
                        Log.i(TAG, "onOptionsItemSelected:new ");
                        Collections.sort(allNotificationArraylist, new NotificationModel.sortByTimeNew());
                        break;
                    case R.id.sortbytimeOLD:
                        Log.i(TAG, "onOptionsItemSelected: old");
                        Collections.sort(allNotificationArraylist, new NotificationModel.sortByTimeOLD());
                        break;
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The support Fragment's default returns false, so the item is not reported as handled
        // here.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both handlers run on the main thread and reload only when the event's flag is true, so an
     * event posted with false changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(NewNotificationEvent event){
        if (event.isReceived()){
            setData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationDeleted(DeleteNotificationEvent event){
        Log.i(TAG, "onNotificationDeleted: ");
        if (event.isDeleted()){
            setData();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
