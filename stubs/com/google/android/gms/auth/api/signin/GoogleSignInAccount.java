package com.google.android.gms.auth.api.signin;

// Stand-in for a signed-in Google account.

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mDisplayName;

    /**
     * Public here only; Play services gives apps no such constructor.
     */
    public GoogleSignInAccount(String email, String displayName) {
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
