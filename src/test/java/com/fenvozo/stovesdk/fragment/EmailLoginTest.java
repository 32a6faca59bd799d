/*
 * Exercises the email login form reached from the Email icon of the account screen opened under
 * api id 1. Each test creates a member through AccountScreens.member and, where needed, sets a
 * server state for that email. It then types the credentials and clicks Log in. Finally it checks
 * the posted login result, the screen the state leads to, or the error dialog.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Email login (LoginFragment) from the start screen's Email button. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    /**
     * Opens the account screen under the given request id and taps its Email icon, so the returned
     * activity shows the login form. The request id is the one the later result must carry.
     */
    private static Activity loginScreen(Activity activity, String requestId) throws Exception {
        Activity screen = AccountScreens.open(activity, 1, requestId);
        AccountScreens.tapIcon(screen, "Email");
        return screen;
    }

    @Test
    public void rightCredentialsLogIn() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        // The member number is read from the created account, so the login result can be matched
        // to this member and not just to any success.
        long memberNo = AccountScreens.member(email).getJSONObject("account_info").getLong("member_no");

        Activity screen = loginScreen(activity, "req-email");
        AccountScreens.type(screen, "Email", email);
        AccountScreens.type(screen, "Password", AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Log in");

        JSONObject login = SdkTestSupport.await(1);
        assertEquals(login.toString(), "req-email", login.getString("request_id"));
        assertEquals(memberNo, login.getJSONObject("login_info").getLong("member_no"));
        // A successful login also finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBannedMemberGetsTheBanScreen() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.member(email);
        // The ban is set after the member exists and before the login. The email login itself
        // therefore meets the ban screen, and no member stays logged in.
        StoveServer.states.put(email, "banned");

        Activity screen = loginScreen(activity, "req-email-ban");
        AccountScreens.type(screen, "Email", email);
        AccountScreens.type(screen, "Password", AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Log in");
        AccountScreens.await(screen, "Abuse");
        assertFalse(Stove.getMemberNo() > 0);
    }

    @Test
    public void laterOnAnOptionalUpdateLogsThisMemberIn() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        long memberNo = AccountScreens.member(email).getJSONObject("account_info").getLong("member_no");
        StoveServer.states.put(email, "update_later");

        Activity screen = loginScreen(activity, "req-later");
        AccountScreens.typeAll(screen, email, AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Log in");
        // The update screen appears only after the server answers the login, so the test waits for
        // its Later button before tapping it.
        AccountScreens.await(screen, "Later");
        AccountScreens.tap(AccountScreens.view(screen, "Later", Button.class));
        try {
            JSONObject login = SdkTestSupport.await(1);
            assertEquals(login.toString(), "req-later", login.getString("request_id"));
            assertEquals(memberNo, login.getJSONObject("login_info").getLong("member_no"));
        } finally {
            // Reset so the Later choice does not carry into other tests.
            Stove.setUpdateCancel(false);
        }
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAnEmptyFieldIsRefused() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.member(email);

        Activity screen = loginScreen(activity, "req-wrong");
        AccountScreens.type(screen, "Email", email);
        AccountScreens.type(screen, "Password", "wrong-password");
        SdkTestSupport.click(screen, "Log in");
        // The wrong password raises a dialog whose message is compared exactly, and the screen
        // must stay open for another try.
        SdkTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The email or password is incorrect.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());

        // Clearing the password disables Log in. The empty RESULTS shows that neither the failed
        // login nor the empty field posted any result.
        AccountScreens.type(screen, "Password", "");
        assertFalse(AccountScreens.view(screen, "Log in").isEnabled());
        assertTrue(SdkTestSupport.RESULTS.isEmpty());
    }
}
