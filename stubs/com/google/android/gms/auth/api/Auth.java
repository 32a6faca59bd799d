package com.google.android.gms.auth.api;

// Stand-in for Google Play services' Auth entry. Play services are not on this device: sign-in
// yields no account unless a test sets SignInApi.account, and sign-out and revoke answer at once.

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final Object GOOGLE_SIGN_IN_API = new Object();

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        /** Only a test sets this: the account the sign-in screen's result carries. */
        public static volatile GoogleSignInAccount account;

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(account);
        }

        public PendingStatus signOut(GoogleApiClient client) {
            return new PendingStatus();
        }

        public PendingStatus revokeAccess(GoogleApiClient client) {
            return new PendingStatus();
        }
    }

    public static class PendingStatus {
        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(new Status());
        }
    }
}
