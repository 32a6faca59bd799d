/*
 * Checks the exit popup opened through api id 4 after a login; each button press reports under api
 * id 4 with ui_num 7. popup first waits until StoveShare holds a cross-promotion result, so the
 * popup never opens before that stored result exists.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdk.launch.WebPagesTest;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exit popup (ui 7, CrossPromotionFragment) from the exit info the login fetched. */
@RunWith(RobolectricTestRunner.class)
public class ExitPopupTest {

    /**
     * Starts a game, logs it in, and waits for the stored cross-promotion result. It then opens
     * the given launch JSON through WebPagesTest.open and returns the created activity.
     */
    private static Activity popup(String requestId, String json) throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.login(game);
        SdkTestSupport.waitUntil(() -> StoveShare.getCrossPromotionResult(game) != null);
        return WebPagesTest.open(game, requestId, json).get();
    }

    /**
     * Reads the next api id 4 result and checks its request id, return code, ui_num 7 and return
     * message.
     */
    private static void assertResult(String requestId, int code, String message) throws Exception {
        JSONObject r = SdkTestSupport.await(4);
        assertEquals(r.toString(), requestId, r.getString("request_id"));
        assertEquals(code, r.getInt("return_code"));
        assertEquals(7, r.getInt("ui_num"));
        assertEquals(message, r.getString("return_message"));
    }

    @Test
    public void showsThePromotionAndTheGamesJoinsAndExits() throws Exception {
        Activity screen = popup("req-exit", "{\"ui_num\":7}");
        AccountScreens.await(screen, "Other Game");
        SdkTestSupport.click(screen, "Play Other Game, Character 7!");
        // Clicking the game records the join "7:1" on the stub server and starts that game's
        // market page.
        SdkTestSupport.waitUntil(() -> StoveServer.promotionJoins.contains("7:1"));
        assertEquals("market://details?id=com.example.other", shadowOf(screen).getNextStartedActivity().getDataString());

        SdkTestSupport.click(screen, "Exit game");
        // Exit game answers the request with 0 and "exit".
        assertResult("req-exit", 0, "exit");
    }

    @Test
    public void cancelWithoutTheOtherGamesReportsMinusOne() throws Exception {
        // With hide_other_game set to true the game list is absent, and Cancel answers with -1 and
        // "cancel".
        Activity screen = popup("req-cancel", "{\"ui_num\":7,\"hide_other_game\":true}");
        AccountScreens.await(screen, "Exit game");
        assertFalse(AccountScreens.shows(screen, "Other Game"));
        SdkTestSupport.click(screen, "Cancel");
        assertResult("req-cancel", -1, "cancel");
    }
}
