package com.tencent.midas.oversea.api;

// Stand-in for Midas's IPostProvideCallback, a callback type that the restore channel receives.

public interface IPostProvideCallback {
}
