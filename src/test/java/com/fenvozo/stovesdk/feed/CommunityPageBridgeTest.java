package com.fenvozo.stovesdk.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.utils.S;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * What the community page asks of the SDK through its JS bridge, and the SDK's other web pages
 * opening the community (stovecommunity:// links, the openCommunity action).
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPageBridgeTest {

    static String call(final WebView page, String action, String args) throws Exception {
        // The wait below ends only on a different address, so each call must produce an answer
        // unlike the address loaded just before it.
        final String before = shadowOf(page).getLastLoadedUrl();
        ((StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke(action, args, action + "-cb");
        SdkTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(page).getLastLoadedUrl().equals(before);
            }
        });
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void pageGetsItsTokensTempCardNoAndShareSheet() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        WebView page = CommunityBoardTest.open(game, "{\"ui_num\":200}");

        // The answer names the callback id action + "-cb", passes null as its second argument,
        // then a JSON string whose authorization starts with oa- and whose authorizationr starts
        // with or-; the backslashes escape Java, the regex and the quotes inside the JS string at
        // once.
        assertTrue(call(page, "requestAccessToken", null).matches("javascript:StoveJSBridge.callback\\(\"requestAccessToken-cb\", null, \".*authorization\\\\\":\\\\\"oa-.*authorizationr\\\\\":\\\\\"or-.*"));
        // The authorizationm token starts with a-.
        assertTrue(call(page, "requestAccessTokenM", null).matches(".*authorizationm\\\\\":\\\\\"a-.*"));
        // Before any upload the page gets -1 as its temp card number.
        assertTrue(call(page, "requestTempCardNo", null).contains("requestTempCardNo\\\":\\\"-1"));

        // Clears activities started earlier so that the next one read is the share chooser.
        shadowOf(game).clearNextStartedActivities();
        ((StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke("openShareSheet", "{\"url\":\"http://share.me/1\"}", "s");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared address travels as EXTRA_TEXT of the intent wrapped inside the chooser.
        assertEquals("http://share.me/1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // a second token request within five seconds closes the community
        ((StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke("requestAccessToken", null, "again");
        JSONObject closed = SdkTestSupport.await(4);
        // The close reaches the game as the api 4 result, with -1 for ui 200.
        assertEquals(-1, closed.getInt("return_code"));
        assertEquals(200, closed.getInt("ui_num"));
    }

    @Test
    public void webPagesOpenTheCommunityByLinkAndByAction() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":1}"));
        Activity screen = SdkTestSupport.next(game);
        WebView events = (WebView) screen.findViewById(S.getIdsId(screen, "webview"));
        String host = System.getProperty("stove.server").substring("http://".length());

        View before = QosFeedSDK.getInstance().getMainView();
        // Returning true means the events web view does not load the link itself.
        assertTrue(shadowOf(events).getWebViewClient().shouldOverrideUrlLoading(events, "stovecommunity://" + host + "/community/linked"));
        assertEquals("http://" + host + "/community/linked", shadowOf(CommunityBoardTest.opened(before)).getLastLoadedUrl());

        // A fresh snapshot, because the community view opened by the link is now the main view.
        before = QosFeedSDK.getInstance().getMainView();
        ((StoveJSBridge) shadowOf(events).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD))
                .invoke("openCommunity", "{\"landing\":\"http://" + host + "/community/landing\"}", "c");
        assertEquals("http://" + host + "/community/landing", shadowOf(CommunityBoardTest.opened(before)).getLastLoadedUrl());
    }
}
