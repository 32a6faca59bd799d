/*
 * Runs a purchase with the server's market type set to MYCARD_STORE. The Before method logs in
 * through GooglePurchaseTest's helper, starts api 5, and waits until the SDK screen's web view has
 * loaded a URL. Each test then ends the payment one way. The After method restores GOOGLE_PLAY
 * because marketType is static on StoveServer.
 */
package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Purchase (api 5) on MyCard: the MyCard order opens the pay page at the configured address, and
 * the player's back key or the page's own answer ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCardPurchaseTest {

    private Activity game;
    private Activity screen;
    private WebView page;

    @Before
    public void openThePayPage() throws Exception {
        game = SdkTestSupport.start();
        // Set before login so the server answers with this market type from the start.
        StoveServer.marketType = "MYCARD_STORE";
        GooglePurchaseTest.login(game);
        StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + GooglePurchaseTest.item("item1") + "\"}"));
        screen = SdkTestSupport.next(game);
        // Screen 12 is the web pay screen, and wvMyCard is looked up through the SDK's resource
        // helper S.
        assertEquals(12, screen.getIntent().getIntExtra("PalmpleUI_Number", -1));
        page = (WebView) screen.findViewById(S.getIdsId(screen, "wvMyCard"));
        // The page loads asynchronously after the order is made, so the tests wait until any URL
        // has loaded.
        SdkTestSupport.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
    }

    @After
    public void backToGooglePlay() {
        StoveServer.marketType = "GOOGLE_PLAY";
    }

    @Test
    public void payPageLoadsWithTheOrdersAuthCodeAndTheBackKeyCancels() throws Exception {
        // The URL must be the configured MyCardPay address with an authCode made of AC followed by
        // digits.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().matches(System.getProperty("stove.server") + "/MyCardPay\\?authCode=AC\\d+"));
        screen.onBackPressed();
        // The back key answers the purchase with 31105 and finishes the screen.
        assertEquals(31105, SdkTestSupport.await(5).getInt("return_code"));
        assertTrue(screen.isFinishing());
        // MyCard's item list is in its own currency
        JSONObject list = SdkTestSupport.ok(game, 15, null);
        assertEquals("TWD", list.getJSONObject("context").getJSONArray("item_info").getJSONObject(0).getString("currency"));
    }

    @Test
    public void pagesCloseCommunityPassesItsReturnCodeOn() throws Exception {
        StoveJSBridge bridge = (StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD);
        // The argument is a JSON string literal that holds JSON, as the page's script would pass
        // it, and cb1 is the callback id.
        bridge.invoke("closeCommunity", "\"{\\\"returnCode\\\":\\\"20003\\\",\\\"returnMessage\\\":\\\"Card declined\\\"}\"", "cb1");
        JSONObject result = SdkTestSupport.await(5);
        assertEquals(20003, result.getInt("return_code"));
        assertEquals("Card declined", result.getString("return_message"));
        // The return message is also shown to the player in an alert.
        assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
