/*
 * Stand-in for Google Play services' App Indexing entry point here (the service can't be had).
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
