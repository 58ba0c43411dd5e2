package com.galtenor.kxqp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteCode;
import com.quick.sdk.passport.PassportManager;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The API layer as a screen uses it: ApiManager's service for a base URL the caller names (here a server of the
// test's own on this machine), run by ResponseCallExecutor, which turns every outcome into a ResponseData. Under the
// start every client also carries the passport's token interceptor; the user is signed in through PassportManager.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ResponseCallExecutorTest {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private volatile int status;
    private volatile String body;
    private volatile Headers received;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        PassportManager.login(1L, "tests-token", 1L);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/inviteCode", exchange -> {
            received = exchange.getRequestHeaders();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ResponseData<InviteCode> inviteCode() {
        Application app = RuntimeEnvironment.getApplication();
        String baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        ResponseCallExecutor<InviteCode> executor = new ResponseCallExecutor<>(app);
        executor.setCall(ApiManager.getInstance().createCustomApi(app, 3000L, 3000L, baseUrl).getInviteCode());
        return executor.execute2();
    }

    @Test
    public void answerIsDecodedAndTheRequestCarriesTheDeviceHeader() {
        status = 200;
        body = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"code\":\"AB12\"}}";

        ResponseData<InviteCode> result = inviteCode();

        assertEquals(0, result.code);
        assertEquals("AB12", result.data.code);
        assertEquals("application/json", received.getFirst("Content-Type"));
        assertFalse(received.getFirst("device-user").isEmpty());
        assertEquals("tests-token", received.getFirst("token"));
    }

    @Test
    public void serverErrorsKeepTheirCodeOnlyFrom500() {
        status = 503;
        body = "busy";
        assertEquals(503, inviteCode().code);
        status = 404;
        assertEquals(-1, inviteCode().code);
    }

    @Test
    public void anEmptySuccessfulAnswerKeepsTheDefaultResult() {
        status = 204;
        body = "";
        ResponseData<InviteCode> result = inviteCode();
        assertEquals(-1, result.code);
    }

    @Test
    public void unreachableServerGivesMinusTwo() {
        server.stop(0);
        ResponseData<InviteCode> result = inviteCode();
        assertEquals(-2, result.code);
        assertTrue(result.msg, result.msg.contains("Connect"));
    }
}
