/*
 * Stand-in for Google Play services' AppIndexApi here (the service can't be had): reports each
 * action that is started and ended to Android's log instead of to Google.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {

    public static final String TAG = "AppIndexApi";

    /**
     * Ignores the client, unlike Play services.
     */
    public void start(GoogleApiClient client, Action action) {
        Log.i(TAG, "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.i(TAG, "end " + action);
    }
}
