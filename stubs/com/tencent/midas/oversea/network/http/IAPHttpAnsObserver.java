package com.tencent.midas.oversea.network.http;

// Stand-in for Midas's HTTP answer observer.

public interface IAPHttpAnsObserver {
    void onStop(APBaseHttpAns ans);

    void onFinish(APBaseHttpAns ans);

    void onError(APBaseHttpAns ans);
}
