/*
 * Fetches product details from the Stove SDK. getProductInfo captures the currently registered SDK
 * observer by reflection, installs a one-shot observer and invokes SDK call 15. The api_id 15
 * answer's item_info array is converted by getJSONString into the JSON string passed to
 * IProductInfoCallback, and the captured observer is then reinstalled. Messages with other api_ids
 * are forwarded to the captured observer in the meantime.
 */
package com.tencent.midas.oversea.business.payhub.stove;

import android.content.Context;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.tencent.midas.oversea.api.request.IGetProduct;
import com.tencent.midas.oversea.api.request.IProductInfoCallback;
import com.tencent.midas.oversea.comm.APLog;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class APProductInfo implements IGetProduct {
    private static final String LOGTAG = APProductInfo.class.getSimpleName();
    private static final String ERROR = "-1";

    /**
     * Shared by all calls on this instance. It is set on the first capture and cleared when an
     * api_id 15 answer restores it.
     */
    private StoveNotifier.StoveObserver oldObserver = null;


    @Override
    public void getProductInfo(Context act, List<String> productList, final IProductInfoCallback callback) {
        StoveNotifier.StoveObserver newObserver = new StoveNotifier.StoveObserver() {
            @Override
            public void onReceive(String msg) {
                // On the api_id 15 answer, callback receives ret, msg and the item list, and the
                // earlier observer is reinstalled. An api_id 15 answer that cannot be parsed yields
                // ret "-1" with the exception text and raw message as msg.
                boolean receiveMsg = false;
                try {
                    JSONObject jo = new JSONObject(msg);
                    int apiId = jo.getInt("api_id");

                    if (apiId == 15) {
                        APLog.i(LOGTAG, "response: " + msg);
                        receiveMsg = true;
                        // The item list is nested under "context". If it is missing, an exception
                        // is thrown after receiveMsg is set, so the error branch below still
                        // answers the callback.
                        JSONArray jsonArr = jo.getJSONObject("context").getJSONArray("item_info");
                        // return_code is turned into a string so it has the same type as the ERROR
                        // value "-1" in the ret field.
                        String returnCode = "" + jo.getInt("return_code");
                        String returnMessage = jo.getString("return_message");

                        callback.onProductInfoResp(getJSONString(returnCode, returnMessage, jsonArr));
                    } else {
                        // Not a product info response: pass it on to the previously registered observer
                        if (oldObserver != null) {
                            oldObserver.onReceive(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown before the message is recognised as api_id 15 (not JSON,
                    // no api_id) are only printed. The message is neither forwarded nor answered,
                    // and the observer stays registered.
                    if (receiveMsg) {
                        callback.onProductInfoResp(getJSONString(ERROR, e.toString() + "\nresponse: " + msg, null));
                    }
                } finally {
                    if (receiveMsg) {
                        StoveSdk.getInstance().addStoveObserver(oldObserver);
                        oldObserver = null;
                    }
                }
            }
        };

        // The observer is registered before the SDK call so the answer cannot arrive while no
        // handler for api_id 15 is installed.
        addNewObserver(newObserver);
        StoveSdk.getInstance().invoke(act, 15);
    }

    /**
     * Builds the callback JSON. An item
     * {"item_id":"gem1","price":100,"currency":"USD","amount":10} becomes
     * {"productId":"gem1","price":100,"currency":"USD","amount":10} inside "productInfo". With no
     * array, productInfo is "". If an item lacks a field, the result holds only ret "-1" and msg.
     */
    private String getJSONString(String retCode, String retMsg, JSONArray productInfoArr) {
        JSONObject dataJo = new JSONObject();
        JSONArray jsono = new JSONArray();

        try {
            dataJo.put("ret", retCode);
            dataJo.put("msg", retMsg);

            if (productInfoArr != null) {
                for (int i = 0; i < productInfoArr.length(); i++) {
                    JSONObject stoveJo = productInfoArr.getJSONObject(i);
                    JSONObject midasJo = new JSONObject();

                    midasJo.put("productId", stoveJo.getString("item_id"));
                    midasJo.put("price", stoveJo.getInt("price"));
                    midasJo.put("currency", stoveJo.getString("currency"));
                    midasJo.put("amount", stoveJo.getInt("amount"));
                    jsono.put(midasJo);
                }
                // productInfo is added only after every item converts. Any missing or mistyped
                // field aborts the loop before this point.
                dataJo.put("productInfo", jsono);
            } else {
                dataJo.put("productInfo", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                dataJo.put("ret", ERROR);
                dataJo.put("msg", e.toString());
            } catch (Exception ignored) {
            }
        }
        return dataJo.toString();
    }

    private void addNewObserver(StoveNotifier.StoveObserver handler) {

        try {
            Field instanceField = StoveNotifier.class.getDeclaredField("instance");
            Field observerField = StoveNotifier.class.getDeclaredField("observer");
            if (instanceField != null && observerField != null) {
                instanceField.setAccessible(true);
                observerField.setAccessible(true);
                StoveNotifier instance = (StoveNotifier) instanceField.get(null);

                // The null check keeps the first captured observer when getProductInfo is called
                // again before an answer. Otherwise the second capture would store the previous
                // call's own observer as the one to restore.
                if (instance != null && oldObserver == null) {
                    APLog.i(LOGTAG, "save old observer success!");
                    oldObserver = (StoveNotifier.StoveObserver) observerField.get(instance);
                }
            }
        } catch (Exception e) {
            APLog.i(LOGTAG, "save old observer fail! Exception : " + e.toString());
            e.printStackTrace();
        }

        StoveSdk.getInstance().addStoveObserver(handler);
    }
}
