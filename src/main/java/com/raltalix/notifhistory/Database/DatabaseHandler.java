/*
 * Stores captured notifications and a list of blocked package names in a local SQLite database,
 * and answers the queries that the rest of the app needs on them. onCreate builds both tables,
 * save appends a notification row stamped with today's date, and the read methods rebuild
 * NotificationModel objects from that row layout. Blocked packages are added, removed and checked
 * by package name in a second table. Each public method opens the database itself and closes it
 * before returning, so callers share no open handle.
 */
package com.raltalix.notifhistory.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raltalix.notifhistory.Model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Bumping this makes SQLiteOpenHelper call onUpgrade, which here only logs, so a schema change
     * would leave existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    String TAG = "Database";

    // Database Name
    private static final String DATABASE_NAME = "NOTIFICATION_HISTORY_DB";

    // NotificationModel History table name
    static final String TableName = "NOTIFICATION_HISTORY_TABLE";

    static final String BlockTableName = "BLOCK_APP_LIST_TABLE";


    // NotificationModel History Table Columns names
    static final String Id = "ID";
    static final String AppName = "APP_NAME";
    static final String PackageName = "PACKAGE_NAME";
    static final String Title = "TITLE";
    static final String Message = "MESSAGE";
    static final String ReceivedTime = "RECEIVED_TIME";
    /**
     * Holds the day the row was saved as a yyyy-MM-dd string from getDateTime; deleteByWeek
     * compares against this column.
     */
    static final String ReceivedDate = "RECEIVED_TIME1";
    static final String IsRead = "IS_READ";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Table
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate: ");
        // Column order matters: getNotification and getNotificationsByPackageName read result
        // columns by position 0 to 5, so inserting a column before RECEIVED_TIME1 would shift
        // every index they use.
        String Create_Table = "CREATE TABLE " + "IF NOT EXISTS " + TableName + " (" +
                Id + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                " ," + AppName + " TEXT" +
                "," + PackageName + " TEXT" +
                "," + Title + " TEXT" +
                "," + Message + " TEXT" +
                "," + ReceivedTime + " NUMERIC" +
                "," + ReceivedDate + " DATE" +
                ");";
        db.execSQL(Create_Table);

        // The block table keeps only an id and a package name; nothing here stops the same package
        // from being stored twice.
        String Create_Block_Table = "CREATE TABLE " + "IF NOT EXISTS " + BlockTableName + " (" +
                Id + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                " ," + PackageName + " TEXT" +
                ");";
        db.execSQL(Create_Block_Table);

    }

    public void entryInBlockTable() {
    }

    // Upgrading Table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade: ");
    }

    // Save Notification History
    public long save(Context context, NotificationModel notificationModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        long _id;
        ContentValues values = new ContentValues();


        values.put(AppName, notificationModel.getApp_name());
        values.put(PackageName, notificationModel.getPackage_name());
        values.put(Title, notificationModel.getTitle());
        values.put(Message, notificationModel.getMessage());
        values.put(ReceivedTime, notificationModel.getReceived_time());
        // The date is taken at save time rather than from the model, so it reflects when the row
        // was written, not the notification's own received time.
        values.put(ReceivedDate, getDateTime());

        try {
            // SQLiteDatabase.insert reports its own errors by returning -1 rather than throwing,
            // so -1 can reach the caller from either path.
            _id = db.insert(TableName, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            _id = -1;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; if insert threw, the
            // transaction is rolled back before the database is closed.
            db.endTransaction();
            db.close();
        }

        return _id;
    }

    /**
     * Uses the same yyyy-MM-dd pattern as deleteByWeek, which its range check relies on.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    // Add App In BlockTable
    public void addInBlockTable(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();

        Log.i(TAG, "addInBlockTable: " + packageName);

        db.beginTransaction();
        ContentValues values = new ContentValues();

        values.put(PackageName, packageName);

        try {
            db.insert(BlockTableName, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            db.endTransaction();
            db.close();
        }
    }

    // Delete by package name
    public void deleteFromBlockTable(String application_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // The package name is bound as a parameter, so every row with that exact name is
            // removed.
            db.delete(BlockTableName, PackageName + " = ?", new String[]{
                    String.valueOf(application_name)
            });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    //Check InBlock Table
    public boolean checkInBlockTable(String packageName) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + BlockTableName + " WHERE " + PackageName + " = ?",
                    new String[]{String.valueOf(packageName)});
            if (cursor.getCount() <= 0) {
                cursor.close();
                return false;
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Returns true only when the most recent stored row for the same package and title, ordered by
     * RECEIVED_TIME, has exactly the same message text. With no earlier row, cursor.moveToFirst
     * fails and the result stays false.
     */
    public boolean findLastSimilarNotification(NotificationModel notificationModel) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Latest message with the same package and title
        Cursor cursor = db.rawQuery("select MESSAGE from " + TableName + " where " + PackageName + " = ?  and " + Title + " = ? order by " + ReceivedTime + " DESC LIMIT 1",
                new String[]{String.valueOf(notificationModel.getPackage_name()), String.valueOf(notificationModel.getTitle())});
        boolean result = false;
        if (cursor.moveToFirst()) {
            String prevMessage = cursor.getString(0);
            if (prevMessage.equals(notificationModel.getMessage())) {
                result = true;
            }
        }
        cursor.close();
        db.close();
        return result;
    }

    // Get all Notification
    public ArrayList<NotificationModel> getNotification() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<NotificationModel> notifiList = null;

        try {
            notifiList = new ArrayList<NotificationModel>();
            String selectQuery = "SELECT * FROM " + TableName;
            Cursor cursor = db.rawQuery(selectQuery, null);

            // cursor.moveToFirst is false on an empty table, so the method then returns an empty
            // list rather than null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NotificationModel notification = new NotificationModel();
                    // When select query like... SELECT * FROM TABLE_NAME
                    notification.set_id(cursor.getInt(0));        // Column 1
                    notification.setApp_name(cursor.getString(1)); // Column 2
                    notification.setPackage_name(cursor.getString(2)); // Column 3
                    notification.setTitle(cursor.getString(3));
                    notification.setMessage(cursor.getString(4)); // Column 5
                    // The date column at position 6 is not copied into the model.
                    notification.setReceived_time(cursor.getLong(5));

                    // Add to data arrayList
                    notifiList.add(notification);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }

        // Null is returned only if the list allocation itself fails; a failing query leaves an
        // empty or partly filled list.
        return notifiList;
    }

    public ArrayList<NotificationModel> getNotificationsByPackageName(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        // Only the query runs inside the transaction; the rows are read from the cursor after
        // endTransaction, and the cursor is closed in the later finally block.
        db.beginTransaction();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TableName + " WHERE " + PackageName + " = ?",
                    new String[]{String.valueOf(packageName)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


        ArrayList<NotificationModel> notifiList = new ArrayList<>();

        try {

            // If the query threw, the cursor stays null and the method returns an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NotificationModel notification = new NotificationModel();
                    // When select query like... SELECT * FROM TABLE_NAME
                    notification.set_id(cursor.getInt(0));
                    notification.setApp_name(cursor.getString(1));
                    notification.setPackage_name(cursor.getString(2));
                    notification.setTitle(cursor.getString(3));
                    notification.setMessage(cursor.getString(4));
                    notification.setReceived_time(cursor.getLong(5));

                    // Add to data arrayList
                    notifiList.add(notification);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
        }

        return notifiList;
    }

    public ArrayList<String> getUniquePackageNames() {
        SQLiteDatabase db = null;
        ArrayList<String> packagesList = null;
        try {
            db = this.getWritableDatabase();
            // DISTINCT with ORDER BY gives each stored package name once, sorted ascending.
            String selectQuery = "SELECT DISTINCT " + PackageName + " FROM " + TableName + " ORDER BY " + PackageName;
            Cursor cursor = db.rawQuery(selectQuery, null);
            packagesList = new ArrayList<String>();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    packagesList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
        return packagesList;
    }


    // Delete NotificationModel With ID.
    public int deleteById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        int _id;
        try {
            _id = db.delete(TableName, Id + " = ?", new String[]{
                    String.valueOf(id)
            });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            _id = -1;
        } finally {
            db.endTransaction();
            db.close();
        }
        return _id;
    }

    //Delete All the past Notifications
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Clears only the notification table; the block list is kept.
            db.execSQL("delete from " + TableName);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    // Delete notifications older than the given number of days
    public long deleteByWeek(int days) {
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // 86400000 is the number of milliseconds in a day, so this steps back whole 24-hour days
        // from the current time.
        long number = calendar.getTimeInMillis() - (86400000L * days);
        String endDate = dateFormat.format(calendar.getTime());
        String startDate = dateFormat.format(number);

        db.beginTransaction();
        try {
            // The check compares the yyyy-MM-dd strings as text, which orders them the same way as
            // the dates because year, month and day are fixed width, largest unit first.
            String sql = "DELETE FROM " + TableName + " WHERE " + ReceivedDate + " not between '" + startDate + "' and '" + endDate + "'";

            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return 0;
    }

    //Get Count for Appwise Notifications
    public ArrayList<HashMap<String, Integer>> getAppBasedNotificationCount() {
        SQLiteDatabase db = null;
        ArrayList<HashMap<String, Integer>> packagesList = null;
        try {
            db = this.getWritableDatabase();
            // GROUP BY returns one row per package with the count of its stored notifications.
            String selectQuery = "SELECT " + PackageName + ", COUNT(*) FROM " + TableName + " GROUP BY " + PackageName;
            Cursor cursor = db.rawQuery(selectQuery, null);
            packagesList = new ArrayList<HashMap<String, Integer>>();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Each list entry is a separate map holding a single package-to-count pair, in
                    // the order SQLite returns the groups.
                    HashMap<String, Integer> map = new HashMap<>();
                    map.put(cursor.getString(0), cursor.getInt(1));
                    packagesList.add(map);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
        return packagesList;
    }

}
