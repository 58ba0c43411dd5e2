package com.galtenor.kxqp.gs.ui.signaction;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

// The five-day sign-in page: it asks the server for the user's sign-in state on opening; a failed
// answer shows the retry text, a state marks the days signed and tells an already signed user so.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInActivityTest {

    @Before
    public void setUp() {
        // The sign-in server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void failedLoadOffersRetryAndStateMarksDays() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, new Intent()).setup().get();
        View loadFail = activity.findViewById(R.id.load_fail_tv);
        for (int i = 0; i < 100 && loadFail.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, loadFail.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_day).getVisibility());

        SignInInfo info = new SignInInfo();
        info.signDays = 2;
        info.signState = 2;
        activity.onSignInSuccess(info);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_day).getVisibility());
        assertEquals(View.INVISIBLE, loadFail.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_yes_2_iv).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sign_yes_3_iv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_no_3_iv).getVisibility());
        assertEquals(activity.getString(R.string.sign_toast_over_text), ShadowToast.getTextOfLatestToast());
    }
}
