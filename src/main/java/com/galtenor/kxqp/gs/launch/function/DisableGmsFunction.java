/*
 * Launch-chain step that shows a notice before starting a game whose package is on the
 * GMS-forbidden list. The check is skipped, and the request passed on, when the request has no app
 * info. It is also skipped when sp_disable_gms_runnable_tips_not_notice is true in the
 * global_config prefs. Otherwise a forbidden game gets a dialog whose positive button runs a
 * notifier built from the observer and request, and other games go straight to onNext. The
 * dialog's checkbox writes the same preference this check reads, which ties the two halves
 * together.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.CompoundButton;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.launch.ObserverNotifier;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 检查是否禁止使用gms进行游戏弹窗
 **/
public class DisableGmsFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        return checkGms(request);
    }

    public ObservableSource<Interceptor2.Request2> checkGms(Interceptor2.Request2 request) {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                //当前是否需要屏蔽禁止使用gms的弹窗
                boolean isBanGMSNotNotice = SharedPrefsHelper.open(request.getActivity(), "global_config").getBoolean("sp_disable_gms_runnable_tips_not_notice", false);
                // The null check on app info comes before getAppInfo() is dereferenced in the else
                // branch.
                if (request.getAppInfo() == null || isBanGMSNotNotice) {
                    observer.onNext(request);
                } else {
                    //判断当前游戏是否在禁止使用gms的列表中,如果是,弹出弹窗,提示用户是否去修改gms
                    boolean shouldForbiddenGms = GameTypeHelper.getInstance().isGmsForbidden(request.getAppInfo().getAppPackageName(), request.getActivity());
                    Log.d("DisableGmsRunnable", "run/shouldForbiddenGms: " + shouldForbiddenGms);
                    if (shouldForbiddenGms) {//禁止使用gms的列表,弹窗显示
                        showForbiddenGmsDialog(request.getActivity(), new ObserverNotifier(observer, request));
                    } else {
                        observer.onNext(request);
                    }
                }
            }
        };
    }

    /**
     * 禁止使用gms的提示弹窗
     */
    private void showForbiddenGmsDialog(Context context, Runnable toSet) {
        int style = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        RegionSelectDialog dialog = new RegionSelectDialog(context, style);
        // Unlike the crack-version dialog, any positive callback runs the continuation, whatever
        // dialogType it carries; the negative callback does nothing, so the request is not
        // emitted.
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int dialogType, Message message, int errorCode) {
                if (toSet != null) {
                    toSet.run();
                }
            }

            @Override
            public void onNegative(int dialogType, Message message, int errorCode) {
            }

        });
        if (!dialog.isShowing()) {
            String sureTitle = ResourceUtil2.getString(context, "confirm");
            String title = ResourceUtil2.getString(context, "forbidden_gms_title");
            String message = ResourceUtil2.getString(context, "forbidden_gms_msg");
            dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Tracker.onCheckedChanged(buttonView, isChecked);
                    // The current box state is written on every change, and the flag
                    // is saved even if the dialog is then closed with the negative button.
                    SharedPrefsHelper.open(context, "global_config").putBoolean2("sp_disable_gms_runnable_tips_not_notice", isChecked);
                }
            });
            dialog.show();
            dialog.setScrollEnabled(true);
            dialog.setSubText(title);
            dialog.setMessage(message);
            dialog.updateDownloadButtons(true, sureTitle, null);
            // The theme colour is applied only when ThemeColors reports it enabled; otherwise the
            // dialog keeps its style from theme_dialog_no_title2.
            if (ThemeColors.isEnabled(context)) {
                dialog.setThemeColor(ThemeColors.themeColor);
            }
        }
    }

}
