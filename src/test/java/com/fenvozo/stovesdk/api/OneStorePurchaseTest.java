/*
 * Exercises purchases and subscriptions with the market type SKT_T_STORE, logging in through
 * GooglePurchaseTest before each test. RECEIVE_SMS is granted in setup so the purchase screen does
 * not stop at a permission request; one test denies it again. IapPlugin.subscriptions and
 * StoveServer.marketType are static and shared, so the After method resets both. A subscription
 * call answers -1 while the plugin has no entry for the item and 0 once a test has put one.
 */
package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stub.server.StoveServer;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/**
 * Purchase (api 5) and the subscription calls (8881, 8882) on OneStore, whose plugin stand-in
 * cancels every payment and answers history and cancel commands from the subscriptions a test marks.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStorePurchaseTest {

    private Activity game;

    @Before
    public void startOnOneStore() throws Exception {
        game = SdkTestSupport.start();
        // Granted by default here; the denied-permission test overrides it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        StoveServer.marketType = "SKT_T_STORE";
        GooglePurchaseTest.login(game);
    }

    @After
    public void backToGooglePlay() {
        StoveServer.marketType = "GOOGLE_PLAY";
        IapPlugin.subscriptions.clear();
    }

    @Test
    public void canceledPaymentReachesTheGame() throws Exception {
        // invoke returns the request id, which the later answer must carry.
        String requestId = StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + GooglePurchaseTest.item("item2") + "\"}"));
        Activity screen = SdkTestSupport.next(game);
        // Screen 11 is the payment screen; the plugin cancels the payment, so await collects
        // 31105.
        assertEquals(11, screen.getIntent().getIntExtra("PalmpleUI_Number", -1));
        JSONObject result = SdkTestSupport.await(5);
        assertEquals(result.toString(), 31105, result.getInt("return_code"));
        assertEquals(requestId, result.getString("request_id"));
        // A canceled payment leaves nothing stored to restore.
        assertEquals(null, StoveShare.getPurchaseRestoreInfoList(game));
        // a OneStore order is made in KR, at the price the item list gives item2
        assertTrue(StoveServer.orders.values().stream().anyMatch(o -> o.get("member_no").equals(Stove.getMemberNo()) && "KR".equals(o.get("nation")) && "2000".equals(String.valueOf(o.get("price")))));
    }

    @Test
    public void deniedSmsPermissionAnswersWithTheRequestIdAndPayload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECEIVE_SMS);
        String requestId = StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + GooglePurchaseTest.item("item1") + "\",\"payload\":{\"gold\":5}}"));
        Activity screen = SdkTestSupport.next(game);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The system request is answered as denied, then the looper runs so the SDK's dialog
        // appears, and its positive button ends the purchase.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject result = SdkTestSupport.await(5);
        assertEquals(result.toString(), 31105, result.getInt("return_code"));
        // The request's payload object must come back in the answer next to the request id.
        assertEquals(requestId + " {\"gold\":5}", result.getString("request_id") + " " + result.getString("payload"));
    }

    @Test
    public void subscriptionStateComesFromThePurchaseHistory() throws Exception {
        String sub = "{\"item_id\":\"" + GooglePurchaseTest.item("sub1") + "\"}";
        // The item has no entry in the plugin yet, so 8882 reports -1.
        assertEquals(-1, SdkTestSupport.invoke(game, 8882, sub).getInt("return_code"));
        // Marking the item in the plugin's subscriptions puts it in the purchase history.
        IapPlugin.subscriptions.put(GooglePurchaseTest.item("sub1"), "PH00");
        assertEquals(0, SdkTestSupport.invoke(game, 8882, sub).getInt("return_code"));
        // an item look-up the server refuses (a token it no longer knows) is answered too
        Stove.setAccessToken(game, "a-revoked");
        assertEquals(-1, SdkTestSupport.invoke(game, 8882, sub).getInt("return_code"));
    }

    @Test
    public void subscriptionIsCanceledThroughThePluginAndTheServer() throws Exception {
        String sub = "{\"item_id\":\"" + GooglePurchaseTest.item("sub1") + "\"}";
        // subscribeInfos collects the server's subscription calls and is cleared so that index 0
        // below is this test's cancel.
        StoveServer.subscribeInfos.clear();
        assertEquals(-1, SdkTestSupport.invoke(game, 8881, sub).getInt("return_code"));
        // With nothing to cancel in the plugin, the server is not called.
        assertEquals(0, StoveServer.subscribeInfos.size());
        IapPlugin.subscriptions.put(GooglePurchaseTest.item("sub1"), "PH00");
        assertEquals(0, SdkTestSupport.invoke(game, 8881, sub).getInt("return_code"));
        Map<String, Object> call = StoveServer.subscribeInfos.get(0);
        // The server must receive a POST for the item with code CANCELED.
        assertEquals("POST " + GooglePurchaseTest.item("sub1") + " CANCELED", call.get("method") + " " + call.get("item_id") + " " + call.get("code"));
        // After the cancel the item no longer counts as subscribed.
        assertEquals(-1, SdkTestSupport.invoke(game, 8882, sub).getInt("return_code"));
    }
}
