// Stand-in for Google App Indexing's AppIndexApi: keeps the views started and ended through a
// connected client that has AppIndex.API.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {
    public final List<Action> started = new ArrayList<>();
    public final List<Action> ended = new ArrayList<>();

    /**
     * Returns nothing, where the real start gives a PendingResult.
     */
    public synchronized void start(GoogleApiClient client, Action action) {
        if (client.isConnected() && client.hasApi(AppIndex.API)) started.add(action);
    }

    public synchronized void end(GoogleApiClient client, Action action) {
        if (client.isConnected() && client.hasApi(AppIndex.API)) ended.add(action);
    }
}
