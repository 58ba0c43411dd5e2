package com.galtenor.kxqp.gs.discover.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The circle's game page (nothing in the build hosts it yet), opened as its host would add it: the
// games of a user's circle come from the circle server (a server of the test's own on this machine).
// (Rows with games can't show here: RatingScale.clampRatingOf formats with a hidden, empty format.)
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CircleGamePageTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/com/usergames", "{\"code\":1,\"data\":[]}");
        CommentApi.host = server.url();
    }

    @Test
    public void aUserWithNoGamesIsOfferedToLaunchOne() throws Exception {
        CircleGameFragment page = new CircleGameFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putInt("target_rid", 20);
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        // a user who played no game yet: the page asks the circle server and shows the launch prompt
        View prompt = null;
        for (int i = 0; i < 200 && (prompt = page.getView().findViewById(R.id.tv_not_launch_game)) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.last("/com/usergames").contains("rid=20"));
        assertEquals(page.getString(R.string.not_launch_game), ((TextView) prompt).getText().toString());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_launch_game).getVisibility());
    }
}
