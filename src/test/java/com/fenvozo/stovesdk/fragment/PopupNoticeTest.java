/*
 * Checks popup notices in two places. They appear either as StoveActivity screens opened by
 * WebPagesTest.open, or as a fragment tagged "PopupNoticeAppFragment" inside the game activity
 * when launch_type is launch_overlay_type. Loaded pages are compared with URLs built from the
 * stove.server property and the market game id. Every close is read back as an api id 4 result
 * with its request id, ui_num and message. Successive notices share one fragment tag, so the tests
 * wait for the fragment under that tag to change before reading the next page.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.launch.WebPagesTest;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Popup notices: automatic (ui 8, the notice list) and manual (ui 9), in StoveActivity or as an overlay. */
@RunWith(RobolectricTestRunner.class)
public class PopupNoticeTest {

    /**
     * Builds the URL of one notice, e.g. seq 2 gives the server address, then /notice/popup/, the
     * game id and /2; the page a test reads must equal it.
     */
    private static String notice(int seq) {
        return System.getProperty("stove.server") + "/notice/popup/" + OnlineSetting.getInstance().getMarketGameId() + "/" + seq;
    }

    /**
     * Returns the last URL loaded by the shadow of the WebView with the given id name on the
     * screen.
     */
    private static String loaded(Activity screen, String id) {
        return shadowOf((WebView) screen.findViewById(S.getIdsId(screen, id))).getLastLoadedUrl();
    }

    /** The overlay's page in the game activity, once the notice fragment is there. */
    private static String overlay(Activity game) throws Exception {
        // The fragment may not be attached yet, so the test waits for the tag before reading it.
        SdkTestSupport.waitUntil(() -> game.getFragmentManager().findFragmentByTag("PopupNoticeAppFragment") != null);
        Fragment f = game.getFragmentManager().findFragmentByTag("PopupNoticeAppFragment");
        // A manual notice uses the view named "webview" and an automatic one uses
        // "activity_popupnotice_webview". The choice follows the fragment's "isManual" argument
        // compared with the string "true".
        return shadowOf((WebView) f.getView().findViewById(S.getIdsId(game, f.getArguments().getString("isManual").equals("true") ? "webview" : "activity_popupnotice_webview"))).getLastLoadedUrl();
    }

    private static void assertClosed(String requestId, int ui, String message) throws Exception {
        // Reads the next api id 4 result; the return code is not checked here.
        JSONObject r = SdkTestSupport.await(4);
        assertEquals(r.toString(), requestId, r.getString("request_id"));
        assertEquals(ui, r.getInt("ui_num"));
        assertEquals(message, r.getString("return_message"));
    }

    @Test
    public void noticesFollowEachOtherAndDontShowTodayIsRemembered() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        ActivityController<StoveActivity> first = WebPagesTest.open(game, "req-notice", "{\"ui_num\":8}");
        assertEquals(notice(1), loaded(first.get(), "activity_popupnotice_webview"));
        // Do not show again opens the next notice in a new activity and finishes the first one.
        SdkTestSupport.click(first.get(), "Do not show again");

        Activity second = SdkTestSupport.next(first.get());
        assertTrue(first.get().isFinishing());
        assertEquals(notice(2), loaded(second, "activity_popupnotice_webview"));
        WebPagesTest.tap(second, "ib_close");
        // Closing the last notice answers the original request with ui 8 and "Closed UI - 8".
        assertClosed("req-notice", 8, "Closed UI - 8");

        // the next time only the notice not put off today shows
        Activity again = WebPagesTest.open(game, "req-notice-2", "{\"ui_num\":8}").get();
        assertEquals(notice(2), loaded(again, "activity_popupnotice_webview"));
    }

    @Test
    public void overlayNoticesShowInTheGameActivity() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        // The same launch is sent through invoke with the overlay launch type, so the notice opens
        // inside the game activity rather than as a new screen.
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":8,\"launch_type\":\"launch_overlay_type\"}"), "req-overlay");
        assertEquals(notice(1), overlay(game));
        // The current fragment is kept so the wait below can tell when closing it has brought in
        // the next notice under the same tag.
        Fragment f = game.getFragmentManager().findFragmentByTag("PopupNoticeAppFragment");
        WebPagesTest.tap(game, "ib_close");
        SdkTestSupport.waitUntil(() -> game.getFragmentManager().findFragmentByTag("PopupNoticeAppFragment") != f);
        assertEquals(notice(2), overlay(game));
        WebPagesTest.tap(game, "ib_close");
        assertClosed("req-overlay", 8, "Closed UI - 8");

        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":9,\"popupnotice_param\":\"lobby\",\"launch_type\":\"launch_overlay_type\"}"), "req-manual");
        // The manual page must end with /ui_location/lobby, taken from popupnotice_param; the URL
        // itself is the failure message.
        assertTrue(overlay(game), overlay(game).endsWith("/ui_location/lobby"));
        // an ordinary page whose address holds "line" stays in the overlay
        WebView page = (WebView) game.getFragmentManager().findFragmentByTag("PopupNoticeAppFragment").getView().findViewById(S.getIdsId(game, "webview"));
        // shouldOverrideUrlLoading returning false means the WebView loads the page itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/online/news"));
        WebPagesTest.tap(game, "ib_close");
        assertClosed("req-manual", 9, "Closed UI - 9");

        // a notice opened over another one: closing both answers both requests
        String manual = "{\"ui_num\":9,\"popupnotice_param\":\"lobby\",\"launch_type\":\"launch_overlay_type\"}";
        StoveSdk.getInstance().invoke(game, 4, new JSONObject(manual), "req-under");
        overlay(game);
        Fragment under = game.getFragmentManager().findFragmentByTag("PopupNoticeAppFragment");
        StoveSdk.getInstance().invoke(game, 4, new JSONObject(manual), "req-over");
        // The second notice replaces the first under the tag. The two closes then answer the top
        // request first and the one beneath second.
        SdkTestSupport.waitUntil(() -> game.getFragmentManager().findFragmentByTag("PopupNoticeAppFragment") != under);
        WebPagesTest.tap(game, "ib_close");
        WebPagesTest.tap(game, "ib_close");
        assertClosed("req-over", 9, "Closed UI - 9");
        assertClosed("req-under", 9, "Closed UI - 9");
    }

    @Test
    public void aManualNoticeOpensInStoveActivity() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        ActivityController<StoveActivity> screen = WebPagesTest.open(game, "req-manual", "{\"ui_num\":9,\"popupnotice_param\":\"lobby\"}");
        assertTrue(loaded(screen.get(), "webview").endsWith("/ui_location/lobby"));
        WebPagesTest.tap(screen.get(), "ib_close");
        // In StoveActivity the manual notice closes with the message "Success" rather than "Closed
        // UI - 9".
        assertClosed("req-manual", 9, "Success");

        // without its parameter a manual notice is refused
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":9}"), "req-no-param");
        // Both refused launches answer under api id 4 with 39002.
        assertEquals(39002, SdkTestSupport.await(4).getInt("return_code"));
        // and so is a launch with no parameters at all
        StoveSdk.getInstance().invoke(game, 4, null, "req-null");
        assertEquals(39002, SdkTestSupport.await(4).getInt("return_code"));
    }
}
