package com.facebook.login;

// Stand-in for the Facebook SDK's login manager. There is no Facebook app here, so a login
// request ends as canceled (on the main thread) unless a test sets the user it signs in as, and
// logOut clears the current token.

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Date;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    /** Only a test sets this: the Graph user (id, name, email) a login signs in as. */
    public static volatile JSONObject user;

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        cancel();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        cancel();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void cancel() {
        final FacebookCallback<LoginResult> callback = mCallback;
        final JSONObject me = user;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (me == null) {
                        callback.onCancel();
                        return;
                    }
                    AccessToken token = new AccessToken("fb-" + me.optString("id"), new Date(System.currentTimeMillis() + 3600000L));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            });
        }
    }
}
