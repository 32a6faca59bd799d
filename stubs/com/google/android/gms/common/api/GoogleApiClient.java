package com.google.android.gms.common.api;

// Stand-in for Google Play services' API client. Play services are not on this device, so
// connect() ends in onConnectionFailed and never in onConnected.

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

    private GoogleApiClient() {
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.add(listener);
    }

    public void connect() {
        // Listeners run at once inside connect(), unlike Play services, which reports the result
        // later on a callback.
        for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
            listener.onConnectionFailed(new ConnectionResult());
        }
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api, GoogleSignInOptions options) {
            return this;
        }

        /**
         * Callbacks are dropped here, while Play services keeps and calls them.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
