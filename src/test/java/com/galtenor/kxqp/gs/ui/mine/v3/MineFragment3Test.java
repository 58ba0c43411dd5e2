package com.galtenor.kxqp.gs.ui.mine.v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.user.account.ActivityLogin;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The mine tab (the class MainTabNavigator shows for "my") with nobody logged in.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class MineFragment3Test {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void loggedOutUserSeesTheLoginPromptAndTheAvatarOpensLogin() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment3 mine = new MineFragment3();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView name = null;
        for (int i = 0; i < 100 && name == null; i++) {
            ShadowLooper.idleMainLooper();
            name = mine.getView().findViewById(R.id.tv_username);
            if (name == null) Thread.sleep(50);
        }
        assertEquals(host.getString(R.string.me_login_v2), name.getText().toString());

        View user = mine.getView().findViewById(R.id.rl_user);
        user.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next == null) next = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }
}
