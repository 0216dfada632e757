/*
 * Data holder for one app's entry in the per-app list: package name, display label and stored
 * notification count, plus an id and an add flag. It also supplies a comparator that orders
 * entries by label.
 */
package com.raltalix.notifhistory.Model;

import java.util.Comparator;

public class AppCountModel {
    int id;
    String appName,packageName;
    int notificationCount;
    boolean isAdd;

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {

        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    /**
     * Compares labels with case-sensitive String.compareTo, so "Zeta" sorts before "alpha" because
     * uppercase letters come first.
     */
    public static class sortByName implements Comparator<AppCountModel> {
        @Override
        public int compare(AppCountModel o1, AppCountModel o2) {
            return o1.getAppName().compareTo(o2.getAppName());
        }
    }
}
