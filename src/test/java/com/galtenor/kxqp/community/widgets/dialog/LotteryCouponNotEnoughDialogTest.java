package com.galtenor.kxqp.community.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.kxqp.bitmap.ui.imp.RankingGroupFragment;
import com.galtenor.kxqp.community.ui.CommunityHomeFragment;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.mibelor.ggspace.main.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The lottery's "not enough coupons" dialog: its publish button leads to the community, where comments earn coupons.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class LotteryCouponNotEnoughDialogTest {

    @After
    public void clearTabs() {
        MainTabNavigator.fragments = null;
    }

    @Test
    public void publishButtonSwitchesTheMainScreenToTheCommunityTab() {
        MainTabNavigator.fragments = Arrays.asList(new RankingGroupFragment(), new CommunityHomeFragment());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LotteryCouponNotEnoughDialog dialog = new LotteryCouponNotEnoughDialog(host);
        dialog.show();
        dialog.findViewById(R.id.btn_to_publish).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent switchTab = sent.get(sent.size() - 1);
        assertEquals(host.getPackageName() + ".action.switch.fragment", switchTab.getAction());
        assertEquals(MainTabNavigator.getCommunityTabIndex(), switchTab.getIntExtra("index", -1));
    }
}
