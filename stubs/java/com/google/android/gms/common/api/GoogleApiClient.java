// Stand-in for Google Play services' GoogleApiClient: connect() succeeds only while Plus.setAccount(...) holds an account,
// otherwise it fails as a cancelled sign-in (a ConnectionResult without resolution). Each connect() reports on the main looper;
// like the real client, connect() does nothing while the client is already connected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private boolean connected;

    public void connect() {
        // Only a finished connection is guarded, so two connect() calls before the first answer
        // runs post two answers, while Play services ignores connect() when connecting.
        if (connected) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Plus.hasAccount()) {
                    connected = true;
                    if (callbacks != null) callbacks.onConnected(null);
                } else {
                    connected = false;
                    if (failedListener != null) failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.CANCELED));
                }
            }
        });
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    /**
     * A posted connect() still runs afterwards; Play services' disconnect() drops a pending
     * connection.
     */
    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
