package com.tencent.midas.oversea.api.request;

// Stand-in for Midas's product-info channel interface.

import android.content.Context;

import java.util.List;

public interface IGetProduct {
    void getProductInfo(Context context, List<String> productList, IProductInfoCallback callback);
}
