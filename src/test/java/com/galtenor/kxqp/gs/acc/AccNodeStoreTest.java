package com.galtenor.kxqp.gs.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.quick.sdk.passport.PassportManager;
import com.zero.support.core.api.ApiManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The accelerate nodes of the games: the node the server (one of the test's own on this machine) hands out,
// and the stored acceleration state.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class AccNodeStoreTest {
    @Rule
    public final LocalServer server = new LocalServer();

    // The game's node is addressed as its ip and port.
    @Test
    public void aGamesNodeAddressIsItsIpAndPort() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/deloydload/pkgnode", "{\"code\":1,\"data\":{\"gameNode\":{\"ip\":\"10.0.0.5\",\"port\":\"8443\"}}}");
        ApiManager2.init(server.url());
        AccNodeStore.instance.createGameNode("com.example.game", "jp", "0");
        assertEquals("10.0.0.5:8443", AccNodeStore.instance.getNodeAddress("com.example.game"));
    }

    // A state read back from its stored JSON is a string of its own; an empty one is still empty.
    @Test
    public void anEmptyStateReadFromJsonIsEmpty() {
        PkgAccState state = ApiManager2.gson.fromJson("{\"pkg\":\"com.example.game\",\"accState\":\"\"}", PkgAccState.class);
        assertTrue(state.isAccStateEmpty());
    }
}
