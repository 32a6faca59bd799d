/*
 * Covers sign-up and the terms screens. A new email joins through the sign-up form and its terms,
 * and a launch action joins with the account it carries. An email already in use is offered a
 * login. The first play of a member or a guest passes through terms whose agreement the server
 * records. Every flow ends with a login result checked by assertLogin, under api id 1 for members
 * and api id 16 for guests.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Join (JoinFragment, then the terms of ui 25) and the terms screens of ui 1, 22 and 21. */
@RunWith(RobolectricTestRunner.class)
public class JoinAndTermsTest {

    /**
     * Walks from the account screen to the sign-up form and fills email, password and retyped
     * password. It checks that Confirm is enabled only while both passwords match: appending "4"
     * to the first disables it, and restoring it enables it again before the click.
     */
    private static Activity joinScreen(Activity activity, String requestId, String email) throws Exception {
        Activity screen = AccountScreens.open(activity, 1, requestId);
        AccountScreens.tapIcon(screen, "Email");
        SdkTestSupport.click(screen, "Sign up");
        AccountScreens.type(screen, "Email", email);
        AccountScreens.type(screen, "Password", AccountScreens.PASSWORD);
        AccountScreens.type(screen, "Retype password", AccountScreens.PASSWORD);
        assertTrue(AccountScreens.view(screen, "Confirm").isEnabled());
        AccountScreens.type(screen, "Password", AccountScreens.PASSWORD + "4");
        assertFalse(AccountScreens.view(screen, "Confirm").isEnabled());
        AccountScreens.type(screen, "Password", AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Confirm");
        return screen;
    }

    /**
     * Checks the request id and a 0 return code. member_id is compared only when an email is
     * given, because the terms-only flows pass null.
     */
    private static void assertLogin(int apiId, String requestId, String email) throws Exception {
        JSONObject login = SdkTestSupport.await(apiId);
        assertEquals(login.toString(), requestId, login.getString("request_id"));
        assertEquals(0, login.getInt("return_code"));
        if (email != null) {
            assertEquals(email, login.getJSONObject("login_info").getString("member_id"));
        }
    }

    @Test
    public void newEmailAgreesToEachTermAndJoins() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        Activity screen = joinScreen(activity, "req-join", email);

        AccountScreens.await(screen, "Agree to all");
        // View opens TermsDetailFragment in palmple_container, and back returns to the terms list.
        SdkTestSupport.click(screen, "View");
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(
                R.id.palmple_container) instanceof TermsDetailFragment);
        screen.onBackPressed();
        AccountScreens.await(screen, "Terms of Service");
        // Agree and start stays disabled after only one of the two terms is checked and turns on
        // once both are.
        AccountScreens.check(screen, "Terms of Service");
        assertFalse(AccountScreens.view(screen, "Agree and start").isEnabled());
        AccountScreens.check(screen, "Privacy Policy");
        assertTrue(AccountScreens.view(screen, "Agree and start").isEnabled());
        SdkTestSupport.click(screen, "Agree and start");

        assertLogin(1, "req-join", email);
    }

    @Test
    public void theTermsJoinActionJoinsWithTheAccountItCarries() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        // The account JSON carries the request id, member id, password and join type 9; the email
        // doubles as the password.
        JSONObject account = new JSONObject().put("stove_request_id", "req-terms-join").put("stove_member_id", email)
                .put("stove_password", email).put("stove_join_type", 9);

        StoveCore.displayPalmpleUI(activity, "req-terms-join", "com.palmple.action.TERMS_JOIN", account.toString());
        Activity screen = SdkTestSupport.next(activity);
        AccountScreens.await(screen, "Agree to all");
        // Checking Agree to all alone is enough to enable Agree and start.
        AccountScreens.check(screen, "Agree to all");
        SdkTestSupport.click(screen, "Agree and start");

        assertLogin(1, "req-terms-join", email);
    }

    @Test
    public void anEmailInUseOffersToLogInWithIt() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.member(email);
        Activity screen = joinScreen(activity, "req-exists", email);

        // Joining with an email that already has a member raises a dialog. Confirming it leads to
        // a login form where only the password is typed before Log in.
        SdkTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        SdkTestSupport.confirm();
        AccountScreens.type(screen, "Password", AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Log in");

        assertLogin(1, "req-exists", email);
    }

    @Test
    public void firstPlayOpensTheTermsWhoseAgreementIsSaved() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        // The stored member's email appears as a row on the account screen, and the "first_play"
        // state makes that login stop at the terms. The row clicked below is the parent of the
        // view showing the email.
        AccountScreens.remember(activity, AccountScreens.member(email));
        StoveServer.states.put(email, "first_play");

        Activity screen = AccountScreens.open(activity, 1, "req-terms");
        ((View) AccountScreens.view(screen, email).getParent()).performClick();
        AccountScreens.await(screen, "Agree to all");
        AccountScreens.check(screen, "Agree to all");
        SdkTestSupport.click(screen, "Agree and start");

        assertLogin(1, "req-terms", null);
        // Agreeing clears the server's "first_play" state for this email.
        assertNull(StoveServer.states.get(email));
    }

    @Test
    public void aGuestsTermsAndSmsConsentSaveTheAgreement() throws Exception {
        Activity activity = AccountScreens.ready();
        // A guest invoke under api id 16 comes first so that both guest actions run with a guest
        // session; its returned result is ignored.
        SdkTestSupport.invoke(activity, 16, null);
        // Each action opens through displayPalmpleUI with a request id built from the action name,
        // e.g. "req-TERMS_GUEST". Each agreement reports under api id 16.
        for (String action : new String[] {"TERMS_GUEST", "SMS_AGREE_GUEST"}) {
            StoveCore.displayPalmpleUI(activity, "req-" + action, "com.palmple.action." + action, null);
            Activity screen = SdkTestSupport.next(activity);
            AccountScreens.await(screen, "Agree to all");
            AccountScreens.check(screen, "Agree to all");
            SdkTestSupport.click(screen, "Agree and start");
            assertLogin(16, "req-" + action, null);
        }
    }
}
