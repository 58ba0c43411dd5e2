package com.galtenor.kxqp.gs.ui.pay.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.dialog.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The VIP purchase page v2 (TransFragment). Its page set-up stops on the hidden loading colour
// (Color.parseColor("")), so the fragment is held at CREATED, where its purchase steps can run.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransFragmentTest {

    // A package the server marks purchase_disable "1" shows the "already subscribed" notice and
    // never reaches the pay-way step (its goods are never prepared for an order).
    @Test
    public void disabledPackageShowsNoticeAndIsNotPaid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TransFragment page = new TransFragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "vip")
                .setMaxLifecycle(page, Lifecycle.State.CREATED).commitNow();
        VipGoodsBean goods = new VipGoodsBean();
        goods.purchase_disable = "1";

        page.payVip(PayChannelList2.createAlipayChannel(), goods);
        ShadowLooper.idleMainLooper();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof CustomDialog);
        assertTrue(shown.isShowing());
        assertEquals(0, goods.goodsType);
    }
}
