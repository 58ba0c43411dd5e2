/*
 * Launch-chain step that decides whether a game request may go on before the game starts.
 * Subscribing to the returned source inspects the request's app info. A game is offered the
 * crack-version dialog when four conditions hold: its online value is 3, AppConfig flag H is set,
 * its game type is "5" and its package is reported as cracked. A game whose GameType ext has bit
 * 0x80000 set gets a notice dialog and is not emitted. Any other request goes straight to the
 * observer via onNext, and nothing here calls onError or onComplete.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.launch.ObserverNotifier;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * describe: 启动前检查游戏是否是破解游戏
 **/
public class CheatingGameFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        // The work is deferred until the returned source is subscribed; apply only builds it.
        return  checkCheatingGame(request);
    }

    public ObservableSource<Interceptor2.Request2> checkCheatingGame(Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                GaltenorAppInfo info = request.getAppInfo();
                Activity activity = request.getActivity();
                // All four conditions must hold, and the cracked lookup is evaluated last, so it
                // runs only when the earlier checks pass.
                if (info.getOnline() == 3 && AppConfig.isFlagH(activity)
                        && TextUtils.equals("5", info.getGameType())
                        && GameTypeHelper.getInstance().isCracked(info.getAppPackageName())) {
                    showCrackVersionDialog(activity, new ObserverNotifier(observer, request));
                } else {
                    // Looks up the game type in a copy of the map keyed by package name; a missing
                    // entry or a null ext falls through to onNext.
                    GameType gginfo = GameTypeHelper.getGameTypesCopy().get(info.getAppPackageName());
                    // Example: ext 0x80001 & 0x80000 gives 0x80000, so the notice shows; ext 0x1
                    // gives 0 and the request continues.
                    if (gginfo != null && gginfo.getExt() != null && (gginfo.getExt() & 0x80000) == 0x80000) {//破解游戏 弹窗提示
                        // Only the notice is shown on this branch; the observer is not called, so
                        // the request does not move on.
                        showCheatingGameDialog(activity);
                    } else {
                        observer.onNext(request);
                    }
                }
            }
        };
    }

    /**
     * The continuation arrives as a Runnable, a notifier built from the observer and request, and
     * runs only on a positive callback of dialog type 24; the negative callback does nothing,
     * leaving the request unemitted.
     */
    private void showCrackVersionDialog(Context context, Runnable toUpdate) {
        int style = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        RegionSelectDialog dialog = new RegionSelectDialog(context, style);
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int dialogType, Message message, int errorCode) {
                // Matches setType(24) below, so positive callbacks carrying any other type are
                // ignored.
                if (dialogType == 24) {
                    if (toUpdate != null) {
                        toUpdate.run();
                    }
                }
            }

            @Override
            public void onNegative(int dialogType, Message message, int errorCode) {
            }

        });
        if (!dialog.isShowing()) {
            String shenSureTitle = ResourceUtil2.getString(context, "jump_to_gp_button_for_crack_version");
            String title = ResourceUtil2.getString(context, "title");
            String message = ResourceUtil2.getString(context, "jump_to_gp_content_for_crack_version");
            dialog.setType(24);
            dialog.show();
            dialog.setSubText(title);
            dialog.setMessage(message);
            dialog.updateDownloadButtons(true, shenSureTitle, null);
        }
    }

    private void showCheatingGameDialog(Context context) {
        int style = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        // A plain Dialog built from the cheating_game_notification layout; touching outside or
        // pressing the button only closes it, and neither path passes the request on.
        Dialog dialog = new Dialog(context, style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(ResourceUtil2.getLayoutId(context, "cheating_game_notification"));
        final TextView dialogButton = (TextView) dialog.findViewById(R.id.negative);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded by Tracker before the dialog is dismissed.
                Tracker.onClick(v);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
