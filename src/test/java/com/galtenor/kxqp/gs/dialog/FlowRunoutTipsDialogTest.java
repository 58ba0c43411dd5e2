package com.galtenor.kxqp.gs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

// The flow-run-out tips: which choices the flow version leaves, and the VIP choice opening the VIP page.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowRunoutTipsDialogTest {

    private Activity host;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        FlowManager.setContext(app);
        // A first install, as the start marks it: the K flow version.
        SharedPrefsHelper.open(app, "global_config").putInt2("old_upgrade_to_version_k_flag", -4);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View find(FlowRunoutTipsDialog dialog, String name) {
        return dialog.findViewById(ResourceUtil2.getId(host, name));
    }

    @Test
    public void theKVersionOffersVipOnlyAndItOpensTheVipPage() {
        // A game has started, so the expense is reached and the VIP entry shows (not the H version).
        SharedPrefsHelper.open(host, "last_app_and_count").putBoolean2("sp_key_has_Launched_game", true);
        FlowRunoutTipsDialog dialog = new FlowRunoutTipsDialog(host);
        dialog.show();
        ShadowLooper.idleMainLooper();
        View vip = find(dialog, "btn_open_vip");
        assertEquals(View.VISIBLE, vip.getVisibility());
        // K hides getting flow; opening fast flow is always hidden.
        assertEquals(View.GONE, find(dialog, "btn_get_flow").getVisibility());
        assertEquals(View.GONE, find(dialog, "btn_open_flow").getVisibility());
        assertEquals(ResourceUtil2.getString(host, "flow_ver_f_dialog_title"),
                ((TextView) find(dialog, "tv_title")).getText().toString());
        vip.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
    }
}
