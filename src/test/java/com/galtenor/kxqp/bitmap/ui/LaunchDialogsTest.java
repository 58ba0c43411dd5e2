package com.galtenor.kxqp.bitmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.archcompat.google.GoogleArchCompatToolBox;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.callback2.AppInfoCallback;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.GameItemMenu;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

// The RegionSelectDialogs of the launch chain, each opened by its caller's own code.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class LaunchDialogsTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private FragmentActivity activity;

    @Before
    public void openScreen() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    // The work behind a loading dialog runs on the I/O pool and closes the dialog on the main thread.
    private static void awaitClosed(Dialog loading) throws InterruptedException {
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(loading.isShowing());
    }

    @Test
    public void googlePlayRegionPickerListsTheRegionsAndItsButtonGoesToGooglePlay() throws Exception {
        ArrayList<CityBean> regions = new ArrayList<>(Arrays.asList(new CityBean("hk", "Hong Kong"), new CityBean("jp", "Japan")));
        Bundle data = new Bundle();
        data.putString("pkgName", "com.example.tanks");
        data.putParcelableArrayList("regins", regions);
        Message msg = new Message();
        msg.what = 3;
        msg.obj = data;
        boolean[] closed = {false};
        GooglePlayInterceptor.showRegionPickerDialog(activity, msg, new GaltenorAppInfo("com.example.tanks", 0),
                false, true, () -> closed[0] = true);

        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.add_account_select_regin), text(picker, R.id.title));
        assertEquals(activity.getString(R.string.google_play_need), text(picker, R.id.content));
        RadioGroup group = picker.findViewById(R.id.radio_group);
        assertEquals(2, group.getChildCount());
        assertEquals("Japan", ((RadioButton) group.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.dialog_sure), text(picker, R.id.positive));

        picker.findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        assertTrue(closed[0]);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        awaitClosed(ShadowDialog.getLatestDialog());
    }

    // The 82dp loading dialog's wheel leaves room for the two lines its message takes at phone size
    // (a line of Chinese is about 1.45 em high in Android's CJK font).
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void loadingDialogHasRoomForItsMessage() {
        LoadingDialog loading = new LoadingDialog(activity);
        loading.showWithMessage("正在跳转下载页面...");
        ShadowLooper.idleMainLooper();
        TextView title = loading.findViewById(R.id.title);
        View content = (View) title.getParent();
        assertEquals(246, content.getHeight());
        assertTrue(content.getHeight() - loading.findViewById(R.id.progress).getHeight() >= 2 * 1.45f * title.getTextSize());
    }

    @Test
    public void timeErrorDialogOpensDateSettingsOrContinuesAndRemembersNotToAsk() {
        boolean[] continued = {false};
        TimeErrorInterceptor check = new TimeErrorInterceptor(activity, () -> continued[0] = true);
        check.run();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title), text(dialog, R.id.title));
        assertEquals(activity.getString(R.string.content_device_time_check_sync), text(dialog, R.id.content));
        assertEquals(activity.getString(R.string.no_check), text(dialog, R.id.negative));
        assertEquals(activity.getString(R.string.dialog_never_remind), text(dialog, R.id.close_notice));
        ((CheckBox) dialog.findViewById(R.id.close_notice)).performClick();
        assertTrue(SharedPrefsHelper.open(activity, "global_config").getBoolean("sp_disable_time_error_not_notice", false));

        assertEquals(activity.getString(R.string.go_setting), text(dialog, R.id.positive));
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        check.run();
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(continued[0]);
    }

    @Test
    public void preAddAccountDialogOffersToBuyAnAccount() {
        SharedPrefsHelper.open(activity, "sp_total_info").putBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", true);
        assertTrue(GoogleAccountHelper.showPreAddAccountDialog(activity, new GaltenorAppInfo("com.example.tanks", 0)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title), text(dialog, R.id.title));
        assertEquals(activity.getString(R.string.game_need_pre_add_account), text(dialog, R.id.content));
        assertEquals(activity.getString(R.string.game_need_pre_add_account_pos), text(dialog, R.id.positive));
        assertEquals(activity.getString(R.string.get_google_account), text(dialog, R.id.negative));

        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyGameAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cpuNotSupportedDialogStartsTheGameAndRemembersNotToAsk() {
        // A device without 64-bit support; Build reads the property again when the test ends.
        String abis64 = VersionManager.getSystemProperty("ro.product.cpu.abilist64");
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "");
        try {
            List<Integer> choices = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putString("pkg", "com.example.tanks");
            bundle.putInt("cpu", 2);
            new GoogleArchCompatToolBox(activity).showGuideInstallDialog(activity, bundle, null, choices::add);
            ShadowLooper.idleMainLooper();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.dialog_title), text(dialog, R.id.title));
            assertEquals(activity.getString(R.string.prompt_cpu_architecture_not_support), text(dialog, R.id.content));
            assertEquals(activity.getString(R.string.confirm), text(dialog, R.id.positive));
            assertEquals(activity.getString(R.string.start_game), text(dialog, R.id.negative));
            assertEquals(activity.getString(R.string.dialog_never_remind), text(dialog, R.id.close_notice));

            dialog.findViewById(R.id.close_notice).performClick();
            dialog.findViewById(R.id.negative).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            assertEquals(Arrays.asList(2), choices);
            assertTrue(SharedPrefsHelper.open(activity, "sp_config")
                    .getStringSet("sp_key_game_acc_cpu_not_support_not_show_again", new HashSet<>()).contains("com.example.tanks"));
        } finally {
            ShadowSystemProperties.override("ro.product.cpu.abilist64", abis64);
        }
    }

    // Before a game starts on Huawei, at phone size: the performance-mode dialog's buttons side by side, words whole.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void performanceModeDialogLinesUpItsButtonsWithTheirWordsWhole() {
        DialogHelper.showPerformanceModeDialog((report, event) -> { }, activity, new GaltenorAppInfo("com.example.tanks", 0), () -> { });
        ShadowLooper.idleMainLooper();
        ContainerDialog dialog = (ContainerDialog) activity.getSupportFragmentManager().findFragmentByTag("performanceDialog");
        TextView launch = dialog.getRightButton();
        assertEquals(activity.getString(R.string.first_enable), launch.getText().toString());
        assertEquals(dialog.getLeftButton().getTop(), launch.getTop());
        assertTrue(launch.getLayout().getHeight() <= launch.getHeight() - launch.getTotalPaddingTop() - launch.getTotalPaddingBottom());
    }

    // A reservation's success, as the ranking list opens it: its words and Got it, whole, on a panel; Got it closes it.
    @Test
    public void subscribeSuccessDialogShowsItsWordsOnAPanelAndGotItCloses() {
        SubscribeDialogHelper.showSubscribeSuccessDialog(activity, new GaltenorAppInfo("com.example.tanks", 0), true);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView gotIt = dialog.findViewById(R.id.i_know_tv);
        assertNotNull(((View) gotIt.getParent()).getBackground());
        assertEquals(activity.getString(R.string.subscribe_success_content_v2), text(dialog, R.id.tv_subscribe_content));
        assertEquals(activity.getString(R.string.guide_got_it), text(dialog, R.id.i_know_tv));
        assertTrue(gotIt.getLayout().getHeight() <= gotIt.getHeight() - gotIt.getTotalPaddingTop() - gotIt.getTotalPaddingBottom());
        gotIt.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearGameDataDialogAsksForTheGameAndClearsOnConfirm() throws Exception {
        GaltenorAppInfo tanks = new GaltenorAppInfo("com.example.tanks", 0);
        tanks.setAppName("Tanks");
        List<GaltenorAppInfo> removed = new CopyOnWriteArrayList<>();
        new GameItemMenu(activity, new AppInfoCallback() {
            @Override
            public void onAppUpdated(GaltenorAppInfo info) {
            }

            @Override
            public void onAppListUpdated(List<GaltenorAppInfo> list) {
            }

            @Override
            public void onAppRemoved(GaltenorAppInfo info) {
                // the Play tab's listener redraws the game's cell, on the main thread only
                if (Looper.myLooper() == Looper.getMainLooper()) removed.add(info);
            }
        }).showClearGameDataDialog2(tanks);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.game_app_menu_clear_data), text(dialog, R.id.title));
        assertEquals(String.format(activity.getString(R.string.game_option_clean_data_confirm), "Tanks"), text(dialog, R.id.content));
        assertEquals(activity.getString(R.string.cancel), text(dialog, R.id.negative));
        assertEquals(activity.getString(R.string.clear_game_data_confirm), text(dialog, R.id.positive));

        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        awaitClosed(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(tanks), removed);
        assertEquals(String.format(activity.getString(R.string.game_option_clean_data_done), "Tanks"), ShadowToast.getTextOfLatestToast());
        assertTrue(background.toString(), background.isEmpty());
    }
}
