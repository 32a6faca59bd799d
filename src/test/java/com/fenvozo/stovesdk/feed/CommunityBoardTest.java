/*
 * Drives the community board (ui 200) and guest book (ui 206) through StoveSdk api 4 on a
 * logged-in game and checks the address each page loads. open snapshots QosFeedSDK's main view,
 * invokes the SDK, then hands off to opened, which polls until a main view other than that
 * snapshot holds a WebView with a loaded address. find walks the view tree depth-first to reach
 * that WebView. The other feed tests reuse these three helpers, so the snapshot has to be taken
 * before the invoke.
 */
package com.fenvozo.stovesdk.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.feed.community.CommunityMainView;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.data.Stove;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Community board (ui 200) and guest book (ui 206): the overlay window, the online token, the page
 * and its cookies, and what the game hears when the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityBoardTest {

    /** Opens ui json on a logged-in game and returns the community page once it has loaded. */
    static WebView open(Activity game, String json) throws Exception {
        // Taken before the invoke so that a view already showing from an earlier step is not
        // mistaken for the one this call opens.
        View before = QosFeedSDK.getInstance().getMainView();
        StoveSdk.getInstance().invoke(game, 4, new JSONObject(json));
        return opened(before);
    }

    /** Waits for a community or feed view other than before to load its page, and returns the page. */
    static WebView opened(final View before) throws Exception {
        // A one-slot array lets the lambda hand the page out, because a lambda may only capture
        // effectively final locals.
        final WebView[] page = new WebView[1];
        SdkTestSupport.waitUntil(() -> {
            View main = QosFeedSDK.getInstance().getMainView();
            // No view, or the same view as before, counts as not opened yet; otherwise the first
            // WebView found in the new view's tree is taken.
            page[0] = main == null || main == before ? null : find(main, WebView.class);
            // A page with no loaded address keeps the wait going, so callers get a page whose
            // getLastLoadedUrl is already set.
            return page[0] != null && shadowOf(page[0]).getLastLoadedUrl() != null;
        });
        return page[0];
    }

    /**
     * Depth-first in child index order, testing the view itself before its children; returns null
     * when nothing in the tree is an instance of type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void boardLoadsWithItsKeysAndCookiesAndClosingReportsThePagesCode() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        // The read and write tag lists are expected to become comma-joined query values: read
        // ["a","b"] gives r_tag=a,b and write ["c"] gives w_tag=c.
        WebView page = open(game, "{\"ui_num\":200,\"board_key\":\"B1\",\"extension\":{\"read\":[\"a\",\"b\"],\"write\":[\"c\"]}}");

        String base = System.getProperty("stove.server");
        assertEquals(base + "/community/home?board_key=B1&r_tag=a,b&w_tag=c", shadowOf(page).getLastLoadedUrl());
        assertTrue(QosFeedSDK.getInstance().getMainView() instanceof CommunityMainView);
        // A non-null window token shows that the overlay view is attached to a window.
        assertTrue(QosFeedSDK.getInstance().getMainView().getWindowToken() != null);
        String cookies = CookieManager.getInstance().getCookie(base);
        // The cookie for the server address must carry an authorization value starting with oa-
        // and characterNo=7.
        assertTrue(cookies, cookies.matches(".*authorization=oa-.*") && cookies.contains("characterNo=7"));

        StoveJSBridge bridge = (StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD);
        // The page closes itself with its own code 5; the game is expected to get that code back
        // as the api 4 result, tagged with ui 200.
        bridge.invoke("closeCommunity", "{\"return_code\":5,\"return_message\":\"Bye\"}", "cb1");
        JSONObject result = SdkTestSupport.await(4);
        assertEquals(5, result.getInt("return_code"));
        assertEquals(200, result.getInt("ui_num"));

        // a board key that can't be read is refused
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":200,\"board_key\":{\"key\":\"B1\"}}"));
        // A board_key given as a JSON object instead of a string is answered with 39002.
        assertEquals(39002, SdkTestSupport.await(4).getInt("return_code"));
    }

    @Test
    public void communityTypeKeyTakesTheAddressFromSdkweb() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        // With only community_type_key, the key is appended as a path segment: notice gives
        // /community/notice, with no query.
        WebView page = open(game, "{\"ui_num\":200,\"community_type_key\":\"notice\"}");
        assertEquals(System.getProperty("stove.server") + "/community/notice", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void guestBookShowsTheMemberGivenOrThePlayersOwn() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        String base = System.getProperty("stove.server");
        WebView page = open(game, "{\"ui_num\":206,\"member_no\":\"55\",\"nickname_no\":\"66\"}");
        // Given member and nickname numbers go into the path in that order, 55 then 66.
        assertEquals(base + "/community/guestbook/55/66", shadowOf(page).getLastLoadedUrl());

        // Without them, the player's own member number and the character number 7 make up the
        // path.
        long me = Stove.getMemberNo();
        page = open(game, "{\"ui_num\":206}");
        assertEquals(base + "/community/guestbook/" + me + "/7", shadowOf(page).getLastLoadedUrl());
    }
}
