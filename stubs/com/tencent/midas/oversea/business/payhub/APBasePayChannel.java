package com.tencent.midas.oversea.business.payhub;

// Stand-in for Midas's pay channel base. UIHandler takes the channel's outcome (30 cancel,
// 55 success, 56 error); this stand-in only logs it, and nothing here reports a payment by itself.

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.midas.oversea.comm.APLog;

import org.json.JSONObject;

public abstract class APBasePayChannel {
    protected Context mContext;
    protected String mBillNo;
    protected GoodsItem mGoodsItem = new GoodsItem();

    public Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            APLog.i("APBasePayChannel", "pay channel result " + msg.what + " " + msg.obj);
        }
    };

    public boolean needProxyActivity() {
        return false;
    }

    protected boolean needOrder() {
        return false;
    }

    public abstract void pay(Activity act, JSONObject param);

    public static class GoodsItem {
        public String productid;
    }
}
