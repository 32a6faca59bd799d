/*
 * Checks the remaining UStoveHelper calls as a Unity script makes them. bridged() starts a game
 * with a guest and a character and initializes the bridge. The launch UI, community share and
 * permission check calls then each get their reply read by tag and Unity function. The last test
 * makes toUnityString fail inside parseCallback and checks that Unity still gets parseable JSON
 * with retCode 3.
 */
package com.tencent.imsdk.unity.stove;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.fenvozo.stovesdk.SdkTestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.tencent.imsdk.IMResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bridge's remaining calls as a game script makes them, and what reaches Unity for each.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeCallsTest {

    /** The game started with a guest logged in and a character set, and the bridge initialized. */
    private static Activity bridged() throws Exception {
        Activity game = SdkTestSupport.loggedIn();
        UStoveHelper.initialize(1, "OnInit");
        // The init reply is consumed here, so it can't be mistaken for a later reply.
        SdkTestSupport.unity("OnInit");
        return game;
    }

    @Test
    public void exitPopupAnswersTheCallerAndItsExitTheLaunchAction() throws Exception {
        Activity game = bridged();

        // Opens UI 7 for tag 2 with extra JSON. Cancel answers the caller with uiNum 7 and
        // thirdRetCode -1.
        UStoveHelper.unityLaunchUI(2, "OnExitPopup", 7, 0, "{\"hide_other_game\":true}");
        Activity popup = SdkTestSupport.next(game);
        SdkTestSupport.click(popup, "Cancel");
        JSONObject cancel = reply(2, SdkTestSupport.unity("OnExitPopup"));
        assertEquals(cancel.toString(), 7, cancel.getInt("uiNum"));
        assertEquals(-1, cancel.getInt("thirdRetCode"));

        // The overload without the extra JSON opens the same popup.
        UStoveHelper.unityLaunchUI(3, "OnExitPopup", 7, 0);
        popup = SdkTestSupport.next(game);
        SdkTestSupport.click(popup, "Exit game");
        JSONObject exit = reply(3, SdkTestSupport.unity("OnExitPopup"));
        assertEquals(exit.toString(), 0, exit.getInt("retCode"));
        // Choosing exit sends two messages for tag 3: the caller's success reply, and a
        // launch-action message to OnLaunchActionCallback whose type is the UI number 7.
        JSONObject action = reply(3, SdkTestSupport.unity("OnLaunchActionCallback"));
        assertEquals(7, action.getInt("type"));
    }

    @Test
    public void communityAndPermissionCheckCallsReachUnity() throws Exception {
        Activity game = bridged();

        UStoveHelper.unityShareToCommunity(6, "OnShare", "{\"type\":\"IMAGE\",\"path\":\"/none.png\"}", "{\"tag\":\"t\"}");
        JSONObject share = reply(6, SdkTestSupport.unity("OnShare"));
        // Sharing an image whose path doesn't exist answers thirdRetCode 39002.
        assertEquals(share.toString(), 39002, share.getInt("thirdRetCode"));

        // Granting both permissions beforehand lets the check with CAMERA appended succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        UStoveHelper.unityPermissionCheckWithName(8, "OnCheck", "{\"append_permissions\":[\"" + CAMERA + "\"]}");
        // The check opens a screen. Its reply goes to OnPermissionCheckWithNameCallback, not to
        // the caller's "OnCheck".
        SdkTestSupport.next(game);
        JSONObject check = reply(8, SdkTestSupport.unity("OnPermissionCheckWithNameCallback"));
        assertEquals(check.toString(), 0, check.getInt("retCode"));
    }

    @Test
    public void aFailureInsideACallReachesUnityAsValidJson() throws Exception {
        SdkTestSupport.start();
        UStoveHelper.initialize(1, "OnInit");
        SdkTestSupport.unity("OnInit");
        // JSONException is one failure kind and IllegalStateException, below, is the other; both
        // must be turned into a reply.
        UStoveHelper.parseCallback("OnIMResultCallback", new IMResult() {
            @Override
            public String toUnityString() throws JSONException {
                throw new JSONException("no \"json\"");
            }
        }, "OnFailed", 9);
        UStoveHelper.parseCallback("OnIMResultCallback", new IMResult() {
            @Override
            public String toUnityString() {
                throw new IllegalStateException("a \"quoted\" failure");
            }
        }, "OnFailed", 10);

        assertEquals(3, reply(9, SdkTestSupport.unity("OnFailed")).getInt("retCode"));
        JSONObject other = reply(10, SdkTestSupport.unity("OnFailed"));
        assertEquals(3, other.getInt("retCode"));
        // The quotes in the message survive into retMsg, so the message was escaped into valid
        // JSON rather than pasted in raw.
        assertTrue(other.getString("retMsg").startsWith("a \"quoted\" failure"));
    }
}
