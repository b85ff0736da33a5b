/*
 * Stand-in for Google Play services app indexing, which Maven Central does not serve. A plain
 * stand-in with only the members the app calls: it indexes nothing and reaches no service.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }
}
