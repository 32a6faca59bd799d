/*
 * Opens launch-UI web pages in StoveActivity and checks what the web view loads and what the game
 * is told. The public open helper, also used by other tests, invokes call 4 with the JSON under a
 * request id, waits for the activity the game starts, and builds it from that intent. page finds
 * the web view by its "webview" id name and returns its shadow, tap lets the main looper run for a
 * second before clicking a named view, and close taps ib_close, then reads callback 4. The tests
 * cover page addresses and headers, the navigation buttons, the JS bridge and the URL schemes the
 * page client handles.
 */
package com.fenvozo.stovesdk.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.S;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Launch-UI web pages (ui 1, 2, 3, 5, 6, 12, 13; WebViewFragment in StoveActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** Invokes launch UI json under requestId and shows the StoveActivity it starts. */
    public static ActivityController<StoveActivity> open(Activity game, String requestId, String json) throws Exception {
        StoveSdk.getInstance().invoke(game, 4, new JSONObject(json), requestId);
        // The activity is started asynchronously, so this polls for it. getNextStartedActivity
        // then consumes the intent, so a later open waits for a new one.
        SdkTestSupport.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(StoveActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    static ShadowWebView page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(S.getIdsId(screen, "webview")));
    }

    public static void tap(Activity screen, String id) {
        // Running a second of main-looper time lets delayed work on the screen finish before the
        // click; the idle afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(S.getIdsId(screen, id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes screen with its close button and returns what the game was told. */
    static JSONObject close(ActivityController<StoveActivity> screen) throws Exception {
        tap(screen.get(), "ib_close");
        assertTrue(screen.get().isFinishing());
        // Robolectric doesn't advance the lifecycle when an activity finishes, so the controller
        // runs the remaining steps before callback 4 is read.
        screen.pause().stop().destroy();
        return SdkTestSupport.await(4);
    }

    @Test
    public void eachPageLoadsItsAddressWithTheAuthHeadersAndClosingIsReported() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        // uis and urls are paired by index. The first four (1, 2, 3, 13) load their address
        // unchanged, while the last three (5, 6, 12) must add a "?token=w-" query.
        int[] uis = {1, 2, 3, 13, 5, 6, 12};
        String[] urls = {StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT, StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ, StoveURL.STOVE_SERVER_URL_SDKWEB_GAMENEWS,
                StoveURL.STOVE_SERVER_URL_SDKWEB_INVITE, StoveURL.STOVE_SERVER_URL_SDKWEB_INQUIRY, StoveURL.STOVE_SERVER_URL_SDKWEB_COUPON,
                StoveURL.STOVE_SERVER_URL_SDKWEB_FREECHARGE};
        for (int i = 0; i < uis.length; i++) {
            ActivityController<StoveActivity> screen = open(game, "req-web-" + uis[i], "{\"ui_num\":" + uis[i] + "}");
            ShadowWebView page = page(screen.get());
            // the member's own pages (5, 6, 12) ask for a web access token first
            SdkTestSupport.waitUntil(() -> page.getLastLoadedUrl() != null);
            String url = page.getLastLoadedUrl();
            assertTrue(url, i < 4 ? url.equals(urls[i]) : url.startsWith(urls[i] + "?token=w-"));
            // Every page sends the SDK's current access token as its Authorization header.
            assertEquals(Stove.getAccessToken(game), page.getLastAdditionalHttpHeaders().get("Authorization"));

            JSONObject closed = close(screen);
            assertEquals("req-web-" + uis[i], closed.getString("request_id"));
            assertEquals(uis[i], closed.getInt("ui_num"));
            // Closing reports the request id, the ui_num and "Closed UI - " followed by the
            // number, e.g. "Closed UI - 13".
            assertEquals("Closed UI - " + uis[i], closed.getString("return_message"));
        }
    }

    @Test
    public void navigationButtonsDriveThePage() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        Activity screen = open(game, "req-nav", "{\"ui_num\":2}").get();
        ShadowWebView page = page(screen);
        WebView view = (WebView) screen.findViewById(S.getIdsId(screen, "webview"));
        // A second page is loaded and two history entries are pushed, so back and forward each
        // have an entry to move to. The page-load callbacks then run as if that load finished.
        view.loadUrl("http://example.com/faq/2");
        page.pushEntryToHistory(StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ);
        page.pushEntryToHistory("http://example.com/faq/2");
        page.performSuccessfulPageLoadClientCallbacks();

        tap(screen, "ib_back");
        assertEquals(1, page.getGoBackInvocations());
        tap(screen, "ib_forward");
        assertEquals(1, page.getGoForwardInvocations());
        tap(screen, "ib_refresh");
        assertEquals(1, page.getReloadInvocations());
        tap(screen, "ib_home");
        // Home loads the FAQ start address again, not the current page.
        assertEquals(StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ, page.getLastLoadedUrl());
    }

    @Test
    public void theBridgeAndTheSchemesReachTheirHandlers() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        Activity screen = open(game, "req-bridge", "{\"ui_num\":1}").get();
        WebView view = (WebView) screen.findViewById(S.getIdsId(screen, "webview"));
        ShadowWebView page = shadowOf(view);
        // The bridge object registered under BRIDGE_KEYWORD is called directly, the way a script
        // in the page would call it.
        StoveJSBridge bridge = (StoveJSBridge) page.getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD);

        // getAccessToken answers by loading a javascript: URL that calls StoveJSBridge.callback
        // with the callback id "cb-1" and the token.
        bridge.invoke("getAccessToken", null, "cb-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:StoveJSBridge.callback(\"cb-1\"")
                && page.getLastLoadedUrl().contains(Stove.getAccessToken(game)));

        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "palmple://webgamenotice?api_id=19&seq=5"));
        assertEquals("5", SdkTestSupport.await(19).getString("seq"));
        // Each of these links leaves the web view for a started activity, whose data must end with
        // the link's text after its first colon, e.g. "//details?id=x" for the market link.
        for (String link : new String[]{"stoveweb://example.com/a", "palmplewebs://example.com/b", "market://details?id=x", "tel:0101234"}) {
            assertTrue(link, page.getWebViewClient().shouldOverrideUrlLoading(view, link));
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertTrue(link + " -> " + started, started.getData().toString().endsWith(link.substring(link.indexOf(':') + 1)));
        }
        // An ordinary page whose address holds the letters "line" stays in the web view.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/online/news"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A link whose scheme is the app's package name is consumed and reported on callback 27
        // with the full uri.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, screen.getPackageName() + "://open?x=1"));
        assertEquals(screen.getPackageName() + "://open?x=1", SdkTestSupport.await(27).getString("uri"));

        // purchaseItem sends the item id on callback 28 after a second of looper time, and the web
        // screen is finishing by then.
        bridge.invoke("purchaseItem", "{\"item_id\":\"gem.100\"}", "cb-2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("gem.100", SdkTestSupport.await(28).getString("item_id"));
        assertTrue(screen.isFinishing());
    }
}
