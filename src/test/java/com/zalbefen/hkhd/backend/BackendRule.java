package com.zalbefen.hkhd.backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lorrazo.ba.ct.UserApp;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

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
        // Port 0 lets the system choose a free port, so tests never clash over one; the URL is
        // read back once the server runs.
        server = BackendServer.start(0);
        // Set before the test body, so the app's first request already goes to this server.
        UserApp.setServerAddr(server.getBaseUrl());
        // the auto-login falls back through this list: keep it on this machine too
        UserApp.serverAddrList = server.getBaseUrl();
        // FileProvider keeps its roots per authority in a static cache, which would still hold
        // the folders of an earlier test's app
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Override
    protected void after() {
        // Each test gets a new server, which starts again from the data file's state.
        server.stop();
    }

    public BackendServer getServer() {
        return server;
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    /** Runs the main looper until the condition holds (the loaders answer on background threads). */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        // At most 400 rounds with 25 ms of sleep each, about 10 s of real time plus the idle work.
        for (int i = 0; i < 400 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // what the background work posted back (e.g. an adapter's new rows) runs too
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here if the condition still does not hold after the last idle.
        assertTrue("condition not reached", cond.call());
    }

    /** The activity the app last asked to start (null if none), taken off Robolectric's list. */
    public static Intent nextStarted() {
        // Each call takes the intent off the list, so a second call gives the next one, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
