package com.tencent.midas.oversea.api;

// Stand-in for Midas's IGetPurchaseCallback, a callback type that the restore channel receives.

public interface IGetPurchaseCallback {
}
