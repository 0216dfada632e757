package com.raltalix.notifhistory.services;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.Model.NewNotificationEvent;
import com.raltalix.notifhistory.Model.NotificationModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Class responsible to receive the notifications posted by other apps and save them in the database,
 * unless the last saved notification is a similar one
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GetNotificationData extends NotificationListenerService {
    Context context;
    DatabaseHandler databaseHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        databaseHandler = new DatabaseHandler(getApplicationContext());
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            //get notification package name
            String pack = sbn.getPackageName();
            // Only packages for which checkInBlockTable returns true go on; all others are dropped
            // without saving.
            if(!databaseHandler.checkInBlockTable(pack))
                return;
            //get notification main app name
            String app_name = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(pack, 0)).toString();
            Bundle extras = null;
                //get content of notification like title,text etc
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    extras = sbn.getNotification().extras;
                }
                //retrive title and chances are this could be empty in case of bad notification from the app, still logged with replacement with package name
                String title = retrieveTitle(extras, pack);

                //retrive text and chances are it could be empty, still logged
                String text = retrieveText(extras, pack);
            // Drops summary-style texts. The check runs on the joined text and subtext, and a
            // fallback "!package" text never matches.
            if (!text.equalsIgnoreCase("Checking for new messages") && !text.contains("new messages") &&!(title.equalsIgnoreCase("WhatsApp") && text.contains("messages from"))) {
                NotificationModel nm = new NotificationModel();
                nm.setPackage_name(pack);
                nm.setApp_name(app_name);
                nm.setTitle(title);
                nm.setMessage(text);
                nm.setReceived_time(sbn.getPostTime());
                nm.setRead(false);
                // Saves only when the last stored notification is not a similar one, so repeated
                // posts are not duplicated.
                if(!databaseHandler.findLastSimilarNotification(nm)){
                    long id = databaseHandler.save(this, nm);
                    // A positive id means the row was stored; subscribers get the outcome either
                    // way.
                    if(id>0)
                        EventBus.getDefault().post(new NewNotificationEvent(true));
                    else
                        EventBus.getDefault().post(new NewNotificationEvent(false));
                }
            }
        } catch (Exception e) {
            // Any failure drops only this notification, and catching it keeps the listener
            // running.
            Log.e("LOG", "Unknown error while catching notification. Service still alive.", e);
        }
    }

    /**
     * Joins the text and sub text of the notification, falling back to "!" + package name when both are empty
     */
    private String retrieveText(Bundle extras, String packageName) {
        //bad coding but make it a String buffer
        StringBuffer bf = new StringBuffer();
        try {
            // A missing extra makes toString throw; swallowing it leaves that part empty.
            bf.append(extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } catch (Exception e) {
        }
        // Two-space separator that trim removes when one part is missing, so "Hi" alone gives "Hi"
        // and both parts give "Hi  sub".
        bf.append("  ");
        try {
            bf.append(extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        } catch (Exception e) {
        }
        String text = bf.toString().trim();
        if (text.isEmpty()) {
            text = "!" + packageName;
        }
        return text;
    }

    /**
     * Reads the notification title, falling back to "!" + package name when it is missing or empty
     */
    private String retrieveTitle(Bundle extras, String packageName) {
        // getString yields null when the title is stored as a non-String CharSequence, hence the
        // second read.
        String title = extras.getString(Notification.EXTRA_TITLE);
        if (title == null || title.isEmpty()) {
            try {
                title = extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            } catch (Exception e) {
            }
        }
        if (title == null || title.isEmpty()) {
            title = "!" + packageName;
        }
        return title;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg", "Notification Removed" + sbn.getId());

    }
}
