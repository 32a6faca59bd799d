/*
 * Holds the C2D_MESSAGE permission name as a single compile-time String constant.
 */
package com.fenvozo.cfm.google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvozo.cfm.google.permission.C2D_MESSAGE";
    }
}
