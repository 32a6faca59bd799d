/*
 * Tests guest login (api 16) and auto login (api 1) across a first run and a simulated next start.
 * restart tears the SDK down with api 9993 and initializes again while the stored login stays on
 * the device, so the second half of each test sees it. What auto login does depends on what is
 * stored: with nothing stored it opens the start screen, and with a character set it logs in
 * without one.
 */
package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.data.Stove;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Guest login (api 16) and auto login (api 1) against the server stand-in, first run and next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String NORMAL = "{\"start_type\":\"normal\"}";

    /** The game's next start: the SDK torn down and initialized again, its stored login kept. */
    private static void restart(Activity activity) throws Exception {
        // No answer is awaited for the teardown; the initialize after it must return 0 for the
        // restart to count.
        StoveSdk.getInstance().invoke(activity, 9993);
        assertEquals(0, SdkTestSupport.invoke(activity, 0, NORMAL).getInt("return_code"));
    }

    @Test
    public void newGuestJoinsAndTheNextGuestLoginReusesItsRefreshToken() throws Exception {
        Activity activity = SdkTestSupport.start();
        SdkTestSupport.invoke(activity, 0, NORMAL);

        JSONObject first = SdkTestSupport.invoke(activity, 16, null);
        assertEquals(first.toString(), 0, first.getInt("return_code"));
        JSONObject member = first.getJSONObject("login_info");
        assertTrue(member.getLong("member_no") > 0);
        assertFalse(member.getString("game_access_token").isEmpty());
        // A guest login stores an access token with the a- prefix and turns auto login on, and the
        // restart below relies on both.
        assertTrue(Stove.getAccessToken(activity).startsWith("a-"));
        assertTrue(StoveSdk.getInstance().getAutoLoginStatus(activity));

        restart(activity);
        JSONObject next = SdkTestSupport.invoke(activity, 16, null);
        assertEquals(next.toString(), 0, next.getInt("return_code"));
        // The same member number after the restart shows the stored refresh token was reused
        // instead of a new guest joining.
        assertEquals(member.getLong("member_no"), next.getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void firstAutoLoginOpensTheStartScreenWhoseGuestStartLogsIn() throws Exception {
        Activity activity = SdkTestSupport.start();
        SdkTestSupport.invoke(activity, 0, NORMAL);

        // Invoked without waiting, because the answer only comes after the player acts on the
        // start screen.
        StoveSdk.getInstance().invoke(activity, 1);
        Activity screen = SdkTestSupport.next(activity);
        assertTrue(screen instanceof StoveActivity);
        // PalmpleUI_Number 0 selects the start screen.
        assertEquals(0, screen.getIntent().getIntExtra("PalmpleUI_Number", -1));
        SdkTestSupport.click(screen, "Play as guest");
        // confirm answers the dialog that the guest start raises before it logs in.
        SdkTestSupport.confirm();

        // await(1) collects the answer notified later under api 1.
        JSONObject login = SdkTestSupport.await(1);
        assertEquals(login.toString(), 0, login.getInt("return_code"));
        assertTrue(login.getJSONObject("login_info").getLong("member_no") > 0);
    }

    @Test
    public void autoLoginAfterASetCharacterLogsInWithoutAScreen() throws Exception {
        Activity activity = SdkTestSupport.start();
        SdkTestSupport.invoke(activity, 0, NORMAL);
        long memberNo = SdkTestSupport.invoke(activity, 16, null).getJSONObject("login_info").getLong("member_no");
        // Api 7 sets the character, which is what lets auto login after the restart skip the
        // screen.
        JSONObject character = SdkTestSupport.invoke(activity, 7, "{\"character_no\":7}");
        assertEquals(character.toString(), 0, character.getInt("return_code"));

        restart(activity);
        // Activities queued earlier are cleared so the null check below only sees what auto login
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        JSONObject login = SdkTestSupport.invoke(activity, 1, null);
        assertEquals(login.toString(), 0, login.getInt("return_code"));
        assertEquals(memberNo, login.getJSONObject("login_info").getLong("member_no"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
