/*
 * Routes SDK log messages to Android's Log under the single tag StovePlatform, putting the
 * caller's tag in brackets before each message. It also holds one process-wide transaction id.
 * Every logging method writes only when StoveConfig.STOVE_FLAG_SHOW_LOG or STOVE_FLAG_HELP_LOG is
 * set and both tag and message are non-null.
 */
package com.fenvozo.stovesdkcore.utils;

import android.util.Log;

import com.fenvozo.stovesdkcore.StoveConfig;

import java.util.UUID;

public class StoveLogger {
    private static final String LOG_NAME = "StovePlatform";

    /**
     * Created lazily by getTranID and shared by all callers until removeTranID clears it.
     */
    private static String TRAN_ID = null;

    public static String getTranID() {
        // The first call at start, or after removeTranID, makes a new random UUID; later calls
        // return the same string.
        if (TRAN_ID == null) {
            TRAN_ID = UUID.randomUUID().toString();
        }
        return TRAN_ID;
    }

    public static void removeTranID() {
        TRAN_ID = null;
    }

    public static void d(String tag, String msg) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
            if (tag != null && msg != null) {
                // For tag "Login" and msg "start", this logs "[Login] start" under StovePlatform.
                Log.d(LOG_NAME, "[" + tag + "] " + msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
            if (tag != null && msg != null) {
                Log.e(LOG_NAME, "[" + tag + "] " + msg);
            }
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
            if (tag != null && msg != null) {
                Log.e(LOG_NAME, "[" + tag + "] " + msg, e);
            }
        }
    }

    public static void v(String tag, String msg) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
            if (tag != null && msg != null) {
                Log.v(LOG_NAME, "[" + tag + "] " + msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
            if (tag != null && msg != null) {
                Log.i(LOG_NAME, "[" + tag + "] " + msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
            if (tag != null && msg != null) {
                Log.w(LOG_NAME, "[" + tag + "] " + msg);
            }
        }
    }
}
