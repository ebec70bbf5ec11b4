// Stand-in for Google App Indexing's Action (a page view to report).
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public final String type;
    public final String name;
    public final Uri webUrl;
    public final Uri appUri;

    /**
     * The real Action exposes no public fields.
     */
    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }
}
