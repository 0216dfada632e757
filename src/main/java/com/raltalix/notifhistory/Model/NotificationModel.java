/*
 * Holds one stored notification: id, app label, package, title, message, received time as a long,
 * and a read flag. It supplies four comparators, which the list fragment picks from its sort menu.
 * The time comparators compare the decimal text of received_time, and the title comparators ignore
 * case. The Parcel constructor reads the fields in a fixed order, which any writer of that Parcel
 * must match.
 */
package com.raltalix.notifhistory.Model;

import android.os.Parcel;

import java.util.Comparator;

public class NotificationModel {
    int _id;
    String app_name,package_name,title,message;
    /**
     * A single shared instance of the newest-first comparator.
     */
    public static Comparator<NotificationModel> sortByTime = new sortByTimeNew();
    long received_time;
    boolean isRead;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getReceived_time() {
        return received_time;
    }

    public void setReceived_time(long received_time) {
        this.received_time = received_time;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }



    /* sort by latest notification (newer to older)*/
    public static class sortByTimeNew implements Comparator<NotificationModel> {

        @Override
        public int compare(NotificationModel o1, NotificationModel o2) {
            // o2 is placed first to get descending order, and the comparison runs on the digits as
            // text. For example, "1700000000500" beats "1700000000100", so the later time sorts
            // first.
            return String.valueOf(o2.getReceived_time()).compareTo(String.valueOf(o1.getReceived_time()));
        }
    }
    /* sort by older notification (older to newer)*/
    public static class sortByTimeOLD implements Comparator<NotificationModel> {

        @Override
        public int compare(NotificationModel o1, NotificationModel o2) {
            return String.valueOf(o1.getReceived_time()).compareTo(String.valueOf(o2.getReceived_time()));
        }
    }

    public static class sortByA_Z implements Comparator<NotificationModel>{

        @Override
        public int compare(NotificationModel o1, NotificationModel o2) {
            // String.valueOf turns a null title into the text "null", so such a row sorts as if
            // titled "null" instead of throwing.
            return String.valueOf(o1.getTitle()).compareToIgnoreCase(String.valueOf(o2.getTitle()));
        }
    }
    public static class sortByZ_A implements Comparator<NotificationModel>{

        @Override
        public int compare(NotificationModel o1, NotificationModel o2) {

            return String.valueOf(o2.getTitle()).compareToIgnoreCase(String.valueOf(o1.getTitle()));
        }
    }

    public NotificationModel() {
    }

    /**
     * The read order is int, four strings, long, then one byte for the read flag.
     */
    public NotificationModel(Parcel in) {
        _id = in.readInt();
        app_name = in.readString();
        package_name = in.readString();
        title = in.readString();
        message = in.readString();
        received_time = in.readLong();
        // Any nonzero byte counts as read.
        isRead = in.readByte() != 0;
    }
}
