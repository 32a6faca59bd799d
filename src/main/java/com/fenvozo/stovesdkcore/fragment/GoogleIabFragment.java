/*
 * Runs one Google Play in-app purchase from start to finish inside a fragment, reporting every
 * outcome through StoveNotifier.notifyPurchase. onCreate reads the request, fetches the item's
 * details from the platform, builds an IabHelper and queries what the user already owns. It then
 * gets an order id from the server, launches the Play purchase flow with that id as developer
 * payload, and confirms the result with the server before consuming non-subscription items. The
 * listeners chain into each other and share the inherited requestId, orderId, payload and
 * marketItemID fields, plus mHelper and mPurchase. Almost every terminal path notifies once and
 * then calls finish().
 */
package com.fenvozo.stovesdkcore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Each listener below is one step of the purchase chain. The step that follows is picked by the
 * return code it receives, so the object's fields must stay valid between asynchronous callbacks.
 */
public class GoogleIabFragment extends StoveCoreIabFragment {

    private final String TAG = "GoogleIabFragment";
    /**
     * Upper bound on confirmOrder retries counted by retryCount.
     */
    private static final int CONST_RETRY_COUNT = 3;
    /**
     * "Y" marks a subscription item, which is bought with the "subs" type and never consumed.
     * Anything else, including null, is handled as a consumable in-app item.
     */
    private String subscribeYn = "N";
    /**
     * Incremented only in retryOrderConfirm and never reset here, so the retry budget covers the
     * whole life of this fragment.
     */
    private int retryCount = 0;

    // The helper object
    private IabHelper mHelper;
    /**
     * The purchase currently being confirmed or consumed. It is set by the purchase-finished
     * listener or by the inventory query, and the confirm, retry and consume steps all read it.
     */
    private Purchase mPurchase;

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    /**
     * Handles the platform item-info reply, the first server step. On success it stores the
     * subscription flag, market item id and price, then starts billing setup. Every failure is
     * reported to the caller and ends the fragment.
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {

        @Override
        public void onLoadSuccess(ItemInfoResult itemInfoResult) {
            if (itemInfoResult != null) {
                int returnCode = itemInfoResult.getReturn_code();
                String returnMessage = itemInfoResult.getReturn_message();
                // 0 means success. A success without a market item id is still fatal, because
                // every later IabHelper call is keyed by marketItemID.
                if (returnCode == 0) {
                    subscribeYn = itemInfoResult.getContext().getSubscribe_yn();
                    marketItemID = itemInfoResult.getContext().getMarketItemID();
                    marketItemPrice = itemInfoResult.getContext().getPrice();
                    if (marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase",
                                31111,
                                "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31111,
                                "MarketItemId is null", payload));
                        finish();
                    } else {
                        googleBillingInIt();
                    }
                } else if (returnCode == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int result, String returnMessage, String accessToken) {
                            if (result == 0 && !StoveUtils.isNull(accessToken)) {
                                getItemInfo(itemInfoListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));
                                finish();
                            }
                        }
                    });
                } else {
                    // Any other server code is passed through unchanged to the caller.
                    StoveToast.showDevToast(getActivity(), "Purchase",
                            returnCode, returnMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                            returnCode, returnMessage, payload));
                    finish();
                }
            } else {
                // A null body is reported as the same 40000 session error used for a failed token
                // refresh.
                StoveToast.showDevToast(getActivity(), "Purchase",
                        40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));
                finish();
            }
        }

        // A transport-level failure forwards the loader's own code and message.
        @Override
        public void onLoadFail(int errorCode, String errorMessage) {
            StoveToast.showDevToast(getActivity(), "Purchase",
                    errorCode, errorMessage);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                    errorCode, errorMessage, payload));
            finish();
        }
    };

    /**
     * Receives the Play purchase result, which arrives through handleActivityResult. A failure is
     * mapped to an SDK code, the saved restore info is cleared and the fragment finishes. A
     * success for the requested SKU is checked against the order id sent as developer payload
     * before it is confirmed with the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            StoveLogger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            StoveLogger.d(TAG, "Purchase Response: " + result.getResponse()
                    + "Purchase Message: " + result.getMessage());
            // The purchase is stored before the failure check, so the confirm and retry steps can
            // reuse it.
            mPurchase = purchase;
            if (result.isFailure()) {


                StoveLogger.e(TAG, "GooglePlayBilling Error: " + result.getMessage());
                StoveToast.showToast(getActivity(), result.getMessage());
                // IabHelper error codes map to SDK error codes 31101..31108
                switch (result.getResponse()) {
                    case -1008:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31108,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                    case -1007:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31107,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                    case -1006:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31106,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                    case -1005:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31105,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                    case -1004:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31104,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                    case -1003:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31103,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                    case -1002:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31102,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                    case -1001:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31101,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                    default:
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                                31002,
                                result.getMessage(),
                                orderId,
                                payload));
                        break;
                }
                // The restore entry is keyed by orderId and was written by saveRestoreOrderInfo
                // before the flow was launched.
                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                finish();
                return;
            } else if (purchase.getSku().equals(marketItemID)) {
                // Outside the "live" launching zone, purchase details are logged, and a
                // subscription is confirmed at once without the payload check below.
                if (!OnlineSetting.getInstance().getLaunchingZone()
                        .equals("live")) {
                    StoveLogger.i(TAG, "developerPayLoad  : " + purchase.getDeveloperPayload());
                    StoveLogger.i(TAG, "marketOrderId  : " + purchase.getOrderId());
                    StoveLogger.i(TAG, "orderId  : " + orderId);
                    StoveLogger.i(TAG, "originalJosn  : " + purchase.getOriginalJson());
                    if (purchase.getItemType().equals("subs")) {
                        confirmOrder(purchase.getOrderId(), purchase.getToken(), confirmOrderListener);
                        return;
                    }
                }

                // The developer payload must equal the orderId passed to launchPurchaseFlow. A
                // mismatch is reported as 31113, the restore entry is dropped and the host
                // activity is closed.
                if (!purchase.getDeveloperPayload().equals(orderId)) {
                    StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                            31113,
                            "Payload verification fail. check hack.",
                            orderId,
                            payload));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Confirmation uses the market order id and purchase token, and its reply goes
                    // to confirmOrderListener.
                    confirmOrder(purchase.getOrderId(), purchase.getToken(), confirmOrderListener);
                }
            }
        }
    };

    /**
     * Handles the SKU details query that comes before ordering. It rewrites the display price from
     * Play's data, keeps the details as JSON in productInfo, and then requests a server order id.
     * If the inventory or the SKU's details are missing, it reports 31111.
     */
    IabHelper.QueryInventoryFinishedListener mGetSkuDetailsListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inv) {
            if (inv != null) {
                SkuDetails details = inv.getSkuDetails(marketItemID);
                if (details != null) {
                    // Micros are widened to double and not divided. Example: currency "USD" and
                    // 1990000 micros give marketItemPrice "USD 1990000.0". With an empty currency
                    // code, the server price from item info is kept.
                    double priceAmount = details.getPriceAmountMicros();
                    if (!TextUtils.isEmpty(details.getPriceCurrencyCode())) {
                        marketItemPrice = details.getPriceCurrencyCode() + " " + priceAmount;
                    }

                    productInfo = StoveGson.gson.toJson(details);

                    // The order id comes back to onOrderLoadListener, which launches the purchase
                    // flow.
                    getOrderId(onOrderLoadListener);
                } else {
                    StoveToast.showToast(getActivity(), "Failed to query inventory: Not exist skuDetails");
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                            31111,
                            "Failed to query : Not exist skuDetails",
                            payload));
                    finish();
                }
            } else {
                StoveToast.showToast(getActivity(), "Failed to query inventory: Not exist Inventory");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                        31111,
                        "Failed to query : Not exist Inventory",
                        payload));
                finish();
            }
        }
    };

    /**
     * Listener that's called when we finish querying the items owned
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            StoveLogger.d(TAG, "Query inventory finished.");

            // mHelper is null once onDestroy or onDetach has disposed it, so this callback can
            // outlive the helper. That case is reported as 20000.
            if (mHelper == null) {
                StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                        20000,
                        "IabHelper Problem. IabHelper is null.",
                        payload));
                finish();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                StoveToast.showToast(getActivity(), "Failed to query inventory: " + result);
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                        result.getResponse(),
                        result.getMessage(),
                        payload));
                finish();
                return;
            } else {

                StoveLogger.d(TAG, "Query inventory was successful.");
                StoveLogger.d(TAG, "inventory = " + inventory.hasPurchase(marketItemID));
                // An owned consumable whose payload holds an order id and which has a token is
                // confirmed with the server, as an unfinished earlier order. Without them it is
                // consumed blindly. An owned subscription, or no owned item, goes straight to the
                // SKU details query.
                if (inventory.hasPurchase(marketItemID)) {

                    mPurchase = inventory.getPurchase(marketItemID);

                    if (mPurchase.getItemType().equals("inapp")) {
                        StoveLogger.d(TAG, "We have Item. Consuming it.");

                        String developerPayload = inventory.getPurchase(marketItemID)
                                .getDeveloperPayload();
                        StoveLogger.d(TAG, "developerPayload : " + developerPayload);
                        // orderId is overwritten with the owned purchase's payload, so the
                        // confirmation and restore cleanup refer to the earlier order.
                        orderId = developerPayload;

                        if (!StoveUtils.isNull(orderId) && !StoveUtils.isNull(mPurchase.getToken())) {
                            confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
                        } else {
                            // After this consume, mConsumeAvalableCheckListener continues with the
                            // SKU details query when it succeeds.
                            mHelper.consumeAsync(inventory.getPurchase(marketItemID),
                                    mConsumeAvalableCheckListener);
                        }
                    } else {
                        StoveLogger.d(TAG, "We have Item(Subscribe)");
                        mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
                    }
                } else {
                    mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
                }
            }
        }
    };

    /**
     * Handles the server's reply to confirmOrder. Code 0 finishes the purchase. 90001 refreshes
     * the token and confirms again. 20025 consumes the item and starts a fresh order. A null body,
     * a load failure or any other code spends one retry from retryOrderConfirm before it is
     * reported as final through failToConfirmOrder.
     */
    LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener = new LoadTask.OnLoadListener<ConfirmOrderResult>() {
        @Override
        public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
            if (confirmOrderResult != null) {
                int returnCode = confirmOrderResult.getReturn_code();
                String returnMessage = confirmOrderResult.getReturn_message();

                if (returnCode == 0) {
                    // Only non-subscription items are consumed, and only after the server has
                    // accepted them. Consumption runs asynchronously, while the notify and finish
                    // below do not wait for it.
                    if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
                        try {
                            mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The order id and payload reported here come from the server's reply, not
                    // from local fields.
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                            returnCode,
                            returnMessage,
                            confirmOrderResult.getContext().getOrderID(),
                            confirmOrderResult.getContext().getPayload()));
                    StoveShare.removePurchaseRestoreInfo(getActivity(),
                            confirmOrderResult.getContext().getOrderID());
                    // This closes the host activity directly instead of calling finish().
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else if (returnCode == 90001) {
                    // After a successful token refresh, the confirm is resent with mPurchase
                    // without spending a retry. A failed refresh spends a retry, and 40000 is
                    // reported only once the retries are gone.
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int result, String returnMessage, String accessToken) {
                            if (result == 0 && !StoveUtils.isNull(accessToken)) {
                                confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
                            } else {
                                if (!retryOrderConfirm()) {
                                    StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                }
                            }
                        }
                    });
                } else if (returnCode == 20025) {
                    // For 20025 the item is consumed as above, and then getOrderId restarts
                    // ordering, which leads again to onOrderLoadListener and a new purchase flow.
                    if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
                        try {
                            mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    getOrderId(onOrderLoadListener);
                } else {
                    if (!retryOrderConfirm()) {
                        failToConfirmOrder(returnCode, returnMessage);
                    }
                }
            } else {
                if (!retryOrderConfirm()) {
                    failToConfirmOrder(-1, "confirmOrderResult is null");
                }
            }
        }

        @Override
        public void onLoadFail(int errorCode, String errorMessage) {
            // When the retries are used up after a load failure, the purchase is consumed before
            // failure is reported, whatever subscribeYn holds.
            if (!retryOrderConfirm()) {
                mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                failToConfirmOrder(errorCode, errorMessage);
            }

        }
    };

    /**
     * Returns true when it has taken a retry. Example: retryCount 0, 1 and 2 each resend
     * confirmOrder and return true; at 3 it returns false and the caller reports the failure. When
     * mPurchase is null a retry is still counted and true is returned, but nothing is resent.
     */
    private boolean retryOrderConfirm() {
        StoveLogger.i(TAG, "retryOrderConfirm()");
        if (retryCount < GoogleIabFragment.CONST_RETRY_COUNT) {
            retryCount += 1;
            if (mPurchase != null) {
                confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
            }
            return true;
        }

        return false;
    }

    /**
     * Handles the server order creation. On success it stores the new orderId and launches the
     * Play purchase flow with that id as developer payload. 90001 refreshes the token and requests
     * the order again; other outcomes are reported and the fragment finishes.
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult orderResult) {

            if (orderResult != null) {
                int returnCode = orderResult.getReturn_code();
                String returnMessage = orderResult.getReturn_message();

                if (returnCode == 0) {
                    orderId = orderResult.getContext().getOrderID();

                    // Subscriptions use the "subs" overload of launchPurchaseFlow, and no restore
                    // info is saved for them.
                    if (!StoveUtils.isNull(subscribeYn) && subscribeYn.equals("Y")) {
                        mHelper.launchPurchaseFlow(getActivity(), marketItemID,
                                "subs", RC_REQUEST,
                                mPurchaseFinishedListener, orderId);
                    } else {
                        // For consumables, restore info is saved before launch, so an interrupted
                        // purchase can be picked up later. Each terminal path of the purchase
                        // listener then removes it by orderId.
                        saveRestoreOrderInfo();
                        mHelper.launchPurchaseFlow(getActivity(), marketItemID,
                                RC_REQUEST, mPurchaseFinishedListener, orderId);
                    }
                } else if (returnCode == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int result, String returnMessage, String accessToken) {
                            if (result == 0 && !StoveUtils.isNull(accessToken)) {
                                getOrderId(onOrderLoadListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                finish();
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(getActivity(), "Purchase",
                            returnCode, returnMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                            returnCode, returnMessage, payload));
                    finish();
                }
            } else {
                StoveToast.showDevToast(getActivity(), "Purchase",
                        40000, "Network Error.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                        40000,
                        "Network Error.",
                        payload));
                finish();
            }
        }

        @Override
        public void onLoadFail(int errorCode, String errorMessage) {
            StoveToast.showDevToast(getActivity(), "Purchase",
                    errorCode, errorMessage);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                    errorCode, errorMessage, payload));
            finish();
        }
    };

    /**
     * Used after server confirmation, when the outcome has already been reported. A failed consume
     * is only shown as a toast and does not change the result.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: "
                    + result);

            if (result.isSuccess()) {
                StoveLogger.d(TAG, "Consumption successful. Provisioning.");
            } else {
                StoveToast.showToast(getActivity(), "Error while consuming: " + result);
            }
            StoveLogger.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Used to clear an owned consumable before a new purchase. Success continues to the SKU
     * details query; failure reports the IabHelper response and ends the purchase.
     */
    IabHelper.OnConsumeFinishedListener mConsumeAvalableCheckListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: "
                    + result);

            if (result.isSuccess()) {
                StoveLogger.d(TAG, "Consumption successful. Provisioning.");
                mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
            } else {
                StoveToast.showToast(getActivity(), "Error while consuming: " + result);
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                        result.getResponse(), result.getMessage(), payload));
                finish();
            }

            StoveLogger.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Init starts a fresh purchase with an inventory query. Restore rebuilds the helper to process
     * an activity result that arrived when no helper existed.
     */
    private enum GoogleBilingType {
        Init, Restore
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request id, message and payload come from the host activity's intent. Purchase work
        // starts only when initPurchase accepts the message.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            final String MSG = getActivity().getIntent().getStringExtra("palmple_message");
            payload = getActivity().getIntent().getStringExtra("payload");
            if (initPurchase(MSG)) {
                getItemInfo(itemInfoListener);

            }
        }
    }

    /**
     * Entered from itemInfoListener once marketItemID is known; the -1 codes and null intent are
     * unused in Init mode.
     */
    private void googleBillingInIt() {
        googleBilling(GoogleBilingType.Init, -1, -1, null);
    }

    /**
     * Creates a new IabHelper with the stored billing key and starts its asynchronous setup. The
     * setup callback then runs the inventory query or replays an activity result, depending on
     * bilingType. A missing key is reported as 31109.
     */
    private void googleBilling(final GoogleBilingType bilingType, final int requestCode,
                               final int resultCode, final Intent data) {
        StoveLogger.d(TAG, "googleBilling() - " + bilingType);

        String inAppBillingKey = StoveShare.getInAppBillingKey(getActivity());
        if (!StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d(TAG, "mInAppBillingKey != null");

            // A finishing or detached activity stops setup silently, with no notification.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // create the helper, passing it our context and the public key to verify signatures with
            mHelper = new IabHelper(getActivity(), inAppBillingKey);

            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    StoveLogger.d(TAG, "IabHelper Setup finished.");

                    // A setup failure reports the IabHelper response and message in both modes.
                    if (result.isFailure()) {
                        // Oh noes, there was a problem.
                        StoveToast.showToast(getActivity(), "IabHelper Problem setting up in-app billing(" + String.valueOf(bilingType) + "): " + result);
                        StoveNotifier.notifyPurchase(new PurchaseModel(
                                requestId,
                                result.getResponse(),
                                result.getMessage(),
                                payload));
                        if (bilingType == GoogleBilingType.Restore) {
                            StoveLogger.d(TAG, "Restore - initHelper is fail");
                        }

                        finish();
                        return;
                    } else if (mHelper == null) {
                        StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
                        StoveNotifier.notifyPurchase(new PurchaseModel(
                                requestId,
                                20000,
                                "IabHelper Problem. IabHelper is null.",
                                payload));
                        finish();
                        return;
                    } else {
                        // IAB is fully set up. Now, let's get an inventory of stuff
                        StoveLogger.d(TAG, "IabHelper Setup successful");
                        // In Restore mode, mHelper is already set at this point, so an unhandled
                        // result passed back to onActivityResult takes its first branch and does
                        // not rebuild the helper again.
                        switch (bilingType) {
                            case Init:
                                StoveLogger.d(TAG, "Querying inventory.");
                                mHelper.queryInventoryAsync(mGotInventoryListener);
                                break;

                            case Restore:
                                StoveLogger.d(TAG, "Restore Mode - call mPurchaseFinishedListener");
                                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                                    GoogleIabFragment.this.onActivityResult(requestCode, resultCode, data);
                                } else {
                                    StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
                                }
                                break;
                        }


                    }

                }
            });
        } else {
            StoveLogger.i(TAG, "mInAppBillingKey == null");
            StoveToast.showDevToast(getActivity(), "Purchase",
                    31109, "InappBillingKey is null");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId,
                    31109,
                    "InappBillingKey is null", payload));
            finish();
        }
    }

    /**
     * Routes the purchase activity result to IabHelper, which calls mPurchaseFinishedListener for
     * RC_REQUEST. If the helper has been disposed, it is rebuilt through googleBilling in Restore
     * mode before the result is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StoveLogger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            StoveLogger.e(TAG, "mHelper is not null");
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
                StoveLogger.d(TAG, "onActivityResult requestCode,  resultCode, data = "
                        + requestCode + "," + resultCode + "," + data);
            } else {
                StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
            }
        } else {
            StoveLogger.e(TAG, "mHelper is null");
            // Setup is asynchronous, so the result is handled only later, in the setup callback.
            googleBilling(GoogleBilingType.Restore, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disposing and nulling the helper here lets the helper-null checks in the callbacks catch
     * late replies.
     */
    @Override
    public void onDestroy() {

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Also done on detach; the null check keeps dispose from running twice when both callbacks
     * occur.
     */
    @Override
    public void onDetach() {

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        super.onDetach();
    }
}
