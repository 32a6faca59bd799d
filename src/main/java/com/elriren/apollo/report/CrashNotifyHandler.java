/*
 * Supplies extra text for crash reports by delegating to a listener registered through the
 * singleton. Because the listener sits in a static field, the static OnCrashExtMessageNotify
 * reaches it without the instance. A later SetListener call replaces the earlier listener.
 */
package com.elriren.apollo.report;

import android.util.Log;

public class CrashNotifyHandler {

    public void SetListener (ICrashListener listener) {
        _listener = listener;
    }


    private static ICrashListener _listener;

    /*
     * 抓取异常堆栈时获取扩展内容的接口,需要开发者实现ICrashListener接口
     */
    public static String OnCrashExtMessageNotify() {
        // With no listener registered, the report gets an empty string rather than a
        // NullPointerException.
        if (_listener == null) {
            Log.e(LOGTAG, "listener is nil");
            return "";
        }

        return _listener.OnCrashExtMessageNotify();
    }

    private static String LOGTAG = "ApolloTag";

    private CrashNotifyHandler() {
    };

    private static CrashNotifyHandler _instance = null;

    public synchronized static CrashNotifyHandler Instance() {
        if (_instance == null) {
            _instance = new CrashNotifyHandler();
        }
        return _instance;
    }
}
