/*
 * Stand-in for Google Play services' GoogleApiClient here (the service can't be had): connects to
 * nothing, and writes each connect and disconnect, with the APIs it was built with, to Android's log.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public static final String TAG = "GoogleApiClient";

    private final List<Api> apis;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    /**
     * Only logs here. Play services connects asynchronously.
     */
    public void connect() {
        Log.i(TAG, "connect " + apis);
    }

    public void disconnect() {
        Log.i(TAG, "disconnect " + apis);
    }

    public static final class Builder {

        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
