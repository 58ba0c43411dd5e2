package com.galtenor.kxqp.gs.user.changephonenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.quick.sdk.passport.PassportManager;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

// The change-phone flow: the screen opens on its first step (choose how to confirm the account)
// and back from it closes the screen; binding the new number posts the code, the number and the
// old-account secret to user/modify-phone (a server of the test's own on this machine).
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class NewChangePhoneNumberActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        server.answer("/", "{\"code\":1,\"msg\":\"ok\",\"data\":\"\"}");
        ApiManager2.setBaseUrl(server.url());  // drops the services made for an earlier test's server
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
    public void aPassedIdCheckOpensTheNewPhonePage() throws Exception {
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/user/verifyoldphone", "{\"code\":1,\"data\":\"{\\\"secret\\\":\\\"s1\\\"}\"}");
        NewChangePhoneNumberActivity activity = Robolectric.buildActivity(NewChangePhoneNumberActivity.class).setup().get();
        // what the first step's ID-card choice does for a signed-in user (the sign-in check reads the hidden SpKeys.DECRYPT_KEY)
        activity.switchFragment(VerifyOldUserFragment.Companion.createIdCardPage(), true);
        ShadowLooper.idleMainLooper();
        ((TextView) activity.findViewById(ResourceUtil2.getId(activity, "edt_name"))).setText("Ann");
        ((TextView) activity.findViewById(ResourceUtil2.getId(activity, "edt_id_number"))).setText("11010119900307123X");
        activity.findViewById(ResourceUtil2.getId(activity, "btn_confirm")).performClick();
        Fragment page = null;
        for (int i = 0; i < 100 && !(page instanceof BindNewPhoneNoFragment); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            page = activity.getSupportFragmentManager().findFragmentById(ResourceUtil2.getId(activity, "fl_container"));
        }
        assertTrue(server.last("/user/verifyoldphone").contains("11010119900307123X"));
        assertEquals("s1", page.requireArguments().getString("key_secret"));
        TextView title = activity.findViewById(ResourceUtil2.getId(activity, "tv_title"));
        assertEquals("Enter the new phone number", title.getText().toString());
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
        String request = server.last("/user/modify-phone");
        assertNotNull(request);
        assertTrue(request, request.contains("code=123456"));
        assertTrue(request, request.contains("phone=13900139000"));
        assertTrue(request, request.contains("secret=s3cret"));
        assertTrue(result.get().isSuccess());
    }
}
