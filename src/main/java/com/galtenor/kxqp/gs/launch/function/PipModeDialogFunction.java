/*
 * Decides, before a game starts, whether to offer picture-in-picture (small window) mode through a
 * dialog, and records the user's answer in the "sp_pip_mode_setting" prefs. A stored per-package
 * status of 0 is first replaced by PipModeHelper.getLastPipStatus, and a game type flag forces
 * status 2. The dialog needs all of these: no stored status key for the package, an activated
 * user, status 0, PiP available, the global switch on, fewer than two earlier showings, and a new
 * day since the last showing. The request passes on at once when no dialog is shown, and otherwise
 * from the dialog's dismiss listener.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.util.Calendar;

/**
 * @Description: 小窗模式
 */
public class PipModeDialogFunction implements Function<Request2, ObservableSource<Request2>> {
    public PipModeDialogFunction() {
    }

    @Override
    public ObservableSource<Request2> apply(Request2 request2) throws Exception {
        return createPipModeObservable(request2);
    }

    public ObservableSource<Request2> createPipModeObservable(Request2 request2) throws Exception {
        return new ObservableSource<Request2>() {
            @Override
            public void subscribe(Observer<? super Request2> observer) {
                // Missing activity or app info skips the feature and lets the launch continue
                // unchanged.
                if (request2 == null || request2.getActivity() == null || request2.getAppInfo() == null) {
                    observer.onNext(request2);
                } else {
                    final Context context = request2.getActivity();
                    final GaltenorAppInfo appInfo = request2.getAppInfo();
                    // The all-games switch defaults to on when it has never been stored.
                    boolean isPipModeOpenAll = SharedPrefsHelper.open(context, "sp_pip_mode_setting").
                            getBoolean("sp_pip_mode_setting_all_switch", true);
                    // Checked against the stored keys before the write below, so a package whose
                    // status is filled in from the last status still counts as not set during this
                    // run.
                    boolean isPipModeSet = SharedPrefsHelper.open(request2.getActivity(), "sp_pip_mode_setting").getAll().containsKey(String.format("sp_key_pip_mode_status_%s", appInfo.getAppPackageName()));
                    final int currentPipStatus = SharedPrefsHelper.open(context, "sp_pip_mode_setting").getInt(String.format("sp_key_pip_mode_status_%s", appInfo.appPackageName), 0);
                    int status = currentPipStatus;
                    // A stored 0, or no key at all, is replaced by the last status and written
                    // back; the last argument is true only when that status is 1.
                    if (status == 0) {
                        status = PipModeHelper.getLastPipStatus(context);
                        PipModeHelper.setPipModeStatus(context, appInfo.appPackageName, status, status == 1);
                        Log.d("PipModeDialogFunction", "PipModeDialogFunction:apply(),status = 0,lastStatus=" + status);
                    }
                    int pipModeStatus = status;
                    GameType gameType = GameTypeHelper.getGameTypesCopy().get(appInfo.getAppPackageName());
                    int ext = 0;
                    if (gameType != null && gameType.getExt() != null) {
                        ext = gameType.getExt();
                    }
                    // Bit 0x08000000 of ext forces status 2, which rules out the dialog below.
                    boolean isPhantomGame = ((ext & 0x08000000) == 0x08000000);
                    if (isPhantomGame) {
                        pipModeStatus = 2;
                    }
                    if (!isPipModeSet) {
                        // Read from the "last_app_and_count" prefs; any value of 1 or more counts
                        // as an activated user.
                        int gameRunningTime = SharedPrefsHelper.open(context, "last_app_and_count").getInt("sp_key_start_game_time", 0);
                        boolean isActivedUser = gameRunningTime >= 1;//app 激活
                        Log.d("PipModeDialogFunction", "PipModeDialogFunction/apply(),pip status=" + pipModeStatus + ",isActivedUser" + isActivedUser + ",is CT2:true,pkg = " + appInfo.getAppPackageName() + " inBlackList  " + isPhantomGame);
                        //pipModeStatus==0时可以设置小窗，其他status是已经设置过了
                        if (isActivedUser && pipModeStatus == 0
                                && PipModeHelper.isPipAvailable(context, appInfo.appPackageName) && !isPhantomGame && isPipModeOpenAll) {
                            // One long holds both values: the low 2 bits are the number of
                            // showings and the higher bits are the last show time in seconds. For
                            // 4001, showCount is 4001 & 3 = 1 and lastShowTime is 4001 >> 2 =
                            // 1000; a missing key gives 0 and 0.
                            long showCountAndLastShowTime = SharedPrefsHelper.open(context, "sp_pip_mode_setting").getLong(String.format("sp_key_ct2_showed_pip_dialog_count_%s", appInfo.appPackageName), 0L);
                            int showCount = (int) (showCountAndLastShowTime & 3);//低2位是弹窗次数
                            long lastShowTime = showCountAndLastShowTime >> 2;//高位是上次显示时间
                            Log.d("PipModeDialogFunction", "PipModeDialogFunction/apply(),pip mode dialog show count=" + showCount + ",last show time = " + lastShowTime);
                            // Limits the dialog to two showings per package, since each dismissal
                            // raises the stored count by one.
                            if (showCount < 2) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(lastShowTime * 1000l);
                                // Hour 24 makes the lenient Calendar roll over to midnight at the
                                // start of the following day, so the dialog shows again only after
                                // the local day of the last showing has ended; with a last time of
                                // 0, that midnight is long past.
                                calendar.set(Calendar.HOUR_OF_DAY, 24);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                long lastShowTimeNeedToPaseDay = calendar.getTimeInMillis();
                                if (System.currentTimeMillis() > lastShowTimeNeedToPaseDay) {
                                    String content = context.getString(R.string.inside_plugin_pip_mode_dialog_content);
                                    // The showing is reported as a BI event before the dialog is
                                    // built.
                                    BiEventDialogShow dialogShow = new BiEventDialogShow();
                                    dialogShow.set__items("game", appInfo.appPackageName);
                                    dialogShow.game_packagename = appInfo.appPackageName;
                                    dialogShow.dialog_name = "小窗模式弹窗";
                                    BiUploadHelper.getInstance().reportEvent(dialogShow);
                                    new ContainerDialog.Builder()
                                            .setLayoutMode(Gravity.TOP)
                                            .setBorderHidden(true)
                                            .setContentTopMargin(0)
                                            .setTitle(context.getString(R.string.pip_mode))
                                            .setMessage(content)
                                            .setLeftText(context.getString(R.string.not_launch))
                                            .setRightText(context.getString(R.string.launch_immediately))
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    try {
                                                        // Packs the new count with the current time; for
                                                        // example, at second 1000 after a first showing the
                                                        // value is 1000 << 2 | 1 = 4001.
                                                        long thisTimeSec = System.currentTimeMillis() / 1000L;
                                                        long showCountAndLastShowTime = thisTimeSec << 2 | (showCount + 1);
                                                        SharedPrefsHelper.open(context, "sp_pip_mode_setting").putLong3(String.format("sp_key_ct2_showed_pip_dialog_count_%s", appInfo.appPackageName), showCountAndLastShowTime);
                                                        // Read again after the button handlers have run. The
                                                        // right button stores 1 and the left button stores 2
                                                        // before dismissing, so 0 here means the dialog
                                                        // closed without a button, such as by a touch
                                                        // outside, and that is saved as declined.
                                                        int pipModeCurrentStatus = SharedPrefsHelper.open(context, "sp_pip_mode_setting").getInt(String.format("sp_key_pip_mode_status_%s", appInfo.appPackageName), 0);
                                                        if (pipModeCurrentStatus == 0) {
                                                            PipModeHelper.setPipModeStatus(context, appInfo.appPackageName, 2, false);
                                                            PipModeHelper.setLastPipStatus(context, 2);
                                                        } else if (pipModeCurrentStatus == 1) {
                                                            // On API 26 and later, choosing on without the PiP
                                                            // permission opens the settings for the package and
                                                            // returns, so the request is not passed on.
                                                            if (Build.VERSION.SDK_INT >= 26 && !PipModeHelper.hasPipPermission(context, appInfo.getAppPackageName())) {
                                                                PipModeHelper.openPipSettings(context, appInfo.getAppPackageName());
                                                                return;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Every other path through the listener, including a
                                                    // caught exception, lets the launch continue.
                                                    observer.onNext(request2);
                                                }
                                            }).setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog) {
                                            {
                                                BiEventClick click = new BiEventClick();
                                                click.dialog_name = "小窗模式弹窗";
                                                click.button_name = "暂不开启";
                                                click.set__items("game", appInfo.appPackageName);
                                                click.game_packagename = appInfo.appPackageName;
                                                BiUploadHelper.getInstance().reportEvent(click);
                                            }

                                            // Stores the refusal both for this package and as the
                                            // last status, which later packages with status 0 take
                                            // over.
                                            PipModeHelper.setPipModeStatus(context, appInfo.appPackageName, 2, false);
                                            PipModeHelper.setLastPipStatus(context, 2);
                                            dialog.dismissAllowingStateLoss();
                                        }
                                    }).setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog) {
                                            // The status is stored before the dismiss, so the
                                            // dismiss listener reads 1 and can check the PiP
                                            // permission.
                                            PipModeHelper.setPipModeStatus(context, appInfo.appPackageName, 1, false);
                                            PipModeHelper.setLastPipStatus(context, 1);
                                            dialog.dismissAllowingStateLoss();
                                            {
                                                BiEventClick click = new BiEventClick();
                                                click.dialog_name = "小窗模式弹窗";
                                                click.button_name = "立即开启";
                                                click.set__items("game", appInfo.appPackageName);
                                                click.game_packagename = appInfo.appPackageName;
                                                BiUploadHelper.getInstance().reportEvent(click);
                                            }
                                        }
                                    }).setCanceledOnTouchOutside(true)
                                            .build().show(((FragmentActivity) request2.getActivity()).getSupportFragmentManager(), "showPipModelTipsDialog");
                                    // The dismiss listener now makes the onNext call, so the
                                    // fall-through onNext below must not run as well.
                                    return;
                                }
                            }
                        }
                    }
                    // Reached whenever no dialog is shown.
                    observer.onNext(request2);
                }
            }
        };
    }
}
