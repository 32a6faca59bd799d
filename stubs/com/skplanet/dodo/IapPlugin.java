package com.skplanet.dodo;

// Stand-in for OneStore's IAP plugin. There is no store here: every request is taken (its
// Bundle holds "req.id") and answered on the main thread. A payment is always canceled ("9100").
// A command is answered from `subscriptions`: a purchase history lists each product asked for
// (validity 0 and status "NONE" for one never bought), and a subscription cancel succeeds only
// for a subscription in force ("PH00"), which it marks "CANCELED".

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IapPlugin {
    private static final String CANCELED = "{\"result\":{\"code\":\"9100\",\"message\":\"canceled\"}}";
    private static int sNextId = 0;

    /** Subscription status code by product id; empty (nothing bought) unless a test puts "PH00". */
    public static final Map<String, String> subscriptions = new ConcurrentHashMap<String, String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqId, String errCode, String errMsg);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid,
                                     String bpInfo, RequestCallback callback) {
        return answer(CANCELED, callback);
    }

    public Bundle sendCommandRequest(String request, RequestCallback callback) {
        return answer(command(request), callback);
    }

    public void exit() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private static String command(String request) {
        try {
            JSONObject json = new JSONObject(request);
            JSONObject param = json.getJSONObject("param");
            String method = json.getString("method");
            boolean cancel = method.equals("change_product_properties")
                    && "cancel_subscription".equals(param.optString("action"));
            if (!cancel && !method.equals("request_purchase_history")) {
                return failure("unknown command");
            }
            JSONArray ids = param.getJSONArray("product_id");
            JSONArray products = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.getString(i);
                String status = subscriptions.containsKey(id) ? subscriptions.get(id) : "NONE";
                if (cancel) {
                    if (!status.equals("PH00")) {
                        return failure("no subscription in force");
                    }
                    status = "CANCELED";
                    subscriptions.put(id, status);
                }
                products.put(new JSONObject().put("validity", status.equals("PH00") ? 30 : 0)
                        .put("status", new JSONObject().put("code", status)));
            }
            return new JSONObject().put("result", new JSONObject().put("code", "0000").put("message", "success")
                    .put("product", products)).toString();
        } catch (Exception e) {
            return failure("bad command");
        }
    }

    private static String failure(String message) {
        return "{\"result\":{\"code\":\"9999\",\"message\":\"" + message + "\"}}";
    }

    private Bundle answer(final String content, final RequestCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", "req" + (++sNextId));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(new IapResponse(content));
            }
        });
        return bundle;
    }
}
