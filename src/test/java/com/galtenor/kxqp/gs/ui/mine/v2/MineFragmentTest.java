package com.galtenor.kxqp.gs.ui.mine.v2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The old mine tab opened with nobody logged in: the header asks the user to log in, with the
// validity label and no VIP date under it.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class MineFragmentTest {

    @Before
    public void setUp() {
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        ServerUrls.apiHost = "http://127.0.0.1:9/";
    }

    @Test
    public void loggedOutHeaderAsksToLogIn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        View root = fragment.getView();

        assertEquals(activity.getString(R.string.me_login_v2),
                ((TextView) root.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(activity.getString(R.string.me_login_tips_validity),
                ((TextView) root.findViewById(R.id.tv_vip_time)).getText().toString());
    }
}
