/*
 * Holds one permission name string as a constant in a nested permission class.
 */
package com.fenvozo.stovesdk.plugin;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fenvozo.cfm.google.permission.C2D_MESSAGE";
  }
}
