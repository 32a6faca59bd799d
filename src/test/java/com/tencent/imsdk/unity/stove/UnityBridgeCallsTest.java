package com.tencent.imsdk.unity.stove;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;
import com.tencent.imsdk.IMResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The bridge's remaining calls as a game script makes them, and what reaches Unity for each.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeCallsTest {

    /** The JSON after "tag|" in a message to Unity, checked to carry the tag. */
    private static JSONObject reply(int tag, String message) throws Exception {
        assertTrue(message, message.startsWith(tag + "|"));
        return new JSONObject(message.substring(message.indexOf('|') + 1));
    }

    /** The game started, the bridge initialized, and a guest logged in with a character set. */
    private static Activity loggedIn() throws Exception {
        Activity game = SdkTestSupport.start();
        UStoveHelper.initialize(1, "OnInit");
        SdkTestSupport.unity("OnInit");
        StoveSdk.getInstance().invoke(game, 16);
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Stove.getMemberNo() > 0;
            }
        });
        StoveSdk.getInstance().invoke(game, 7, new JSONObject("{\"character_no\":7}"));
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Stove.isLogin();
            }
        });
        return game;
    }

    @Test
    public void exitPopupAnswersTheCallerAndItsExitTheLaunchAction() throws Exception {
        Activity game = loggedIn();

        UStoveHelper.unityLaunchUI(2, "OnExitPopup", 7, 0, "{\"hide_other_game\":true}");
        Activity popup = SdkTestSupport.next(game);
        SdkTestSupport.click(popup, "Cancel");
        JSONObject cancel = reply(2, SdkTestSupport.unity("OnExitPopup"));
        assertEquals(cancel.toString(), 7, cancel.getInt("uiNum"));
        assertEquals(-1, cancel.getInt("thirdRetCode"));

        UStoveHelper.unityLaunchUI(3, "OnExitPopup", 7, 0);
        popup = SdkTestSupport.next(game);
        SdkTestSupport.click(popup, "Exit game");
        JSONObject exit = reply(3, SdkTestSupport.unity("OnExitPopup"));
        assertEquals(exit.toString(), 0, exit.getInt("retCode"));
        JSONObject action = reply(3, SdkTestSupport.unity("OnLaunchActionCallback"));
        assertEquals(7, action.getInt("type"));
    }

    @Test
    public void pushCommunityAndPermissionCallsReachUnity() throws Exception {
        Activity game = loggedIn();

        UStoveHelper.unitySetPushInfo(4, "OnSetPush", false);
        assertEquals(0, reply(4, SdkTestSupport.unity("OnSetPush")).getInt("retCode"));
        UStoveHelper.unityGetPushInfo(5, "OnGetPush");
        JSONObject push = reply(5, SdkTestSupport.unity("OnGetPush"));
        assertEquals(push.toString(), 0, push.getInt("retCode"));
        assertFalse(push.toString(), push.getBoolean("isActive"));

        UStoveHelper.unityShareToCommunity(6, "OnShare", "{\"type\":\"IMAGE\",\"path\":\"/none.png\"}", "{\"tag\":\"t\"}");
        JSONObject share = reply(6, SdkTestSupport.unity("OnShare"));
        assertEquals(share.toString(), 39002, share.getInt("thirdRetCode"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        UStoveHelper.unityPermissionHasGranted(7, "OnGranted", CAMERA);
        JSONObject granted = reply(7, SdkTestSupport.unity("OnPermissionHasGrantedCallback"));
        assertEquals(granted.toString(), CAMERA, granted.getString("permission"));
        assertEquals(0, granted.getInt("retCode"));
        UStoveHelper.unityPermissionCheckWithName(8, "OnCheck", "{\"append_permissions\":[\"" + CAMERA + "\"]}");
        SdkTestSupport.next(game);
        JSONObject check = reply(8, SdkTestSupport.unity("OnPermissionCheckWithNameCallback"));
        assertEquals(check.toString(), 0, check.getInt("retCode"));
    }

    @Test
    public void aFailureInsideACallReachesUnityAsValidJson() throws Exception {
        SdkTestSupport.start();
        UStoveHelper.initialize(1, "OnInit");
        SdkTestSupport.unity("OnInit");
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
        assertTrue(other.getString("retMsg").startsWith("a \"quoted\" failure"));
    }
}
