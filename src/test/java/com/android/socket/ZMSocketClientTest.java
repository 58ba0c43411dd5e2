package com.android.socket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.push.PushManager;
import com.android.push.huawei.HuaweiPushMessageReceiver;
import com.android.zmpush.ManufacturerPushCallback;
import com.android.zmpush.SocketEventListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The push socket, set up as SocketKeepAliveTask and ManufacturerPushTask set it up, with its server address pointed at
// a server socket of this test: the vendor token goes to the server (again after the server drops the line), the
// server's notifications are shown, once each.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ZMSocketClientTest {
    // Start-up work on background threads may fail on the servers, which are not reachable; collected only.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    private static Notification await(NotificationManager manager, int id) throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(manager).getNotification(id) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(manager).getNotification(id);
    }

    private static String message(int id, String title) {
        return "{\"type\":\"notification\",\"data\":{\"msg_id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"Open to claim\","
                + "\"click_url\":\"https://gift.example/" + id + "\",\"click_type\":\"inner\"}}";
    }

    @Test
    public void vendorTokenReachesThePushServerOnEachConnectionAndEachServerNotificationIsShownOnce() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10_000);
            ZMSocketClient.connect("127.0.0.1", server.getLocalPort()).setCallback(new SocketEventListener(app));
            ZMSocketClient.init(app);
            PushManager.setCallback(new ManufacturerPushCallback(app));
            Robolectric.buildService(HuaweiPushMessageReceiver.class).create().get().onNewToken("hw-token-1");
            // the network comes up: the client connects and sends what waited
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();

            String registrationLine;
            try (Socket client = server.accept()) {
                registrationLine = new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8)).readLine();
                JSONObject sent = new JSONObject(registrationLine);
                assertEquals("notification", sent.getString("type"));
                JSONObject registration = new JSONObject(sent.getString("data"));
                assertEquals("huawei", registration.getString("manufacturer"));
                assertEquals("hw-token-1", registration.getString("push_id"));
                assertEquals(app.getPackageName(), registration.getString("pkgname"));

                PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), UTF_8), true);
                out.println(message(5, "Gift ready"));
                assertEquals("Gift ready", await(manager, 5).extras.getString(Notification.EXTRA_TITLE));
                manager.cancelAll();
                out.println(message(5, "Gift ready"));
                out.println(message(6, "Second gift"));
                assertEquals("Second gift", await(manager, 6).extras.getString(Notification.EXTRA_TITLE));
                assertNull(shadowOf(manager).getNotification(5));
            }
            // the server dropped the line; once the client has seen it, the next network change connects again
            for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "push-socket-read".equals(t.getName())); i++) {
                Thread.sleep(10);
            }
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            try (Socket client = server.accept()) {
                client.setSoTimeout(10_000);
                assertEquals(registrationLine, new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8)).readLine());
            }
        }
    }
}
