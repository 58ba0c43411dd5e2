package com.galtenor.kxqp.gs.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.quick.sdk.passport.PassportManager;
import com.zero.support.core.api.ApiManager2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Password sign-in of the gs.ui.login pages: a password the account rules refuse sends nothing; a
// valid one is posted to user/login (a server of the test's own on this machine), and an answer
// that is no sign-in ends the loading with the server error.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PassportSessionTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "device-token", 1L);  // the device's token, which the account requests carry
        server.answer("/user/login", "{\"code\":1,\"msg\":\"\",\"data\":\"bm8gdXNlcg==\"}");
        ApiManager2.init(server.url());
    }

    @Test
    public void aShortPasswordIsRefusedAndAValidOneIsPosted() throws Exception {
        RecordingView view = new RecordingView();
        PassportSession session = new PassportSession(RuntimeEnvironment.getApplication(), view, null);

        session.loginWithPassword("13800138000", "12");
        assertEquals(RuntimeEnvironment.getApplication().getString(com.mibelor.ggspace.main.R.string.account_user_password_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, view.loadingShown);

        session.loginWithPassword("13800138000", "abc12345");
        assertEquals(1, view.loadingShown);
        for (int i = 0; i < 100 && view.loadingHidden == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String request = server.last("/user/login");
        assertNotNull(request);
        assertTrue(request, request.contains("userName=13800138000"));
        assertTrue(request, request.contains("pwd=abc12345"));
        assertTrue(request, request.contains("type=1"));
        assertEquals(1, view.loadingHidden);
        assertEquals("Server exception", ShadowToast.getTextOfLatestToast());
        assertFalse(view.signedIn);
    }

    // An answer with no user info ("uinfo") ends the loading with the server error, for a code
    // sign-in (LoginPresenterBase) and a password sign-in (LoginPresenterWithPwd) alike.
    @Test
    public void anAnswerWithoutUserInfoEndsTheLoadingWithTheServerError() throws Exception {
        server.answer("/user/login", "{\"code\":1,\"msg\":\"\",\"data\":\"bDVxe3ZwNS0mag==\"}");  // {"flag":1}
        RecordingView view = new RecordingView();
        PassportSession session = new PassportSession(RuntimeEnvironment.getApplication(), view, null);

        session.submitPhoneLogin("13800138000", "123456");
        for (int i = 0; i < 100 && view.loadingHidden == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        session.loginWithPassword("13800138000", "abc12345");
        for (int i = 0; i < 100 && view.loadingHidden == 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, view.loadingHidden);
        assertEquals("Server exception", ShadowToast.getTextOfLatestToast());
        assertFalse(view.signedIn);
    }

    private static class RecordingView implements LoginContract.View2 {
        int loadingShown;
        int loadingHidden;
        boolean signedIn;

        @Override
        public void onLoginResult(boolean isValid, String oldPhone, int stepVerifyPhoneLogin) {
        }

        @Override
        public void onStepResult(boolean isHaveExcellToken, boolean isFuliWifi) {
            signedIn = isHaveExcellToken;
        }

        @Override
        public void showLoading() {
            loadingShown++;
        }

        @Override
        public void hideLoading() {
            loadingHidden++;
        }

        @Override
        public void finishPage() {
        }
    }
}
