package com.pay.api;

// Stand-in for the Midas pay callback interface that the game implements.

public interface IAPPayGameServiceCallBack {
    void PayGameNeedLogin();

    void PayGameServiceCallBack(APPayResponseInfo payResponseInfo);
}
