/*
 * Runs a purchase through the Stove SDK as a payment channel: pay captures the currently
 * registered SDK observer, installs newObserver, builds the item, nickname and payload parameters
 * and invokes SDK call 5. The observer handles the api_id 5 answer by routing success to
 * handlePaySuccess and cancel or errors to UIHandler messages, then reinstalls the captured
 * observer; messages with other api_ids are forwarded to it. On success the order id is stored in
 * the "stove" SharedPreferences together with the current openid and offerid, and uploadItem reads
 * that entry back and sends it through APNetworkManager2, deleting it once the server answers 0 or
 * ALREADY_CONSUMED. When mType is "bg", a wait dialog stays up until the upload result arrives;
 * otherwise success is signalled at once and the upload runs in the background.
 */
package com.tencent.midas.oversea.business.payhub.stove;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APDataInterface;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.comm.APUICommonMethod;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.APNetworkManager2;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APPay extends APBasePayChannel {
    public final static String SDK_OVERSEA_STOVE_PROVIDE_START = "sdk.oversea.stove.provide.start";
    public final static String SDK_OVERSEA_STOVE_PROVIDE_END = "sdk.oversea.stove.provide.end";

    private static final String LOGTAG = APPay.class.getSimpleName();
    private static final int SUCCESS = 0; //支付成功
    private static final int CANCEL = 31105; //取消支付
    public static final int ALREADY_CONSUMED = 1198; //已上报
    public static final String STOVE = "stove";
    /**
     * Observer that was registered before pay started, read by reflection in addNewObserver. It is
     * put back and reset to null when the api_id 5 answer arrives or pay fails before invoking the
     * SDK.
     */
    private StoveNotifier.StoveObserver oldObserver = null;


    /**
     * Registered only for the length of one pay call. Its finally block re-registers oldObserver,
     * so the next SDK message goes to the earlier observer again.
     */
    StoveNotifier.StoveObserver newObserver = new StoveNotifier.StoveObserver() {

        @Override
        public void onReceive(String msg) {
            APLog.i(LOGTAG, "msg:" + msg);

            boolean receiveMsg = false;

            try {
                JSONObject msgJo = new JSONObject(msg);
                int apiId = msgJo.getInt("api_id");

                // api_id 5 is the call that pay invokes, so only this answer ends the purchase and
                // triggers the restore in finally.
                if (apiId == 5) {
                    receiveMsg = true;
                    int returnCode = msgJo.getInt("return_code");
                    String returnMessage = msgJo.getString("return_message");

                    switch (returnCode) {
                        case SUCCESS:
                            // getString throws if order_id is absent, so a success answer without
                            // an order id ends in the catch block and shows the error tip instead
                            // of calling handlePaySuccess.
                            String orderId = msgJo.getString("order_id");
                            handlePaySuccess(orderId);
                            break;
                        case CANCEL:
                            APLog.i(LOGTAG, "CANCEL");

                            UIHandler.sendEmptyMessage(30);
                            break;
                        default:
                            APLog.i(LOGTAG, "ERROR: " + returnMessage);

                            Message msg1 = Message.obtain();
                            msg1.what = 56;
                            msg1.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
                            UIHandler.sendMessage(msg1);
                            break;
                    }
                } else {
                    // Not a purchase response: pass it on to the previously registered observer
                    if (oldObserver != null) {
                        oldObserver.onReceive(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                APLog.i(LOGTAG, "ERROR");

                Message msg2 = Message.obtain();
                msg2.what = 56;
                msg2.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
                UIHandler.sendMessage(msg2);
            } finally {
                // Skipped for forwarded messages, so newObserver keeps listening until the api_id
                // 5 answer arrives.
                if (receiveMsg) {
                    StoveSdk.getInstance().addStoveObserver(oldObserver);
                    oldObserver = null;
                }
            }
        }
    };


    @Override
    public boolean needProxyActivity() {
        return false;
    }

    @Override
    protected boolean needOrder() {
        // An order is needed only for type "bg", and only then does pay send mBillNo as the
        // payload.
        return APAppDataInterface.singleton().mType.equals("bg");
    }


    /**
     * Reflection reads the notifier's static "instance" field and its "observer" field to keep the
     * current observer in oldObserver. If either field is missing or inaccessible, the exception
     * is logged, oldObserver keeps its previous value, and handler is still registered.
     */
    private void addNewObserver(StoveNotifier.StoveObserver handler) {

        try {
            Field instanceField = StoveNotifier.class.getDeclaredField("instance");
            Field observerField = StoveNotifier.class.getDeclaredField("observer");
            if (instanceField != null && observerField != null) {
                instanceField.setAccessible(true);
                observerField.setAccessible(true);
                StoveNotifier instance = (StoveNotifier) instanceField.get(null);

                if (instance != null) {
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


    /**
     * Splits a query string on '&' and each pair on '='. For "nickNameNo=7&flag&=x&a=b=c" the
     * result is {nickNameNo:"7", flag:"", a:"b"}: "flag" throws at index 1 after key is set, so it
     * maps to ""; "=x" has an empty key and is skipped; only the text between the first and second
     * '=' is kept. A null or empty input gives an empty map.
     */
    public static HashMap<String, String> url2Map(String url) {
        String parameters;
        HashMap<String, String> desHashMap = new HashMap<String, String>();
        try {

            if (!TextUtils.isEmpty(url)) {
                parameters = url;

                String str[] = parameters.split("\\&");

                String key = "";
                String value = "";


                for (int i = 0; i < str.length; i++) {

                    try {
                        value = "";
                        key = str[i].split("\\=")[0];
                        value = str[i].split("\\=")[1];
                    } catch (Exception ex) {

                    }

                    if (!TextUtils.isEmpty(key)) {
                        desHashMap.put(key, value);
                    }

                }
            } else {
                APLog.i("url2Map", "url后参数为空");
            }
        } catch (Exception e) {
            APLog.w("url2Map", e.toString());
        }

        return desHashMap;
    }

    @Override
    public void pay(Activity act, JSONObject param) {

        // The observer is installed before the parameters are validated, so each failure branch
        // below must reinstall oldObserver itself, because no SDK answer will arrive to do it.
        addNewObserver(newObserver);

        JSONObject stoveParas = new JSONObject();
        try {
            stoveParas.put("item_id", mGoodsItem.productid);
            String extras = APDataInterface.singleton().getUserInfo().extras;
            Map<String, String> extraParas = url2Map(extras);
            APLog.i(LOGTAG, "extras:" + extras);

            // nickNameNo comes from the key=value list in the user's extras string, and without it
            // the purchase is not started.
            String nickNameNo = extraParas.get("nickNameNo");

            if (TextUtils.isEmpty(nickNameNo)) {
                StoveSdk.getInstance().addStoveObserver(oldObserver);
                oldObserver = null;

                APLog.i(LOGTAG, "local ERROR");

                Message msg1 = Message.obtain();
                msg1.what = 56;
                msg1.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
                UIHandler.sendMessage(msg1);

                APLog.e(LOGTAG, "nickNameNo is empty");
            } else {
                stoveParas.put("nickname_no", nickNameNo);
                if (APAppDataInterface.singleton().mType.equals("bg")) {
                    stoveParas.put("payload", mBillNo);
                }

                APLog.i(LOGTAG, "pay start, item_id is :" + mGoodsItem.productid);
                APLog.i(LOGTAG, "pay start, payload is :" + mBillNo);
                StoveConfig.STOVE_FLAG_SHOW_LOG = true;
                // The purchase result does not come back here. It arrives asynchronously through
                // newObserver, so the wait dialog is closed right after the call.
                StoveSdk.getInstance().invoke(mContext, 5, stoveParas);
                APUICommonMethod.dismissWaitDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            StoveSdk.getInstance().addStoveObserver(oldObserver);
            oldObserver = null;

            APLog.i(LOGTAG, "local ERROR");

            Message msg1 = Message.obtain();
            msg1.what = 56;
            msg1.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
            UIHandler.sendMessage(msg1);
        }
    }


    /**
     * Stores one entry per order, with orderId as key and {"openid":...,"offerid":...} as value,
     * which are the exact keys uploadItem parses. commit writes synchronously, so the entry is
     * readable when handlePaySuccess calls uploadItem immediately afterwards.
     */
    private void saveOrderId(String orderId) {
        APLog.i(LOGTAG, "saveOrderId orderId is " + orderId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(STOVE, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String openId = APPayMananger.singleton().getCurBaseRequest().getOpenId();
        String offerId = APPayMananger.singleton().getCurBaseRequest().offerId;
        APLog.i(LOGTAG, "saveOrderId offerid is " + offerId);

        JSONObject obj = new JSONObject();
        try {
            obj.put("openid", openId);
            obj.put("offerid", offerId);
            editor.putString(orderId, obj.toString());

            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * retCode 0 means the order was delivered, -1 means the stored entry was missing or
     * unreadable, and any other value is the server's result code.
     */
    private interface Callback {
        void onCallback(int retCode);
    }


    /**
     * The order is saved before uploading, and uploadItem removes the entry only on success, so a
     * failed upload leaves it in the "stove" preferences.
     */
    private void handlePaySuccess(final String orderId) {
        APLog.i(LOGTAG, "handlePaySuccess");
        saveOrderId(orderId);
        if (APAppDataInterface.singleton().mType.equals("bg")) {
            // For "bg" the dialog blocks the UI until uploadItem reports back, and success
            // (message 55) is sent only when retCode is 0.
            String waitDialogStr = APCommMethod.getStringId(mContext, "unipay_abroad_stove_wait");
            APUICommonMethod.showWaitDialog(mContext, waitDialogStr, false, null);
            APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_PROVIDE_START, APMidasPayAPI.singleton().mBuyType, null, null, null);

            uploadItem(orderId, new Callback() {
                @Override
                public void onCallback(int retCode) {
                    APUICommonMethod.dismissWaitDialog();
                    if (retCode == 0) {
                        // A retCode of 0 produces the tag "os_stove_0_0", and a failure such as -1
                        // produces "os_stove_provideerr_-1".
                        APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_PROVIDE_END, APMidasPayAPI.singleton().mBuyType, null, null, "os_stove_0_" + retCode);
                        UIHandler.sendEmptyMessage(55);
                    } else {
                        APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_PROVIDE_END, APMidasPayAPI.singleton().mBuyType, null, null, "os_stove_provideerr_" + retCode);
                        Message msg = Message.obtain();
                        msg.what = 56;
                        msg.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_abroad_stove_provide_error");
                        UIHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            // Outside "bg", success is signalled before the upload, so an upload failure is only
            // reported to APDataReportManager and not shown to the user.
            UIHandler.sendEmptyMessage(55);
            APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_PROVIDE_START, APMidasPayAPI.singleton().mBuyType, null, null, null);

            uploadItem(orderId, new Callback() {
                @Override
                public void onCallback(int retCode) {
                    APUICommonMethod.dismissWaitDialog();
                    if (retCode == 0) {
                        APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_PROVIDE_END, APMidasPayAPI.singleton().mBuyType, null, null, "os_stove_0_" + retCode);
                    } else {
                        APDataReportManager.getInstance().insertData(SDK_OVERSEA_STOVE_PROVIDE_END, APMidasPayAPI.singleton().mBuyType, null, null, "os_stove_provideerr_" + retCode);
                    }
                }
            });
        }
    }

    /**
     * Reads the entry saved by saveOrderId. An empty store, a missing key or a value without
     * openid or offerid all result in callback(-1) with no network call.
     */
    private void uploadItem(final String orderId, final Callback callback) {
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences(STOVE, Context.MODE_PRIVATE);
        Map<String, ?> allstrs = sharedPreferences.getAll();

        if (allstrs.size() == 0) {
            callback.onCallback(-1);
            return;
        }

        if (allstrs.get(orderId) == null) {
            callback.onCallback(-1);
        } else {
            String value = (String) allstrs.get(orderId);
            String openid = "";
            String offerid = "";
            try {
                JSONObject object = new JSONObject(value);
                openid = object.getString("openid");
                offerid = object.getString("offerid");
            } catch (JSONException e) {
                callback.onCallback(-1);
                e.printStackTrace();
                return;
            }

            // Each observer path calls callback exactly once. The stored entry is removed only in
            // onFinish with an accepted code.
            APNetworkManager2.getInstance().uploadOrder(orderId, openid, offerid, new IAPHttpAnsObserver() {
                @Override
                public void onStop(APBaseHttpAns resp) {
                    // Passes the response's result code through unchanged and keeps the stored
                    // entry.
                    callback.onCallback(resp.getResultCode());
                }

                @Override
                public void onFinish(APBaseHttpAns resp) {
                    int retCode = resp.getResultCode();
                    // ALREADY_CONSUMED (1198) counts as delivered. For example, a server answer of
                    // 1198 removes the entry and calls callback(0), which in the "bg" branch sends
                    // success message 55.
                    if (retCode == ALREADY_CONSUMED || retCode == 0) {
                        APLog.i(LOGTAG, "upload orderId :" + orderId + "  success!");
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove(orderId);
                        editor.commit();
                        callback.onCallback(0);
                    } else {
                        callback.onCallback(resp.getResultCode());
                    }
                }

                @Override
                public void onError(APBaseHttpAns resp) {
                    callback.onCallback(resp.getResultCode());
                }
            });
        }
    }
}
