package com.tencent.imsdk;

// Stand-in for Tencent iMSDK's asynchronous result callback.

public interface IMCallback<T> {
    void onSuccess(T result);

    void onError(IMException exception);
}
