package com.tencent.midas.oversea.comm;

// Stand-in for Midas's logger: writes to the Android log.

import android.util.Log;

public class APLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
