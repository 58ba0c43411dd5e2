package com.galtenor.kxqp.gs.ui.setting.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.ui.setting.v2.bean.SettingItemBean;
import com.galtenor.kxqp.outvpn.OpRouter;
import com.mibelor.ggspace.main.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// The settings page, opened by the route the mine tab navigates to: its rows come from the asset config and show the
// switches as stored. Not laid out: a row holds a SwitchButton, whose checked colour the code hides
// (Color.parseColor("") in SwitchButton.initPaints), so no row can be inflated.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class SettingActivity2Test {

    private SettingActivity2 page;

    private SettingAdapter open(String route) throws InterruptedException {
        Activity from = Robolectric.setupActivity(Activity.class);
        OpRouter.create(from).navigate(route);
        Intent intent = shadowOf(from).getNextStartedActivity();
        page = Robolectric.buildActivity(SettingActivity2.class, intent).create().start().postCreate(null).resume().get();
        SettingAdapter adapter = (SettingAdapter) ((RecyclerView) page.findViewById(R.id.op_setting_recycle_view)).getAdapter();
        // The list is read on an IO thread and handed to the main thread.
        for (int i = 0; i < 200 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(page.isFinishing());
        return adapter;
    }

    @Test
    public void theSettingsListShowsItsRowsWithTheStoredSwitches() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_total_info", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_data_flow_download_notice", false).commit();
        SettingAdapter rows = open("ourplay://page.op/setting?displayView=false");
        SettingItemBean dataFlow = rows.findItemById("dataFlow");
        assertTrue(dataFlow.showSwitch);
        assertFalse(dataFlow.switchChecked);
        assertNotNull(rows.findItemById("versionUpgrade"));
        assertNotNull(rows.findItemById("interfaceDisplay"));
        assertNull(rows.findItemById("floatBall"));
    }

    @Test
    public void recommendToFriendsOpensTheShareDialog() throws Exception {
        SettingAdapter rows = open("ourplay://page.op/setting?displayView=false");
        View row = new View(page);
        row.setTag(rows.findItemById("recommendToFriends"));
        java.lang.reflect.Field handler = SettingActivity2.class.getDeclaredField("settingController");
        handler.setAccessible(true);
        ((SettingClickHandler) handler.get(page)).onClick(row);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.wx_friend));
        share.findViewById(R.id.cancel).performClick();
        assertFalse(share.isShowing());
    }

    @Test
    public void theDisplayPageShowsItsOwnSwitches() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_pip_mode_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_pip_mode_setting_all_switch", false).commit();
        SettingAdapter rows = open("ourplay://page.op/setting?displayView=true");
        assertNull(rows.findItemById("dataFlow"));
        assertTrue(rows.findItemById("floatBall").switchChecked);
        assertFalse(rows.findItemById("statusbar").switchChecked);
        assertFalse(rows.findItemById("pipMode").switchChecked);
    }
}
