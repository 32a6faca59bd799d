/*
 * Loads the LiveRecord native library once per process and, for the QGameKit type, runs its native
 * initialisation. Init must run before any native method, because the library loads there.
 */
package com.tencent.tmgp.cf;

import android.app.Activity;
import android.content.Intent;

public class LiveRecord {
    public static final int ChushouTv = 0;
    public static final int QGameKit = 1;
    private static Activity m_Activity;
    private static boolean m_IsLibLoaded = false;
    private static boolean m_IsCstvInited = false;
    public static void Init(Activity activity, int recordType) {
        m_Activity = activity;

        // The flag keeps repeated Init calls from reloading the library.
        if(!m_IsLibLoaded){
            LoadLibrary();
            m_IsLibLoaded = true;
        }

        // For ChushouTv (0) or any other value, Init only stores the activity and loads the
        // library.
        if(recordType == QGameKit) {
            nativeInitQGameKit();
        }
    }

    private static void LoadLibrary() {
        System.loadLibrary("LiveRecord");
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public native static void nativeInitChushouTV(int appEnv);
    public native static void nativeInitQGameKit();
}
