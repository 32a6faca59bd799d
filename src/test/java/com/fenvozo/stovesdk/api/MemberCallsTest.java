/*
 * Checks that each member call of a logged-in game comes back through SdkTestSupport.ok carrying
 * the test server's answer, and that the Facebook login state (api 25) follows the Facebook SDK's
 * current access token. The After method clears that token because it is static and would
 * otherwise leak into other tests.
 */
package com.fenvozo.stovesdk.api;

import static com.fenvozo.stovesdk.SdkTestSupport.loggedIn;
import static com.fenvozo.stovesdk.SdkTestSupport.ok;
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

    @After
    public void noFacebookLogin() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void eachCallNotifiesTheServersAnswerUnderItsApiId() throws Exception {
        Activity activity = loggedIn();
        assertTrue(ok(activity, 10, null).getString("game_access_token").startsWith("g-"));
        // The test server's item list holds two items.
        assertEquals(2, ok(activity, 15, null).getJSONObject("context").getJSONArray("item_info").length());
        // Api 21 sets the push flag to N and api 22 reads it back, so the second assert depends on
        // the first call having run.
        assertEquals("N", ok(activity, 21, "{\"type\":1,\"value\":\"N\"}").getJSONObject("member_push_info").getString("game_service_push_yn"));
        assertEquals("N", ok(activity, 22, null).getJSONObject("member_push_info").getString("game_service_push_yn"));
        assertEquals("banner", ok(activity, 26, "{\"key\":\"banner\"}").getString("value"));
    }

    @Test
    public void facebookLoginStateFollowsTheFacebookToken() throws Exception {
        Activity activity = SdkTestSupport.start();
        // Without a Facebook token api 25 answers 39006; this call needs no SDK login.
        assertEquals(39006, SdkTestSupport.invoke(activity, 25, null).getInt("return_code"));
        // A token that expires a minute from now counts as current.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", new Date(System.currentTimeMillis() + 60000)));
        JSONObject state = ok(activity, 25, null);
        assertEquals("Y", state.getString("isLogin"));
        assertEquals("fb-token", state.getString("accessToken"));
    }
}
