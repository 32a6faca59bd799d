/*
 * Drives the SDK's initialize call (api 0) and config call (api 6) through SdkTestSupport.invoke
 * against the test server, whose base address is the stove.server system property. Each test
 * starts a fresh activity, first shows a call refused with 39005 because initialize has not run,
 * then initializes and checks the fields returned; a second initialize in the same run is refused
 * with 39007.
 */
package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Initialize (api 0) and config (api 6) against the server stand-in, and the gate initialize sets for the calls after it.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void initializeLoadsTheSettingOnceAndLoginWaitsForIt() throws Exception {
        Activity activity = SdkTestSupport.start();
        // Login (api 1) is called before initialize so that its refusal can only come from the
        // missing initialize and not from a failed login.
        assertEquals(39005, SdkTestSupport.invoke(activity, 1, null).getInt("return_code"));

        JSONObject init = SdkTestSupport.invoke(activity, 0, "{\"start_type\":\"normal\"}");
        assertEquals(init.toString(), 0, init.getInt("return_code"));
        JSONObject config = init.getJSONObject("config_info");
        // GDS_URL must be the server base plus /gds, which shows the setting was read from the
        // test server's answer.
        assertEquals(System.getProperty("stove.server") + "/gds", config.getString("GDS_URL"));
        assertEquals(activity.getPackageName(), init.getString("stove_game_id"));

        // A second initialize with the same start type is refused rather than loading the setting
        // again.
        assertEquals(39007, SdkTestSupport.invoke(activity, 0, "{\"start_type\":\"normal\"}").getInt("return_code"));
    }

    @Test
    public void configAnswersTheSettingsValues() throws Exception {
        Activity activity = SdkTestSupport.start();
        assertEquals(39005, SdkTestSupport.invoke(activity, 6, null).getInt("return_code"));
        SdkTestSupport.invoke(activity, 0, "{\"start_type\":\"normal\"}");

        JSONObject config = SdkTestSupport.invoke(activity, 6, null);
        assertEquals(config.toString(), 0, config.getInt("return_code"));
        // The regex removes everything up to the last colon, so a base ending in :8080 leaves the
        // port string 8080.
        String port = System.getProperty("stove.server").replaceAll(".*:", "");
        assertEquals(port, config.getJSONObject("config_info").getString("GAME_PORT"));
        assertEquals(String.valueOf(0x7f000001), config.getJSONObject("config_info").getString("GAME_IP"));
        assertEquals(System.getProperty("stove.server") + "/MyCardPay", config.getJSONObject("config_info").getString("MYCARD_PAY_URL"));
    }
}
