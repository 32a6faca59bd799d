/*
 * Relays payment SDK events into native code. The payment library calls the two interface methods,
 * and each one logs the event and passes it to a matching native method, along with the integer
 * stored by SetPtr. SetPtr should run before any callback, because m_observer stays 0 until then.
 */
package com.elriren.apollo.pay;

import android.app.Activity;
import android.util.Log;

import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;

public class APPayGameServiceCallBack extends Activity implements
        IAPPayGameServiceCallBack {

    private String tag = "[IAPPayGameServiceCallBack]";

    /**
     * Handle sent to native code on every callback; only SetPtr assigns it.
     */
    private int m_observer;
    public void SetPtr(int ptr){
        m_observer = ptr;
        Log.i(tag,"Get ptr:" + m_observer);
    }

    @Override
    public void PayGameNeedLogin() {
        Log.i(tag,"PayGameNeedLogin");
        cbPayGameNeedLogin(m_observer);
    }

    private native void cbPayGameNeedLogin(int ptr);

    @Override
    public void PayGameServiceCallBack(APPayResponseInfo payResponseInfo) {

        Log.i(tag,"PayGameServiceCallBack:" + payResponseInfo.resultMsg +
                        "stat:"+ payResponseInfo.payState +
                        "providstat"+payResponseInfo.provideState+
                        "resultCode:" + payResponseInfo.resultCode+
                        "realSaveNum:" + payResponseInfo.realSaveNum
        );
        cbPayGameServiceCallBack(m_observer,payResponseInfo);
    }

    private native void cbPayGameServiceCallBack(int ptr, APPayResponseInfo payResponseInfo);

}
