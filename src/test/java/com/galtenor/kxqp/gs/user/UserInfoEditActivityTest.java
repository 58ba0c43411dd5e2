package com.galtenor.kxqp.gs.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The profile editor as the VIP page header opens it. The stored profile is decrypted with SpKeys.DECRYPT_KEY,
// whose value the code hides, so only the logged-out screen can run here: it opens and its toolbar's back closes it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class UserInfoEditActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void profileEditorOpensAndBackCloses() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.startActivity(new Intent(host, UserInfoEditActivity.class));
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        edit.findViewById(R.id.v_toolbar).findViewById(R.id.iv_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
    }
}
