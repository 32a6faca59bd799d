/*
 * Drives the account calls through SdkTestSupport. guest initializes the SDK, checks that the call
 * under test is refused before any login and then logs in a new guest; each test then runs the
 * call and checks its result and the SDK's stored state. Heartbeat service starts and stops are
 * read from Robolectric's record of the service intents the application sent.
 */
package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Set character (api 7), logout (api 2) and unregister (api 3) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {

    /** Initializes, checks that apiId answers 39006 before any login, and logs in a new guest. */
    private static Activity guest(int apiId) throws Exception {
        Activity activity = SdkTestSupport.start();
        SdkTestSupport.invoke(activity, 0, "{\"start_type\":\"normal\"}");
        // Asked before the guest login below, so the refusal is checked while no member is logged
        // in.
        assertEquals(39006, SdkTestSupport.invoke(activity, apiId, null).getInt("return_code"));
        SdkTestSupport.invoke(activity, 16, null);
        return activity;
    }

    private static Intent nextService(boolean started) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the recorded started or stopped service intents in order, skipping other
        // services, and returns the first heartbeat one; what it reads is consumed, and null means
        // none was recorded.
        while ((intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            if (HeartbeatService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void setCharacterLogsInAndStartsTheHeartbeatThenLogoutStopsIt() throws Exception {
        Activity activity = guest(2);
        JSONObject character = SdkTestSupport.invoke(activity, 7, "{\"character_no\":7}");
        assertEquals(character.toString(), 0, character.getInt("return_code"));
        assertEquals(7, character.getLong("character_no"));
        assertEquals("Character 7", character.getString("character_name"));
        assertTrue(Stove.isLogin());
        assertTrue(nextService(true) != null);

        JSONObject logout = SdkTestSupport.invoke(activity, 2, null);
        assertEquals(logout.toString(), 0, logout.getInt("return_code"));
        assertFalse(Stove.isLogin());
        // Logout resets the member number to -1 and drops the stored login refresh token.
        assertEquals(-1, Stove.getMemberNo());
        assertNull(StoveShare.getLoginRefreshToken(activity));
        assertTrue(nextService(false) != null);
    }

    @Test
    public void unregisterRemovesTheMemberSoItsGuestTokenNoLongerLogsIn() throws Exception {
        Activity activity = guest(3);
        JSONObject unregister = SdkTestSupport.invoke(activity, 3, null);
        assertEquals(unregister.toString(), 0, unregister.getInt("return_code"));
        assertEquals(-1, Stove.getMemberNo());

        // A guest login with the token still on file now fails, since its member is gone.
        JSONObject again = SdkTestSupport.invoke(activity, 16, null);
        assertEquals(again.toString(), 11235, again.getInt("return_code"));
    }
}
