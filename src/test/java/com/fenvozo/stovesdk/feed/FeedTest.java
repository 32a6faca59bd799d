/*
 * Runs the feed variant: StoveServer.socialType is set to FEED before each login and back to
 * COMMUNITY after each test. Feed pages are reached through CommunityBoardTest.opened or find, and
 * loadedWithFeedToken waits until the page loads with an authorization header starting with oa-
 * and an mauthorization header equal to the stored access token. The tests cover the overlay's
 * close button, the tag search, full screen, and the writer activity opened by the screenshot api
 * and by the page's createCard and editCard actions. A posted card reloads the page, while a
 * writer closed without a card only stops the page's refresh.
 */
package com.fenvozo.stovesdk.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.view.QosFeedMainView;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed (STOVE_SOCIAL_TYPE FEED): home feed (ui 201), instance feed (ui 203), full screen, and
 * the screenshot writer (ui 202) whose card reloads the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Set by loginOnFeed before each test.
     */
    private Activity game;

    @Before
    public void loginOnFeed() throws Exception {
        game = SdkTestSupport.start();
        // Set before login and put back in backToCommunity, since StoveServer's field is static
        // and outlives a single test.
        StoveServer.socialType = "FEED";
        GooglePurchaseTest.login(game);
    }

    @After
    public void backToCommunity() {
        StoveServer.socialType = "COMMUNITY";
    }

    /** Waits for page to load with the feed token and returns the address it loaded. */
    static String loadedWithFeedToken(final WebView page) throws Exception {
        SdkTestSupport.waitUntil(() -> {
            Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
            // String.valueOf turns a missing header into "null", so the check fails and the wait
            // goes on rather than throwing.
            return headers != null && String.valueOf(headers.get("authorization")).startsWith("oa-");
        });
        // The mauthorization header must equal the access token the SDK stores for the page's
        // context.
        assertEquals(Stove.getAccessToken(page.getContext()), shadowOf(page).getLastAdditionalHttpHeaders().get("mauthorization"));
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void feedShowsWithTheFeedTokenAndCloses() throws Exception {
        View before = QosFeedSDK.getInstance().getMainView();
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":201}"));
        WebView page = CommunityBoardTest.opened(before);
        assertTrue(QosFeedSDK.getInstance().getMainView() instanceof QosFeedMainView);
        // The home feed loads App.QOS_WEB_URL with the feed token.
        assertEquals(App.QOS_WEB_URL, loadedWithFeedToken(page));
        // a link to an outside site opens in the browser, not in the bridged page
        while (shadowOf(game).getNextStartedActivity() != null) ;
        // The client claims the outside address, the browser intent carries it, and the page's own
        // address stays at QOS_WEB_URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://outside.example/p"));
        assertEquals("http://outside.example/p", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(App.QOS_WEB_URL, shadowOf(page).getLastLoadedUrl());

        View main = QosFeedSDK.getInstance().getMainView();
        // Every touchable Button whose text is Close is clicked.
        for (View b : main.getTouchables()) {
            if (b instanceof Button && "Close".equals(((Button) b).getText().toString())) {
                b.performClick();
            }
        }
        // Closing reports 0 for ui 201 and detaches the overlay, which leaves it with no window
        // token.
        JSONObject closed = SdkTestSupport.await(4);
        assertEquals(0, closed.getInt("return_code"));
        assertEquals(201, closed.getInt("ui_num"));
        assertNull(main.getWindowToken());
    }

    @Test
    public void instanceFeedSearchesItsTags() throws Exception {
        View before = QosFeedSDK.getInstance().getMainView();
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":203,\"tagGroupKey\":\"t1 t2\",\"extensionTag\":{\"read\":[\"r\"],\"write\":[\"w\"]}}"));
        // The space-separated tagGroupKey is comma-joined, so "t1 t2" gives t1,t2 right after
        // QOS_SEARCH_URL, followed by r_tag, w_tag, req_type=instance_feed and an empty
        // search_type.
        assertEquals(App.QOS_SEARCH_URL + "t1,t2&r_tag=r&w_tag=w&req_type=instance_feed&search_type=",
                loadedWithFeedToken(CommunityBoardTest.opened(before)));
    }

    @Test
    public void fullscreenFeedOpensItsActivity() throws Exception {
        // With is_fullscreen the feed starts FeedFullscreenActivity as the next screen instead of
        // the overlay.
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":201,\"is_fullscreen\":true}"));
        Activity screen = SdkTestSupport.next(game);
        assertTrue(screen instanceof FeedFullscreenActivity);
        WebView page = CommunityBoardTest.find(screen.getWindow().getDecorView(), WebView.class);
        assertEquals(App.QOS_WEB_URL, loadedWithFeedToken(page));
    }

    /** Writes text in the writer screen and posts it, as a player would. */
    private static void post(Activity writer, String text) {
        // The first EditText in the writer's view tree takes the text before Post is tapped.
        CommunityBoardTest.find(writer.getWindow().getDecorView(), EditText.class).setText(text);
        SdkTestSupport.click(writer, "Post");
    }

    @Test
    public void screenshotWriterPostsTheImageThenTheCard() throws Exception {
        // A three-byte file in the system temp directory serves as the screenshot.
        File shot = File.createTempFile("shot", ".png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":202,\"image\":\"" + shot + "\",\"tagGroupKey\":\"B3\"}"));
        // The writer's intent is only recorded as started, so the test builds
        // QosFeedWriterActivity from it and runs it through setup itself.
        SdkTestSupport.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityController<QosFeedWriterActivity> writer = Robolectric.buildActivity(QosFeedWriterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        // The writer shows the screenshot in an ImageView.
        assertNotNull(CommunityBoardTest.find(writer.get().getWindow().getDecorView(), ImageView.class));

        post(writer.get(), "My shot #win");
        // Once the post finishes the writer, the test drives its remaining lifecycle before
        // reading the api 4 result, which must be 0 for ui 202.
        SdkTestSupport.waitUntil(() -> writer.get().isFinishing());
        writer.pause().stop().destroy();
        JSONObject result = SdkTestSupport.await(4);
        assertEquals(result.toString(), 0, result.getInt("return_code"));
        assertEquals(202, result.getInt("ui_num"));
    }

    @Test
    public void cardPostedFromTheFeedReloadsIt() throws Exception {
        View before = QosFeedSDK.getInstance().getMainView();
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":201}"));
        final WebView page = CommunityBoardTest.opened(before);
        loadedWithFeedToken(page);

        ((StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke("createCard", "{\"tags\":[\"a\"]}", "c");
        // createCard with the tag a opens the writer as the game's next screen.
        Activity writer = SdkTestSupport.next(game);
        post(writer, "#a hello");
        // Posting the card reloads the feed page, and the writer finishes.
        SdkTestSupport.waitUntil(() -> shadowOf(page).getReloadInvocations() > 0);
        assertTrue(writer.isFinishing());

        // a card the server doesn't hold gets its failure, not an empty writer in update mode
        ((StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke("editCard", "{\"card_no\":\"C0\"}", "e");
        // The failure appears as the toast "Unknown card.", and no writer is started.
        SdkTestSupport.waitUntil(() -> "Unknown card.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void writerLeftWithoutACardStopsTheFeedsRefresh() throws Exception {
        View before = QosFeedSDK.getInstance().getMainView();
        StoveSdk.getInstance().invoke(game, 4, new JSONObject("{\"ui_num\":201}"));
        final WebView page = CommunityBoardTest.opened(before);
        loadedWithFeedToken(page);
        // The feed's SwipeRefreshLayout is still spinning right after the page loads.
        final SwipeRefreshLayout refresh = CommunityBoardTest.find(QosFeedSDK.getInstance().getMainView(), SwipeRefreshLayout.class);
        assertTrue(refresh.isRefreshing());

        // the page's watcher thread must leave the views to the main thread
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Failures on any thread are collected here instead of ending the run, and the earlier
        // handler is put back before the final check.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ((StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke("createCard", "{}", "c");
        SdkTestSupport.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityController<QosFeedWriterActivity> writer = Robolectric.buildActivity(QosFeedWriterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        // The writer is closed without posting a card.
        SdkTestSupport.click(writer.get(), "Close");
        writer.pause().stop().destroy();
        // The refresh must stop without the page being reloaded.
        SdkTestSupport.waitUntil(() -> !refresh.isRefreshing());
        assertEquals(0, shadowOf(page).getReloadInvocations());
        // Leaves 100 ms for a failure on another thread to reach the collecting handler before it
        // is replaced.
        Thread.sleep(100);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(crashes.toString(), 0, crashes.size());
    }
}
