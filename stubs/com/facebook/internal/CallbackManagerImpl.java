package com.facebook.internal;

// Stand-in for the Facebook SDK's callback manager and its request codes. No Facebook screen
// runs here, so no activity result is ever its own.

import android.content.Intent;

import com.facebook.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public enum RequestCodeOffset {
        Login(0),
        Share(1),
        AppInvite(3);

        private final int mOffset;

        RequestCodeOffset(int offset) {
            mOffset = offset;
        }

        public int toRequestCode() {
            return 0xface + mOffset;
        }
    }
}
