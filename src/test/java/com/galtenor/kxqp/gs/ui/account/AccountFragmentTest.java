package com.galtenor.kxqp.gs.ui.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;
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

// The old account tab: opened with no one signed in, its head asks the user to log in.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class AccountFragmentTest {

    @Before
    public void setUp() {
        // Any request the tab makes goes to this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void loggedOutTabShowsLoginPrompt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountFragment fragment = new AccountFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        TextView name = fragment.getView().findViewById(R.id.login_name);
        TextView tips = fragment.getView().findViewById(R.id.login_tips);
        assertEquals(activity.getString(R.string.me_login), name.getText().toString());
        assertEquals(activity.getString(R.string.me_login_tips), tips.getText().toString());
    }
}
