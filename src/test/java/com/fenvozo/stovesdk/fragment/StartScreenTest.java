/*
 * Covers the start screen's easy-login list of remembered email accounts and its guest start.
 * remember adds accounts to the list. Deleting one row leaves one stored entry, and tapping the
 * other row logs in with that account's member number on callback 1. A banned account on the list
 * gets the ban screen, and the guest start confirms, then logs in as the guest created by call 16.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen (ui 0): the easy-login list of recent email logins, and the stored guest. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void easyLoginDeletesOneAccountAndLogsInWithTheTappedOnesRefreshToken() throws Exception {
        Activity activity = AccountScreens.ready();
        String kept = AccountScreens.email(), removed = AccountScreens.email();
        JSONObject member = AccountScreens.member(kept);
        AccountScreens.remember(activity, member);
        // Two accounts are remembered, so the delete can be checked as the stored list going from
        // 2 to 1 entries.
        AccountScreens.remember(activity, AccountScreens.member(removed));

        Activity screen = AccountScreens.open(activity, 1, "req-easy");
        ViewGroup row = (ViewGroup) AccountScreens.view(screen, removed).getParent();
        // Every Button among the row's children is clicked. The confirm that follows removes that
        // account from the stored recent logins.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Button) {
                row.getChildAt(i).performClick();
            }
        }
        SdkTestSupport.confirm();
        assertEquals(1, StoveLoginInfoManager.getRecentLoginInfo(screen).size());

        ((View) AccountScreens.view(screen, kept).getParent()).performClick();
        // The login must carry the kept account's own member_no, the one from its member setup.
        JSONObject login = SdkTestSupport.await(1);
        assertEquals(login.toString(), "req-easy", login.getString("request_id"));
        assertEquals(member.getJSONObject("account_info").getLong("member_no"), login.getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void aBannedMemberOnTheListGetsTheBanScreen() throws Exception {
        Activity activity = AccountScreens.ready();
        String email = AccountScreens.email();
        AccountScreens.remember(activity, AccountScreens.member(email));
        // Marked banned after being remembered, so the row is still listed, but tapping it leads
        // to the "Abuse" screen.
        StoveServer.states.put(email, "banned");

        Activity screen = AccountScreens.open(activity, 1, "req-easy-ban");
        ((View) AccountScreens.view(screen, email).getParent()).performClick();
        AccountScreens.await(screen, "Abuse");
    }

    @Test
    public void guestStartConfirmsThenLogsInAsTheStoredGuest() throws Exception {
        Activity activity = AccountScreens.ready();
        // Call 16 yields the guest's member number, and call 2 runs before the start screen opens.
        // "Play as guest" must then log back in with that same number.
        long memberNo = SdkTestSupport.invoke(activity, 16, null).getJSONObject("login_info").getLong("member_no");
        SdkTestSupport.invoke(activity, 2, null);

        Activity screen = AccountScreens.open(activity, 1, "req-guest");
        SdkTestSupport.click(screen, "Play as guest");
        SdkTestSupport.confirm();

        JSONObject login = SdkTestSupport.await(1);
        assertEquals(login.toString(), "req-guest", login.getString("request_id"));
        assertEquals(memberNo, login.getJSONObject("login_info").getLong("member_no"));
    }
}
