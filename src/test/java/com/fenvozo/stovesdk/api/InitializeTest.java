package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Initialize (api 0) against the server stand-in, and the gate it sets for the calls after it.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void initializeLoadsTheSettingOnceAndLoginWaitsForIt() throws Exception {
        Activity activity = SdkTestSupport.start();
        assertEquals(39005, SdkTestSupport.invoke(activity, 1, null).getInt("return_code"));

        JSONObject init = SdkTestSupport.invoke(activity, 0, "{\"start_type\":\"normal\"}");
        assertEquals(init.toString(), 0, init.getInt("return_code"));
        JSONObject config = init.getJSONObject("config_info");
        assertEquals(System.getProperty("stove.server") + "/gds", config.getString("GDS_URL"));
        assertEquals(activity.getPackageName(), init.getString("stove_game_id"));

        assertEquals(39007, SdkTestSupport.invoke(activity, 0, "{\"start_type\":\"normal\"}").getInt("return_code"));
    }
}
