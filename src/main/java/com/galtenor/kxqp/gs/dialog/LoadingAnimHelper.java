/*
 * Shows a full-screen loading view with two looping animations, an icon and a shadow, while a
 * package is being launched, and removes it again. show does its first step on a serial pool: it
 * skips the display when the game and the target process already run, and it checks overlay
 * permission. It then moves to the main thread and builds either a system overlay window or a
 * child of the given parent. The static showing flag and context are shared by all callers. A show
 * while showing dismisses instead, and destroy or reset clear the context so that a pending show
 * does nothing.
 */
package com.galtenor.kxqp.gs.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.CommonUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

/**
 * Held as one static instance per process; views and animators are rebuilt or reused across show
 * and dismiss calls.
 */
public class LoadingAnimHelper {
    /**
     * Static, and replaced on every getInstance call, so the context passed last is the one the
     * shared instance uses.
     */
    private static Context appContext;
    private static LoadingAnimHelper instance;
    /**
     * Static, so isShowing can report it without an instance; true from the end of a successful
     * show until dismiss.
     */
    private static boolean showing;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private View overlayView;
    private View inlineView;
    private View shadowView;
    private View iconView;
    private AnimatorSet iconAnimator;
    private AnimatorSet shadowAnimator;
    /**
     * Guards the restart loop in animListener; true from dismiss until the next startAnimations.
     */
    private boolean animCancelled = false;
    /**
     * Chosen at each show from overlay permission and kept so that dismiss removes the view the
     * same way it was added.
     */
    private boolean overlayMode;
    private TextView tipsView;

    /**
     * Stamped when show starts its background step; dismiss logs the elapsed milliseconds from it.
     */
    private long showStartTime = 0L;

    private LoadingAnimHelper(Context appContext) {
        LoadingAnimHelper.appContext = appContext;
    }

    // Restarts each animator when it ends, until the animation is cancelled
    private Animator.AnimatorListener animListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!animCancelled) {
                // One listener serves both animators, so the identity check picks which one to
                // start again.
                if (animation == iconAnimator) {
                    iconAnimator.start();
                } else if (animation == shadowAnimator) {
                    shadowAnimator.start();
                }
            }
        }
    };

    /**
     * Every call stores the given context, even when the instance already exists; the constructor
     * runs only on the first call or after reset.
     */
    public static LoadingAnimHelper getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new LoadingAnimHelper(appContext);
        }
        return instance;
    }

    /**
     * Drops the shared instance and context; a show task already queued then stops at its
     * null-context check.
     */
    public static void reset() {
        appContext = null;
        instance = null;
    }


    /**
     * Toggles the loading view: the first call shows it, and a call while showing dismisses it.
     * parent must be a ViewGroup when overlay permission is missing, since the inline view is
     * added to it.
     */
    public void show(String packageName, View parent) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                showStartTime = System.currentTimeMillis();
                // If the game is running and the target package's process is alive, nothing is
                // shown and showing is left unchanged.
                if (GameUtil.isGameRunning() && PlatSdk.getInstance().isProcessRunning(packageName, 0)) {
                    Log.d("SAAnim", "alive");
                    return;
                }
                // Permission is read here, on the pool thread, and captured for the main-thread
                // step.
                final boolean canOverlay = CommonUtil.canDrawOverlays(appContext);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // destroy or reset may have run between the two steps; without a context
                        // no view can be built.
                        if (appContext == null) {
                            return;
                        }
                        Log.d("SAAnim", "sw-sp:" + showing + " op:" + overlayMode);
                        if (!showing) {
                            overlayMode = canOverlay;
                            if (overlayMode) {
                                createOverlayView();
                                // canOverlay confirmed the permission addView needs; the window
                                // params come from createOverlayView.
                                windowManager.addView(overlayView, windowParams);
                            } else {
                                addInlineView(parent);
                            }

                            // Picks the tip text by package; each branch that shows text also sets
                            // the view visible, since both build paths start it as GONE.
                            if (tipsView != null) {
                                if (PluginUtil.isVendingOrPlayGames(packageName)) { //如果启动应用是谷歌商店或者游戏
                                    // The text is one of two strings, chosen by the alternate-tips
                                    // setting, and the same text is reported below as a toast-type
                                    // dialog event.
                                    String message;
                                    if (AppConfig.useAlternateTips(appContext)){
                                        message = appContext.getString(R.string.legal_alert_start_animation_cl_1);
                                    }else{
                                        message = appContext.getString(R.string.legal_alert_start_animation);
                                    }
                                    tipsView.setText(message);
                                    tipsView.setVisibility(View.VISIBLE);
                                    BiEventDialogShow biEventToastShow = new BiEventDialogShow();
                                    biEventToastShow.game_packagename = packageName;
                                    biEventToastShow.dialog_type = "toast";
                                    biEventToastShow.toast_name = message;
                                    // The game item is added to the event only when the repository
                                    // knows the package and holds a non-empty package name for it.
                                    GaltenorAppInfo gameInfo = AppRepository.getInstance(appContext).getAppByPackage(packageName);
                                    if (gameInfo != null && !TextUtils.isEmpty(gameInfo.appPackageName)) {
                                        biEventToastShow.set__items("game", gameInfo.appPackageName);
                                    }
                                    BiUploadHelper.getInstance().reportEvent(biEventToastShow);
                                } else if (TextUtils.equals(packageName, "com.mibelor.android.vending")) {
                                    tipsView.setText(ResourceUtil2.getString(appContext, "tourist_play_tips"));
                                    tipsView.setVisibility(View.VISIBLE);
                                } else if (TextUtils.equals(packageName, "com.exce.wv")) {
                                    tipsView.setText(ResourceUtil2.getString(appContext, "progress_enter_google_register"));
                                    tipsView.setVisibility(View.VISIBLE);
                                } else {
                                    // For other packages: a launchable default-type app gets the
                                    // none text without an event; any other launchable type gets
                                    // the same text and event as the first branch; a package that
                                    // is not launchable hides the tips.
                                    GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
                                    if (gameTypeHelper.isLaunchable(appContext, packageName)) {
                                        if(gameTypeHelper.isMainTypeDefault(packageName)) {
                                            tipsView.setText(ResourceUtil2.getString(appContext, "legal_alert_dialog_ex_none"));
                                        } else {
                                            String message;
                                            if(AppConfig.useAlternateTips(appContext)){
                                                message = appContext.getString(R.string.legal_alert_start_animation_cl_1);
                                            }else{
                                                message = appContext.getString(R.string.legal_alert_start_animation);
                                            }
                                            tipsView.setText(message);
                                            BiEventDialogShow biEventToastShow = new BiEventDialogShow();
                                            biEventToastShow.game_packagename = packageName;
                                            biEventToastShow.dialog_type = "toast";
                                            biEventToastShow.toast_name = message;
                                            GaltenorAppInfo gameInfo = AppRepository.getInstance(appContext).getAppByPackage(packageName);
                                            if (gameInfo != null && !TextUtils.isEmpty(gameInfo.appPackageName)) {
                                                biEventToastShow.set__items("game", gameInfo.appPackageName);
                                            }
                                            BiUploadHelper.getInstance().reportEvent(biEventToastShow);
                                        }
                                        tipsView.setVisibility(View.VISIBLE);
                                    }else{
                                        tipsView.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // showing is set even if startAnimations returns early for missing
                            // views, so the next show will dismiss.
                            startAnimations();
                            showing = true;
                        } else {
                            dismiss(parent);
                        }
                    }
                });
            }
        });

    }

    /**
     * Does nothing unless showing. In inline mode parent must be the same ViewGroup that show
     * used.
     */
    public void dismiss(View parent) {
        long dTime = System.currentTimeMillis();
        long offset = dTime - showStartTime;
        Log.d("SAAnim", "dm-sp:" + showing + "op:" + overlayMode + "dTime:" + offset);
        if (showing) {
            // Raised before cancel and end so that the end callbacks they fire find it set and
            // leave the animators stopped.
            animCancelled = true;

            if (iconAnimator != null) {
                iconAnimator.cancel();
                iconAnimator.end();
            }
            if (shadowAnimator != null) {
                shadowAnimator.cancel();
                shadowAnimator.end();
            }
            if (overlayMode) {
                if (overlayView != null) {
                    // removeViewImmediate detaches the window synchronously; nulling overlayView
                    // makes the next overlay show inflate a fresh view and params.
                    windowManager.removeViewImmediate(overlayView);
                    overlayView = null;
                }
            } else {
                removeInlineView(parent);
            }
            animCancelled = true;
            showing = false;
        }
    }

    /**
     * Inflates a new view on every call, sizes it to fill the parent, and points the shadow, icon
     * and tips fields at it so that startAnimations targets this copy. parent is cast to
     * ViewGroup, so any other View type throws ClassCastException.
     */
    private void addInlineView(View parent) {

        inlineView = View.inflate(appContext, ResourceUtil2.getLayoutId(appContext, "loading_game"), null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inlineView.setLayoutParams(layoutParams);
        shadowView = inlineView.findViewById(ResourceUtil2.getId(appContext, "shadow"));
        iconView = inlineView.findViewById(ResourceUtil2.getId(appContext, "icon"));
        tipsView = inlineView.findViewById(ResourceUtil2.getId(appContext, "tips"));

        tipsView.setVisibility(View.GONE);

        ((ViewGroup) parent).addView(inlineView);

    }

    private void removeInlineView(View parent) {
        if (inlineView != null) {
            ((ViewGroup) parent).removeView(inlineView);
        }
    }

    /**
     * Builds the overlay and its window params only while overlayView is null; otherwise it
     * returns the cached view.
     */
    private View createOverlayView() {

        if (overlayView == null) {
            overlayView = View.inflate(appContext, ResourceUtil2.getLayoutId(appContext, "loading_game"), null);
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

            windowParams = new WindowManager.LayoutParams();
            // Android 8.0 (API 26) and later require TYPE_APPLICATION_OVERLAY for app overlay
            // windows; older versions use TYPE_PHONE.
            windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            windowParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowParams.format = PixelFormat.RGBA_8888;
            // The default LayoutParams size is match-parent in both directions; FLAG_NOT_FOCUSABLE
            // keeps key focus out of this window.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            shadowView = overlayView.findViewById(ResourceUtil2.getId(appContext, "shadow"));
            iconView = overlayView.findViewById(ResourceUtil2.getId(appContext, "icon"));
            tipsView = overlayView.findViewById(ResourceUtil2.getId(appContext, "tips"));
            tipsView.setVisibility(View.GONE);

            overlayView.setVisibility(View.VISIBLE);
        }
        return overlayView;
    }

    /**
     * Inflates each animator once and reuses it afterwards, stopping any run in progress first.
     * Returns without starting anything if either view is missing.
     */
    private void startAnimations() {
        if (iconView == null || shadowView == null) {
            return;
        }

        animCancelled = false;

        if (this.iconAnimator != null) {
            this.iconAnimator.cancel();
            this.iconAnimator.end();
        } else {
            this.iconAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(appContext, ResourceUtil2.getAnimatorId(appContext, "icon_animator"));
        }
        if (this.shadowAnimator != null) {
            this.shadowAnimator.cancel();
            this.shadowAnimator.end();
        } else {
            this.shadowAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(appContext, ResourceUtil2.getAnimatorId(appContext, "shadow_animator"));
        }

        // Removing before adding keeps exactly one copy of the listener, so each end restarts the
        // animator once rather than once per earlier show.
        this.iconAnimator.removeListener(animListener);
        this.shadowAnimator.removeListener(animListener);
        this.iconAnimator.addListener(animListener);
        this.shadowAnimator.addListener(animListener);

        // Targets are reset each time because the inline path inflates new views on every show.
        this.iconAnimator.setTarget(this.iconView);
        this.shadowAnimator.setTarget(this.shadowView);

        this.iconAnimator.start();
        this.shadowAnimator.start();


    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * After dismiss, also clears the static context, so a show already queued stops at its
     * null-context check.
     */
    public void destroy(View parent) {
        dismiss(parent);
        appContext = null;
        overlayView = null;
        iconView = null;
        shadowView = null;
        iconAnimator = null;
        shadowAnimator = null;
        inlineView = null;
        tipsView = null;
        windowManager = null;
    }
}
