package com.zalbefen.hkhd.backend;

import android.support.v4.content.FileProvider;

import com.lorrazo.ba.ct.UserApp;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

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
        // FileProvider keeps its roots per authority in a static cache, which would still hold
        // the folders of an earlier test's app
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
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
