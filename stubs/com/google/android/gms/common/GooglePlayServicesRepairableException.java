package com.google.android.gms.common;

// Stand-in for Google Play services' "services need an update" error.

public class GooglePlayServicesRepairableException extends Exception {
}
