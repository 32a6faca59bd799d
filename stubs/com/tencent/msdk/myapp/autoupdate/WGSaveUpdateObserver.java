package com.tencent.msdk.myapp.autoupdate;

// Stand-in for Tencent MSDK's app-store (YYB) update observer; its callbacks do nothing until
// overridden.

public class WGSaveUpdateObserver {
    public void OnCheckNeedUpdateInfo(long sizeApk, String newFeature, long sizePatch, int ret, String downloadUrl, int updateType) {
    }

    public void OnDownloadAppProgressChanged(long total, long loaded) {
    }

    public void OnDownloadAppStateChanged(int ret, int errorCode, String errorMsg) {
    }

    public void OnDownloadYYBProgressChanged(String url, long total, long loaded) {
    }

    public void OnDownloadYYBStateChanged(String url, int ret, int errorCode, String errorMsg) {
    }
}
