package com.tencent.midas.oversea.api.request;

// Stand-in for Midas's product-info answer callback.

public interface IProductInfoCallback {
    void onProductInfoResp(String resp);
}
