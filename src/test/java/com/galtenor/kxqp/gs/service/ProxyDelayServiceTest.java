package com.galtenor.kxqp.gs.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.zero.support.core.AppContext;

import java.lang.reflect.Field;

import okhttp3.HttpUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The service's game server delay config request, sent to the tests' local server.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class ProxyDelayServiceTest {

    @Rule
    public final LocalServer server = new LocalServer();

    // The request goes out as the encrypted text the service builds, not as the plain JSON.
    @Test
    public void delayConfigRequestIsPostedEncrypted() throws Exception {
        // AesUtil's key is hidden in the code; the tests bring one of their own (as KeyedApplication does).
        Field key = AesUtil.class.getDeclaredField("key");
        key.setAccessible(true);
        key.set(null, "tests-own-key-16");
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        server.answer("/deloydload/ping", "");
        NetUtils.setExtraInterceptor(chain -> chain.proceed(!"api.proxy-delay.example".equals(chain.request().url().host())
                ? chain.request() : chain.request().newBuilder().url(HttpUrl.get(server.url()).resolve(
                chain.request().url().encodedPath())).build()));

        Robolectric.buildService(ProxyDelayService.class, new Intent("com.mibelor.gspace.game_server_delay_config")
                .putExtra("pkgs", "com.example.game")).create().startCommand(0, 1);
        for (int i = 0; i < 250 && server.last("/deloydload/ping") == null; i++) Thread.sleep(20);

        String body = server.last("/deloydload/ping");
        assertNotNull(body);
        assertFalse(body, body.startsWith("{"));
    }
}
