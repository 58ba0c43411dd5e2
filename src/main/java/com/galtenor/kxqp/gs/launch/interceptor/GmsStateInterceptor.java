/*
 * Decides whether a game may launch now or must wait for missing components, but only while the
 * GMS state reports GMS as available. A game continues when its apk exists and it does not depend
 * on GMS, or when the plugin switch or dc2 flag is on for a package that is not special. Games of
 * type "7" or with a missing obb go to the download handler instead. When the game cannot
 * continue, the chain ends and a one-item RxJava stream on the main thread shows a pause dialog,
 * an install dialog or a toast, then starts installing the lost plugin packages off the main
 * thread.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.GmsState;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.launch.DownPluginTipsManager;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.InfoRepository;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * Holds the launch back while the GMS components the game depends on are not ready,
 * shows the matching tips and starts installing the missing components.
 */
public class GmsStateInterceptor implements Interceptor2<Interceptor2.Request2> {
    private int retryCount = 0;

    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request = chain.request();
        GaltenorAppInfo appInfo = request.getAppInfo();
        // getActivity throws ContextRecycledException when the view model no longer yields an
        // activity, so this interceptor fails before any check in that case.
        Context context = request.getActivity();
        LaunchViewModel viewModel = request.getViewModel();
        GmsState gmsState = GmsState.getInstance();
        Log.d("GmsStateInterceptor", String.format("GmsStateInterceptor/intercept:thread(%s) request(%s) gmsState(%s)",
                Thread.currentThread().getName(), request, gmsState.toString()));
        // When isGmsUnavailable is true, every check below is skipped and the chain simply
        // proceeds; the gating only runs while it reports false.
        if(!gmsState.isGmsUnavailable(context)){
            // Starts false, so an app info with an empty path never continues and always takes the
            // waiting path below.
            boolean continues = false;
            if(!TextUtils.isEmpty(appInfo.getPath())){
                // A game that does not depend on GMS may continue, unless the next check finds its
                // apk missing.
                continues = !GameAttributesHelper.isDependOnGmsOpt(context, appInfo.getAppPackageName(),
                        appInfo.getPath(), true);
                if(!PlatSdkHelper.existApk(context, new File(appInfo.getPath()))){
                    continues = false;
                }
                // The plugin switch or dc2 flag overrides both checks above for every package not
                // marked special, so such a game continues even when its apk is missing.
                if ((AbTestCnHelper.INSTANCE.isPluginSwitchOn() || AbTestCnHelper.INSTANCE.isDc2Enabled()) &&
                        !AbTestCnHelper.INSTANCE.isSpecialPkg(appInfo.appPackageName)) {
                    continues = true;
                }
                // Checked whatever continues holds: a game type of "7" or a missing obb hands the
                // app to the view model's download handling and ends the chain with true.
                if (TextUtils.equals("7", appInfo.getGameType()) || appInfo.loseObb()) {
                    viewModel.handleDownloadClick(appInfo);
                    return true;
                }
            }
            Log.d("GmsStateInterceptor", String.format("GmsStateInterceptor/intercept:thread(%s) continues(%s) gmsState(%s)",
                    Thread.currentThread().getName(), continues, gmsState.toString()));
            if(!continues) {
                // The stream carries the single GmsState and switches to the main thread, so the
                // dialogs and toast below run after intercept3 has already returned true.
                Disposable disposable = Observable.just(gmsState)
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeWhile(new Predicate<GmsState>() {
                            @Override
                            public boolean test(GmsState gmsState) throws Exception {
                                // Example: downState 2 makes testState true, the pause dialog is
                                // shown, and returning false completes the stream, so no toast and
                                // no install task follow.
                                boolean testState = gmsState.getDownState() == 2 || gmsState.getDownState() == 8;
                                Log.d("GmsStateInterceptor", String.format("GmsStateInterceptor/takeWhile test:thread(%s) result(%s)",
                                        Thread.currentThread().getName(), testState));
                                if (testState) {
                                    showPauseDialog(context);
                                }
                                Log.d("GmsStateInterceptor", String.format("GmsStateInterceptor/takeWhile test:final thread(%s) result(%s)",
                                        Thread.currentThread().getName(), testState));
                                // A special package with the plugin switch or dc2 on and no
                                // disposable cache gets the install dialog and the stream ends,
                                // even if the pause dialog was just shown as well.
                                if ((AbTestCnHelper.INSTANCE.isPluginSwitchOn() || AbTestCnHelper.INSTANCE.isDc2Enabled())
                                        && !AbTestCnHelper.INSTANCE.hasDisposableCache(context) &&
                                        AbTestCnHelper.INSTANCE.isSpecialPkg(appInfo.getAppPackageName())) {
                                    // The cast needs the launching activity to be a
                                    // FragmentActivity, since the dialog is shown through its
                                    // support fragment manager; any other activity throws
                                    // ClassCastException inside the stream.
                                    showInstallDialog((FragmentActivity) context, request);
                                    return false;
                                }
                                return !testState;
                            }
                        }).doOnNext(new Consumer<GmsState>() {
                            @Override
                            public void accept(GmsState gmsState) throws Exception {
                                // Only reached when takeWhile let the item through; the left-time
                                // variant formats the remaining-time text into the tip string.
                                if (AbTestConfig.showsLeftTimeTips() || AbTestConfig.showsLeftTimeTipsAlt()) {
                                    ToastUtil.showToast(context, String.format(ResourceUtil2.getString(context, "click_icon_gms_tips_v3"), DownPluginTipsManager.getLeftTimeText()));
                                } else {
                                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "click_icon_gms_tips_v2"));
                                }
                                BiUploadHelper.getInstance().uploadTipsEvent("请等待页面顶部虚拟环境安装后启动", null, "toast", "");
                            }
                        }).doFinally(new Action() {
                            @Override
                            public void run() throws Exception {

                            }
                        }).observeOn(Schedulers.from(ThreadPool.getSerialThreadPool()))
                        .subscribe(new Consumer<GmsState>() {
                            @Override
                            public void accept(GmsState gmsState) throws Exception {
                                // Runs on a thread from ThreadPool.getSerialThreadPool(), off the
                                // main thread, and passes the game package with the lost plugin
                                // packages found at that moment.
                                startInstallTask(context, appInfo.getAppPackageName(),
                                        PluginUtil.getLostPluginPackages(context));
                            }
                        });
                // The subscription is handed to the view model rather than kept in this
                // interceptor.
                request.getViewModel().addDisposable(disposable);
                // Records the launch request for this package in the InfoRepository before the
                // chain is ended.
                InfoRepository.getInstance(context).recordLaunchRequest(request.getAppInfo().appPackageName);
                //This interceptor has terminated the chain.
                return true;
            }
        }
        // Reached when GMS is reported unavailable or the game may continue; the request is passed
        // on unchanged.
        return chain.proceed(request);
    }

    /**
     * Builds a new RegionSelectDialog on each call, so each paused launch gets its own dialog.
     */
    private void showPauseDialog(Context context) {
        final RegionSelectDialog dialog = new RegionSelectDialog(context,
                ResourceUtil2.getStyle(context, "theme_dialog_no_title2"));
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message message, int arg) {
                // The confirm button only posts the down-switcher click event when the dialog type
                // is 26 and GmsState's downState is still 2 at tap time; any other downState just
                // dismisses.
                if(type == 26 && GmsState.getInstance().getDownState() == 2){
                    LiveDataBus.get().with("event_home_down_switcher_perform_click", Boolean.class).postValue(true);
                }
                BiUploadHelper.getInstance().uploadDialogClick( "","","","确定","","", "套件暂停后提示继续下载弹窗");
                dialog.dismiss();
            }

            @Override
            public void onNegative(int type, Message message, int arg) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            // This type 26 is the value onPositive compares against.
            dialog.setType(26);
            String confirm = ResourceUtil2.getString(context, "confirm");
            String content = ResourceUtil2.getString(context, "tips_prepare_environment_for_pause_v2");
            dialog.show();
            dialog.setSubText(ResourceUtil2.getString(context, "title"));
            dialog.setMessage(content);
            dialog.updateDownloadButtons(true, confirm, null);
            dialog.setCanceledOnTouchOutside(true);
            BiUploadHelper.getInstance().uploadDialogShow("套件暂停后提示继续下载弹窗");
        }
        // The custom theme color is applied whether or not the content branch above ran.
        if(ThemeColors.isCustomTheme(context)){
            dialog.setThemeColor(ThemeColors.themeColor);
        }
    }

    /**
     * Shows a two-button ContainerDialog through the activity's support fragment manager; cancel
     * only dismisses, while install posts true to the same down-switcher event the pause dialog
     * uses.
     */
    private void showInstallDialog(FragmentActivity context, Request2 request) {
        new ContainerDialog.Builder()
                .setTitle(context.getString(R.string.title))
                .setMessage(context.getString(R.string.tips_prepare_environment_for_idle))
                .setLeftText(context.getString(R.string.cancel))
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        // dismissAllowingStateLoss closes the dialog even after the activity has
                        // saved its state, without throwing.
                        dialog.dismissAllowingStateLoss();
                    }
                })
                .setRightText(context.getString(R.string.install))
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        LiveDataBus.get().with("event_home_down_switcher_perform_click", Boolean.class).postValue(true);
                        dialog.dismissAllowingStateLoss();
                    }
                })
                .build()
                .show(context.getSupportFragmentManager(), "GMS安装提示");
    }

    /**
     * Delegates to StatisticsManager2 with the launched game's package and the lost plugin
     * packages.
     */
    private void startInstallTask(Context context, String pkg, List<String> packages) {
        StatisticsManager2.getInstance().startPluginInstall(context, pkg, packages);
    }
}
