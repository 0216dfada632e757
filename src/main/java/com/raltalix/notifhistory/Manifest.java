/*
 * Holds the name of the package's C2D_MESSAGE permission as a string constant.
 */
package com.raltalix.notifhistory;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.raltalix.notifhistory.permission.C2D_MESSAGE";
    }
}
