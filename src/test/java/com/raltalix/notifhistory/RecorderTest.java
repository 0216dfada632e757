/*
 * Feeds notifications straight into the listener service and checks what it saves. Only ticked
 * apps are recorded; the app name comes from the installed label, text and subtext are joined, and
 * repeats and some summary posts are dropped. Open lists reload after a save.
 */
package com.raltalix.notifhistory;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;

import com.raltalix.notifhistory.Model.NotificationModel;
import com.raltalix.notifhistory.services.GetNotificationData;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class RecorderTest extends AppTestBase {
    /**
     * The service is created through Robolectric, so onNotificationPosted can be called on it
     * directly.
     */
    final GetNotificationData recorder = Robolectric.buildService(GetNotificationData.class).create().get();

    /**
     * The last StatusBarNotification argument is the post time, which the recorder saves as the
     * received time.
     */
    void post(String packageName, String title, String text, String subText, long time) {
        Notification notification = new Notification.Builder(app, "channel")
                .setContentTitle(title).setContentText(text).setSubText(subText).build();
        recorder.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                0, 0, notification, Process.myUserHandle(), null, time));
    }

    @Test
    public void tickedAppsNotificationIsSavedAndOpenListReloads() {
        // The system finds the recorder through the manifest, guarded by the listener permission.
        ServiceInfo listener = app.getPackageManager().resolveService(new Intent(NotificationListenerService.SERVICE_INTERFACE), 0).serviceInfo;
        // The manifest must declare the service with this permission, or the system will not bind
        // it as a listener.
        assertEquals(GetNotificationData.class.getName(), listener.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", listener.permission);
        install("a.chat", "Chat");
        db.addInBlockTable("a.chat");
        RecyclerView list = openMain().findViewById(R.id.allNotificationRecyclerView);
        assertEquals(0, list.getAdapter().getItemCount());

        post("a.chat", "Ann", "Hi", "work", 1000);
        NotificationModel saved = db.getNotification().get(0);
        assertEquals("Chat", saved.getApp_name());
        assertEquals("Ann", saved.getTitle());
        // Text "Hi" and subtext "work" are joined with two spaces between them.
        assertEquals("Hi  work", saved.getMessage());
        assertEquals(1000, saved.getReceived_time());
        // The save also reloads the main screen's open list, from 0 rows to 1.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void dropsUntickedAppsSummariesAndRepeatsOfTheLastMessage() {
        install("a.chat", "Chat");
        install("b.mail", "Mail");
        install("com.whatsapp", "WhatsApp");
        db.addInBlockTable("a.chat");
        db.addInBlockTable("com.whatsapp");
        // b.mail is not ticked, so its post is dropped.
        post("b.mail", "Bob", "unticked", null, 1);
        // These three posts are titled with the app's own label and read as summaries; none is
        // saved.
        post("a.chat", "Chat", "Checking for new messages", null, 2);
        post("a.chat", "Chat", "3 new messages", null, 3);
        post("com.whatsapp", "WhatsApp", "5 messages from 2 chats", null, 4);
        assertEquals(0, db.getNotification().size());

        post("a.chat", "Ann", "Hi", null, 5);
        // A repeat of Ann's latest message, "Hi", is dropped.
        post("a.chat", "Ann", "Hi", null, 6);
        post("a.chat", "Bob", "Hi", null, 7);
        post("a.chat", "Ann", "Bye", null, 8);
        // Ann's latest is now "Bye", so "Hi" is saved again, giving [Ann, Bob, Ann, Ann].
        post("a.chat", "Ann", "Hi", null, 9);
        assertEquals("[Ann, Bob, Ann, Ann]", savedTitles());
    }

    @Test
    public void emptyTitleAndTextFallBackToThePackageName() {
        install("a.chat", "Chat");
        db.addInBlockTable("a.chat");
        // With an empty title and no text, both fields fall back to "!" followed by the package
        // name.
        post("a.chat", "", null, null, 1);
        NotificationModel saved = db.getNotification().get(0);
        assertEquals("!a.chat", saved.getTitle());
        assertEquals("!a.chat", saved.getMessage());
    }

    @Test
    public void anAppWithAStyledLabelIsListedRecordedAndCounted() throws Exception {
        // A styled CharSequence label still shows and is saved as the plain text "Chat" in the
        // picker, the record and the per-app list.
        install("a.chat", new SpannableString("Chat"));
        assertEquals("Chat", text(row(openPicker(), 0), R.id.appName));
        db.addInBlockTable("a.chat");
        post("a.chat", "Ann", "Hi", null, 1);
        assertEquals("Chat", db.getNotification().get(0).getApp_name());
        RecyclerView apps = list(openMain(), R.id.packageListRecyclerView);
        assertEquals("Chat", text(row(apps, 0), R.id.appName));
    }
}
