/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.fenvozo.stovesdk.feed;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvozo.cfm.google.permission.C2D_MESSAGE";
    }
}
