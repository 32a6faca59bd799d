package com.tencent.midas.oversea.business;

// Stand-in for Midas's pay manager singleton: the app context and the current pay request, which
// the Midas host fills in.

import android.content.Context;

public class APPayMananger {
    private static final APPayMananger INSTANCE = new APPayMananger();

    private Context mContext;
    private final BaseRequest mCurRequest = new BaseRequest();

    public static APPayMananger singleton() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public BaseRequest getCurBaseRequest() {
        return mCurRequest;
    }

    public static class BaseRequest {
        public String offerId;
        private String mOpenId;

        public String getOpenId() {
            return mOpenId;
        }
    }
}
