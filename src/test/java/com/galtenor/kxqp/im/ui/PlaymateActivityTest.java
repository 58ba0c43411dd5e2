package com.galtenor.kxqp.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The playmates (IM contacts) screen for a user who has not signed in to the app: there is no IM session.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PlaymateActivityTest {
    // Start-up work on background threads may fail on the servers, which are not reachable; collected only.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void withoutSignInTheScreenOffersTheLoginInsteadOfTheContactsAndItOpensTheLoginPage() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        PlaymateActivity page = Robolectric.buildActivity(PlaymateActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // the toolbar names the screen and shows its back picture
        assertEquals(page.getString(R.string.playmate_title),
                ((TextView) page.findViewById(R.id.v_toolbar).findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.v_toolbar).findViewById(R.id.iv_back)).getDrawable());
        View login = page.findViewById(R.id.v_go_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.v_im_login_error).getVisibility());

        login.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.galtenor.user.account.ActivityLogin", next.getComponent().getClassName());
    }
}
