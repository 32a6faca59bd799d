/*
 * Binds the billing service, runs its calls, and hands results to the listeners. startSetup binds
 * the service; onServiceConnected stores mService and checks support on a background thread. Every
 * later call copies mService into a local and reports "not set up" when it is null. Queries and
 * consumes each run on a new thread. The purchase flow is split across two calls:
 * launchPurchaseFlow stores the request code, item type and listener, and handleActivityResult
 * reads and clears them. dispose unbinds and sets mDisposed so a late connection is ignored. All
 * results pass through the deliver overloads and onMainThread.
 */
package com.fenvozo.stovesdkcore.iab.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Google Play billing service (in-app billing v3) for one screen or one restore: binds
 * to it, lists owned purchases and SKU details, starts the purchase screen and reads its result,
 * and consumes purchases. Every purchase is accepted only with a valid signature from the app's
 * public key. Listeners are always called on the main thread.
 *
 * Own result codes: -1001 remote exception, -1002 bad response, -1003 signature check failed,
 * -1004 send intent failed, -1005 user canceled, -1006 unknown purchase response, -1007 missing
 * token, -1008 unknown error.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Passed as the API version to every service call.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    /**
     * Base64 of an X.509-encoded RSA public key. It is decoded again on each verifyPurchase call.
     */
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    /**
     * Volatile because the setup thread writes it and query threads read it.
     */
    private volatile boolean mSubscriptionsSupported = false;
    /**
     * Only onServiceConnected checks this flag. The other methods rely on mService being null
     * after dispose.
     */
    private boolean mDisposed = false;

    /**
     * Volatile, and each method reads it once into a local. A disconnect during a call then cannot
     * null the reference between the check and its use.
     */
    private volatile IInAppBillingService mService;
    /**
     * Kept so dispose can unbind. It is null when binding failed, so dispose skips unbinding.
     */
    private ServiceConnection mServiceConn;

    // The purchase flow in progress, finished by handleActivityResult.
    private int mRequestCode;
    /**
     * Stored so the Purchase built from the result gets the same item type the flow was launched
     * with.
     */
    private String mPurchasingItemType;
    /**
     * Non-null only while a purchase screen is open. handleActivityResult clears it, so a second
     * result with the same request code returns false.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Application context, so binding, unbinding and package lookups do not depend on an
        // activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items (and whether it
     * supports subscriptions). A device without the service gets response 3.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // After dispose, a late connection is dropped and the setup listener is never
                // called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    deliver(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                final String packageName = mContext.getPackageName();
                // onServiceConnected runs on the main thread, and isBillingSupported is a blocking
                // IPC call, so the checks move to a background thread.
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        IabResult result;
                        try {
                            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                            if (response != BILLING_RESPONSE_RESULT_OK) {
                                result = new IabResult(response, "Error checking for billing v3 support.");
                            } else {
                                // Missing subscription support does not fail setup. It only keeps
                                // the subscription queries in queryInventoryAsync and
                                // querySkuAsync from running.
                                mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                            }
                        } catch (RemoteException e) {
                            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                        }
                        deliver(listener, result);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Until the service connects again, every call reports "not set up". A reconnect
                // runs onServiceConnected and the setup check again.
                mService = null;
            }
        };

        // The intent names the Play Store package explicitly, because Android from 5.0 on rejects
        // implicit intents for bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, no connection exists, so the field is cleared to keep dispose from
        // unbinding it.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            deliver(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds from the service. The helper is not used again afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mDisposed = true;
        mService = null;
        // Dropping the listener makes any purchase result that arrives later return false from
        // handleActivityResult.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Defaults the item type to in-app.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Opens the store's purchase screen for sku, with extraData as the developer payload. The
     * result arrives through handleActivityResult, which the activity's onActivityResult calls.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService service = mService;
        if (service == null) {
            deliver(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."));
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            // getBuyIntent is an IPC call made on the caller's thread. extraData is sent as the
            // developer payload.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                deliver(listener, new IabResult(response, "Unable to buy item"));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Flow state is stored only after a good buy intent, and before the screen starts, so
            // the result always finds it.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // Passes an empty fill-in intent and no flag changes. The result comes back to the
            // activity with this requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clears the listener that was just stored, so no later result is matched to this
            // failed flow.
            mPurchaseListener = null;
            deliver(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
        } catch (RemoteException e) {
            deliver(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
        }
    }

    /**
     * Takes the purchase screen's result. Returns false when requestCode is not the one the flow
     * was started with, so the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any delivery, so each flow reports exactly once.
        mPurchaseListener = null;

        if (data == null) {
            deliver(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"));
            return true;
        }
        // Worked case: RESULT_OK with response code 7 skips the success branch and reports
        // "Problem purchasing item." with code 7. RESULT_CANCELED reports -1005 whatever the
        // response code is.
        int responseCode = getResponseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || dataSignature == null) {
                deliver(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"));
                return true;
            }
            Purchase purchase;
            try {
                // The data is parsed before it is verified so a failed check can name the sku. A
                // parse error reports -1002 without verifying.
                purchase = new Purchase(mPurchasingItemType, purchaseData);
            } catch (JSONException e) {
                deliver(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."));
                return true;
            }
            // Returns the purchase only when the data and signature both pass. Otherwise the
            // listener gets -1003 and a null purchase.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                deliver(listener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()));
                return true;
            }
            deliver(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            deliver(listener, new IabResult(responseCode, "Problem purchasing item."));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            deliver(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."));
        } else {
            deliver(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."));
        }
        return true;
    }

    /**
     * Lists the owned purchases, in-app items and (where supported) subscriptions.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result = queryPurchases(inv, ITEM_TYPE_INAPP);
                // Subscriptions are queried only after the in-app query succeeds, and both add to
                // the same inventory. Any failure delivers a null inventory.
                if (result.isSuccess() && mSubscriptionsSupported) {
                    result = queryPurchases(inv, ITEM_TYPE_SUBS);
                }
                deliver(listener, result, result.isSuccess() ? inv : null);
            }
        });
    }

    /**
     * Looks up one SKU's details, as an in-app item and, failing that, as a subscription.
     */
    public void querySkuAsync(final String sku, final QueryInventoryFinishedListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result = querySkuDetails(inv, ITEM_TYPE_INAPP, sku);
                // Worked case: when the sku is found as an in-app item, no subscription query
                // runs. When it is not found and subscriptions are supported, a second query runs.
                // A sku found in neither still reports success, with no details in the inventory.
                if (result.isSuccess() && inv.getSkuDetails(sku) == null && mSubscriptionsSupported) {
                    result = querySkuDetails(inv, ITEM_TYPE_SUBS, sku);
                }
                deliver(listener, result, result.isSuccess() ? inv : null);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(purchase);
                // Posts to the main thread directly, since this code always runs on the background
                // thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        });
    }

    private IabResult consume(Purchase purchase) {
        IInAppBillingService service = mService;
        String token = purchase.getToken();
        // The token is checked before the service, so a missing token reports -1007 even when
        // setup never finished.
        if (TextUtils.isEmpty(token)) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        if (service == null) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        }
        try {
            int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error consuming sku " + purchase.getSku());
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Adds the owned purchases of one item type, page by page. A purchase whose signature does not
     * check out is left out.
     */
    private IabResult queryPurchases(Inventory inv, String itemType) {
        IInAppBillingService service = mService;
        if (service == null) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        }
        // A null continuation token asks for the first page.
        String continueToken = null;
        try {
            do {
                Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
                int response = getResponseCode(ownedItems);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Missing lists, or lists of different lengths, fail the whole query, because data
                // and signatures are paired by index.
                if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                for (int i = 0; i < dataList.size(); i++) {
                    if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                        // A JSONException from this constructor ends the whole query with -1002,
                        // even if earlier pages were added.
                        inv.addPurchase(new Purchase(itemType, dataList.get(i)));
                    } else {
                        StoveLogger.w(TAG, "Purchase signature verification FAILED: " + dataList.get(i));
                    }
                }
                // Pages are fetched until the service returns a null or empty continuation token.
                continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(Inventory inv, String itemType, String sku) {
        IInAppBillingService service = mService;
        if (service == null) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        }
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        Bundle querySkus = new Bundle();
        // Details are requested for just this one sku.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            Bundle skuDetails = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
            int response = getResponseCode(skuDetails);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error querying sku details.");
            }
            ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
            if (details == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
            }
            for (String json : details) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying sku details.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Sku details query successful.");
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the app's
     * public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key rejects every purchase, both here and therefore in handleActivityResult and
        // queryPurchases.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            // Any exception during the check, such as a bad key or signature encoding, falls to
            // the catch and counts as not verified.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            StoveLogger.e(TAG, "Signature check failed", e);
            return false;
        }
    }

    /**
     * The bundle's RESPONSE_CODE; a missing one means OK, as the service leaves it out then.
     */
    private int getResponseCode(Bundle b) {
        // A null bundle is treated the same as a missing code, that is, as OK.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // A Long code is narrowed to int.
            return (int) ((Long) o).longValue();
        }
        // A code of any other type is reported as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    private void runInBackground(Runnable task) {
        // Starts a new named thread for each task, with no pool and no ordering between tasks.
        new Thread(task, TAG).start();
    }

    private void deliver(final OnIabSetupFinishedListener listener, final IabResult result) {
        logDebug("Setup finished: " + result);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    private void deliver(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inv) {
        logDebug("Query finished: " + result);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(result, inv);
                }
            }
        });
    }

    private void deliver(OnIabPurchaseFinishedListener listener, IabResult result) {
        deliver(listener, result, null);
    }

    private void deliver(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
        logDebug("Purchase finished: " + result);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    private void onMainThread(Runnable r) {
        // When already on the main thread, the listener runs synchronously. For example, a failed
        // bind in startSetup called from the UI thread reports before startSetup returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            StoveLogger.d(TAG, msg);
        }
    }
}
