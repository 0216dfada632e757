/*
 * Holds named string values as public static fields, which are not final, so any code can reassign
 * them.
 */
package com.raltalix.notifhistory.Utility;

public class Constant {
    public static String sharedPrefrenceName="NotificationHistoryPreference";
    public static String openAdvanceHistory="OpenAdvanceHistoryDefault";
    public static String hideNotificationHistory="HideNotificationHistory";
    public static String notificationSize="NotificationSize";
}
