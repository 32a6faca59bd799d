package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.fenvozo.stovesdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The calls a logged-in game makes and gets the server's answer back for, under their api ids:
 * game access token (10), item list (15), member push info (21, 22), resource (26),
 * and the Facebook login state (25).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCallsTest {

    /** A guest logged in with a character set, as a game is before these calls. */
    private static Activity loggedIn() throws Exception {
        Activity activity = SdkTestSupport.start();
        SdkTestSupport.invoke(activity, 0, "{\"start_type\":\"normal\"}");
        SdkTestSupport.invoke(activity, 16, null);
        assertEquals(0, SdkTestSupport.invoke(activity, 7, "{\"character_no\":3}").getInt("return_code"));
        return activity;
    }

    private static JSONObject ok(Activity activity, int apiId, String json) throws Exception {
        JSONObject r = SdkTestSupport.invoke(activity, apiId, json);
        assertEquals(r.toString(), 0, r.getInt("return_code"));
        return r;
    }

    @After
    public void noFacebookLogin() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void eachCallNotifiesTheServersAnswerUnderItsApiId() throws Exception {
        Activity activity = loggedIn();
        assertTrue(ok(activity, 10, null).getString("game_access_token").startsWith("g-"));
        assertEquals(2, ok(activity, 15, null).getJSONObject("context").getJSONArray("item_info").length());
        assertEquals("N", ok(activity, 21, "{\"type\":1,\"value\":\"N\"}").getJSONObject("member_push_info").getString("game_service_push_yn"));
        assertEquals("N", ok(activity, 22, null).getJSONObject("member_push_info").getString("game_service_push_yn"));
        assertEquals("banner", ok(activity, 26, "{\"key\":\"banner\"}").getString("value"));
    }

    @Test
    public void facebookLoginStateFollowsTheFacebookToken() throws Exception {
        Activity activity = SdkTestSupport.start();
        assertEquals(39006, SdkTestSupport.invoke(activity, 25, null).getInt("return_code"));
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", new Date(System.currentTimeMillis() + 60000)));
        JSONObject state = ok(activity, 25, null);
        assertEquals("Y", state.getString("isLogin"));
        assertEquals("fb-token", state.getString("accessToken"));
    }
}
