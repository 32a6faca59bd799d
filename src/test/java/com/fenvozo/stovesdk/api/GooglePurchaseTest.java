package com.fenvozo.stovesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;
import com.android.vending.billing.PlayPurchaseActivity;
import com.fenvozo.stovesdk.SdkTestSupport;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stub.server.StoveServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Purchase (api 5) on Google Play: item info, billing setup, SKU details, the order, the Play Store's
 * purchase screen and, once, the confirm of a purchase the store reports paid or still owns; a
 * purchase signed with another key than the app's is refused, and so is a subscription cancel (api 8881).
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    /**
     * The host activity, made fresh by SdkTestSupport.start before each test.
     */
    private Activity game;

    @Before
    public void startOnGooglePlay() throws Exception {
        game = SdkTestSupport.start();
        bindPlayStore(game);
    }

    @After
    public void unpaid() {
        StoveServer.paid = false;
    }

    /** The device's Play Store billing service, which IabHelper binds. */
    public static void bindPlayStore(Activity game) {
        // Robolectric hands the given service only to a bind intent matching this action and
        // package, the ones IabHelper uses.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingService(game));
    }

    /** Initializes, then logs in a guest whose character is set, so purchases are allowed. */
    public static void login(Activity game) throws Exception {
        SdkTestSupport.invoke(game, 0, "{\"start_type\":\"normal\"}");
        SdkTestSupport.invoke(game, 16, null);
        assertEquals(0, SdkTestSupport.invoke(game, 7, "{\"character_no\":7}").getInt("return_code"));
    }

    public static String item(String kind) {
        // The market game id comes from the online setting, so every test here calls this only
        // after initializing the SDK; e.g. kind item1 gives that id followed by .item1.
        return OnlineSetting.getInstance().getMarketGameId() + "." + kind;
    }

    @Test
    public void canceledPurchaseReachesTheGameAndDropsThePendingOrder() throws Exception {
        login(game);
        // The request id returned here is checked against the result's request_id below.
        String requestId = StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + item("item1") + "\",\"payload\":\"p1\"}"));
        Activity screen = SdkTestSupport.next(game);
        assertEquals(9, screen.getIntent().getIntExtra("PalmpleUI_Number", -1));
        // The SDK screen in turn starts the store's purchase screen, so next is called on it, not
        // on the game.
        PlayPurchaseActivity store = (PlayPurchaseActivity) SdkTestSupport.next(screen);
        // The order is recorded as pending before the store answers.
        assertEquals(1, StoveShare.getPurchaseRestoreInfoList(game).size());

        // Returns the fake store's own result code and intent to the SDK screen under request code
        // 10001, as the platform would when the store screen closes.
        shadowOf(screen).callOnActivityResult(10001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        JSONObject result = SdkTestSupport.await(5);
        assertEquals(result.toString(), 31105, result.getInt("return_code"));
        assertEquals(requestId, result.getString("request_id"));
        // After a cancel the pending list is gone altogether: the getter returns null, not an
        // empty list.
        assertNull(StoveShare.getPurchaseRestoreInfoList(game));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void itemWithoutMarketItemIdAndPurchaseBeforeLoginAreRefused() throws Exception {
        SdkTestSupport.invoke(game, 0, "{\"start_type\":\"normal\"}");
        // Only initialized, not logged in, so the purchase is refused.
        assertEquals(39006, SdkTestSupport.invoke(game, 5, "{\"item_id\":\"" + item("item1") + "\"}").getInt("return_code"));

        // The same call start() makes when the SDK is already initialized, so login can initialize
        // it again.
        StoveSdk.getInstance().invoke(game, 9993);
        login(game);
        StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"\"}"));
        // The SDK still starts its screen for an empty item id; next builds it so that screen runs
        // before the result is awaited.
        SdkTestSupport.next(game);
        assertEquals(31111, SdkTestSupport.await(5).getInt("return_code"));
    }

    /** Set by these tests only: the Play Store's answer for a paid purchase of the order, signed with key. */
    public static Intent paid(String orderId, KeyPair key) throws Exception {
        // developerPayload carries the SDK's order id and GPA.1 stands for the store's own order
        // id; the signature covers exactly these UTF-8 bytes.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"" + item("item1") + "\",\"developerPayload\":\"" + orderId
                + "\",\"purchaseToken\":\"tok\"}";
        // SHA1withRSA over the purchase JSON, Base64 without line breaks, is the form the store's
        // answer carries.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key.getPrivate());
        sig.update(json.getBytes("UTF-8"));
        // RESPONSE_CODE 0 with the data and signature extras makes a paid answer.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        login(game);
        StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + item("item1") + "\",\"payload\":\"p1\"}"));
        Activity screen = SdkTestSupport.next(game);
        SdkTestSupport.next(screen);
        // The SDK's order id is read from the pending entry so the signed answer names that order.
        String orderId = StoveShare.getPurchaseRestoreInfoList(game).get(0).getOrderId();
        StoveServer.paid = true;
        // A freshly generated key the app never received signs the answer, so verification fails
        // and the pending order is dropped even though the server reports it paid.
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK, paid(orderId, KeyPairGenerator.getInstance("RSA").generateKeyPair()));
        JSONObject result = SdkTestSupport.await(5);
        assertEquals(result.toString(), 31103, result.getInt("return_code"));
        assertNull(StoveShare.getPurchaseRestoreInfoList(game));
    }

    /** login(), with the app's billing key one whose private half signs the store's answers; returns the pair. */
    public static KeyPair loginWithAppKey(Activity game) throws Exception {
        KeyPair appKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String serverKey = StoveServer.inAppBillingKey;
        // The server hands this public key to the SDK during login, so answers signed with the
        // private half verify.
        StoveServer.inAppBillingKey = Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP);
        try {
            login(game);
        } finally {
            StoveServer.inAppBillingKey = serverKey;
        }
        return appKey;
    }

    @Test
    public void purchaseTheStoreReportsPaidIsConfirmedByTheServer() throws Exception {
        KeyPair appKey = loginWithAppKey(game);
        StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + item("item1") + "\",\"payload\":\"p1\"}"));
        Activity screen = SdkTestSupport.next(game);
        SdkTestSupport.next(screen);
        String orderId = StoveShare.getPurchaseRestoreInfoList(game).get(0).getOrderId();
        StoveServer.paid = true;
        // Signed with the app's key, the answer passes verification and the server confirms the
        // order.
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK, paid(orderId, appKey));
        JSONObject result = SdkTestSupport.await(5);
        assertEquals(result.toString(), 0, result.getInt("return_code"));
        assertEquals(orderId, result.getString("order_id"));
        assertEquals("p1", result.getString("payload"));
        assertNull(StoveShare.getPurchaseRestoreInfoList(game));
    }

    @Test
    public void paidPurchaseTheStoreStillOwnsIsConfirmedWithTheStoresOrderId() throws Exception {
        KeyPair appKey = loginWithAppKey(game);
        // The player leaves the Play Store's purchase screen without an answer; the store keeps the paid purchase.
        StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + item("item1") + "\",\"payload\":\"p1\"}"));
        // Builds the SDK screen and then the store screen but feeds no result back, leaving the
        // order pending.
        SdkTestSupport.next(SdkTestSupport.next(game));
        String orderId = StoveShare.getPurchaseRestoreInfoList(game).get(0).getOrderId();
        final Intent owned = paid(orderId, appKey);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Rebinding replaces the billing service set before the test; this one also reports the
        // earlier paid purchase as still owned.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingService(game) {
                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                        Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
                        // Only in-app purchases get the extra entry; the base answer for other
                        // types is left as it is.
                        if (type.equals("inapp")) {
                            answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(owned.getStringExtra("INAPP_PURCHASE_DATA"));
                            answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(owned.getStringExtra("INAPP_DATA_SIGNATURE"));
                        }
                        return answer;
                    }
                });
        StoveServer.paid = true;

        // The second purchase call is answered with the first order, as checked below.
        StoveSdk.getInstance().invoke(game, 5, new JSONObject("{\"item_id\":\"" + item("item1") + "\",\"payload\":\"p1\"}"));
        // Only the SDK screen is built this time; no store screen is driven before the result
        // arrives.
        SdkTestSupport.next(game);
        JSONObject result = SdkTestSupport.await(5);
        assertEquals(result.toString(), 0, result.getInt("return_code"));
        assertEquals(orderId, result.getString("order_id"));
        assertEquals("GPA.1", StoveServer.orders.get(orderId).get("market_order_id"));
    }

    @Test
    public void subscriptionCancelOnGooglePlayFails() throws Exception {
        login(game);
        // A subscription cancel answers -1 on Google Play.
        assertEquals(-1, SdkTestSupport.invoke(game, 8881, "{\"item_id\":\"" + item("sub1") + "\"}").getInt("return_code"));
    }
}
