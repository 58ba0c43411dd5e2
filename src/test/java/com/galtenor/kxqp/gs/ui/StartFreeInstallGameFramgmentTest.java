package com.galtenor.kxqp.gs.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.NetUtils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import okhttp3.HttpUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The waiting page of a game started without an install (CommonActivity's page 3).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class StartFreeInstallGameFramgmentTest {

    @Rule
    public final LocalServer server = new LocalServer();

    // With no cached package the page downloads the game's package named in the server's answer.
    @Test
    public void aGameWithoutACachedPackageIsDownloaded() throws Exception {
        String info = "{\"pkgs\":[{\"pkg\":\"com.example.game\",\"md5\":\"\",\"url\":\"" + server.url()
                + "apk/game.apk\",\"ver\":\"1\",\"length\":\"2\",\"ishas\":\"0\"}]}";
        server.answer("/apk/downloadnew", AesUtil.xorTransform(Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP), "RESPONSE_DECRYPT_KEY", "base64"));
        server.answer("/apk/game.apk", "{}");
        NetUtils.setExtraInterceptor(chain -> chain.request().url().host().equals("api.gameservice.example")
                ? chain.proceed(chain.request().newBuilder().url(HttpUrl.get(server.url())
                        .resolve(chain.request().url().encodedPath())).build())
                : chain.proceed(chain.request()));
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.putExtra("page", 3);
        intent.putExtra("pkg", "com.example.game");
        intent.setComponent(new ComponentName(app, CommonActivity.class));
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && server.requests("/apk/game.apk").isEmpty() && !host.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse("the package was not downloaded", server.requests("/apk/game.apk").isEmpty());
    }
}
