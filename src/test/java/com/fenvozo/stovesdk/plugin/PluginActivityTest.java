/*
 * Drives the Unity plugin path end to end: it starts the SDK and the plugin activity, calls
 * StoveSDKPluginActivity.invoke as a game script would, and reads each result from the messages
 * UnityPlayer records in its SENT list. unityResult polls that list until a message for the wanted
 * api id appears, then takes it out so later waits only see newer results. The order matters: init
 * (api 0) must finish before the login (api 16). The plugin's state getters are only checked after
 * that login.
 */
package com.fenvozo.stovesdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.Stove;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The Unity plugin path: a game script's StoveSDKPluginActivity.invoke, each result sent raw to
 * Unity's listener object, and the state the plugin answers at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

    /** Waits for the next raw result of apiId that reached Unity's listener object. */
    private static JSONObject unityResult(final int apiId) throws Exception {
        // A one-slot array lets the anonymous Callable hand the matched result back out, since the
        // local it writes must be effectively final.
        final JSONObject[] found = new JSONObject[1];
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // SENT is shared with the code that posts results, so the scan and the removal
                // happen under its lock.
                synchronized (UnityPlayer.SENT) {
                    for (String[] m : UnityPlayer.SENT) {
                        JSONObject r = new JSONObject(m[2]);
                        // All three must match: the target object, the method name (both
                        // "StoveSDKListenerObject") and the api_id. Results for other ids stay
                        // queued for their own waits.
                        if ("StoveSDKListenerObject".equals(m[0]) && "StoveSDKListenerObject".equals(m[1]) && r.optInt("api_id") == apiId) {
                            // Removing inside the for-each is allowed here only because the loop
                            // returns at once, before the iterator is used again.
                            UnityPlayer.SENT.remove(m);
                            found[0] = r;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    @Test
    public void invokeResultsReachUnityRawAndStateCallsAnswerFromTheSdk() throws Exception {
        SdkTestSupport.start();
        Activity game = Robolectric.buildActivity(StoveSDKPluginActivity.class).setup().get();
        // Before any login the plugin reports no auto-login.
        assertFalse(StoveSDKPluginActivity.getAutoLoginStatus());

        // invoke returns a request id at once; the init result that arrives later must carry the
        // same id.
        String requestId = StoveSDKPluginActivity.invoke(0, "{\"start_type\":\"normal\"}");
        JSONObject init = unityResult(0);
        assertEquals(init.toString(), 0, init.getInt("return_code"));
        assertEquals(requestId, init.getString("request_id"));

        // The one-argument invoke sends api 16 with no JSON body.
        StoveSDKPluginActivity.invoke(16);
        JSONObject login = unityResult(16);
        assertEquals(login.toString(), 0, login.getInt("return_code"));
        assertTrue(StoveSDKPluginActivity.getAutoLoginStatus());
        // The plugin's token must equal the one the core Stove data holds for the game activity,
        // so both read the same login.
        assertEquals(Stove.getAccessToken(game), StoveSDKPluginActivity.getAccessToken());
        assertTrue(StoveSDKPluginActivity.getVersions().startsWith("StoveSDKPluginActivity Ver."));
    }
}
