package com.galtenor.kxqp.gs.ui.combine_recomend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.mibelor.ggspace.main.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The home tab's ad dialog (AdvertisementThingsReceiverHelper in MainFragment), on a 1080x1920 screen.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class AdvertisementInMainDialogTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private ActivityController<MainActivity> controller;

    @After
    public void closeMainScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    // The ad as AdvertisementHttpDownFileUtils.getAdInformation stores it; its banner was never loaded before.
    @Test
    public void theShowBroadcastOpensTheAdDialogWithItsBanner() throws InterruptedException {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        // As MainActivityTest starts the main screen: up to resumed, without a layout pass.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        for (int wait = 0; wait < 100 && controller.get().findViewById(R.id.main_tab_layout) == null; wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        SharedPrefsHelper.open(controller.get(), "sp_combine_recommend").putString("sp_key_dialog_advertisement_detail_json",
                "{\"img\":\"" + server.url() + "banner.png\",\"apkpkg\":\"com.example.game\"}");
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("action.show.ad.dialog.img"));
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AdvertisementInMainDialog); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof AdvertisementInMainDialog && shown.isShowing());
        View window = shown.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        assertTrue(shown.findViewById(R.id.main_iv).getWidth() > 0);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.to_rank_detail_tv).getVisibility());
    }
}
