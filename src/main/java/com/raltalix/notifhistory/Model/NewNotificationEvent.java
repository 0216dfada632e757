/*
 * Immutable event carrying one flag; the list fragments reload their data only when isReceived
 * returns true.
 */
package com.raltalix.notifhistory.Model;

public class NewNotificationEvent {
    private final boolean received;

    public NewNotificationEvent(boolean received) {
        this.received = received;
    }

    public boolean isReceived() {
        return received;
    }
}
