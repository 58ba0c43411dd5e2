package com.galtenor.kxqp.gs.ui.gaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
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

// The Google-account purchase page (v2), hosted in an activity: with no account server answering it
// offers a retry; a guest with no verified real name is asked for it before any payment starts.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class GAccountFragmentV2Test {

    private FragmentActivity activity;
    private GAccountFragmentV2 fragment;

    @Before
    public void setUp() {
        // The page's own requests on ServerUrls go to this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new GAccountFragmentV2();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void failedAccountLoadOffersARetry() throws InterruptedException {
        TextView noResult = fragment.getView().findViewById(R.id.no_result);
        String retry = activity.getString(R.string.no_data_click_get);
        long end = System.currentTimeMillis() + 30_000;
        while (!retry.contentEquals(noResult.getText()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(retry, noResult.getText().toString());
        assertEquals(3, noResult.getTag());  // a tap reloads the account
    }

    @Test
    public void guestWithoutRealNameIsAskedForItBeforePaying() {
        assertTrue(fragment.checkVerifyBeforePay(null, new PayParamExtraData("谷歌账号购买页_购买按钮")));
    }
}
