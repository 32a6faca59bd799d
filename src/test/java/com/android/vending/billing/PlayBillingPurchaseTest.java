package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
/**
 * IabHelper against the Play billing stand-in. (Kept outside com/fenvozo/stovesdkcore, whose tests
 * the build leaves out until StoveCore builds.)
 */
public class PlayBillingPurchaseTest {

    private Application app;
    private Activity activity;
    private KeyPair appKey;
    private IabHelper helper;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void bindPlayStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The Play Store's billing service, as IabHelper binds it on a device.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingService(app));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        appKey = gen.generateKeyPair();
        helper = new IabHelper(activity, Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.startSetup(r -> results.add(new Object[]{r, Looper.myLooper()}));
        IabResult setup = (IabResult) await()[0];
        assertTrue(setup.getMessage(), setup.isSuccess());
    }

    private Object[] await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no result", !results.isEmpty());
        Object[] r = results.remove(0);
        assertSame(Looper.getMainLooper(), r[r.length - 1]);
        return r;
    }

    private IabHelper.OnIabPurchaseFinishedListener purchaseListener() {
        return (r, p) -> results.add(new Object[]{r, p, Looper.myLooper()});
    }

    @Test
    public void purchaseThroughThePlayStoreEndsCanceledByTheUser() throws Exception {
        helper.queryInventoryAsync((r, inv) -> results.add(new Object[]{r, inv, Looper.myLooper()}));
        Object[] owned = await();
        assertTrue(((IabResult) owned[0]).isSuccess());
        assertTrue(!((Inventory) owned[1]).hasPurchase("gem_100"));

        helper.querySkuAsync("gem_100", (r, inv) -> results.add(new Object[]{r, inv, Looper.myLooper()}));
        SkuDetails details = ((Inventory) await()[1]).getSkuDetails("gem_100");
        assertNotNull(details);

        helper.launchPurchaseFlow(activity, "gem_100", 10001, purchaseListener(), "order-1");
        // The host runs the purchase screen that the buy intent opened and hands its result back.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayPurchaseActivity.class.getName(), screen.getComponent().getClassName());
        PlayPurchaseActivity store = Robolectric.buildActivity(PlayPurchaseActivity.class, screen).create().get();
        assertTrue(helper.handleActivityResult(10001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent()));
        Object[] done = await();
        assertEquals(-1005, ((IabResult) done[0]).getResponse());
        assertEquals("User canceled.", ((IabResult) done[0]).getMessage());
        assertNull(done[1]);
    }

    @Test
    public void purchaseIsAcceptedOnlyWithTheAppKeysSignature() throws Exception {
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\",\"developerPayload\":\"order-1\",\"purchaseToken\":\"tok\"}";
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();

        helper.launchPurchaseFlow(activity, "gem_100", 10001, purchaseListener(), "order-1");
        helper.handleActivityResult(10001, Activity.RESULT_OK, paid(json, other));
        Object[] forged = await();
        assertEquals(-1003, ((IabResult) forged[0]).getResponse());
        assertNull(forged[1]);

        helper.launchPurchaseFlow(activity, "gem_100", 10001, purchaseListener(), "order-1");
        helper.handleActivityResult(10001, Activity.RESULT_OK, paid(json, appKey));
        Object[] real = await();
        assertTrue(((IabResult) real[0]).isSuccess());
        Purchase purchase = (Purchase) real[1];
        assertEquals("order-1", purchase.getDeveloperPayload());
        assertEquals("tok", purchase.getToken());
        assertEquals("inapp", purchase.getItemType());
    }

    /** The Play Store's answer for a paid purchase, signed with the given key: set by this test only. */
    private static Intent paid(String json, KeyPair key) throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key.getPrivate());
        sig.update(json.getBytes("UTF-8"));
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
    }
}
