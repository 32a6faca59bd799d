/*
 * Exercises the settings screen opened with ui_num 4 and the flows it leads to: push switches,
 * logout, leaving the game, account management, account deletion, and linking or loading email,
 * Google and Facebook accounts. guestSettings and memberSettings set up either a guest or an email
 * member with character 4 before opening the screen. toggle and row find a row by its title text
 * and act on that row's switch or on the row view itself, and answer waits for a showing alert
 * before confirming it. The Google and Facebook sign-in statics and the current access token are
 * shared between tests, so signOut clears them after each one.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.launch.WebPagesTest;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings (ui 4, SettingFragment) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void signOut() {
        Auth.SignInApi.account = null;
        LoginManager.user = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /** A guest with a character, in the settings. */
    private static Activity guestSettings(Activity game) throws Exception {
        GooglePurchaseTest.login(game);
        return WebPagesTest.open(game, "req-settings", "{\"ui_num\":4}").get();
    }

    /** An email member with a character, in the settings. */
    private static Activity memberSettings(Activity game, String email) throws Exception {
        AccountScreens.silent(game, email, "none");
        // Each setup call must return code 0; otherwise the screen would open for the wrong user,
        // and later assertions would fail far from the cause.
        assertEquals(0, SdkTestSupport.invoke(game, 1, null).getInt("return_code"));
        assertEquals(0, SdkTestSupport.invoke(game, 7, "{\"character_no\":4}").getInt("return_code"));
        return WebPagesTest.open(game, "req-settings", "{\"ui_num\":4}").get();
    }

    private static Switch toggle(Activity screen, String title) {
        // Several rows hold a switch with the same id_toggle id (push and night here), so the
        // switch is looked up inside the title's parent row, not across the whole screen.
        return (Switch) ((View) AccountScreens.view(screen, title).getParent()).findViewById(R.id.id_toggle);
    }

    /** Taps the settings row titled title. */
    private static void row(Activity screen, String title) {
        AccountScreens.tap((View) AccountScreens.view(screen, title).getParent());
    }

    private static JSONObject pushInfo(Activity game) throws Exception {
        // Call 22 answers with member_push_info, whose "Y"/"N" fields give the stored state of
        // each switch, so every read reflects the latest tap.
        return SdkTestSupport.invoke(game, 22, null).getJSONObject("member_push_info");
    }

    private static void answer() throws Exception {
        // The dialog appears some time after the row tap, so this polls until the latest alert
        // exists and is showing. Confirming earlier could hit no dialog at all, or a stale one.
        SdkTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        SdkTestSupport.confirm();
    }

    @Test
    public void memberNumberTermsAndEachPushSwitchItsOwnFlag() throws Exception {
        Activity game = SdkTestSupport.start();
        Activity screen = guestSettings(game);
        // The row text includes the current member number, so waiting for it also proves that the
        // screen loaded the guest's data.
        AccountScreens.await(screen, "Member number " + Stove.getMemberNo());
        Switch push = toggle(screen, "Game notifications");
        Switch night = toggle(screen, "Night notifications (21:00 to 08:00)");
        // Push starts on and night starts off. Waiting on push also covers the switches loading
        // their state after the screen opens.
        SdkTestSupport.waitUntil(push::isChecked);
        assertTrue(!night.isChecked());

        // Night is turned on first, then push is turned off, and both flags are read again. After
        // push goes off, night is still "Y", which shows each switch writes only its own field.
        AccountScreens.tap(night);
        SdkTestSupport.waitUntil(night::isChecked);
        assertEquals("Y", pushInfo(game).getString("game_service_push_night_yn"));
        AccountScreens.tap(push);
        SdkTestSupport.waitUntil(() -> !push.isChecked());
        assertEquals("N", pushInfo(game).getString("game_service_push_yn"));
        assertEquals("Y", pushInfo(game).getString("game_service_push_night_yn"));

        row(screen, "Terms of service");
        AccountScreens.await(screen, "Terms of use");
    }

    @Test
    public void logoutAsksThenLogsOut() throws Exception {
        Activity game = SdkTestSupport.start();
        row(guestSettings(game), "Log out");
        answer();
        // Logout reports on callback 2 with code 0 and leaves no positive member number.
        JSONObject r = SdkTestSupport.await(2);
        assertEquals(r.toString(), 0, r.getInt("return_code"));
        assertTrue(Stove.getMemberNo() <= 0);
    }

    @Test
    public void dropoutAsksThenUnregisters() throws Exception {
        Activity game = SdkTestSupport.start();
        row(guestSettings(game), "Leave the game");
        answer();
        // Leaving the game reports on callback 3. The last dialog's message is checked afterwards
        // to prove the confirmation shown was the data-deletion warning.
        JSONObject r = SdkTestSupport.await(3);
        assertEquals(r.toString(), 0, r.getInt("return_code"));
        assertEquals("Do you want to leave this game? Your game data will be deleted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void accountManagementShowsTheEmailStateAndLeadsToThePasswordReset() throws Exception {
        Activity game = SdkTestSupport.start();
        // Only the member tests run the start call with the normal start type before building the
        // member.
        SdkTestSupport.invoke(game, 0, "{\"start_type\":\"normal\"}");
        String email = AccountScreens.email();
        Activity screen = memberSettings(game, email);
        row(screen, "Account management");
        // A new email member is uncertified, so account management offers the certification mail,
        // and its dialog names the address it went to.
        AccountScreens.await(screen, "Your email is not certified yet.");
        SdkTestSupport.click(screen, "Send certification email");
        SdkTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("A certification email was sent to " + email + ".", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        SdkTestSupport.confirm();
        // The reset asks for the current password first, then shows a form with a retype field,
        // where the new value goes in twice.
        AccountScreens.type(screen, "Password", AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Reset password");
        AccountScreens.await(screen, "Retype password");
        AccountScreens.typeAll(screen, "newpass12", "newpass12");
        SdkTestSupport.click(screen, "Confirm");
        AccountScreens.await(screen, "Your password has been changed.");
    }

    @Test
    public void withdrawOpensTheBrowserAtTheWithdrawalPage() throws Exception {
        Activity game = SdkTestSupport.start();
        SdkTestSupport.invoke(game, 0, "{\"start_type\":\"normal\"}");
        Activity screen = memberSettings(game, AccountScreens.email());
        row(screen, "Delete account");
        // Delete account hands off to the browser at the unregister address instead of opening a
        // screen. It then reports code 0 on callback 17 and finishes the settings screen.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoveURL.ONLINE_MEMBER_UNREGIST_URL, browser.getDataString());
        assertEquals(0, SdkTestSupport.await(17).getInt("return_code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGuestLinksAnEmailAccount() throws Exception {
        Activity game = SdkTestSupport.start();
        Activity screen = guestSettings(game);
        // Saved before linking, because the linked account's member_no must equal this guest
        // number.
        long guestNo = Stove.getMemberNo();
        String email = AccountScreens.email();
        // The email account exists as a member before the link, so the link signs in to it with
        // the shared password.
        AccountScreens.member(email);
        row(screen, "Link account");
        AccountScreens.tapIcon(screen, "Email");
        AccountScreens.typeAll(screen, email, AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Confirm");
        answer();

        // Linking reports on callback 4, like register, with account type 1 and the guest's own
        // member number.
        JSONObject info = SdkTestSupport.await(4).getJSONObject("register_info");
        assertEquals(email, info.getString("member_id"));
        assertEquals(1, info.getInt("account_type"));
        assertEquals(guestNo, info.getLong("member_no"));
    }

    @Test
    public void aGuestStartLoadsAGoogleAccount() throws Exception {
        Activity game = SdkTestSupport.start();
        // These load tests use the guest start type. Loading replaces the current user, so the
        // game is told on callback 18 instead of 4.
        SdkTestSupport.invoke(game, 0, "{\"start_type\":\"guest\"}");
        Activity screen = guestSettings(game);
        String email = AccountScreens.email();
        // Made a member with account type 9, the type the Google login result is expected to
        // carry.
        AccountScreens.member(email, 9, email);
        Auth.SignInApi.account = new GoogleSignInAccount(email, "Player");
        row(screen, "Load account");
        answer();
        AccountScreens.tapIcon(screen, "Google");
        // The Google sign-in runs as a started activity; feeding RESULT_OK back to the screen
        // completes it with the account set on Auth.SignInApi.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());

        // the game hears of the changed user (api 18)
        JSONObject login = SdkTestSupport.await(18);
        assertEquals(login.toString(), email, login.getJSONObject("login_info").getString("member_id"));
        assertEquals(9, login.getJSONObject("login_info").getInt("account_type"));
    }

    @Test
    public void aGuestLinksAFacebookAccount() throws Exception {
        Activity game = SdkTestSupport.start();
        Activity screen = guestSettings(game);
        // nanoTime gives a fresh id, so each run links an account not used before.
        String id = String.valueOf(System.nanoTime());
        AccountScreens.member(id, 2, id);
        // The profile set on LoginManager.user is what the Facebook login returns; its id must
        // come back as member_id with account type 2.
        LoginManager.user = new JSONObject().put("id", id).put("name", "Player").put("email", AccountScreens.email());
        row(screen, "Link account");
        AccountScreens.tapIcon(screen, "Facebook");
        // For linking, the confirm dialog comes after choosing the Facebook icon. For Load
        // account, it comes before the icon is chosen.
        answer();

        JSONObject info = SdkTestSupport.await(4).getJSONObject("register_info");
        assertEquals(id, info.getString("member_id"));
        assertEquals(2, info.getInt("account_type"));
    }

    @Test
    public void aGuestStartLoadsAnEmailAccount() throws Exception {
        Activity game = SdkTestSupport.start();
        SdkTestSupport.invoke(game, 0, "{\"start_type\":\"guest\"}");
        Activity screen = guestSettings(game);
        String email = AccountScreens.email();
        AccountScreens.member(email);
        row(screen, "Load account");
        answer();
        AccountScreens.tapIcon(screen, "Email");
        AccountScreens.typeAll(screen, email, AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Confirm");

        assertEquals(email, SdkTestSupport.await(18).getJSONObject("login_info").getString("member_id"));
    }
}
