/*
 * Signs in from the start screen with Google or Facebook and checks the login result on callback
 * 1. signIn sets the account the Google sign-in returns, opens the screen under a request id, taps
 * the Google icon and feeds RESULT_OK back to the sign-in activity it started. assertLogin expects
 * the request id, the account type (9 unless given, as for Google; 2 for Facebook) and the member
 * id. An account that isn't a member goes through the terms screen first, and StoveServer.states
 * marks an account as banned or as hitting a notice. The sign-in statics are cleared after each
 * test.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stub.server.StoveServer;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Social login from the start screen through the Google and Facebook sign-in stand-ins (SocialLoginPresenter). */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @After
    public void signOut() {
        Auth.SignInApi.account = null;
        LoginManager.user = null;
    }

    /** Opens the start screen under requestId and signs in with Google as email. */
    private static Activity signIn(Activity activity, String requestId, String email) throws Exception {
        Auth.SignInApi.account = new GoogleSignInAccount(email, "Player");
        Activity screen = AccountScreens.open(activity, 1, requestId);
        AccountScreens.tapIcon(screen, "Google");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        return screen;
    }

    private static void assertLogin(String requestId, String email) throws Exception {
        assertLogin(requestId, 9, email);
    }

    private static void assertLogin(String requestId, int accountType, String email) throws Exception {
        JSONObject login = SdkTestSupport.await(1);
        assertEquals(login.toString(), requestId, login.getString("request_id"));
        assertEquals(accountType, login.getJSONObject("login_info").getInt("account_type"));
        assertEquals(email, login.getJSONObject("login_info").getString("member_id"));
    }

    @Test
    public void aNewGoogleAccountJoinsThroughTheTerms() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();

        // The new account isn't a member, so next() picks up the terms screen started after
        // sign-in. The login result only arrives once the terms are agreed.
        Activity terms = SdkTestSupport.next(signIn(activity, "req-new-google", email));
        AccountScreens.await(terms, "Agree to all");
        AccountScreens.check(terms, "Agree to all");
        SdkTestSupport.click(terms, "Agree and start");

        assertLogin("req-new-google", email);
    }

    @Test
    public void aNoticeOnTheJoinShowsItsOwnText() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        // The "notice" state makes the join end on a maintenance message. Leaving for the official
        // site reports 39004 instead of a login.
        StoveServer.states.put(email, "notice");

        Activity terms = SdkTestSupport.next(signIn(activity, "req-join-notice", email));
        AccountScreens.await(terms, "Agree to all");
        AccountScreens.check(terms, "Agree to all");
        SdkTestSupport.click(terms, "Agree and start");
        AccountScreens.await(terms, "The game is under maintenance.");
        SdkTestSupport.click(terms, "Go to the official site");

        JSONObject login = SdkTestSupport.await(1);
        assertEquals(login.toString(), "req-join-notice", login.getString("request_id"));
        assertEquals(39004, login.getInt("return_code"));
    }

    @Test
    public void aKnownGoogleAccountLogsIn() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        // Already a member with account type 9, so the sign-in logs straight in with no terms
        // step.
        AccountScreens.member(email, 9, email);

        signIn(activity, "req-google", email);

        assertLogin("req-google", email);
    }

    @Test
    public void aBannedGoogleAccountGetsTheBanScreen() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.member(email, 9, email);
        StoveServer.states.put(email, "banned");

        // With the banned state, the screen started after sign-in shows "Abuse" instead of logging
        // in.
        AccountScreens.await(SdkTestSupport.next(signIn(activity, "req-google-ban", email)), "Abuse");
    }

    @Test
    public void aKnownFacebookAccountLogsIn() throws Exception {
        Activity activity = AccountScreens.ready();
        // nanoTime gives a fresh id, so each run uses an account not used before.
        String id = String.valueOf(System.nanoTime());
        AccountScreens.member(id, 2, id);
        LoginManager.user = new JSONObject().put("id", id).put("name", "Player").put("email", AccountScreens.email());

        // The Facebook login needs no activity result fed back: tapping the icon is enough to log
        // in with the profile set on LoginManager.user.
        AccountScreens.tapIcon(AccountScreens.open(activity, 1, "req-facebook"), "Facebook");

        assertLogin("req-facebook", 2, id);
    }
}
