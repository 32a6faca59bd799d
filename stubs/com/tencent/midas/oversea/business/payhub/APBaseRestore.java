package com.tencent.midas.oversea.business.payhub;

// Stand-in for Midas's restore channel base.

import android.content.Context;

import com.tencent.midas.oversea.api.IAPPayUpdateCallBack;
import com.tencent.midas.oversea.api.ICallback;
import com.tencent.midas.oversea.api.IGetPurchaseCallback;
import com.tencent.midas.oversea.api.IPostProvideCallback;

import java.util.List;

public abstract class APBaseRestore {
    public abstract void init(Context context, ICallback callback);

    public abstract void getPurchaseList(Context context, IGetPurchaseCallback callback);

    public abstract void postProvide(List<String> needPostList, IPostProvideCallback callback);

    public abstract void restore(Context context, String unProvide, IAPPayUpdateCallBack callback);
}
