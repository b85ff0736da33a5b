/*
 * Stand-in for Google Play services app indexing, which Maven Central does not serve. A plain
 * stand-in with only the members the app calls: it indexes nothing and reaches no service.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/** The thing an action is about: a name and a URL. */
public class Thing {

    final String name;
    final Uri url;

    Thing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    public static class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, url);
        }
    }
}
