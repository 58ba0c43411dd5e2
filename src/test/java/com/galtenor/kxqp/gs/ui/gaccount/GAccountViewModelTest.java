package com.galtenor.kxqp.gs.ui.gaccount;

import static org.junit.Assert.assertEquals;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.quick.sdk.passport.PassportManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

// The account page's game name: loadGameName posts the package list to the server (a server of the
// test's own on this machine) and posts the name it answers; a failed answer posts "".
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class GAccountViewModelTest {
    private HttpServer server;
    private volatile String request;
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ggacc/gamename", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            request = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ServerUrls.apiHost = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theServersNameIsPostedAndAFailedAnswerPostsEmpty() throws Exception {
        answer = "{\"code\":1,\"data\":{\"pkgname\":\"Some Game\"}}";
        assertEquals("Some Game", load());
        assertEquals(true, request.startsWith("pkglist="));

        answer = "{\"code\":0,\"msg\":\"no game\"}";
        assertEquals("", load());
    }

    private static String load() throws InterruptedException {
        GAccountViewModel viewModel = new GAccountViewModel(RuntimeEnvironment.getApplication());
        AtomicReference<String> name = new AtomicReference<>();
        viewModel.getGameName().observeForever(name::set);
        viewModel.loadGameName();
        for (int i = 0; i < 200 && name.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return name.get();
    }
}
