package com.galtenor.kxqp.gs.user.changephonenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.quick.sdk.passport.PassportManager;
import com.sun.net.httpserver.HttpServer;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

// The change-phone flow: the screen opens on its first step (choose how to confirm the account)
// and back from it closes the screen; binding the new number posts the code, the number and the
// old-account secret to user/modify-phone (a server of the test's own on this machine).
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class NewChangePhoneNumberActivityTest {
    private HttpServer server;
    private volatile String path;
    private volatile String request;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            path = exchange.getRequestURI().getPath();
            request = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            byte[] bytes = "{\"code\":1,\"msg\":\"ok\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ApiManager2.init("http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void opensOnItsFirstStepAndBackClosesIt() {
        NewChangePhoneNumberActivity activity = Robolectric.buildActivity(NewChangePhoneNumberActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("select") instanceof SelectResetWayFragment);
        TextView title = activity.findViewById(ResourceUtil2.getId(activity, "tv_title"));
        assertEquals("Confirm your account", title.getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindingTheNewNumberPostsItWithTheSecret() throws Exception {
        PassportManager.login(1L, "tests-token", 1L);
        ChangePhoneNumberViewModel viewModel = new ChangePhoneNumberViewModel();
        AtomicReference<Response<String>> result = new AtomicReference<>();
        viewModel.getNewPhoneResult().observeForever(result::set);

        viewModel.requestBindNewPhone("123456", "13900139000", "s3cret");
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("/user/modify-phone", path);
        assertTrue(request, request.contains("code=123456"));
        assertTrue(request, request.contains("phone=13900139000"));
        assertTrue(request, request.contains("secret=s3cret"));
        assertTrue(result.get().isSuccess());
    }
}
