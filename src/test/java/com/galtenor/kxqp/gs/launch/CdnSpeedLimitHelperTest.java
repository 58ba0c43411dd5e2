package com.galtenor.kxqp.gs.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class CdnSpeedLimitHelperTest {

    @Test
    public void limitPromptShowsOnceForTheGameAndCloseHidesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSharedPreferences("sp_cdn_limit_com.g.a", Context.MODE_PRIVATE)
                .edit().putBoolean("ues_limit", true).commit();
        assertNotNull(CdnSpeedLimitHelper.CdnSpeedLimitConfig.buildConfig(activity, "com.g.a"));

        new CdnSpeedLimitHelper(activity, "com.g.a").show();
        ShadowLooper.idleMainLooper();

        View root = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cdnLimit")).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_content).getVisibility());
        // Shown once: the game no longer asks for the prompt.
        assertNull(CdnSpeedLimitHelper.CdnSpeedLimitConfig.buildConfig(activity, "com.g.a"));

        root.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.cl_content).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_close).getVisibility());
    }

    @Test
    public void zeroTimesInTheStoredPopupConfigFallBackToFiveSecondsAndFiveMinutes() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSharedPreferences("sp_cdn_limit_com.g.a", Context.MODE_PRIVATE)
                .edit().putBoolean("ues_limit", true).commit();
        activity.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit()
                .putString("cdn_limit_popup", "{\"toastShowTime\":0,\"toastShowIntervalTime\":0}").commit();

        JSONObject config = new JSONObject(CdnSpeedLimitHelper.CdnSpeedLimitConfig.buildConfig(activity, "com.g.a"));
        assertEquals(5000L, config.getLong("duration"));
        assertEquals(300000L, config.getLong("interval"));
    }
}
