/*
 * Binds stored notifications to RecyclerView rows and handles what happens when a row is touched.
 * A tap either opens a detail dialog (callDialog) or, while the contextual action mode is active,
 * toggles the row in selectedItems. A long press starts that action mode and selects the row. The
 * mode's menu can delete every selected row from the database and the backing list, or select all
 * rows. selectedItems, multiSelect and the static actionMode are shared by the mode callback, the
 * ViewHolder listeners and onBindViewHolder, which paints selected rows grey.
 */
package com.raltalix.notifhistory.Adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.Model.NotificationModel;
import com.raltalix.notifhistory.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class AllNotificationAdapter extends RecyclerView.Adapter<AllNotificationAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list object itself, and deletions remove entries from it
     * directly, so getItemCount and every position follow this list.
     */
    ArrayList<NotificationModel> allNotificationArraylist;
    Context context;

    public static ActionMode actionMode;
    /**
     * Holds adapter positions, not notification ids, as Integer objects so that selectItem can
     * remove an entry by value.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    /**
     * True only between onCreateActionMode and onDestroyActionMode, and decides whether a tap
     * selects the row or opens the dialog.
     */
    private boolean multiSelect = false;

    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            multiSelect = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu needs no update after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Deleting from the highest position to the lowest keeps the remaining indices
                    // valid: with 1 and 3 selected, removing 3 first leaves index 1 on the same
                    // row, while removing 1 first would shift the old row 3 to index 2.
                    Collections.sort(selectedItems);
                    Collections.reverse(selectedItems);
                    for (Integer intItem : selectedItems) {
                        DatabaseHandler databaseHandler = new DatabaseHandler(context);
                        // A row leaves the list only when the database reports at least one
                        // deleted row, so a failed delete keeps it in the list and on screen.
                        int delete = databaseHandler.deleteById(allNotificationArraylist.get(intItem).get_id());
                        if (delete > 0) {
                            allNotificationArraylist.remove(intItem.intValue());
                            notifyItemRemoved(intItem);
                            notifyDataSetChanged();
                        }
                    }
                    // Finishing the mode leads to onDestroyActionMode, which clears the selection
                    // and turns multi-select off.
                    mode.finish();
                    break;

                case R.id.action_selectall:
                    SelectAll(mode);
                    break;

                default:
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            multiSelect = false;
            selectedItems.clear();
            actionMode.finish();
            // A full refresh lets onBindViewHolder repaint every formerly grey row white.
            notifyDataSetChanged();
        }
    };

    public AllNotificationAdapter(ArrayList<NotificationModel> allNotificationArraylist, Context context) {

        this.allNotificationArraylist = allNotificationArraylist;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_item_row_layout, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final NotificationModel notificationModel = allNotificationArraylist.get(position);

        try {

            // Both branches set a colour because holders are recycled and may still carry another
            // row's grey background.
            if (selectedItems.contains(position)) {
                holder.itemView.setBackgroundColor(Color.LTGRAY);
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            // A package that is no longer installed keeps the system's default icon, and the
            // fields below are still set, so a recycled row shows none of its former data.
            Drawable drawable = context.getPackageManager().getDefaultActivityIcon();
            try {
                drawable = context.getPackageManager().getApplicationIcon(notificationModel.getPackage_name());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (drawable != null) {
                holder.appIcon.setImageDrawable(drawable);

            }

            holder.appName.setText(notificationModel.getApp_name());

            Date date = new Date(notificationModel.getReceived_time());

            // A 12-hour pattern with day and month name: a timestamp at 14:30 local time on 5
            // March formats as 05 Mar 02:30 PM, with the month name in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mm a");

            String dateString = sdf.format(date);

            holder.receivedTime.setText(dateString);

            holder.title.setText(notificationModel.getTitle());

            holder.message.setText(notificationModel.getMessage());

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public int getItemCount() {
        return allNotificationArraylist.size();

    }

    /**
     * Builds and shows a detail dialog for the notification at position, with buttons for app
     * settings, delete, launch and cancel. If the package is no longer installed,
     * getApplicationIcon throws before the dialog is created, the catch at the end logs it, and
     * the tap shows nothing.
     */
    private void callDialog(final int position) throws PackageManager.NameNotFoundException {
        try {

        final NotificationModel notificationModel = allNotificationArraylist.get(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.info_dialog_layout, null);
        dialogBuilder.setView(dialogView);

        TextView appName = (TextView) dialogView.findViewById(R.id.appNameInDialog);
        TextView title = (TextView) dialogView.findViewById(R.id.titleInDialog);
        TextView text = (TextView) dialogView.findViewById(R.id.textInDialog);
        // Lets a long message scroll inside the dialog's text view.
        text.setMovementMethod(new ScrollingMovementMethod());
        TextView packageName = (TextView) dialogView.findViewById(R.id.pkgInDialog);
        TextView view = (TextView) dialogView.findViewById(R.id.idInDialog);
        ImageView appIcon = (ImageView) dialogView.findViewById(R.id.appIconInDialog);
        ImageView infoButton = (ImageView) dialogView.findViewById(R.id.infoButton);
        ImageView deleteButton = (ImageView) dialogView.findViewById(R.id.deleteButton);

        Drawable drawable = context.getPackageManager().getApplicationIcon(notificationModel.getPackage_name());

        if (drawable != null) {
            appIcon.setImageDrawable(drawable);

        }

        appName.setText(notificationModel.getApp_name());
        title.setText(notificationModel.getTitle());
        text.setText(notificationModel.getMessage());
        packageName.setText(notificationModel.getPackage_name());

        Button cancel = (Button) dialogView.findViewById(R.id.cancelButton);
        Button open = (Button) dialogView.findViewById(R.id.openButton);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    dialog.dismiss();
                    // Opens the system details screen of the app that posted the notification; the
                    // package: URI selects that app.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + notificationModel.getPackage_name()));
                    context.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    // Used when no activity handles the details screen: it opens the general list
                    // of installed apps instead.
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));

                }

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                DatabaseHandler databaseHandler = new DatabaseHandler(context);

                int delete = databaseHandler.deleteById(notificationModel.get_id());

                if (delete > 0) {
                    // position was captured when the dialog opened; removing by index shifts later
                    // rows up by one, and notifyItemRemoved animates that gap.
                    allNotificationArraylist.remove(position);
                    notifyItemRemoved(position);

                    notifyDataSetChanged();

                }
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Apps without a launcher activity have no launch intent
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(notificationModel.getPackage_name());
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;
        TextView appName;
        TextView receivedTime;
        TextView title;
        TextView message;

        public ViewHolder(View itemView) {
            super(itemView);

            appIcon = (ImageView) itemView.findViewById(R.id.appIcon);
            appName = (TextView) itemView.findViewById(R.id.appName);
            receivedTime = (TextView) itemView.findViewById(R.id.receivedTime);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition gives the row's current index after earlier removals,
                    // unlike the position captured at bind time.
                    if (multiSelect)
                        selectItem(getAdapterPosition());
                    else {
                        try {
                            callDialog(getAdapterPosition());
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // startSupportActionMode calls onCreateActionMode before it returns, which
                    // sets multiSelect, so the following selectItem adds this row instead of
                    // ignoring it.
                    actionMode = (((AppCompatActivity) v.getContext()).startSupportActionMode(actionModeCallbacks));
                    selectItem(getAdapterPosition());
                    return true;
                }
            });

        }

        /**
         * Toggles position in selectedItems and repaints only this row, then shows the count in
         * the mode title or ends the mode when nothing is left. Because position is an Integer,
         * remove(position) removes that value, not the element at that index.
         */
        void selectItem(Integer position) {
            Log.i("Size", "selectItem: " + position);
            if (multiSelect) {

                if (selectedItems.contains(position)) {
                    selectedItems.remove(position);
                    itemView.setBackgroundColor(Color.WHITE);
                } else {
                    selectedItems.add(position);
                    itemView.setBackgroundColor(Color.LTGRAY);
                }
            }

            // With three rows selected the title reads "3 Selected"; deselecting the last one ends
            // the mode.
            if (selectedItems.size() > 0)
                actionMode.setTitle("" + selectedItems.size() + " Selected");
            else
                actionMode.finish();
        }

    }

    /**
     * Replaces the selection with every index from 0 to getItemCount() - 1 and repaints all rows.
     * An empty list leaves nothing selected and ends the mode.
     */
    private void SelectAll(ActionMode mode) {
        selectedItems.clear();

        for (int i = 0; i < getItemCount(); i++) {
            selectedItems.add(i);
        }

        if (selectedItems.size() > 0)
            mode.setTitle("" + selectedItems.size() + " Selected");
        else
            mode.finish();

        notifyDataSetChanged();
    }

}
