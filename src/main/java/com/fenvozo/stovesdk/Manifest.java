/*
 * Repeats the same C2D_MESSAGE permission String, value for value, under this package.
 */
package com.fenvozo.stovesdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvozo.cfm.google.permission.C2D_MESSAGE";
    }
}
