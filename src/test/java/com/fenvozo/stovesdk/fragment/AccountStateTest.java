/*
 * Drives each account state the stub server can report by putting a state string for an email into
 * StoveServer.states. Each test then opens the account screen with a request id, acts on the
 * screen or dialog it shows, and checks the result posted under the same api id and request id.
 * Results are read through SdkTestSupport.await, so each test reads a result only after the click
 * that produces it. Tests that reach Later reset Stove.setUpdateCancel(false) in a finally block.
 * The push-consent and heartbeat tests also clear the shared static StoveServer fields they set,
 * so later tests start from the default server state.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What a login answer's account state opens: notice (ui 6), ban (ui 5), update (ui 7), dormant
 * account (ui 99), withdrawal in progress (ui 30) and a guest's push consent (ui 301); and a
 * heartbeat's notice.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {

    /**
     * Waits for the next result under apiId and fails unless it carries both the expected request
     * id and the expected return code. The whole JSON is printed as the failure message and is
     * returned for further checks.
     */
    private static JSONObject result(int apiId, String requestId, int code) throws Exception {
        JSONObject r = SdkTestSupport.await(apiId);
        assertEquals(r.toString(), requestId, r.getString("request_id"));
        assertEquals(r.toString(), code, r.getInt("return_code"));
        return r;
    }

    private static void answerDialog(int button) throws Exception {
        // Waits for a dialog that is both created and showing, since the screen raises it only
        // after the server answers. Clicking earlier would find no dialog or a stale one from an
        // earlier step.
        SdkTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the result or the next screen
        // exists before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noticeShowsItsTextAndItsButtonReportsTheLogin() throws Exception {
        Activity activity = AccountScreens.ready();
        // The state "notice" is set for this email before the screen opens, so the login the
        // screen makes meets it.
        AccountScreens.silent(activity, AccountScreens.email(), "notice");

        Activity screen = AccountScreens.open(activity, 1, "req-notice");
        AccountScreens.view(screen, "The game is under maintenance.");
        SdkTestSupport.click(screen, "Go to the official site");

        // The notice button ends the request with return code 39004 rather than 0.
        result(1, "req-notice", 39004);
    }

    @Test
    public void banShowsTheReasonAndItsOkLogsOut() throws Exception {
        Activity activity = AccountScreens.ready();
        AccountScreens.silent(activity, AccountScreens.email(), "banned");

        Activity screen = AccountScreens.open(activity, 1, "req-ban");
        AccountScreens.view(screen, "Abuse");
        AccountScreens.view(screen, "7 days");
        // OK on the ban screen ends the request with 39009 and also logs out, which the member
        // number check below confirms.
        screen.findViewById(R.id.bt_ban_member_ok).performClick();

        result(1, "req-ban", 39009);
        // Testing "not greater than 0" accepts any non-positive member number, so the test does
        // not rest on the exact value left after logout.
        assertFalse(Stove.getMemberNo() > 0);
    }

    @Test
    public void aBanOnTheAutoLoginAfterLaterShowsTheBan() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.silent(activity, email, "update_later");

        Activity screen = AccountScreens.open(activity, 1, "req-later-ban");
        // The state turns to "banned" only after the update screen is up, so the login that
        // follows the Later tap meets the ban instead of the update.
        StoveServer.states.put(email, "banned");
        try {
            AccountScreens.tap(AccountScreens.view(screen, "Later", Button.class));
            AccountScreens.await(screen, "Abuse");
        } finally {
            // Resetting Stove's update-cancel flag in finally keeps the Later choice from carrying
            // into other tests, even when an assertion fails.
            Stove.setUpdateCancel(false);
        }
    }

    @Test
    public void updateOffersTheUpdateAndLaterWhereAllowed() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.silent(activity, email, "update");

        Activity screen = AccountScreens.open(activity, 1, "req-update");
        // With plain "update" the Later button must be absent; only "update_later" offers it, as
        // the second half shows.
        assertFalse(AccountScreens.shows(screen, "Later"));
        AccountScreens.tap(AccountScreens.view(screen, "Update", Button.class));
        result(1, "req-update", 39004);
        // The Update button must have started an activity whose data URI has the scheme "market";
        // the shadow records that intent for getNextStartedActivity.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // The same email is switched to "update_later", and a second request on the same activity
        // now offers Later, which completes the login with 0.
        StoveServer.states.put(email, "update_later");
        screen = AccountScreens.open(activity, 1, "req-later");
        AccountScreens.tap(AccountScreens.view(screen, "Later", Button.class));
        try {
            result(1, "req-later", 0);
        } finally {
            Stove.setUpdateCancel(false);
        }
    }

    @Test
    public void aDormantAccountWakesUpThroughTheServerOrLogsOut() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        // The refresh token from the silent login is kept because the negative answer below logs
        // out. The second half needs that token stored again to log the same account back in.
        String refreshToken = AccountScreens.silent(activity, email, "dormant").getString("refresh_token");

        AccountScreens.open(activity, 1, "req-sleep");
        // Declining the dormant dialog ends the request with 39003 and leaves no member logged in.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        result(1, "req-sleep", 39003);
        assertFalse(Stove.getMemberNo() > 0);

        // Restoring the saved token lets the next open log the same account in again. The positive
        // answer then wakes it and finishes with 0 and a positive member number.
        StoveShare.setLoginRefreshToken(activity, refreshToken);
        AccountScreens.open(activity, 1, "req-wake");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        result(1, "req-wake", 0);
        assertTrue(Stove.getMemberNo() > 0);
    }

    @Test
    public void aWithdrawalInProgressOffersAnotherAccountOrIsCancelledThroughTheServer() throws Exception {
        Activity activity = AccountScreens.ready();
        AccountScreens.silent(activity, AccountScreens.email(), "leaving");

        Activity screen = AccountScreens.open(activity, 1, "req-leave");
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // After declining, the screen must offer "Play as guest" among the other choices.
        assertTrue(AccountScreens.shows(screen, "Play as guest"));

        // The state "leaving" is still set for the email, so a second request meets it again; the
        // positive answer finishes the login with 0.
        AccountScreens.open(activity, 1, "req-leaving");
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        result(1, "req-leaving", 0);
    }

    @Test
    public void aGuestsFirstPlayAsksForPushConsentAndSendsTheAnswer() throws Exception {
        Activity activity = AccountScreens.ready();
        // The guest's state is stored under the key "guest" rather than under an email.
        StoveServer.states.put("guest", "first_play");
        try {
            AccountScreens.open(activity, 16, "req-push");
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            result(16, "req-push", 0);
            // Sending the consent must clear the "first_play" state on the server. The finally
            // removes it anyway, so a failure cannot leave it behind for other tests.
            assertNull(StoveServer.states.get("guest"));
        } finally {
            StoveServer.states.remove("guest");
        }
    }

    @Test
    public void aHeartbeatNoticeShowsAndLogsOut() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.silent(activity, email, "none");
        // A plain invoke of api id 1 must succeed with 0 at once, so a logged-in session exists
        // for the heartbeat.
        assertEquals(0, SdkTestSupport.invoke(activity, 1, null).getInt("return_code"));
        Map<String, Object> notice = new HashMap<>();
        notice.put("notice_code", 1);
        notice.put("notice_url", System.getProperty("stove.server") + "/notice");
        // The next heartbeat answer will carry a notice_info with code 1 and a URL on the stub
        // server. The field is static, so it is cleared in finally.
        StoveServer.heartbeatInfo = Collections.<String, Object>singletonMap("notice_info", notice);

        // The service starts with its running extra set. Idling the main looper for
        // HEART_BEAT_TIME lets one beat fire, and its notice opens as the next activity.
        ServiceController<HeartbeatService> heartbeat = Robolectric.buildService(HeartbeatService.class,
                new Intent().putExtra("EXTRA:service_running", true)).create().startCommand(0, 1);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
            Activity screen = SdkTestSupport.next(activity);
            SdkTestSupport.click(screen, "Go to the official site");
        } finally {
            StoveServer.heartbeatInfo = null;
            // Destroying the service in finally stops further beats from reaching later tests.
            heartbeat.destroy();
        }

        // The notice button reports under api id 2 with the fixed request id "HeartBeat" and
        // leaves no member logged in.
        result(2, "HeartBeat", 0);
        assertFalse(Stove.getMemberNo() > 0);
    }
}
