package com.quick.sdk.passport.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class DomainFetcherTest {

    @Test
    public void storedBackupHostsReplaceTheOriginalAndOthersStayAsTheyAre() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        app.getSharedPreferences("domain_fetcher", 0).edit()
                .putString("api.example", "backup.example")
                .putString("same.example", "same.example").commit();

        DomainFetcher api = DomainFetcher.getFetcher("api.example");
        assertEquals("backup.example", api.getDomain());
        assertTrue(api.isFromBackup());
        assertFalse(DomainFetcher.getFetcher("same.example").isFromBackup());

        DomainFetcher other = DomainFetcher.getFetcher("other.example");
        assertEquals("other.example", other.getDomain());
        assertFalse(other.isFromBackup());
        assertSame(other, DomainFetcher.getFetcher("other.example"));

        // a caller that no longer sees the failing host starts no lookup
        api.refresh(null, "api.example");
        assertEquals("backup.example", api.getDomain());
    }

    @Test
    public void theInterceptorMovesTheHostAloneToTheBackupDomain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        app.getSharedPreferences("domain_fetcher", 0).edit()
                .putString("api.example", "backup.example")
                .putString("same.example", "same.example").commit();
        List<Request> sent = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(DomainInterceptor.INSTANCE)
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();

        client.newCall(new Request.Builder().url("https://www.api.example/login?back=https://www.api.example/done")
                .build()).execute().close();

        assertEquals("https://www.backup.example/login?back=https://www.api.example/done", sent.get(0).url().toString());
    }
}
