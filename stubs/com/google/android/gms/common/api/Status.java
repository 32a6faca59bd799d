package com.google.android.gms.common.api;

// Stand-in for Google Play services' call status.

public class Status {
}
