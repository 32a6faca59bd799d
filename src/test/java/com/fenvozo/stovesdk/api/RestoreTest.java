package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The restore of pending orders after set character (api 7) and on the heartbeat: Google orders are
 * matched with the Play Store's purchases once three minutes have passed; other stores' are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private static final String CHARACTER = "{\"character_no\":7}";

    @After
    public void backToGooglePlay() {
        StoveServer.marketType = "GOOGLE_PLAY";
    }

    /** A pending order as the stores' purchase screens keep it. */
    private static void pending(Activity game) {
        OrderRestoreInfoEntity order = new OrderRestoreInfoEntity();
        order.setOrderId("O1");
        order.setMarketItemId(GooglePurchaseTest.item("item1"));
        StoveShare.addPurchaseRestoreInfo(game, order);
    }

    @Test
    @Config(instrumentedPackages = "com.fenvozo.stovesdkcore") // the SDK's clock is the looper's, which the test moves on
    public void pendingGoogleOrderWithoutAStorePurchaseIsDroppedAfterThreeMinutes() throws Exception {
        Activity game = SdkTestSupport.start();
        GooglePurchaseTest.bindPlayStore(game);
        GooglePurchaseTest.login(game);
        // The player leaves the Play Store's purchase screen without an answer: the order stays pending.
        StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + GooglePurchaseTest.item("item1") + "\"}"));
        SdkTestSupport.next(SdkTestSupport.next(game));

        SdkTestSupport.invoke(game, 7, CHARACTER);
        assertEquals(1, StoveShare.getPurchaseRestoreInfoList(game).size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        SdkTestSupport.invoke(game, 7, CHARACTER);
        SdkTestSupport.waitUntil(() -> StoveShare.getPurchaseRestoreInfoList(game) == null);
        for (JSONObject r : SdkTestSupport.RESULTS) {
            assertEquals(r.toString(), false, r.getInt("api_id") == 5);
        }
    }

    @Test
    public void heartbeatClearsOneStoresPendingOrders() throws Exception {
        Activity game = SdkTestSupport.start();
        StoveServer.marketType = "SKT_T_STORE";
        GooglePurchaseTest.login(game);
        pending(game);
        Robolectric.buildService(HeartbeatService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
        assertNull(StoveShare.getPurchaseRestoreInfoList(game));
    }

    @Test
    public void setCharacterClearsMyCardsPendingOrders() throws Exception {
        Activity game = SdkTestSupport.start();
        StoveServer.marketType = "MYCARD_STORE";
        GooglePurchaseTest.login(game);
        pending(game);

        SdkTestSupport.invoke(game, 7, CHARACTER);
        assertNull(StoveShare.getPurchaseRestoreInfoList(game));
    }
}
