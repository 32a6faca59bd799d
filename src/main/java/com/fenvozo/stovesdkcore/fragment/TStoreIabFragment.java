/*
 * Carries one in-app purchase through the TStore billing plugin and the game server, and reports
 * the outcome through StoveNotifier.notifyPurchase. Control runs from onCreate, or from
 * onRequestPermissionsResult once RECEIVE_SMS is granted, through initPurchase and getItemInfo
 * into itemInfoListener, then getOrderId into onOrderLoadListener, then requestPayment, whose
 * plugin callback calls confirmOrder and, for subscriptions, sends the subscription dates to the
 * server. The steps share the request id, payload, order id, market item id and subscription flag.
 * The plugin created just before getItemInfo is needed by both the history check and the payment.
 * A server code of 90001 at any of the three server steps refreshes the access token and tries
 * that step again.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.SubscribeInfoEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as requestId, payload, orderId, marketItemID and the nickname, member and market
 * order fields are not declared here and so come from StoveCoreIabFragment; finish, initPurchase,
 * getItemInfo, getOrderId, confirmOrder and failToConfirmOrder are called on it too.
 */
public class TStoreIabFragment extends StoveCoreIabFragment {
    private final String TAG = TStoreIabFragment.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code falls through that switch with nothing done.
     */
    private final int REQ_PERMISSION = 99;

    /**
     * Created only after initPurchase accepts the message, right before getItemInfo, so the
     * history lookups and sendPaymentRequest that follow always find it set; onDestroy exits and
     * clears it.
     */
    private IapPlugin mPlugin;
    /**
     * Holds the "req.id" from the Bundle sendPaymentRequest returns; nothing else in this class
     * reads it.
     */
    private String mRequestId;
    /**
     * Defaults to "N", so an item is handled as a one-off purchase unless item info says "Y"; the
     * checks use "Y".equals, so a null flag from the server also counts as not a subscription.
     */
    private String mSubscriptionYn = "N";
    /**
     * App label, sent as the third argument of sendPaymentRequest.
     */
    private String mGameName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGameName = StoveUtils.getAppLabel(getContext());

        // Without the launching intent there is no message to parse, so the purchase is reported
        // at once as 31108 with whatever requestId and payload the base class already holds.
        if (getActivity().getIntent() != null) {
            // Read before the permission check, so that a denial answers with the request id and payload too.
            requestId   = getActivity().getIntent().getStringExtra("palmple_requestid");
            try {
                // Read as initPurchase reads it, so that a payload of any JSON type comes back as text.
                payload = new JSONObject(getActivity().getIntent().getStringExtra("palmple_message")).optString("payload");
            } catch (JSONException e) {
                // Not JSON: initPurchase answers 39002 once the permission is granted.
            }
            // RECEIVE_SMS must be granted before the plugin is created; when it is missing the
            // flow stops here and goes on in onRequestPermissionsResult.
            int permSms = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
            if (permSms != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        REQ_PERMISSION);
            }
            else {
                String msg  = getActivity().getIntent().getStringExtra("palmple_message");

                // When initPurchase returns false, no plugin is created and no item lookup starts.
                if(initPurchase(msg)){
                    // Only the launching zone "live" selects the plugin's "release" environment;
                    // any other zone, for example "qa", maps to "development".
                    String env = OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development";
                    mPlugin = IapPlugin.getPlugin(getActivity(), env);
                    // Starts the server chain; the plugin must already exist because the item info
                    // listener may pass it to historyRequest.
                    getItemInfo(itemInfoListener);
                }
            }
        } else {
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31108, "TStore Intent is null.", payload));
            finish();
        }
    }

    /**
     * Handles the item lookup: code 0 stores the market item id, price and subscription flag and
     * moves on to an order; 90001 refreshes the token and repeats the lookup; any other code is
     * reported as it came, and a null result as 40000, before the screen finishes.
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        @Override
        public void onLoadSuccess(ItemInfoResult result) {
            if(result != null) {
                int returnCode = result.getReturn_code();
                String message = result.getReturn_message();
                if(returnCode == 0) {
                    marketItemID = result.getContext().getMarketItemID();
                    marketItemPrice = result.getContext().getPrice();
                    mSubscriptionYn = result.getContext().getSubscribe_yn();

                    // A missing market item id would leave sendPaymentRequest with nothing to buy,
                    // so the purchase stops here as 31111.
                    if(marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null", payload));
                        finish();
                    } else {
                        // For a subscription the plugin's purchase history is read first, so an
                        // item still in force is not bought twice.
                        if ("Y".equals(mSubscriptionYn)) {
                            OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() {
                                @Override
                                public void onResponse(boolean isSuccess, Response.Product product) {
                                    // Only a successful history lookup with validity below 1, for
                                    // example 0, lets the order go ahead; validity of 1 or more,
                                    // or a failed lookup, is refused with 31114. The &&
                                    // short-circuit keeps product from being read when isSuccess
                                    // is false.
                                    if (isSuccess && product.validity < 1) {
                                        getOrderId(onOrderLoadListener);
                                    } else {
                                        onLoadFail(31114, "Exist subscribe item.");
                                    }
                                }
                            });
                        } else {
                            getOrderId(onOrderLoadListener);
                        }
                    }
                } else if (returnCode == 90001) {
                    // The refresh succeeds only with error code 0 and a non-empty token; then the
                    // same lookup runs again with the same listener, so each further 90001 leads
                    // to one more refresh.
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String exception, String token) {
                            if (errorCode == 0 && !StoveUtils.isNull(token)) {
                                getItemInfo(itemInfoListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                finish();
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(getActivity(), "Purchase", returnCode, message);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, message, payload));
                    finish();
                }
            } else {
                // A null result is reported as the same 40000 session error used when the refresh
                // fails.
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));
                finish();
            }
        }

        @Override
        public void onLoadFail(int errorCode, String exception) {
            StoveToast.showDevToast(getActivity(), "Purchase", errorCode, exception);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errorCode, exception, payload));
            finish();
        }
    };

    /**
     * Handles order creation: code 0 takes the order id and the server's payload and starts
     * payment; 90001 refreshes the token and calls getOrderId again; any other code or a null
     * result ends the purchase.
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult orderResult) {
            if (orderResult != null) {
                int returnCode = orderResult.getReturn_code();
                String message = orderResult.getReturn_message();
                if (returnCode == 0) {
                    orderId = orderResult.getContext().getOrderID();
                    // From here on, the payload reported to the game is the one the server
                    // returned with the order, not the one read from the intent.
                    payload = orderResult.getContext().getPayload();
                    // The boolean from requestPayment is not looked at; the outcome arrives only
                    // through the plugin callback.
                    requestPayment();
                } else if (returnCode == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String exception, String token) {
                            if (errorCode == 0 && !StoveUtils.isNull(token)) {
                                getOrderId(onOrderLoadListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                finish();
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(getActivity(), "Purchase", returnCode, message);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, message, payload));
                    finish();
                }
            } else {
                // Unlike the item listener, a null order result is worded as a network error,
                // though it keeps the code 40000.
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error.", payload));
                finish();
            }
        }

        @Override
        public void onLoadFail(int errorCode, String exception) {
            StoveToast.showDevToast(getActivity(), "Purchase", errorCode, exception);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errorCode, exception, payload));
            finish();
        }
    };

    /**
     * Sends the payment to the plugin with the order id and an empty fifth argument, then handles
     * the answer in a callback: "0000" leads to server confirmation, "9100" becomes 31105, other
     * store codes are passed on as integers, and a missing, empty or null-parsed body becomes
     * 20000. Returns true only when the Bundle returned at once carries a non-empty "req.id".
     */
    private boolean requestPayment() {
        boolean result = false;

        final String marketGameId = OnlineSetting.getInstance().getMarketGameId();
        Bundle requestBundle = mPlugin.sendPaymentRequest(marketGameId, marketItemID, mGameName,
                orderId, "", new IapPlugin.RequestCallback() {
                    @Override
                    public void onResponse(IapResponse data) {
                        // getContentLength above 0 rejects an empty body; for a missing or empty
                        // body, any restore record stored under this order id is removed before
                        // 20000 is reported.
                        if (data != null && data.getContentLength() > 0) {
                            String json = data.getContentToString();
                            // Gson maps the JSON text onto Response; a null result is answered as
                            // 20000, like an empty body.
                            Response dodoResponse = StoveGson.gson.fromJson(json, Response.class);
                            if (dodoResponse == null) {
                                StoveLogger.d(TAG, "onResponse() invalid response data");
                                StoveToast.showToast(getActivity(), "onResponse() invalid response data");
                                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "onResponse() invalid response data", payload));
                                finish();
                            } else if (dodoResponse.result.code.equals("0000")) {
                                StoveLogger.d(TAG, "Success to purchase. TStore Side. Starting OrderConfirm to StoveSide.");

                                // The restore record holds the item, order, nickname, member,
                                // request id and payload. It is saved before confirmOrder runs,
                                // and this class removes it only in the confirmation success
                                // branches below, so a confirmation that is cut off leaves it
                                // saved under the order id.
                                OrderRestoreInfoEntity restoreInfoEntity = new OrderRestoreInfoEntity();
                                restoreInfoEntity.setMarketItemId(marketItemID);
                                restoreInfoEntity.setOrderId(orderId);
                                restoreInfoEntity.setNickNameNo(nicknameNo);
                                restoreInfoEntity.setSenderNickNameNo(sNicknameNo);
                                restoreInfoEntity.setReceiverMemberNo(rMemberNo);
                                restoreInfoEntity.setReceiverNickNameNo(rNicknameNo);
                                restoreInfoEntity.setRequestId(requestId);
                                restoreInfoEntity.setPayload(payload);

                                StoveShare.addPurchaseRestoreInfo(getActivity(), restoreInfoEntity);

                                confirmOrder(dodoResponse.result.txid, dodoResponse.result.receipt, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                    @Override
                                    public void onLoadSuccess(final ConfirmOrderResult confirmOrderResult) {
                                        if(confirmOrderResult != null) {
                                            final int returnCode = confirmOrderResult.getReturn_code();
                                            final String message = confirmOrderResult.getReturn_message();
                                            StoveLogger.d(TAG, "ConfirmOrderResult payload:" + confirmOrderResult.getContext().getPayload());
                                            if (returnCode == 0) {
                                                // For a subscription, success is followed by a fresh
                                                // history lookup, and the status and dates found
                                                // there are sent to the server before success is
                                                // reported.
                                                if ("Y".equals(mSubscriptionYn)) {
                                                    OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() {
                                                        @Override
                                                        public void onResponse(boolean isSuccess, Response.Product product) {
                                                            // Only a successful lookup with validity of 1 or
                                                            // more sends the subscription details on.
                                                            if (isSuccess && product.validity > 0) {
                                                                // Pairs the order id with the status code and the
                                                                // start and end dates the store reports for the
                                                                // item.
                                                                SubscribeInfoEntity paramObject = new SubscribeInfoEntity(orderId, product.status.code, product.startDate, product.endDate);
                                                                // Sent as a PUT to the order-subscribe URL; the
                                                                // success report below takes its order id and
                                                                // payload from the confirmation answer, not from the
                                                                // fields.
                                                                JsonObjectRequest volleyRequest = StoveUtils.newStoveRequest(getContext(), com.android.volley.Request.Method.PUT, StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, paramObject, new com.android.volley.Response.Listener<JSONObject>() {
                                                                    @Override
                                                                    public void onResponse(JSONObject response) {
                                                                        try {
                                                                            // Only return_code 0 completes the purchase; a
                                                                            // different code, or a response without that key,
                                                                            // which getInt rejects with a JSONException, falls
                                                                            // through to the 39001 report.
                                                                            if (response.getInt("return_code") == 0) {
                                                                                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                                                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, message, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));
                                                                                // The activity is checked for null because this runs
                                                                                // from a network callback, after the fragment may
                                                                                // already have left its activity.
                                                                                if (getActivity() != null) {
                                                                                    getActivity().finish();
                                                                                }
                                                                                return;
                                                                            }
                                                                        }catch (Exception e){
                                                                            StoveLogger.e(TAG, "", e);
                                                                        }

                                                                        // Reached both on a non-zero return_code and after a
                                                                        // caught exception, so both cases are reported with
                                                                        // the same code 39001.
                                                                        onLoadFail(39001, "Network Error");
                                                                    }
                                                                }, new com.android.volley.Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error) {
                                                                        // A failed PUT at the transport level is reported
                                                                        // with the same 39001 as an update the server
                                                                        // refused.
                                                                        onLoadFail(39001, "Network Error");
                                                                    }
                                                                });

                                                                // The request runs only once it is added to the
                                                                // shared RequestManager queue.
                                                                RequestManager.getInstance(getActivity()).addToRequestQueue(volleyRequest);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // A one-off item is complete once it is confirmed:
                                                    // the restore record is dropped first, then the game
                                                    // is told the order id and payload.
                                                    StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, message, orderId, payload));
                                                    if (getActivity() != null) {
                                                        getActivity().finish();
                                                    }
                                                }
                                            } else if (returnCode == 90001) {
                                                // On 90001 the token is refreshed and confirmOrder
                                                // is repeated with marketOrderId and marketTokenId
                                                // from the base class; this retry has its own
                                                // listener and does not repeat the subscription
                                                // step.
                                                StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                                    @Override
                                                    public void onComplete(int errorCode, String exception, String token) {
                                                        if (errorCode == 0 && !StoveUtils.isNull(token)) {
                                                            confirmOrder(marketOrderId, marketTokenId, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                                                @Override
                                                                public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                                                                    if (confirmOrderResult != null) {
                                                                        int returnCode = confirmOrderResult.getReturn_code();
                                                                        String message = confirmOrderResult.getReturn_message();
                                                                        if (returnCode == 0) {
                                                                            StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                                                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, message, orderId, payload));
                                                                            if (getActivity() != null) {
                                                                                getActivity().finish();
                                                                            }
                                                                        } else {
                                                                            // Any non-zero code from the retried confirmation,
                                                                            // including another 90001, goes to
                                                                            // failToConfirmOrder with no second refresh.
                                                                            failToConfirmOrder(returnCode, message);
                                                                        }
                                                                    } else {
                                                                        failToConfirmOrder(-1, "confirmOrderResult is null");
                                                                    }
                                                                }

                                                                @Override
                                                                public void onLoadFail(int errorCode, String exception) {
                                                                    failToConfirmOrder(errorCode, exception);
                                                                }
                                                            });
                                                        } else {
                                                            // When the refresh fails, the purchase is reported
                                                            // as 40000 with the order id attached.
                                                            StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Codes other than 0 and 90001, a null answer and a
                                                // load failure all end in failToConfirmOrder.
                                                failToConfirmOrder(returnCode, message);
                                            }
                                        } else {
                                            failToConfirmOrder(-1, "confirmOrderResult is null");
                                        }
                                    }

                                    @Override
                                    public void onLoadFail(int errorCode, String exception) {
                                        failToConfirmOrder(errorCode, exception);
                                    }
                                });
                            } else if (dodoResponse.result.code.equals("9100")) {
                                StoveLogger.d(TAG, "Failed to request to purchase a item #0");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, dodoResponse.result.message, payload));
                                finish();
                            } else {
                                StoveLogger.d(TAG, "Failed to request to purchase a item #1");
                                // Other store codes are forwarded as numbers, so a result code
                                // "1001" reaches the game as 1001 with the store's message.
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(dodoResponse.result.code), dodoResponse.result.message, payload));
                                finish();
                            }
                        } else {
                            StoveLogger.d(TAG, "onResponse() response data is null");
                            StoveToast.showToast(getActivity(), "onResponse() response data is null");
                            StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "onResponse() response data is null", payload));
                            finish();
                        }
                    }

                    @Override
                    public void onError(String reqId, String errCode, String errMsg) {
                        StoveLogger.d(TAG, "Failed to request to purchase a item #2");
                        // The plugin's error code goes through Integer.parseInt the same way, so
                        // an errCode of "2001" is reported as 2001 with the plugin's message.
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(errCode), errMsg, payload));
                        finish();
                    }
                });

        // The Bundle returned at once is read only for its request id; the payment result arrives
        // later through the callback above.
        if (requestBundle != null) {
            mRequestId = requestBundle.getString("req.id");
            if (mRequestId != null && mRequestId.length() != 0) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Exits the plugin before the base class is torn down, and clears the field so the plugin
        // is not exited twice.
        if(mPlugin != null) {
            mPlugin.exit();
            mPlugin = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Goes on with the flow that onCreate stopped for the SMS permission; it walks
        // grantResults in step with permissions and acts only on RECEIVE_SMS.
        switch (requestCode) {
            case REQ_PERMISSION:
                for (int i = 0; i < grantResults.length; i++) {
                    if(Manifest.permission.RECEIVE_SMS.equals(permissions[i])) {
                        // A denial is shown as an alert first; the game hears 31105 and the screen
                        // finishes only when the alert's click listener runs.
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                            S.showAlert(getActivity(), S.getString(getActivity(), "common_alert_notice_permissionerror"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, "RECEIVE_SMS permission deniend.", payload));
                                    finish();
                                }
                            });
                        }else{
                            // Same start as the granted branch of onCreate: parse the message,
                            // pick the plugin environment from the launching zone, then fetch item
                            // info.
                            String msg  = getActivity().getIntent().getStringExtra("palmple_message");

                            if(initPurchase(msg)){
                                String env = OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development";
                                mPlugin = IapPlugin.getPlugin(getActivity(), env);
                                getItemInfo(itemInfoListener);
                            }
                        }
                    }
                }

                break;
        }
    }
}
