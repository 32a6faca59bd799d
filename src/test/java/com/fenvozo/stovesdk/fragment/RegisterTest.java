/*
 * Drives the register screen, opened through the launch-UI call with ui_num 11, and checks the
 * JSON result the game gets on callback 4. The register helper starts the SDK, logs in as a guest,
 * opens the screen and submits an email with the shared password typed twice. assertRegistered
 * then reads the next callback and expects the same request id, return code 0, the typed email as
 * member_id, account type 1 and the member number the SDK holds afterwards.
 * StoveServer.registerFlag is static, so it is reset after each test to keep the terms step from
 * leaking into the next one.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.launch.WebPagesTest;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register (ui 11, RegisterFragment): a guest becomes an email member. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void noTerms() {
        // Back to 0, so later tests skip the terms step that a flag of 1 adds to registration.
        StoveServer.registerFlag = 0;
    }

    /** Opens the register screen as a guest and confirms email; returns the screen. */
    private static Activity register(String requestId, String email) throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        Activity screen = WebPagesTest.open(game, requestId, "{\"ui_num\":11}").get();
        AccountScreens.typeAll(screen, email, AccountScreens.PASSWORD, AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Confirm");
        return screen;
    }

    private static void assertRegistered(String requestId, String email) throws Exception {
        // Callback 4 is the same one a launch screen reports on when it closes. The whole JSON
        // text is the first assertion's message, so a mismatch shows the full answer.
        JSONObject r = SdkTestSupport.await(4);
        assertEquals(r.toString(), requestId, r.getString("request_id"));
        assertEquals(0, r.getInt("return_code"));
        assertEquals(email, r.getJSONObject("register_info").getString("member_id"));
        assertEquals(1, r.getJSONObject("register_info").getInt("account_type"));
        // The registered member_no must match the member number the SDK holds once registration is
        // done.
        assertEquals(Stove.getMemberNo(), r.getJSONObject("register_info").getLong("member_no"));
    }

    @Test
    public void aGuestBecomesAMemberAndTheGameGetsTheNewLogin() throws Exception {
        String email = AccountScreens.email();
        register("req-register", email);
        assertRegistered("req-register", email);
    }

    @Test
    public void aGuestAgreesToTheTermsOnTheWay() throws Exception {
        // Set before register, so the confirm is followed by a terms step. The test ticks "Agree
        // to all", starts, and the same register result must still follow.
        StoveServer.registerFlag = 1;
        String email = AccountScreens.email();
        Activity screen = register("req-register-terms", email);
        AccountScreens.await(screen, "Agree to all");
        AccountScreens.check(screen, "Agree to all");
        SdkTestSupport.click(screen, "Agree and start");
        assertRegistered("req-register-terms", email);
    }

    @Test
    public void aMemberGets39002() throws Exception {
        Activity game = SdkTestSupport.start();
        // Builds an email member instead of a guest: the start call with the normal start type, a
        // silent email login, then calls 1 and 7 with character 4, the same setup as
        // memberSettings in SettingsTest.
        SdkTestSupport.invoke(game, 0, "{\"start_type\":\"normal\"}");
        AccountScreens.silent(game, AccountScreens.email(), "none");
        SdkTestSupport.invoke(game, 1, null);
        SdkTestSupport.invoke(game, 7, "{\"character_no\":4}");
        Activity screen = WebPagesTest.open(game, "req-register", "{\"ui_num\":11}").get();

        // Opened by a member with nothing typed, the screen reports 39002 on callback 4 with the
        // request id and ui_num 11, and is already finishing.
        JSONObject r = SdkTestSupport.await(4);
        assertEquals(r.toString(), 39002, r.getInt("return_code"));
        assertEquals("req-register", r.getString("request_id"));
        assertEquals(11, r.getInt("ui_num"));
        assertEquals(true, screen.isFinishing());
    }
}
