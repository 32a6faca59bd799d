/*
 * Checks the permission calls through StoveSdk (api 11, 12, 13) and through UStoveHelper, with the
 * application's shadow deciding which permissions are granted or denied. Each test first resumes
 * the host activity with api 9992. Calls that need a screen open a StoveActivity, whose system
 * request denyRequest answers. Answers come back from SdkTestSupport.invoke, from await under the
 * api id, or as unity callback messages that reply unwraps.
 */
package com.fenvozo.stovesdk.api;

import static com.fenvozo.stovesdk.SdkTestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.tencent.imsdk.unity.stove.UStoveHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Permissions (api 11, 12, 13) and the bridge's permission calls: what the system grants is
 * reported granted, what it denies is reported denied.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Answers the permission screen's system request: every permission it asked for denied. */
    private static void denyRequest(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // One denied result is given for each permission asked, so the arrays line up whatever was
        // requested.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Idling lets the SDK show its dialog about the denial, and the negative button closes it
        // without asking again.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The host game's activity, resumed as Android resumes it (api 9992 reads the permission meta-data). */
    private static Activity resumed() throws Exception {
        Activity activity = SdkTestSupport.start();
        StoveSdk.getInstance().invoke(activity, 9992);
        return activity;
    }

    @Test
    public void grantedIsReportedGrantedAndDeniedAsFailed() throws Exception {
        Activity activity = resumed();
        shadowOf(app()).grantPermissions(STORAGE);
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        // Api 11 called with an empty object answers 0.
        assertEquals(0, SdkTestSupport.invoke(activity, 11, "{}").getInt("return_code"));
        JSONObject granted = SdkTestSupport.invoke(activity, 12, "{\"permission\":\"" + STORAGE + "\"}");
        assertEquals(granted.toString(), 0, granted.getInt("return_code"));
        JSONObject denied = SdkTestSupport.invoke(activity, 12, "{\"permission\":\"" + Manifest.permission.CAMERA + "\"}");
        assertEquals(denied.toString(), -1, denied.getInt("return_code"));
        // only an Activity can be asked: another context is refused under api 12
        StoveSdk.getInstance().invoke(app(), 12, new JSONObject().put("permission", STORAGE));
        assertEquals(-1, SdkTestSupport.await(12).getInt("return_code"));
    }

    @Test
    public void permissionScreenReportsTheDeniedPermissions() throws Exception {
        Activity activity = resumed();
        shadowOf(app()).denyPermissions(STORAGE);
        // Api 13 with no arguments checks the permissions the SDK takes from the meta-data, and
        // the denied STORAGE must be listed first.
        StoveSdk.getInstance().invoke(activity, 13, new JSONObject());
        Activity screen = SdkTestSupport.next(activity);
        assertTrue(screen instanceof StoveActivity);
        denyRequest(screen);
        JSONObject result = SdkTestSupport.await(13);
        assertEquals(result.toString(), -1, result.getInt("return_code"));
        assertEquals(STORAGE, result.getJSONArray("denied_permissions").getString(0));
    }

    @Test
    public void bridgePermissionCallsReachUnity() throws Exception {
        Activity game = resumed();
        // The bridge must be initialized first, and the OnInit message is consumed so later unity
        // reads see the next callbacks.
        UStoveHelper.initialize(1, "OnInit");
        SdkTestSupport.unity("OnInit");
        shadowOf(app()).grantPermissions(STORAGE);
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);

        UStoveHelper.unityPermissionHasGranted(2, "OnGranted", STORAGE);
        // The answer goes to OnPermissionHasGrantedCallback, not to the name passed in, and reply
        // picks it out by request id 2.
        JSONObject granted = reply(2, SdkTestSupport.unity("OnPermissionHasGrantedCallback"));
        assertEquals(granted.toString(), STORAGE, granted.getString("permission"));
        assertEquals(0, granted.getInt("retCode"));

        // append_permissions adds CAMERA to the permissions checked, and because it is denied the
        // screen opens.
        UStoveHelper.unityPermissionCheckWithName(3, "OnCheck", "{\"append_permissions\":[\"" + Manifest.permission.CAMERA + "\"]}");
        Activity screen = SdkTestSupport.next(game);
        denyRequest(screen);
        JSONObject denied = reply(3, SdkTestSupport.unity("OnPermissionCheckWithNameCallback"));
        // Only CAMERA appears, because storage was granted.
        assertEquals(denied.toString(), 1, denied.getJSONArray("deniedPermissions").length());
        assertEquals(Manifest.permission.CAMERA, denied.getJSONArray("deniedPermissions").getString(0));
    }
}
