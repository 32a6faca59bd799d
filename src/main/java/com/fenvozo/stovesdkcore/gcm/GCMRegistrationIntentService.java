/*
 * Fetches the push token on the IntentService's worker thread. InstanceID is asked for a token for
 * StoveConfig.STOVE_GCM_SENDERID with scope "GCM", and the token is saved through
 * StoveShare.setGCMRegID. Each start intent repeats the fetch, and the intent's contents are not
 * read.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push token for StoveConfig.STOVE_GCM_SENDERID and stores it; requests send it as push_id.
 */
public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = "GCMRegistrationIntentService";

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken blocks on network I/O, which is why it runs in onHandleIntent rather than
            // on the main thread.
            String token = InstanceID.getInstance(this).getToken(StoveConfig.STOVE_GCM_SENDERID, "GCM");
            StoveLogger.d(TAG, "GCM registration token received");
            StoveShare.setGCMRegID(this, token);
        } catch (Exception e) {
            StoveLogger.e(TAG, "GCM registration failed", e);
        }
    }
}
