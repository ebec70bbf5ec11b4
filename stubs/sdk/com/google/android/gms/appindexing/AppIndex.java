// Stand-in for Google App Indexing's AppIndex: the API to build a client with, and the AppIndexApi.
package com.google.android.gms.appindexing;

public final class AppIndex {
    /**
     * A bare marker object, not a real Api.
     */
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
