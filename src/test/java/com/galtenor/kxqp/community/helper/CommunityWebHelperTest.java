package com.galtenor.kxqp.community.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.user.account.ActivityLogin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Community web pages open in WebNoVideoActivity; the member-only ones ask a logged-out user to log in first.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CommunityWebHelperTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void identifyGodPageCarriesTheGameOnlyWhenOneIsNamed() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity planet = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommunityWebHelper.openIdentifyGod(planet, "r1", 0);
        Intent web = shadowOf(planet).getNextStartedActivity();
        assertEquals(WebNoVideoActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.app.example/html/op-activity/identify-god?rid=r1", web.getStringExtra("url"));

        CommunityWebHelper.openIdentifyGod(planet, "r1", 7);
        assertEquals("https://h5.app.example/html/op-activity/identify-god?rid=r1&game_id=7",
                shadowOf(planet).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void moderatorApplicationAsksALoggedOutUserToLogInFirst() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity planet = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommunityWebHelper.openModeratorApply(planet);
        Intent next = shadowOf(planet).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }
}
