/*
 * Decides, for an app about to be launched, whether the launch pipeline continues at once, opens a
 * type-specific launch dialog, or waits for the user in a dialog first. apply wraps each incoming
 * request in an ObservableSource; subscribing stores the request in launchContext and runs
 * handleGameType2, which either emits the request to the observer or opens one of the dialogs. The
 * dialog paths resume the launch through ActivityDataModel (launchWithStepC after a game type is
 * fetched, launchWithStepB when the accelerate tip is cancelled) instead of through the observer.
 * The accelerate application form posts its request on an io thread and reports the outcome with a
 * toast on the main thread.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.launch.ActivityDataModel;
import com.galtenor.kxqp.gs.launch.LaunchDialog;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.vip.SplitInstallManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.widget.AlignTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class GameTypeFunction implements Function {
    /**
     * Set on every subscription and read by every dialog helper and click callback for the
     * activity and view model, so it must be assigned before they run; a later subscription
     * replaces it for callbacks still pending from an earlier one.
     */
    private com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2 launchContext;

    /**
     * The untyped argument is cast to Request2, so any other type fails here with a
     * ClassCastException.
     */
    @Override
    public Object apply(Object o) throws Exception {
        return createLaunchSource((com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2) o);
    }

    /**
     * Nothing is evaluated until subscription; each subscribe call stores the request and runs the
     * whole type check again.
     */
    public ObservableSource<com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2> createLaunchSource(final com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2>(){

            @Override
            public void subscribe(Observer<? super com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2> observer) {
                launchContext = request;
                handleGameType2(request, observer);
            }
        };
    }

    /**
     * Cases are tested in a fixed order and the first match wins. Only the plugin case and the
     * launchable/ignored/area-check case call onNext; every other branch hands control to a dialog
     * and nothing is emitted to the observer.
     */
    private void handleGameType2(com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2 request, Observer<? super com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2> observer) {
        GaltenorAppInfo appInfo = request.getAppInfo();
        Context context = request.getActivity().getApplicationContext();
        GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        // Plugin packages return before any type lookup is made.
        if (PluginUtil.isPluginPackage(appInfo.getAppPackageName())) {
            observer.onNext(request);
            return;
        }
        int type = gameTypeHelper.getMainType(appInfo.getAppPackageName());
        boolean usbDebugType = gameTypeHelper.isUsbDebugType(appInfo.getAppPackageName(), context);
        boolean in_cmu_app_Type = gameTypeHelper.isInCmuApp(appInfo.getAppPackageName(), context);
        // Both conditions must hold: an FGO package whose gameType is "5" rather than "1" gives
        // false here.
        boolean isOriginFgoType = gameTypeHelper.isFgo(appInfo.getAppPackageName()) && TextUtils.equals(appInfo.gameType, "1") ? true : false;
        Log.i("GameTypeFunction", "GameTypeFunction/handleGameType() called with: " + "pkgName = 【" + appInfo.getAppPackageName() + "】, usbDebugType = 【" + usbDebugType +
                "】, in_cmu_app_Type = 【" + in_cmu_app_Type + "】, isOriginFgoType = 【" + isOriginFgoType + "】, type = 【" + type + "】");
        // Checked before isSupportedType, so an app that matches both opens the launch dialog with
        // type 64 and the FGO flag false, not with its own type.
        if (in_cmu_app_Type) {
            request.getViewModel().showAppLaunchDialog(appInfo, 64, false);
        } else if (gameTypeHelper.isSupportedType(type)) {
            request.getViewModel().showAppLaunchDialog(appInfo, type, isOriginFgoType);
        } else if (isOriginFgoType && (!PathUtil.isValidPath(context, appInfo.path) || SplitInstallManager.supportsSplitInstall())) {//原生fgo，走正常流程
            request.getViewModel().showAppLaunchDialog(appInfo, type, isOriginFgoType);
        } else if (usbDebugType) {
            // The launcher picks its dialog from msg.what; DialogActionListener only reacts when
            // the dialog reports done, by opening developer settings.
            Message msg = new Message();
            msg.what = 12;
            request.getLauncher().showDialog(msg, new DialogActionListener());
        } else if (gameTypeHelper.isLaunchable(context, appInfo.getAppPackageName()) || gameTypeHelper.isTypeIgnored(appInfo.getAppPackageName(), context) || AppAreaBean.isCheck(context, gameTypeHelper, appInfo)) {
            observer.onNext(request);
        } else if (gameTypeHelper.hasGameType(appInfo.getAppPackageName())) {
            showAccelerateTipDialog(appInfo);
        } else {
            showTypeDialog(appInfo);
        }
    }

    /**
     * Only the done callback does anything; onDialogAction is left empty.
     */
    private class DialogActionListener implements LaunchDialog.DialogListener {
        @Override
        public void onDialogAction(Context context, RegionSelectDialog dialog, int type, Message msg, int msgWhat) {

        }

        @Override
        public void onDialogActionDone(Context context, RegionSelectDialog dialog, int type, Message msg, int msgWhat) {
            PlatSdk.openDevSettings(context);
        }
    }


    /**
     * The dialog is shown before the fetch starts, and pullGameType then owns its views and
     * cancelable state.
     */
    private void showTypeDialog(GaltenorAppInfo app) {
        View contentView = View.inflate(launchContext.getActivity(),
                ResourceUtil2.getLayoutId(launchContext.getActivity(),
                        "dialog_type_none"), null);
        Dialog mTypeDialog = new Dialog(launchContext.getActivity(),
                ResourceUtil2.getStyleId(launchContext.getActivity(),
                        "theme_dialog_no_title2"));
        mTypeDialog.setContentView(contentView);
        mTypeDialog.show();
        pullGameType(app, contentView, mTypeDialog);
    }

    /**
     * Re-entered from the retry button with the same view and dialog, so every view is first reset
     * to the loading state.
     */
    private void pullGameType(final GaltenorAppInfo app, final View view, final Dialog dialog) {
        LogUtil2.d("GameTypeFunction", String.format("GameTypeFunction/pullTypeTask:thread(%s)", Thread.currentThread().getName()));
        //此时不能取消加载框
        dialog.setCancelable(false);
        final ProgressBar pullIngPd = (ProgressBar) view.findViewById(
                com.mibelor.ggspace.main.R.id.pull_ing);
        final TextView pullDoneFailed = (TextView) view.findViewById(
                com.mibelor.ggspace.main.R.id.pull_done_failed);
        final TextView pullTypeAgain = (TextView) view.findViewById(
                com.mibelor.ggspace.main.R.id.pull_type_again);
        pullIngPd.setVisibility(View.VISIBLE);
        pullDoneFailed.setVisibility(View.GONE);
        // The retry text stays unclickable while loading; setOnClickListener on a later failure
        // makes it clickable again.
        pullTypeAgain.setClickable(false);
        pullTypeAgain.setText(ResourceUtil2.getString(launchContext.getActivity(), "pull_type_on"));
        final String pkgName = app.getAppPackageName();
        final GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
        final String path = app.getPath();
        //15s 内可以多次尝试
        ThreadPool.io(new Runnable() {
            // Evaluated when the Runnable is built on the calling thread; if the type is already
            // known the wait loop is skipped, though the request is still sent.
            boolean done = gameTypeHelper.hasGameType(pkgName);
            long elapsed = 0;
            long startTime = System.currentTimeMillis();
            @Override
            public void run() {
                LogUtil2.d("GameTypeFunction", String.format("GameTypeFunction/pullTypeTask run:thread(%s)", Thread.currentThread().getName()));
                // The second argument is true only when the app's gameType is the string "5".
                final GameAttrsRequest request = GameAttrsRequest.Factory.create(launchContext.getActivity(),
                                String.valueOf(5).equals(app.gameType), pkgName, path, app);
                GameAttributesHelper.getInstance().checkGameAttrsRequest(launchContext.getActivity(), request);
                // Polls about every 10 ms until the type appears or more than 15000 ms have
                // passed; if the type arrives after 3.2 s the loop ends near elapsed = 3200. An
                // interrupt is only printed and polling goes on.
                while (!done && elapsed <= 15000) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    done = gameTypeHelper.hasGameType(pkgName);
                    elapsed = System.currentTimeMillis() - startTime;
                }
                // The result touches views, so it is posted to the UI thread; nothing is posted
                // when the activity is already null.
                if (launchContext.getActivity() != null) launchContext.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success resumes the launch through launchWithStepC rather than through
                        // the observer that started this flow.
                        if (done) {
                            dialog.dismiss();
                            Activity activity = launchContext.getActivity();
                            if (activity != null) {
                                ActivityDataModel.getFromActivity(activity).launchWithStepC(launchContext);
                            }
                        } else {
                            // On timeout the dialog becomes cancelable, the failure text shows,
                            // and retry runs pullGameType again with a fresh 15 s window.
                            dialog.setCancelable(true);
                            pullIngPd.setVisibility(View.GONE);
                            pullDoneFailed.setVisibility(View.VISIBLE);
                            pullTypeAgain.setText(ResourceUtil2.getString(launchContext.getActivity(), "pull_type_again"));
                            pullTypeAgain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    pullGameType(app, view, dialog);
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    /**
     * The dialog is shown only while the activity exists and is not finishing.
     */
    private void showAccelerateTipDialog(GaltenorAppInfo appInfo) {
        Activity mActivity = this.launchContext.getActivity();
        if (mActivity != null && (!(mActivity instanceof Activity) || !((Activity) mActivity).isFinishing())) {
            View applyAccelerateTip = View.inflate(this.launchContext.getActivity(), ResourceUtil2.getLayoutId(this.launchContext.getActivity(), "dialog_apply_accelerate_tip"), null);
            Dialog applyAccelerateTipDialog = new Dialog(this.launchContext.getActivity(), ResourceUtil2.getStyleId(this.launchContext.getActivity(), "theme_dialog_no_title2"));
            applyAccelerateTipDialog.setContentView(applyAccelerateTip);
            applyAccelerateTipDialog.show();
            AlignTextView applyAccelerateAppTipInfo = applyAccelerateTip.findViewById(R.id.apply_accelerate_app_tips_info);
            String showTips = String.format(ResourceUtil2.getString(launchContext.getActivity(), "accelerate_tips"), appInfo.getAppName());
            applyAccelerateAppTipInfo.setText(showTips);
            CheckBox applyAccelerateAppTipNoLonger = applyAccelerateTip.findViewById(R.id.apply_accelerate_app_tips_nolonger);
            TextView applyAccelerateCancel = applyAccelerateTip.findViewById(R.id.apply_accelerate_cancel);
            TextView applyAccelerateYes = applyAccelerateTip.findViewById(R.id.apply_accelerate_yes);
            GameTypeHelper appTypeHelper = GameTypeHelper.getInstance();
            // Cancel optionally disables the tip for this package, then continues the launch
            // through launchWithStepB.
            applyAccelerateCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (applyAccelerateAppTipNoLonger != null && applyAccelerateAppTipNoLonger.isChecked() && null != appInfo) {
                        appTypeHelper.setAccelerateTipDisabled(appInfo.getAppPackageName(), launchContext.getActivity(), true);
                    }
                    applyAccelerateTipDialog.dismiss();
                    Activity activity = launchContext.getActivity();
                    if (activity != null) {
                        ActivityDataModel.getFromActivity(activity).launchWithStepB(launchContext);
                    }
                }
            });

            // Confirm stores the same choice but opens the application form instead of continuing
            // the launch.
            applyAccelerateYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // The checkbox state is saved only when a button is clicked, not when the box
                    // is toggled.
                    if (null != applyAccelerateAppTipNoLonger && applyAccelerateAppTipNoLonger.isChecked() && null != appInfo) {
                        GameTypeHelper.getInstance().setAccelerateTipDisabled(appInfo.getAppPackageName(), launchContext.getActivity(), true);
                    }
                    applyAccelerateTipDialog.dismiss();
                    showApplyAccelerateDialog(appInfo);
                }
            });
        }
    }

    /**
     * Full-screen form: the content is given the display's width and height as layout parameters.
     */
    private void showApplyAccelerateDialog(GaltenorAppInfo appInfo) {
        View applyAccelerate = View.inflate(launchContext.getActivity(), ResourceUtil2.getLayoutId(launchContext.getActivity(), "dialog_apply_accelerate"), null);
        Dialog applyAccelerateDialog = new Dialog(launchContext.getActivity(), ResourceUtil2.getStyleId(launchContext.getActivity(), "theme_dialog_no_title2"));
        Display display = launchContext.getActivity().getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        applyAccelerateDialog.setContentView(applyAccelerate, new ViewGroup.LayoutParams(w, h));

        applyAccelerateDialog.show();
        ImageView applyAccelerateClose = applyAccelerate.findViewById(R.id.apply_accelerate_close);
        EditText applyAccelerateAppName = applyAccelerate.findViewById(R.id.apply_accelerate_app_name_content);
        applyAccelerateAppName.setText(appInfo.getAppName());
        EditText reason = applyAccelerate.findViewById(R.id.apply_accelerate_reason);
        EditText userId = applyAccelerate.findViewById(R.id.apply_accelerate_userid);
        Button apply_accelerate_post = applyAccelerate.findViewById(R.id.apply_accelerate_post);

        ImageView apply_accelerate_app_icon = (ImageView) applyAccelerate.findViewById(R.id.apply_accelerate_app_icon);
        String iconPath = appInfo.getAppIconPath();
        Log.i("GameTypeFunction", "showApplyAccelerateDialog iconPath : " + iconPath);
        if (apply_accelerate_app_icon != null && !TextUtils.isEmpty(iconPath)) {
            // URLs go through ImageLoader with 12-pixel rounded corners and a placeholder; any
            // other value is decoded as a file path, and a failed decode leaves the icon view
            // unchanged.
            if (iconPath.startsWith("https") || iconPath.startsWith("http")) {
                ImageLoader.with(launchContext.getActivity()).load(iconPath).roundedCorners(12).placeholder(R.drawable.default_icon).into(apply_accelerate_app_icon);
            } else {
                Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath);
                if (iconBitmap != null) {
                    apply_accelerate_app_icon.setImageBitmap(BitmapUtil.getRoundedBitmap(iconBitmap, 12));
                }
            }
        }

        // Sends the trimmed reason and user id with type 5 and dismisses at once; the outcome
        // arrives later as a toast.
        apply_accelerate_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                String pkgName = appInfo.getAppPackageName();
                String reasonText = reason.getText().toString().trim();
                String userIdText = userId.getText().toString().trim();
                accelerateApp(launchContext.getActivity(), 5, pkgName, reasonText, userIdText);
                applyAccelerateDialog.dismiss();
            }
        });

        applyAccelerateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                applyAccelerateDialog.dismiss();
            }
        });
    }


    /**
     * GSUtil.applyAccelerate runs on an io thread and its result is handled on the main thread:
     * true becomes onNext and a success toast, false becomes onError and a failure toast.
     */
    private void accelerateApp(final Context context, final int type, final String pkgName, final String reason, final String userId) {
        Disposable accelerateDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean succ = GSUtil.applyAccelerate(context, type, pkgName, reason, userId);
                if (succ) {
                    emitter.onNext(true);
                } else {
                    // The error is skipped once the subscription is disposed, so nothing is
                    // delivered after the view model has disposed it.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable());
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Toast.makeText(context, ResourceUtil2.getString(context, "apple_accelerate_succ"), Toast.LENGTH_SHORT).show();
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Only the failure toast is shown; the Throwable itself is not read.
                showFailureToast((Throwable) o);
            }

            private void showFailureToast(Throwable throwable) throws Exception {
                Toast.makeText(context, ResourceUtil2.getString(context, "apple_accelerate_failed"), Toast.LENGTH_SHORT).show();
            }
        });
        // Registered with the view model so the request can be disposed with it.
        launchContext.getViewModel().addDisposable(accelerateDisposable);
    }

}
