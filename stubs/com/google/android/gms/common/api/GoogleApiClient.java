// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection to the games service. Each client is its own player. Callbacks are posted on the
 * main thread, never called from connect() itself.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** addApi and addScope: the stand-in has one API and grants every scope. */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    /** Every client of the current Application; a new Application starts a fresh list. */
    private static final List<GoogleApiClient> clients = new ArrayList<>();
    private static Context application;
    private static int playerCount;

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final String playerId;
    private boolean signedOut;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
        playerCount++;
        playerId = "player-" + playerCount;
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            clients.clear();
        }
        clients.add(this);
    }

    /**
     * Posts onConnected(null), or onConnectionFailed when the player has signed out. Does nothing
     * while connected or already connecting.
     */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return; // disconnect() came first
            }
            connecting = false;
            if (signedOut) {
                ConnectionResult result = new ConnectionResult(() -> signedOut = false);
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(result);
                }
            } else {
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    /** Stand-in only: the id of this client's player. */
    public String getPlayerId() {
        return playerId;
    }

    /** Stand-in only: what Games.signOut does; the next connect() fails until resolved. */
    public void signOut() {
        signedOut = true;
    }

    /** Stand-in only: the ids of the players whose clients are connected now. */
    public static ArrayList<String> connectedPlayerIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (GoogleApiClient client : clients) {
            if (client.connected) {
                ids.add(client.playerId);
            }
        }
        return ids;
    }
}
