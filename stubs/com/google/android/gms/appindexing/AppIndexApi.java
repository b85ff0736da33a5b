/*
 * Stand-in for Google Play services app indexing, which Maven Central does not serve. A plain
 * stand-in with only the members the app calls: it indexes nothing and reaches no service.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/** Tells the index that the user started or ended an action. */
public interface AppIndexApi {

    /**
     * Returns nothing here, while in Play services start and end each return a
     * PendingResult<Status>.
     */
    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
