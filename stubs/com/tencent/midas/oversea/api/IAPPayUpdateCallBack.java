package com.tencent.midas.oversea.api;

// Stand-in for Midas's IAPPayUpdateCallBack, a callback type that the restore channel receives.

public interface IAPPayUpdateCallBack {
}
