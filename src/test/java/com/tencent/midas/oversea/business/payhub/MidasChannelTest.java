/*
 * Runs the Stove payment channel the way Midas drives it. APPay pays for one product and posts its
 * answers as Messages to UIHandler. APProductInfo lists the market items. APRestore uploads the
 * orders kept in the APPay.STOVE preferences. Every test starts the game with user extras and a
 * bound Play store. Some tests also change static flags on APNetworkManager2, APAppDataInterface
 * and StoveServer, which the @After method resets. The Play result is always fed back to the Stove
 * screen with request code 10001.
 */
package com.tencent.midas.oversea.business.payhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.vending.billing.PlayPurchaseActivity;
import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdk.api.GooglePurchaseTest;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stub.server.StoveServer;
import com.tencent.midas.oversea.api.request.IProductInfoCallback;
import com.tencent.midas.oversea.business.payhub.stove.APPay;
import com.tencent.midas.oversea.business.payhub.stove.APProductInfo;
import com.tencent.midas.oversea.business.payhub.stove.APRestore;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APDataInterface;
import com.tencent.midas.oversea.network.http.APNetworkManager2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Stove channel as Midas runs it: pay (api 5), product info (api 15) and the restore of orders
 * not yet delivered; and Midas's answers forwarded to the game's native side.
 */
@RunWith(RobolectricTestRunner.class)
public class MidasChannelTest {

    private Activity game;
    /**
     * Each Message that reached the handler, in order; a test reads the first one, or counts them
     * all.
     */
    private final List<Message> answers = new ArrayList<>();

    @Before
    public void startTheGame() throws Exception {
        game = SdkTestSupport.start();
        // The Midas user extras are set before any pay, as a query string with zoneId and
        // nickNameNo.
        APDataInterface.singleton().getUserInfo().extras = "zoneId=1&nickNameNo=7";
        GooglePurchaseTest.bindPlayStore(game);
    }

    @After
    public void undelivered() {
        // These statics outlive a test, so they are reset to keep one test's delivery setup out of
        // the next.
        APNetworkManager2.uploadResultCode = -1;
        APAppDataInterface.singleton().mType = "";
        StoveServer.paid = false;
    }

    /** The channel as Midas sets it up for one product: its context, goods and answer handler. */
    private APPay channel(String productId) {
        APPay channel = new APPay();
        channel.mContext = game;
        channel.mGoodsItem.productid = productId;
        channel.UIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a Message after handleMessage returns, so a copy is kept
                // instead of the original.
                answers.add(Message.obtain(msg));
            }
        };
        return channel;
    }

    @Test
    public void payAnswersCancelForACanceledPurchaseAndHandsTheObserverBack() throws Exception {
        GooglePurchaseTest.login(game);
        channel(GooglePurchaseTest.item("item1")).pay(game, new JSONObject());
        Activity screen = SdkTestSupport.next(game);
        PlayPurchaseActivity store = (PlayPurchaseActivity) SdkTestSupport.next(screen);
        // The store's canceled result code and intent are passed back to the Stove screen, as
        // Android would deliver them.
        shadowOf(screen).callOnActivityResult(10001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        SdkTestSupport.waitUntil(() -> !answers.isEmpty());
        // A canceled purchase answers what=30.
        assertEquals(30, answers.get(0).what);

        // After the cancel, api 6 answers return_code 0.
        assertEquals(0, SdkTestSupport.invoke(game, 6, null).getInt("return_code"));
    }

    @Test
    public void paidOrderWithoutAnOpenIdAnswersTheProvideErrorOnly() throws Exception {
        // The app key is needed to sign the paid result that GooglePurchaseTest.paid builds below.
        KeyPair appKey = GooglePurchaseTest.loginWithAppKey(game);
        APAppDataInterface.singleton().mType = "bg";
        APNetworkManager2.uploadResultCode = 0; // set by this test only: Midas would deliver
        channel(GooglePurchaseTest.item("item1")).pay(game, new JSONObject());
        Activity screen = SdkTestSupport.next(game);
        SdkTestSupport.next(screen);
        // The pay stored a restore entry before the store result. Its order id is what the signed
        // receipt must name.
        String orderId = StoveShare.getPurchaseRestoreInfoList(game).get(0).getOrderId();
        // Only now does the stub server mark the order paid, so the purchase is verified after the
        // Play result arrives.
        StoveServer.paid = true;
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK, GooglePurchaseTest.paid(orderId, appKey));
        SdkTestSupport.waitUntil(() -> !answers.isEmpty());
        // The pay request has no open id, so the order kept for delivery can't be read back: nothing is delivered.
        assertEquals(1, answers.size());
        assertEquals("unipay_abroad_stove_provide_error", answers.get(0).obj);
    }

    @Test
    public void payAnswersItsErrorMessageForAnyOtherFailure() throws Exception {
        // Only init ran and there is no login, so the pay fails as an "other" failure.
        SdkTestSupport.invoke(game, 0, "{\"start_type\":\"normal\"}");
        channel(GooglePurchaseTest.item("item1")).pay(game, new JSONObject());
        SdkTestSupport.waitUntil(() -> !answers.isEmpty());
        // Such a failure answers what=56, with the error tip as its text.
        assertEquals(56, answers.get(0).what);
        assertEquals("unipay_pay_error_tip", answers.get(0).obj);
    }

    @Test
    public void productInfoMapsTheMarketItemList() throws Exception {
        GooglePurchaseTest.login(game);
        final String[] resp = new String[1];
        // An empty product list still returns every market item, two here.
        new APProductInfo().getProductInfo(game, Collections.<String>emptyList(), new IProductInfoCallback() {
            @Override
            public void onProductInfoResp(String r) {
                resp[0] = r;
            }
        });
        SdkTestSupport.waitUntil(() -> resp[0] != null);
        JSONObject info = new JSONObject(resp[0]);
        assertEquals("0", info.getString("ret"));
        JSONArray products = info.getJSONArray("productInfo");
        assertEquals(2, products.length());
        assertEquals(GooglePurchaseTest.item("item2"), products.getJSONObject(1).getString("productId"));
        // The second item's price 2000 and amount 200 are carried into the Midas product info.
        assertEquals(2000, products.getJSONObject(1).getInt("price"));
        assertEquals(200, products.getJSONObject(1).getInt("amount"));
    }

    @Test
    public void restoreUploadsEveryStoredOrderUntilDelivered() throws Exception {
        // Orders a pay answered 0 for, kept as APPay keeps them until Midas delivers them.
        SharedPreferences stored = game.getSharedPreferences(APPay.STOVE, Context.MODE_PRIVATE);
        stored.edit().putString("O1", "{\"openid\":\"u1\",\"offerid\":\"f1\"}")
                .putString("O2", "{\"openid\":\"u1\",\"offerid\":\"f1\"}").commit();
        // uploadResultCode is -1 here, so the upload isn't accepted and both orders stay stored.
        new APRestore().restore(game, "", null);
        assertEquals(2, stored.getAll().size());

        APNetworkManager2.uploadResultCode = 0; // set by this test only: Midas delivers
        new APRestore().restore(game, "", null);
        // With uploadResultCode 0 both uploads succeed, and each delivered order is removed,
        // leaving the store empty.
        assertTrue(stored.getAll().isEmpty());
    }
}
