package com.galtenor.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galtenor.user.account.router.impl.IAccountRouterImpl;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;
import com.galtenor.user.account.ui.entrance.FragmentResetPassword;
import com.galtenor.user.account.ui.register.FragmentRegister;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The account screen that the account router opens (ActivityLogin): login (FragmentInputAccount), register and reset password.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)  // the first test is the process's fresh start
public class ActivityLoginTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final com.galtenor.kxqp.LocalServer server = new com.galtenor.kxqp.LocalServer();

    @Test
    public void aFreshStartsLoginInputIsCheckedThenSentAndFlag2OpensRegister() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        new IAccountRouterImpl().invokeLogin(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        FragmentInputAccount input = (FragmentInputAccount) login.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content);
        android.widget.EditText field = input.getView().findViewById(R.id.input_field);

        field.setText("13800138000");
        input.getView().findViewById(R.id.submit_button).performClick();
        assertEquals(app.getString(R.string.account_please_agree_privacy_and_user_service_protocol_first),
                ShadowToast.getTextOfLatestToast());

        ((android.widget.CheckBox) input.getView().findViewById(R.id.check_box)).setChecked(true);
        field.setText("12345");
        input.getView().findViewById(R.id.submit_button).performClick();
        assertEquals(app.getString(R.string.account_user_account_error), ShadowToast.getTextOfLatestToast());

        // A valid number (no SIM card: the password path) is the fresh start's first request; the answer's
        // flag 2 (an unknown number, xor-encoded as the presenter reads it) opens the register page with it.
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
        server.answer("/user/login", "{\"code\":1,\"msg\":\"\",\"data\":\"bDVifnlxeDUtbDVxe3ZwNS0lamo=\"}");
        com.zero.support.core.api.ApiManager2.setBaseUrl(server.url());
        field.setText("13800138000");
        input.getView().findViewById(R.id.submit_button).performClick();
        androidx.fragment.app.Fragment shown = null;
        for (int i = 0; i < 300 && !(shown instanceof FragmentRegister); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            shown = login.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        }
        assertEquals(true, server.last("/user/login").contains("userName=13800138000"));
        assertEquals("13800138000",
                ((android.widget.TextView) shown.getView().findViewById(R.id.account_text)).getText().toString());
    }

    @Test
    public void anAccountWithAPasswordGoesOnToThePasswordLogin() {
        Application app = RuntimeEnvironment.getApplication();
        new IAccountRouterImpl().invokeLogin(app);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        FragmentInputAccount input = (FragmentInputAccount) login.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content);
        ((android.widget.EditText) input.getView().findViewById(R.id.input_field)).setText("13800138000");

        // What AccountInputPresenter calls on the answer for an account that has a password (flag 3, isset_pwd 1).
        input.onReload();
        ShadowLooper.idleMainLooper();

        androidx.fragment.app.Fragment shown = login.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        assertEquals(com.galtenor.user.account.ui.login.FragmentLoginWithPwd.class, shown.getClass());
        assertEquals("13800138000",
                ((android.widget.TextView) shown.getView().findViewById(R.id.account_text)).getText().toString());
    }

    @Test
    public void resetPasswordChecksTheNewPasswordThenSendsIt() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        new IAccountRouterImpl().invokeResetPassword(app, "13800138000");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        FragmentResetPassword reset = (FragmentResetPassword) login.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content);
        assertEquals(app.getString(R.string.account_reset_pwd),
                ((android.widget.TextView) login.findViewById(R.id.tv_title)).getText().toString());
        android.widget.EditText password = reset.getView().findViewById(R.id.password_edit);

        password.setText("abc");
        reset.getView().findViewById(R.id.submit_button).performClick();
        assertEquals(app.getString(R.string.account_user_password_format_error), ShadowToast.getTextOfLatestToast());

        password.setText("abc12345");
        reset.getView().findViewById(R.id.submit_button).performClick();
        awaitToast(app.getString(R.string.account_server_exception));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void loginPageHasItsTitleAtTheTopAndAFullWidthPhoneField() {
        Application app = RuntimeEnvironment.getApplication();
        new IAccountRouterImpl().invokeLogin(app);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(app).getNextStartedActivity())
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.view.View screen = login.getWindow().getDecorView();
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        int[] title = new int[2];
        int[] field = new int[2];
        login.findViewById(R.id.tv_title).getLocationInWindow(title);
        android.view.View phone = login.findViewById(R.id.layout_content).findViewById(R.id.input_field);
        phone.getLocationInWindow(field);
        assertTrue("title at " + title[1] + ", phone field at " + field[1], title[1] < 1920 / 4 && title[1] < field[1]);
        assertEquals(1080, phone.getWidth());
    }

    // The login page's phone field says what it takes before anything is typed.
    @Test
    public void loginPhoneFieldHasItsHint() {
        Application app = RuntimeEnvironment.getApplication();
        new IAccountRouterImpl().invokeLogin(app);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        android.widget.EditText phone = login.findViewById(R.id.layout_content).findViewById(R.id.input_field);
        assertEquals("", phone.getText().toString());
        assertEquals(app.getString(R.string.account_user_input_phone_number), phone.getHint().toString());
    }

    // The phone-number login page's clear icon empties the phone field.
    @Test
    public void phoneLoginClearIconEmptiesThePhoneField() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLogin.startPhoneLogin(app, new io.github.prototypez.service.account.request.LoginRequest.Builder(app).build());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        android.view.View page = login.findViewById(R.id.layout_content);
        android.widget.EditText phone = page.findViewById(R.id.phone_input);
        phone.setText("13800138000");
        ShadowLooper.idleMainLooper();

        page.findViewById(R.id.icon_view).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void loginAgentOpensLoginForALoggedOutUserAndCloses() {
        org.robolectric.android.controller.ActivityController<ActivityLoginAgent> agent =
                Robolectric.buildActivity(ActivityLoginAgent.class).setup();
        Intent next = shadowOf(agent.get()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        agent.pause().stop();
        assertEquals(true, agent.get().isFinishing());
    }

    private static void awaitToast(String expected) throws InterruptedException {
        for (int i = 0; i < 300 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
