/*
 * Tests the find-password form reached from the email login and the forced password change that a
 * member in state "old_password" meets on login. Finding the password shows a dialog naming the
 * email and returns to the login form without posting any result. Changing the password completes
 * the login with 0 and clears the server state.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Find password (FindPasswordFragment) and the forced password change (ChangePasswdFragment, ui 26). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void findPasswordSendsTheMailAndReturnsToTheLogin() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.member(email);

        Activity screen = AccountScreens.open(activity, 1, "req-find");
        AccountScreens.tapIcon(screen, "Email");
        SdkTestSupport.click(screen, "Find password");
        AccountScreens.type(screen, "Email", email);
        SdkTestSupport.click(screen, "Confirm");
        SdkTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog's message must contain the email the mail was sent to.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(email));
        SdkTestSupport.confirm();

        assertTrue(AccountScreens.shows(screen, "Log in"));
        assertTrue(SdkTestSupport.RESULTS.isEmpty());
    }

    @Test
    public void anOldPasswordMustBeChangedBeforeTheLogin() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.silent(activity, email, "old_password");

        Activity screen = AccountScreens.open(activity, 1, "req-change");
        // The form takes the current password, then the new one twice. Confirm must be enabled
        // once the two new entries match.
        AccountScreens.typeAll(screen, AccountScreens.PASSWORD, "newpass12", "newpass12");
        assertTrue(AccountScreens.view(screen, "Confirm").isEnabled());
        SdkTestSupport.click(screen, "Confirm");

        JSONObject login = SdkTestSupport.await(1);
        assertEquals(login.toString(), "req-change", login.getString("request_id"));
        assertEquals(0, login.getInt("return_code"));
        assertNull(StoveServer.states.get(email));
    }
}
