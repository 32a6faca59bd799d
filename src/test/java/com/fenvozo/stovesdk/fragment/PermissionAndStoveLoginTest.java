/*
 * Opens launch ui 16 and ui 17 after a login and checks what each reports. The permission screen,
 * with storage write already granted, reports 0 under api id 13 and finishes. The login screen
 * first logs out the current member and then reports the new login under api id 1.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.launch.WebPagesTest;
import com.fenvozo.stovesdkcore.data.Stove;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch UI 16 (the permission screen) and 17 (log out, then the Stove login screen). */
@RunWith(RobolectricTestRunner.class)
public class PermissionAndStoveLoginTest {

    @Test
    public void grantedPermissionsAreReportedUnderTheRequest() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        // Granting the permission before the screen opens means the test asserts success without
        // answering any permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = WebPagesTest.open(game, "req-permission", "{\"ui_num\":16}").get();

        JSONObject r = SdkTestSupport.await(13);
        assertEquals(r.toString(), "req-permission", r.getString("request_id"));
        assertEquals(0, r.getInt("return_code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stoveLoginLogsOutThenLogsTheMemberIn() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        String email = AccountScreens.email();
        AccountScreens.member(email);
        Activity screen = WebPagesTest.open(game, "req-stove-login", "{\"ui_num\":17}").get();
        // Opening ui 17 must already have logged out, leaving a non-positive member number before
        // anything is typed.
        assertTrue(Stove.getMemberNo() <= 0);

        AccountScreens.type(screen, "Email", email);
        AccountScreens.type(screen, "Password", AccountScreens.PASSWORD);
        SdkTestSupport.click(screen, "Log in");
        JSONObject login = SdkTestSupport.await(1);
        assertEquals(login.toString(), "req-stove-login", login.getString("request_id"));
        assertEquals(email, login.getJSONObject("login_info").getString("member_id"));
    }
}
