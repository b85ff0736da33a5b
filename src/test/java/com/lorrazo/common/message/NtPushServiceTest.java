/*
 * Runs NtPushService against a ServerSocket on the loopback address that plays the push server.
 * The helper starts the service, which connects and first sends the JSON init line. Each line the
 * server writes arrives as a recv event, reaches the app's onPushMessageReceived and shows a
 * notification with the given title, and sendMessage writes a line back. Listener events are kept
 * in order in a list, and waitFor polls it while draining the main looper. The second test first
 * points the service at a closed port, then opens it and relies on a short reconnectInterval.
 */
package com.lorrazo.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalbefen.hkhd.main.HKHDApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Swaps in the recording application class for this test class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NtPushServiceTest.PushApp.class)
public class NtPushServiceTest {

    /** The app, recording what reaches UserApp.onPushMessageReceived. */
    public static class PushApp extends HKHDApp {
        final List<String> pushed = new ArrayList<>();

        @Override
        public void onPushMessageReceived(int pushType, String pushContent, Map<String, Object> extraParams) {
            pushed.add(pushContent);
            // The app's own handling still runs after the content is recorded.
            super.onPushMessageReceived(pushType, pushContent, extraParams);
        }
    }

    /**
     * Filled by the listener below in arrival order; the waitFor conditions search it.
     */
    private final List<String> events = new ArrayList<>();
    private final NtPushSvcHelper.MessagePushEvent recorder = new NtPushSvcHelper.MessagePushEvent() {
        public void OnConnected() { events.add("connected"); }
        public void OnDisconnected() { events.add("disconnected"); }
        public void OnSendSuccess(String action) { events.add("sent:" + action); }
        public void OnSendFailure(String action) { events.add("failed:" + action); }
        public void OnMessageRecv(String message) { events.add("recv:" + message); }
    };
    private ServiceController<NtPushService> service;

    /**
     * Destroys the service so its connection and timer do not outlive the test, and restores the
     * 30 s static interval the second test lowers.
     */
    @After
    public void tearDown() {
        if (service != null)
            service.destroy();
        NtPushService.reconnectInterval = 30 * 1000;
    }

    private NtPushSvcHelper startPush(Application app, int port) {
        // The service is registered under "netted" before init, which names the same service.
        NtPushSvcHelper.registerService("netted", NtPushService.class);
        NtPushSvcHelper helper = new NtPushSvcHelper();
        // The arguments are the app, the service name, host, port, the line sent first on connect,
        // an activity class name, the notification title "HKHD", null, and the event listener.
        helper.init(app, "netted", "127.0.0.1", port, "{\"uid\":\"u1\"}",
                "com.lorrazo.common.welcome.WelcomeActivity", "HKHD", null, recorder);
        // the service that the helper started, run as Android would run it
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NtPushService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        service = Robolectric.buildService(NtPushService.class, started).create().startCommand(0, 1);
        return helper;
    }

    /**
     * Checks the condition against a 10 s deadline, idling the main looper between checks so
     * posted callbacks run. A timeout throws AssertionError.
     */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void registeredServiceConnectsReceivesAndSends() throws Exception {
        PushApp app = (PushApp) RuntimeEnvironment.getApplication();
        // Port 0 picks a free port; backlog 1 on loopback only; the try closes the socket at the
        // end.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NtPushSvcHelper helper = startPush(app, server.getLocalPort());
            Socket client = server.accept();
            // A 10 s read timeout makes a missing line fail the test instead of hanging it.
            client.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
            assertEquals("{\"uid\":\"u1\"}", in.readLine());
            waitFor(() -> helper.isConnected());

            // Messages are newline-terminated lines, matching readLine on both sides.
            out.write("新订单已确认\n");
            out.flush();
            waitFor(() -> events.contains("recv:新订单已确认"));
            assertEquals(1, app.pushed.size());
            assertEquals("新订单已确认", app.pushed.get(0));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("HKHD", shadowOf(n).getContentTitle());
            assertEquals("新订单已确认", shadowOf(n).getContentText());

            helper.sendMessage("ping");
            // Idling lets a send posted to the main looper run before readLine blocks waiting for
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("ping", in.readLine());
            waitFor(() -> events.contains("sent:ping"));

            // Closing the accepted socket ends the service's stream, which it reports as
            // disconnected.
            client.close();
            waitFor(() -> events.contains("disconnected"));
            assertFalse(helper.isConnected());
            helper.stop();
        }
    }

    @Test
    public void sendFailsWhileDisconnectedAndTheTimerReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 100 ms retry interval lets the reconnect happen well within the 10 s waits.
        NtPushService.reconnectInterval = 100;
        int port;
        // The probe only finds a free port and is closed right away, so nothing is listening when
        // the service first connects.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // nobody listens yet: the connection fails and a send is refused
        NtPushSvcHelper helper = startPush(app, port);
        waitFor(() -> events.contains("disconnected"));
        helper.sendMessage("ping");
        waitFor(() -> events.contains("failed:ping"));

        // Listening on the same port now lets the service's timed retry connect.
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            Socket client = server.accept();
            client.setSoTimeout(10000);
            assertEquals("{\"uid\":\"u1\"}",
                    new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine());
            waitFor(() -> helper.isConnected());
            // The earlier failure means the events list also holds "disconnected", so "connected"
            // is checked with contains.
            assertTrue(events.contains("connected"));
            helper.stop();
            client.close();
        }
    }
}
