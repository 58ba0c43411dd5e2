package com.galtenor.kxqp.gs.ui.component.fullline;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.util.GoogleAccountTipManager;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The Google account tip on the home: a game that still needs a Google account is remembered by
// GoogleAccountTipManager, which keeps the tip up; the tip's close button forgets those games, so
// the tip stays down until another such game comes.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginGoogleAccountTipsViewTest {

    @Test
    public void closingTheTipForgetsTheGamesThatNeedAGoogleAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        SharedPreferences tips = app.getSharedPreferences("sp_google_account_tips", Context.MODE_PRIVATE);
        tips.edit().putString("key_show_google_account_tips_games", "[\"com.example.game\"]").commit();
        ShadowLooper.idleMainLooper();
        // The saved game (inside its 24 h period) brings the tip state back when the manager loads.
        GoogleAccountTipManager.getLoginStateLiveData();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, GoogleAccountTipManager.getLoginStateLiveData().getValue());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginGoogleAccountTipsView view = new LoginGoogleAccountTipsView(host);
        host.setContentView(view);
        view.findViewById(R.id.iv_login_google_account_close).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, view.getVisibility());
        assertEquals(Boolean.FALSE, GoogleAccountTipManager.getLoginStateLiveData().getValue());
        assertEquals("[]", tips.getString("key_show_google_account_tips_games", null));
    }
}
