package com.galtenor.kxqp.gs.ui.gaccount;

import static org.junit.Assert.assertEquals;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.quick.sdk.passport.PassportManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

// The account page's game name: loadGameName posts the package list to the server (a server of the
// test's own on this machine) and posts the name it answers; a failed answer posts "".
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class GAccountViewModelTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        ServerUrls.apiHost = server.url();
    }

    @Test
    public void theServersNameIsPostedAndAFailedAnswerPostsEmpty() throws Exception {
        server.answer("/ggacc/gamename", "{\"code\":1,\"data\":{\"pkgname\":\"Some Game\"}}");
        assertEquals("Some Game", load());
        assertEquals(true, server.last("/ggacc/gamename").startsWith("pkglist="));

        server.answer("/ggacc/gamename", "{\"code\":0,\"msg\":\"no game\"}");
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
