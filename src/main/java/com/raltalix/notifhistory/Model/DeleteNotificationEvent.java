/*
 * Immutable event carrying one flag; the list fragments reload their data only when isDeleted
 * returns true.
 */
package com.raltalix.notifhistory.Model;

public class DeleteNotificationEvent {
    private final boolean deleted;

    public DeleteNotificationEvent(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
