package com.zalbefen.hkhd.backend;

import com.lorrazo.ba.ct.UserApp;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in (stubs/) on a free loopback port for one test, with the state of
 * stubs/backend-data.json, and points the running app at it through the app's own server
 * address setting (and the fallback list the auto-login tries). Use as {@code @Rule public BackendRule backend = new BackendRule();} in a
 * Robolectric test.
 */
public class BackendRule extends ExternalResource {
    private BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0);
        UserApp.setServerAddr(server.getBaseUrl());
        // the auto-login falls back through this list: keep it on this machine too
        UserApp.serverAddrList = server.getBaseUrl();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public BackendServer getServer() {
        return server;
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }
}
