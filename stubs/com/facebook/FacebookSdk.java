package com.facebook;

// Stand-in for the Facebook SDK's entry point: only remembers that it was initialised.

import android.content.Context;

public class FacebookSdk {
    private static boolean sInitialized;

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        sInitialized = true;
    }
}
