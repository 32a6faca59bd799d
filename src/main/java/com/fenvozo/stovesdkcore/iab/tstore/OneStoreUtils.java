/*
 * Talks to the store's IapPlugin command channel to cancel a subscription or read purchase
 * history. Results go back only through listener callbacks. cancelRequest first loads item info
 * from the server to get the market item id. It then sends a change_product_properties command
 * built by makeCommandCancelSubscriptionRequest. On a "0000" reply it posts the first product's
 * status code to the server's subscribe endpoint. historyRequest sends a request_purchase_history
 * command built by makeCommandHistoryRequest and hands back the first product. Both read the app
 * id from the OnlineSetting singleton, and both create a plugin when the caller passes none.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.SubscribeCancelEntity;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneStoreUtils {

    /**
     * Receives true only when the whole chain succeeds and the server's reply carries return_code
     * 0. Every other outcome arrives as false.
     */
    public interface OnCancelListener{
        void onResponse(boolean cancelResult);
    }

    /**
     * On true, product is the first product from the store reply. On false, product is null.
     */
    public interface OnHistoryListener{
        void onResponse(boolean historyResult, Response.Product product);
    }

    /**
     * 취소된 item에 대해 skt에 결과를 요청한다.
     */
    public static void cancelRequest(IapPlugin iapPlugin, final Context context, final String itemId, final OnCancelListener listener){
        // Only this market type is supported. Other markets get a toast posted to the main looper,
        // because a Toast needs a looper thread, and the listener gets false.
        if(!"SKT_T_STORE".equals(Stove.getMarketType())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Not support market.", Toast.LENGTH_SHORT).show();
                }
            });
            listener.onResponse(false);
            return;
        }

        final IapPlugin plugin;

        // A caller-supplied plugin is reused. Otherwise a new one is built from the launching
        // zone: "live" selects "release" mode, and any other value selects "development".
        if(iapPlugin == null){
            plugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live")?"release":"development");
        } else {
            plugin = iapPlugin;
        }

        // The item is looked up on the server first because the cancel command needs the market
        // item id, not the SDK item id passed in.
        LoadManager.startLoad(new ItemInfoLoader(context, itemId, new LoadTask.OnLoadListener<ItemInfoResult>() {
            @Override
            public void onLoadSuccess(ItemInfoResult result) {
                if (result != null) {
                    int return_code = result.getReturn_code();
                    // Only return_code 0 continues. A nonzero code or a null result falls through
                    // to the false at the end of onLoadSuccess.
                    if (return_code == 0) {
                        final String market_item_id = result.getContext().getMarketItemID();

                        String request = makeCommandCancelSubscriptionRequest(market_item_id);
                        // 요청
                        Bundle reqMeta = plugin.sendCommandRequest(request, new IapPlugin.RequestCallback() {
                            public void onResponse(IapResponse data) {
                                // A null reply or one with zero content length is treated as a
                                // failure and reaches the false below.
                                if (data != null && data.getContentLength() > 0) {
                                    Response response = StoveGson.gson.fromJson(data.getContentToString(), Response.class);
                                    if (response == null) {
                                        listener.onResponse(false);
                                        return;
                                    }

                                    // Both conditions are needed: code "0000" and at least one
                                    // product. Only the first product is used, and its status code
                                    // is sent to the server.
                                    if (response.result.code.equals("0000") && response.result.product.size() > 0) {
                                        Response.Product product = response.result.product.get(0);
                                        if(product != null){
                                            // The member number is turned into a String by
                                            // concatenation with an empty string.
                                            SubscribeCancelEntity subscribeCancelEntity =
                                                    new SubscribeCancelEntity(OnlineSetting.getInstance().getGameId(), ""+Stove.getAccountInfo().getMember_no()
                                                            , itemId, Stove.getMarketType(), product.status.code);
                                            // From here the listener is answered only by the
                                            // Volley success or error callback, once the queued
                                            // request finishes.
                                            JsonObjectRequest req = StoveUtils.newStoveRequest(context, Request.Method.POST, StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, subscribeCancelEntity,
                                                    new com.android.volley.Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            try {
                                                                // getInt throws when return_code is missing or not a
                                                                // number. The catch then leads to the false below.
                                                                if (jsonObject.getInt("return_code") == 0) {
                                                                    listener.onResponse(true);
                                                                    return;
                                                                }
                                                            } catch (Exception e2) {
                                                                // ignore.
                                                            }
                                                            listener.onResponse(false);
                                                        }
                                                    },
                                                    new com.android.volley.Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError volleyError) {
                                                            StoveLogger.e("", "", volleyError);
                                                            listener.onResponse(false);
                                                        }
                                                    });
                                            RequestManager.getInstance(context).addToRequestQueue(req);
                                            // Returning here keeps the false at the end of this
                                            // callback from also reaching the listener.
                                            return;
                                        }

                                    }
                                }
                                listener.onResponse(false);
                            }

                            public void onError(String code, String msg, String errMsg) {
                                listener.onResponse(false);
                            }
                        });
                        // The returned Bundle is checked straight away. A missing Bundle or one
                        // without "req.id" is taken to mean the command was not accepted, and the
                        // listener gets false.
                        if (reqMeta == null || !reqMeta.containsKey("req.id")) {
                            listener.onResponse(false);
                        }
                        // This return skips the false at the end of onLoadSuccess. Once the
                        // command has been sent, the outcome comes from the plugin callback.
                        return;
                    }
                }
                listener.onResponse(false);
            }

            @Override
            public void onLoadFail(int code, String message) {
                listener.onResponse(false);
            }
        }));
    }


    /**
     * Sends a purchase-history command for one item id and reports the first returned product.
     * Plugin selection works as in cancelRequest.
     */
    public static void historyRequest(IapPlugin iapPlugin, Context context, final String itemId, final OnHistoryListener listener){
        IapPlugin plugin;

        if(iapPlugin == null){
            plugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live")?"release":"development");
        } else {
            plugin = iapPlugin;
        }

        String requestString = makeCommandHistoryRequest(itemId);
        // 요청
        Bundle reqMeta = plugin.sendCommandRequest(requestString, new IapPlugin.RequestCallback() {
            public void onResponse(IapResponse data) {
                if (data != null && data.getContentLength() > 0) {
                    // Any exception while parsing or reading the reply is swallowed and ends in
                    // the false below.
                    try {
                        Response response = StoveGson.gson.fromJson(data.getContentToString(), Response.class);
                        if (response == null) {
                            listener.onResponse(false, null);
                            return;
                        }

                        // A "0000" reply with an empty product list still ends in false.
                        if (response.result.code.equals("0000")) {
                            if(response.result.product.size() > 0){
                                Response.Product product = response.result.product.get(0);
                                listener.onResponse(true, product);
                                return;
                            }
                        }
                    } catch(Exception e) {
                        // ignore
                    }
                }
                listener.onResponse(false, null);
            }
            public void onError(String code, String msg, String errMsg) {
                listener.onResponse(false,null);
            }
        });
        // Same synchronous check as in cancelRequest: no Bundle or no "req.id" means the listener
        // gets false with a null product.
        if (reqMeta == null || !reqMeta.containsKey("req.id")) {
            listener.onResponse(false,null);
        }
    }

    /*
        <option hint="purchase history">
               {
                 "method": "request_purchase_history",
                 "param": {
                   "appid": "0000001",
                   "product_id": [ "0000gp002" ]
               }
            }
        </option>
     */
    public static String makeCommandHistoryRequest(String product_id){
        // The result stays "" if building the JSON throws, and that empty string is what gets sent
        // as the command.
        String strRequest = "";

        try {
            JSONObject requestJson = new JSONObject();

            requestJson.put("method", "request_purchase_history");
            JSONObject paramJson = new JSONObject();

            // AppId Send
            paramJson.put("appid", OnlineSetting.getInstance().getMarketGameId());

            // ProductId Send
            JSONArray pidArray = new JSONArray();
            // The single id is wrapped in a one-element array, matching the list shape shown in
            // the sample above.
            pidArray.put(product_id);
            paramJson.put("product_id", pidArray);

            requestJson.put("param", paramJson);
            strRequest = requestJson.toString();
        }
        catch(Exception e)
        {

        }
        return strRequest;
    }

    /*
        <option hint="cancel_subscription">
           {
             "method": "change_product_properties",
             "param": {
               "appid": "0000001",
               "product_id": [ "0000gp001" ],
               "action": "cancel_subscription"
           }
        </option>
    */
    public static String makeCommandCancelSubscriptionRequest(String product_id){
        // The result stays "" if building the JSON throws.
        String strRequest = "";

        try {
            JSONObject requestJson = new JSONObject();

            // Method Send
            requestJson.put("method", "change_product_properties");
            JSONObject paramJson = new JSONObject();

            // AppId Send
            paramJson.put("appid", OnlineSetting.getInstance().getMarketGameId());

            // ProductId Send
            JSONArray pidArray = new JSONArray();
            pidArray.put(product_id);
            paramJson.put("product_id", pidArray);
            // Unlike the history request, this command carries an action field, set here to
            // cancel_subscription.
            paramJson.put("action", "cancel_subscription");

            requestJson.put("param", paramJson);
            strRequest = requestJson.toString();
        }
        catch(Exception e)
        {

        }

        return strRequest;
    }
}
