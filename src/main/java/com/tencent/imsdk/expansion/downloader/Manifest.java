/*
 * Exposes one custom permission name as a compile-time string constant for other code.
 */
package com.tencent.imsdk.expansion.downloader;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvozo.cfm.google.permission.C2D_MESSAGE";
    }
}
