package com.galtenor.user.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galtenor.user.account.router.impl.IAccountRouterImpl;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The login screen that the account router opens (ActivityLogin, first step FragmentInputAccount).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ActivityLoginTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void loginInputIsCheckedThenSentToThePresenter() throws Exception {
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

        // A valid number goes to the presenter; the app's server can't be reached, so it ends in the server error.
        field.setText("13800138000");
        input.getView().findViewById(R.id.submit_button).performClick();
        String expected = app.getString(R.string.account_server_exception);
        for (int i = 0; i < 300 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
