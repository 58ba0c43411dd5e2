package com.galtenor.kxqp.gs.ui.nyactivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The New Year lottery page as its entry opens it (LotteryActivity.start). The prize server's answers are decrypted with
// the hidden VipUtil key (README), so the prize the presenter would hand on is handed to the page's callback here.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class LotteryActivityTest {

    @Test
    public void showOffSharesThePrize() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LotteryActivity.start(caller, "http://127.0.0.1:9/turnplate2/");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        LotteryActivity page = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();

        ShareItem prize = new ShareItem();
        prize.type = 1;
        prize.title = "Lucky gift";
        prize.iconUrl = "http://127.0.0.1:9/gift.png";
        prize.url = "http://127.0.0.1:9/gift";
        page.onPrizeLoaded(true, prize);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(page.getResources().getIdentifier("btn_right", "id", page.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();

        Intent share = shadowOf(page).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(NewYearShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(prize.iconUrl, share.getStringExtra("head_imag"));
        assertEquals(prize.url, share.getStringExtra("qr_link"));
        assertEquals(prize.title, share.getStringExtra("user_name"));
    }
}
