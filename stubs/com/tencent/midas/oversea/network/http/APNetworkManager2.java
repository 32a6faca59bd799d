package com.tencent.midas.oversea.network.http;

// Stand-in for Midas's network manager. There is no Midas server: an order upload is never
// delivered and fails with uploadResultCode (-1), unless a test sets that code.

public class APNetworkManager2 {
    private static final APNetworkManager2 INSTANCE = new APNetworkManager2();

    public static int uploadResultCode = -1;

    public static APNetworkManager2 getInstance() {
        return INSTANCE;
    }

    public void uploadOrder(String orderId, String openId, String offerId, IAPHttpAnsObserver observer) {
        APBaseHttpAns ans = new APBaseHttpAns(uploadResultCode);
        if (uploadResultCode == 0) {
            observer.onFinish(ans);
        } else {
            observer.onError(ans);
        }
    }
}
