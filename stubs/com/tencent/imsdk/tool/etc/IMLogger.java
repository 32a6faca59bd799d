package com.tencent.imsdk.tool.etc;

// Stand-in for Tencent iMSDK's logger: writes to the Android log under the tag "iMSDK".

import android.util.Log;

public class IMLogger {
    private static final String TAG = "iMSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
