/*
 * Shows a full-screen splash ad for the position given in the launching intent, then closes itself
 * when the ad is dismissed, fails, times out or its countdown ends. onCreate reads the splash and
 * interstitial positions and picks a background. It then shows the best preloaded splash from
 * SplashLoadManager or, for position 4 only, loads one and carries on in onAdLoaded. Ad events
 * come back through adCallback into handleSplashResult, which on event 1004 builds the bottom bar
 * and any no-ad button, stores the show time and starts a six-tick countdown on the main-thread
 * handler. The flags paused, adClicked, dismissPending and adDestroyed link the lifecycle
 * callbacks to handleSplashDismiss and finishSelf, which posts the actual finish 400 ms later.
 */
package com.galtenor.kxqp.splash;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.admodule.config.AdPositionKeys;
import com.android.admodule.impl.IAdModuleImpl;
import com.android.app.content.ads.AdControlManager;
import com.android.handle.manager.R;
import com.galtenor.kxqp.avds.AdShakeManager;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean;
import com.galtenor.kxqp.avds.config.AdToPayUtil;
import com.galtenor.kxqp.avds.config.ToNoAdBtnBean;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.base.BaseTransparentFragmentActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ToastUtil;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainForSplashAd;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

public class SplashActivity extends BaseTransparentFragmentActivity {

    private static final String TAG = "SplashActivity";
    /**
     * What value of the one-second countdown tick; each tick reschedules itself only while
     * countDown is still positive.
     */
    private final int MSG_TIME_COUNT_DOWN = 1;
    /**
     * When handled, this sets timedOut and finishes with type 4; showSplashAd removes any pending
     * copy before it shows the ad.
     */
    private final int MSG_LOAD_SPLASH_TIMEOUT = 3;

    private View rootView;
    private View commonAdView;
    private ViewGroup contentContainer;
    private TextView appNameView;
    private ImageView logoView;
    private ViewGroup adContainer;
    private ViewGroup splashContainer;
    private RelativeLayout bottomView;
    private TextView skipView;
    private View clickAdView;
    private TextView adToPayBtn;

    private ToNoAdBtnBean noAdBtnBean;
    private String gamePackage;
    private String gameId;
    private String fromSource;
    /**
     * Compared with 50 in the 1001 branch and in onDestroy: that source finishes right after being
     * shown, and it is the one case where splashAd is not destroyed.
     */
    private int adSource;

    private int user;
    private int splashPosition;
    private int interstitialPosition;
    /**
     * Remaining ticks. startSkipCountdown sets it to 6, each tick takes one off and it is clamped
     * at 0; handleSplashDismiss defers while it is non-zero and the ad was clicked.
     */
    private int countDown;

    /**
     * Driven separately from the best splash held by SplashLoadManager. Both get the pause, resume
     * and destroy calls, but only this one is subject to timedOut.
     */
    private SplashAvd splashAd;
    /**
     * Set in onPause and cleared in resumeAd; while true, dismissals are deferred and, together
     * with adClicked, the countdown will not finish the activity.
     */
    private boolean paused = false;
    private boolean adShown = false;
    private boolean timedOut = false;
    private boolean adClicked;
    /**
     * Set when a dismissal arrives while the activity is paused or the clicked ad is still
     * counting down; resumeAd carries it out.
     */
    private boolean dismissPending;
    private boolean homePressed;
    /**
     * Set by the first type-4 finishSelf with a splash position. It blocks the deferred dismissal
     * in resumeAd and, when both positions are set, makes later type-4 finishes return early.
     */
    private boolean adDestroyed;
    private boolean stopped;

    private IMainForSplashAd mainForSplashAd;
    /**
     * One listener shared by every no-ad button and banner this activity styles, so each of them
     * leads to onVipClicked.
     */
    View.OnClickListener clickListener = v -> SplashActivity.this.onVipClicked(v);
    private AdReportBiBaseBean adReportBean;

    /**
     * Set by event 1004 for platforms 17 and 93, whose ad view is not ready yet; event 1006 then
     * places the button and uses the flag only as a gate.
     */
    private boolean waitingExposure;
    private boolean vipClicked;
    private boolean adToPayShown;
    boolean toLaunchApp = false;

    Context context;
    /**
     * Static and shared across instances: register reuses the same receiver object and only swaps
     * its runnable.
     */
    private static HomeKeyEventReceiver homeKeyReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so the window is set
        // up ahead of super.onCreate and setContentView.
        setupWindow();
        super.onCreate(savedInstanceState);
        // Cleared again in onDestroy, so the splashing flag covers this activity's whole lifetime.
        SplashState.getInstance().setSplashing(true);
        SplashManager.markShowStartTime();
        context = SplashActivity.this;

        mainForSplashAd = AppJoint.service(IMainForSplashAd.class);
        // Without the main-module service the VIP button has nothing to open, so the activity
        // closes at once without the usual delayed finish.
        if (mainForSplashAd == null) {
            Log.e(TAG, "onCreate: mainForSplashAd is null");
            finish();
            return;
        }

        // Cleared again by finishSelf and by onHomeOrRecent.
        SplashManager.getInstance().setReady(true);
        setContentView(R.layout.activity_splash_ad);
        Intent intent = getIntent();
        // The runnable fires when the close-system-dialogs broadcast arrives, which the home and
        // recent keys send.
        registerHomeKeyReceiver(this, () -> SplashActivity.this.onHomeOrRecent());
        homePressed = false;
        dismissPending = false;
        adToPayShown = false;

        // -1 stands for an absent extra. When both are absent, finishSelf(-1) runs before
        // initViews; type -1 never touches splashContainer, which is still null at that point.
        splashPosition = intent.getIntExtra("position", -1);
        interstitialPosition = intent.getIntExtra("interstitial_position", -1);
        Log.d(TAG, "onCreate: splashPosition = " + splashPosition + ", " + interstitialPosition);
        if (splashPosition == -1 && interstitialPosition == -1) {
            finishSplash();
            return;
        }
        initViews();
        // Splash positions 2, 3 and 4 and interstitial positions 2 and 3 carry the game extras.
        // Position 2 in either field gets a see-through root; the others use the DataInfo
        // background unless it is -1.
        if (splashPosition == 4 || splashPosition == 3 || splashPosition == 2
                || interstitialPosition == 3 || interstitialPosition == 2) {
            if (splashPosition == 2 || interstitialPosition == 2) {
                rootView.setBackground(null);
            } else {
                if (DataInfo.getBackgroundResId() != -1) {
                    rootView.setBackgroundResource(DataInfo.getBackgroundResId());
                }
            }
            gamePackage = intent.getStringExtra("gamelib");
            user = intent.getIntExtra("user", 0);
            gameId = intent.getStringExtra("gameid");
            fromSource = intent.getStringExtra("from");
        } else if (splashPosition == 1) {
            if (DataInfo.getBackgroundResId() != -1) {
                rootView.setBackgroundResource(DataInfo.getBackgroundResId());
            }
        }
        // Only a splash position tries to show here. For positions other than 4 with no preloaded
        // best splash, no load is started.
        if (splashPosition != -1) {
            boolean hasBestHomeSplashAd = SplashLoadManager.getInstance().hasBestSplash();
            Log.d(TAG, "onCreate: hasBestSplashAd = " + hasBestHomeSplashAd);
            if (hasBestHomeSplashAd) {
                showSplashAdView();
            } else {
                if (splashPosition == 4) {
                    SplashManager.markPullTime();
                    IAdModuleImpl iAdModule = new IAdModuleImpl();
                    // The load result arrives in onAdLoaded, which checks again for a best splash.
                    iAdModule.loadSplashAd(this, splashPosition, SplashActivity.this::onAdLoaded);
                }
            }
        }
    }

    /**
     * The activity closes only when a splash position was given, but homePressed is set either way
     * and the transition animation is turned off.
     */
    private void onHomeOrRecent() {
        Log.d(TAG, "User click home or recent");
        if (splashPosition != -1) {
            finishSplash();
            SplashManager.getInstance().setReady(false);
        }
        homePressed = true;
        overridePendingTransition(0, 0);
    }

    /**
     * Marks the load-finish and enter-main times. If the load still produced no best splash, it
     * finishes with type 4; otherwise it restarts the show timer and shows the ad.
     */
    private void onAdLoaded() {
        SplashManager.markLoadFinishTime();
        boolean hasBestHomeSplashAd = SplashLoadManager.getInstance().hasBestSplash();
        Log.d(TAG, "onCreate: load splash ad finish " + "hasBestHomeSplashAd = " + hasBestHomeSplashAd);
        SplashManager.markEnterMainTime();
        if (!hasBestHomeSplashAd) {
            finishSelf(4);
        } else {
            SplashManager.markShowStartTime();
            showSplashAdView();
        }
    }

    /**
     * Ads go into adContainer by default. Platform ids 56 and 57 go into contentContainer instead,
     * with commonAdView hidden.
     */
    private void showSplashAdView() {
        SplashAvd splashAvd = SplashLoadManager.getInstance().getBestSplash();
        Log.d(TAG, "showSplashAdView: bestSplash = " + splashAvd);
        ViewGroup viewGroup = adContainer;
        if (splashAvd == null) {
            Log.d(TAG, "showSplashAdView: finish self init false");
            finishSelf(4);
            return;
        }
        int recordAdPlatId = splashAvd.rootFactory.getAdPlatId();
        Log.d(TAG, "showSplashAdView run: adPlatId = " + recordAdPlatId);
        if (recordAdPlatId == 56 || recordAdPlatId == 57
        ) {
            //先加到“贴”，插屏的位置，
            commonAdView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            viewGroup = contentContainer;
        }
        final ViewGroup targetGroup = viewGroup;
        // Showing is queued on the container's message queue, so it runs after the current
        // onCreate or load callback has returned.
        targetGroup.post(() -> SplashActivity.this.showAdInGroup(targetGroup));
    }

    private void showAdInGroup(ViewGroup viewGroup) {
        // The callback is registered before showAd, so events fired while showing reach
        // adCallback.
        SplashLoadManager.getInstance().setCallBackForAdAction(adCallback);
        boolean isShowSplash = SplashLoadManager.getInstance().showAd(this, viewGroup);
        Log.d(TAG, "onCreate: showSplash = " + isShowSplash);
        if (!isShowSplash) {
            // A failed show goes through the dismissal logic rather than a direct finish, so a
            // paused activity defers it.
            handleSplashDismiss();
        } else {
            // One second after a successful show, the root background is removed and only the ad
            // stays visible.
            handler.postDelayed(() -> SplashActivity.this.clearBackground(), 1000);
        }
    }

    private void clearBackground() {
        rootView.setBackground(null);
    }

    public void showSplashAd() {
        Log.d(TAG, "showSplashAd: " + splashAd + ", splashHasTimeOut = " + timedOut);
        // The load timeout is cancelled first, so a late show can no longer be finished by it; the
        // ad is shown only if the timeout had not already fired.
        handler.removeMessages(MSG_LOAD_SPLASH_TIMEOUT);
        if (splashAd != null && !timedOut) {
            splashAd.showAd(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAd();
        AdShakeManager.getInstance(context).resume();
    }

    /**
     * Clears paused, adClicked and stopped before checking dismissPending. A dismissal that was
     * deferred therefore now meets neither deferral condition in handleSplashDismiss and finishes.
     * Otherwise both ad objects are resumed.
     */
    private void resumeAd() {
        Log.d(TAG, "onResume: adHasClicked = " + adClicked + ", " + dismissPending + ", " + adDestroyed);
        paused = false;
        adClicked = false;
        stopped = false;
        if (dismissPending && !adDestroyed) {
            handleSplashDismiss();
        } else {
            if (splashAd != null) {
                splashAd.onResume();
            }
            if (SplashLoadManager.getInstance().getBestSplash() != null) {
                SplashLoadManager.getInstance().getBestSplash().onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause: adHasClicked = " + adClicked);
        AdShakeManager.getInstance(context).pause();
        // Makes handleSplashDismiss defer any dismissal until the activity resumes.
        paused = true;
        if (splashAd != null) {
            splashAd.onPause();
        }
        if (SplashLoadManager.getInstance().getBestSplash() != null) {
            SplashLoadManager.getInstance().getBestSplash().onPause();
        }
    }

    @Override
    protected void onStop() {
        // Exceptions thrown by the superclass are logged and swallowed, so stopped is always set.
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopped = true;
    }

    private void startCountDown() {
        Log.d(TAG, "jumpTimeStart: " + countDown);
        if (skipView.getVisibility() == View.VISIBLE) {
            skipView.setText(getString(R.string.skip_text));
        }
        // Any pending tick is removed first, so calling this twice does not make the countdown run
        // at double speed.
        handler.removeMessages(MSG_TIME_COUNT_DOWN);
        handler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
    }

    private void initViews() {
        rootView = findViewById(R.id.rl_root);
        commonAdView = findViewById(R.id.rl_commonAd);
        contentContainer = findViewById(R.id.fl_content);
        splashContainer = findViewById(R.id.splash_container);
        // Made visible here; a type-4 finishSelf hides it again.
        splashContainer.setVisibility(View.VISIBLE);
        adContainer = findViewById(R.id.adsRl);
        bottomView = findViewById(R.id.splashBottomView);
        clickAdView = findViewById(R.id.rl_click_ad);
        skipView = findViewById(R.id.tv_jump);
        skipView.setOnClickListener(v -> SplashActivity.this.onSkipClicked(v));
    }

    private void onSkipClicked(View v) {
        // Skip counts as dismissal source 1: it reports the close but not the countdown end, which
        // only source 2 adds.
        adCallback.onAdDismiss(1);
    }

    private final CallBackForAdAction adCallback = new CallBackForAdAction() {

        @Override
        public void onAdDismiss(int singleAdSource) {
            Log.d(TAG, "showSplashAdView onAdDismiss: " + singleAdSource);
            // Reports are sent only once handleSplashResult has built adReportBean, that is after
            // at least one ad event.
            if (adReportBean != null) {
                SplashManager.getInstance().reportAdClickStatus(adReportBean, "\u5173\u95ed\u5e7f\u544a");
                if (singleAdSource == 2) {
                    SplashManager.getInstance().reportAdClickStatus(adReportBean, "\u5012\u8ba1\u65f6\u7ed3\u675f");
                }
            }
            handleSplashDismiss();
        }

        @Override
        public void onHandle(int event, Map<String, Object> map) {
            try {
                // Anything thrown while handling the event is logged here. This includes a map
                // without adPlat, where parseInt gets the text "null", and a bad colour string
                // from the button styling.
                handleSplashResult(event, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRemember() {
            rememberSplashTime();
        }
    };

    private void setupWindow() {
        // Both the no-title feature and the cleared fullscreen flag have to be set before the
        // decor is built; fullscreen is then reached through the system UI flags below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        // 延伸显示区域到刘海
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                Class clazz = lp.getClass();
                // The cutout field is set through reflection on API 28 and above; any failure is
                // logged and the window keeps its default cutout mode.
                Field layoutInDisplayCutoutMode = clazz.getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.set(lp, 1); // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES：延伸到刘海
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 16) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            // Lays the content out under the status bar and hides the bar. On API 21 and above,
            // the status bar colour is also made transparent.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Bound to the main looper, so the ticks and timeout run on the UI thread next to the view
     * code they touch.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(TAG, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                case MSG_TIME_COUNT_DOWN:
                    // Worked example: startSkipCountdown sets 6, and ticks at 1 to 5 seconds bring
                    // it to 5 down to 1. The sixth tick makes it 0, sends no further tick and
                    // reaches the finish check.
                    countDown--;
                    Log.d(TAG, "handleMessage: MSG_TIME_COUNT_DOWN "
                            + countDown + ", adHasClicked = " + adClicked);
                    handler.removeMessages(MSG_TIME_COUNT_DOWN);
                    if (countDown <= 0) {
                        countDown = 0;
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
                    }
                    if (skipView.getVisibility() == View.VISIBLE && countDown > 0) {
                        skipView.setText(getString(R.string.skip_text));
                    }
                    // Finishes unless the ad was clicked and the activity is also paused, meaning
                    // the user left to follow the ad. In that case no more ticks are scheduled.
                    if (countDown == 0 && (!adClicked || !paused)) {
                        // When the no-ad button was shown, both the close report and the
                        // countdown-end report are sent before the activity finishes.
                        if (adToPayShown) {
                            SplashManager.getInstance().reportAdClickStatus(adReportBean, "\u5173\u95ed\u5e7f\u544a");
                            SplashManager.getInstance().reportAdClickStatus(adReportBean, "\u5012\u8ba1\u65f6\u7ed3\u675f");
                        }
                        finishSelf(4);
                    }
                    break;
                case MSG_LOAD_SPLASH_TIMEOUT:
                    Log.e(TAG, "handleMessage: load ad time out ");
                    // Once set, showSplashAd refuses to show the ad.
                    timedOut = true;
                    finishSelf(4);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 描述: setupBottomView -> setBtnAdToPay
     *
     * @return: void
     **/
    private void setupBottomView() {
        // Splash position 4 looks up the config under key 8; every other position uses its own
        // value. A null bean falls back to the default bottom layout.
        noAdBtnBean = AdConfig.getNoAdBtnBean(splashPosition == 4 ? 8 : splashPosition);
        Log.d(TAG, "checkSplashBottomView: " + noAdBtnBean);
        if (noAdBtnBean != null) {
            int noAdPosition = noAdBtnBean.getSplashPos();
            int buttonStyle = noAdBtnBean.getBtnStyle();
            // 1：是按钮，2是banner
            if (buttonStyle == 1 && noAdPosition == 3) {
                // Button style 1 at slot 3 uses the second bottom layout with its own button.
                // Style 2 returns early when the banner was built; every other case uses the
                // default layout.
                LayoutInflater.from(this).inflate(R.layout.merge_splash_bottom_b, bottomView);
                adToPayBtn = findViewById(R.id.bottom_btn_ad_to_pay);
                styleAdToPayButton(noAdBtnBean, adToPayBtn);
            } else if (buttonStyle == 2 && setupBannerBottom(noAdBtnBean)) {
                return;
            } else {
                setupDefaultBottomView();
            }
        } else {
            setupDefaultBottomView();
        }
        // Looked up only after a bottom layout has been inflated. The banner branch returns before
        // this and leaves both fields null, which setupAppInfo checks for.
        logoView = findViewById(R.id.iv_logo);
        appNameView = findViewById(R.id.tv_app_name);
    }

    private void setupDefaultBottomView() {
        // Fallback bottom: a centred layout whose outside button is only styled and shown later,
        // in the 1004 and 1006 paths.
        LayoutInflater.from(this).inflate(R.layout.merge_splash_bottom, bottomView);
        adToPayBtn = findViewById(R.id.outside_btn_ad_to_pay);
        bottomView.setGravity(Gravity.CENTER);
    }

    /**
     * 描述: 启动原始的`Vip`点击事件
     *
     * @return: void
     **/
    private void onVipClicked(View v) {
        // Reported only once an ad event has built adReportBean; the VIP screen opens through the
        // main-module service checked in onCreate.
        vipClicked = true;
        if (adReportBean != null) {
            SplashManager.getInstance().reportSplashEvent(adReportBean, "op_ad_event_click");
        }
        mainForSplashAd.openVip(context);
    }

    /**
     * Returns false for any banner slot other than 2 or 3, and setupBottomView then keeps the
     * default layout. Banner 1 uses a 30 dp corner and an 18 dp button; banner 2 uses a 32 dp
     * corner.
     */
    private boolean setupBannerBottom(ToNoAdBtnBean noAdBtnBean) {
        int splashNoAdPostion = noAdBtnBean.getSplashPos();
        int cornerRadius;
        switch (splashNoAdPostion) {
            case 2:
                LayoutInflater.from(this).inflate(R.layout.no_ad_banner_1, bottomView);
                cornerRadius = 30;
                adToPayBtn = findViewById(R.id.bottom_btn_ad_to_pay);
                TextView vipTitleTV = findViewById(R.id.banner_ad_to_pay_title);
                vipTitleTV.setText(noAdBtnBean.getBannerStr());
                vipTitleTV.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
                Drawable drawable = context.getResources().getDrawable(R.drawable.superscript_vip);
                // The VIP badge is sized to 32 by 28 dp and placed at the start of the title.
                drawable.setBounds(0, 0, ResourceUtil2.dip2px(context, 32), ResourceUtil2.dip2px(context, 28));
                vipTitleTV.setCompoundDrawables(drawable, null, null, null);
                styleAdToPayButton(noAdBtnBean, adToPayBtn, 18);
                break;
            case 3:
                LayoutInflater.from(this).inflate(R.layout.no_ad_banner_2, bottomView);
                TextView vipTitle = findViewById(R.id.banner_ad_to_pay_title);
                TextView vipSubTitle = findViewById(R.id.banner_ad_to_pay_sub_title);
                View vipTriangle = findViewById(R.id.banner_ad_to_pay_arrow);
                View vipArrow = findViewById(R.id.banner_arrow);
                vipTriangle.setBackground(AdToPayUtil.getWhiteArrowDrawable(context));

                // The arrow uses the server colour drawable with a 19 dp corner, and it pulses
                // when btnAct is 2.
                Drawable drawable1 = AdToPayUtil.getBtnServerDrawable(noAdBtnBean, ResourceUtil2.dip2px(context, 19), 1);
                vipArrow.setBackground(drawable1);
                vipTitle.setText(noAdBtnBean.getBannerStr());
                vipSubTitle.setText(noAdBtnBean.getBannerStrSub());
                vipTitle.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
                vipSubTitle.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
                if (noAdBtnBean.getBtnAct() == 2) {
                    AdToPayUtil.scaleAnimation(vipArrow);
                }
                cornerRadius = 32;
                break;
            default:
                return false;
        }
        bottomView.setGravity(Gravity.CENTER);
        // The banner root gets the shared click listener and its own background. Two colours give
        // a left-to-right gradient, one gives a solid fill, and with none only the rounded shape
        // is set.
        View layout_ad_to_pay = findViewById(R.id.banner_ad_to_pay);
        if (layout_ad_to_pay != null) {
            layout_ad_to_pay.setOnClickListener(this.clickListener);
            GradientDrawable vipGd = new GradientDrawable();
            vipGd.setShape(GradientDrawable.RECTANGLE);
            vipGd.setCornerRadius(ResourceUtil2.dip2px(context, cornerRadius));
            if (!TextUtils.isEmpty(noAdBtnBean.getBannerColor()) && !TextUtils.isEmpty(noAdBtnBean.getBannerColorEnd())) {
                int n1 = Color.parseColor(noAdBtnBean.getBannerColor());
                int n2 = Color.parseColor(noAdBtnBean.getBannerColorEnd());
                int[] colorArr = new int[]{n1, n2};
                vipGd.setColors(colorArr);
                vipGd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                vipGd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(noAdBtnBean.getBannerColor())) {
                vipGd.setColor(Color.parseColor(noAdBtnBean.getBannerColor()));
            }
            layout_ad_to_pay.setBackground(vipGd);
        }
        return true;
    }

    private void handleSplashDismiss() {
        Log.d(TAG, "handleSplashDismiss: hasOnPause = " + paused + ", adHasClicked = " + adClicked + ", mCountDown = " + countDown);
        // Example: the user taps the ad at countDown 3, so adClicked is set, and a dismissal is
        // then deferred. It is carried out in resumeAd, or by the countdown once the activity is
        // no longer paused.
        if (paused || (adClicked && countDown != 0)) {
            dismissPending = true;
        } else {
            finishSelf(4);
            dismissPending = false;
        }
    }

    private void handleSplashResult(int event, Map<String, Object> map) {
        LogUtil.d(TAG, "handleSplashResult: "
                + event);

        // String.valueOf turns a missing key into the text "null", which is why the price is
        // tested for "null" further down.
        int resultAdPos = Integer.parseInt(String.valueOf(map.get("adPlat")));
        String adId = String.valueOf(map.get("adId"));
        String adTag = String.valueOf(map.get("tag"));
        String adPrice = String.valueOf(map.get("price"));
        String adPriceParam = String.valueOf(map.get("price_param"));
        String winPrice = String.valueOf(map.get("win_price"));

        LogUtil.d(TAG, "handleSplashResult: " + resultAdPos + ", "
                + adId + ", " + event
                + ", tag = " + adTag + ", priceObj = " + adPrice
                + ", winPrice = " + winPrice + ", pricePObj = " + adPriceParam);

        // A win price made only of digits replaces the price. If the price is still empty or
        // "null", price_param is used; for example price "null" with an empty win_price gives
        // price_param.
        if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
            adPrice = winPrice;
        }
        if (TextUtils.isEmpty(adPrice) || adPrice.equalsIgnoreCase("null")) {
            adPrice = adPriceParam;
        }
        if (event == 1004) {
            LogUtil.d(TAG, "handleSplashResult: price = " + adPrice);
        }
        // Platform ids of 1000 and above also feed the parallel-bid statistics, together with the
        // best parallel bean's is_now value.
        if (resultAdPos >= 1000) {
            ParallelAdBean parallelAdBean = SplashLoadManager.getInstance().getBestParallelAdBean();
            Log.d(TAG, "handleSplashResult: s2s = " + parallelAdBean);
            SplashManager.getInstance().handleSplashStatistic(this, event, map, splashPosition, parallelAdBean.getIs_now());
        }
        LogUtil.d(TAG, "handleSplashResult: " + resultAdPos + ", " + adId + ", " + event + ", " + adSource);
        // The report bean is rebuilt on every event, so later reports use the latest platform, id
        // and price.
        adReportBean = new AdReportBiBaseBean(splashPosition, resultAdPos, adId, adPrice == null ? "" : adPrice, adTag);
        AdConfig.getAdToNoAdBean(context);
        boolean showBtnAdToPay = false;
        switch (event) {
            case 1001:
                showSplashAd();
                // Source 50 stores the show time and finishes right after showing.
                if (adSource == 50) {
                    Log.d(TAG, "xiaomi ad");
                    rememberSplashTime();
                    finishSelf(4);
                }
                break;
            case 1002:
            case 1003:
                finishSelf(4);
                break;
            case 1004:
                waitingExposure = false;
                // Platforms 56 and 57 skip the bottom bar and no-ad button entirely, but they
                // still store the time, fill the app info and start the countdown below.
                boolean isCommonAd = (resultAdPos == 56 || resultAdPos == 57);
                if (!isCommonAd) {
                    // The bottom bar is built only now, once the ad is exposed, and that also sets
                    // noAdBtnBean for the checks that follow.
                    setupBottomView();
                    if (resultAdPos == 100) {
                        skipView.setVisibility(View.VISIBLE);
                    }
                    adReportBean = new AdReportBiBaseBean(splashPosition, resultAdPos, adId, adPrice, adTag);
                    if (noAdBtnBean != null) {
                        int noAdPosition = noAdBtnBean.getSplashPos();
                        int buttonStyle = noAdBtnBean.getBtnStyle();
                        adReportBean.setBtnStyle(buttonStyle);
                        // Style 1 at slot 2 has three cases. Platforms 100 and 31 without the ad's
                        // own skip use the activity button; 17 and 93 wait for event 1006; all
                        // others style a btn_ad_to_pay found inside the ad's view.
                        if (buttonStyle == 1 && noAdPosition == 2) {
                            Object showJump = map.get("show_jump");
                            // A missing show_jump counts as true, so platform 31 takes the first
                            // case only when the ad explicitly reports false.
                            boolean hasShowJump = (showJump == null || (Boolean) showJump);
                            if ((resultAdPos == 31 && !hasShowJump) || resultAdPos == 100) {
                                skipView.setVisibility(View.VISIBLE);
                                adToPayBtn.setVisibility(View.VISIBLE);
                                styleAdToPayButton(noAdBtnBean, adToPayBtn);
                                adToPayShown = true;
                                showBtnAdToPay = true;
                            } else if (resultAdPos == 17 || resultAdPos == 93) {
                                //adView未及时生成，在曝光事件(1006)中进行显示
                                waitingExposure = true;
                            } else {
                                ViewGroup content = (ViewGroup) map.get("adView");
                                Log.d(TAG, "handleSplashStatistic: noAdBtnBean=" + noAdBtnBean + ", " + content);
                                if (content == null) {
                                    showBtnAdToPay = false;
                                } else {
                                    TextView btnAdToPay = content.findViewById(R.id.btn_ad_to_pay);
                                    styleAdToPayButton(noAdBtnBean, btnAdToPay);
                                    showBtnAdToPay = true;
                                }
                            }
                        } else if (noAdPosition == 3 || (buttonStyle == 2 && noAdPosition != 1)) {
                            showBtnAdToPay = true;
                        }
                    }
                }
                // Every exposure stores the show time, fills the app name and icon, and starts the
                // six-tick skip countdown.
                rememberSplashTime();
                setupAppInfo();
                startSkipCountdown();
                adShown = true;
                if (DataInfo.isShowAdDebugInfo()) {
                    ToastUtil.showToast(context, "开屏-平台:" + resultAdPos
                            + ", Id:" + adId + ", tag: " + adTag
                            + ", " + AdControlManager.INSTANCE.getStrategyType("splash_" + splashPosition)
                            + ", price = " + adPrice);
                }
                break;
            case 1005:
                // When the activity is also paused, this keeps the countdown from finishing and
                // makes dismissals wait.
                adClicked = true;
                break;
            case 1006:
                // Acts only when 1004 left waitingExposure set for platform 17 or 93 and a no-ad
                // config exists; otherwise the event is ignored.
                if (noAdBtnBean != null && waitingExposure
                        && (resultAdPos == 17 || resultAdPos == 93)) {
                    ViewGroup content = (ViewGroup) map.get("adView");
                    if (content != null) {
                        TextView skipView = findSkipTextView(content);
                        if (skipView != null) {
                            int[] loc = new int[2];
                            skipView.getLocationInWindow(loc);
                            if (loc[0] > 0) {
                                Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashResult: location=" + Arrays.toString(loc) + ", " + skipView.getWidth() + ", " + ResourceUtil2.getScreenWidth(context));
                                adToPayBtn.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adToPayBtn.getLayoutParams();
                                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                                // Example: on a 1080 px screen with the skip label at x 900,
                                // rightMargin is 220. The button's right edge then sits 40 px left
                                // of the label, with its top matched to the label's top; nothing
                                // moves when the label is at x 0.
                                lp.rightMargin = ResourceUtil2.getScreenWidth(context) - loc[0] + 40;
                                lp.topMargin = loc[1];
                            }
                        }
                        Log.d(TAG, "ACTION_AD_EXPOSURE handleSplashStatistic: textView=" + skipView);
                    }
                    // Styled and shown even when no skip label was found, and in that case the
                    // button keeps its layout position.
                    styleAdToPayButton(noAdBtnBean, adToPayBtn);
                    showBtnAdToPay = true;
                }
                break;
            default:
                break;
        }
        LogUtil.d(TAG, "handleSplashResult: showBtnAdToPay=" + showBtnAdToPay);
        // At most one show report per event, and only when that event led to a button or banner
        // being displayed.
        if (showBtnAdToPay) {
            SplashManager.getInstance().reportSplashEvent(adReportBean, "op_ad_event_show");
        }
    }

    /**
     * 描述: 配置去广告按钮的样式，默认圆角12
     **/
    private void styleAdToPayButton(ToNoAdBtnBean noAdBtnBean, TextView splashBtnAdToPayBtn) {
        styleAdToPayButton(noAdBtnBean, splashBtnAdToPayBtn, 12);
    }

    private void styleAdToPayButton(ToNoAdBtnBean noAdBtnBean, TextView splashBtnAdToPayBtn, int conerRadius) {
        // Does nothing without both a config and a view, so callers can pass a button that was not
        // found. The fill uses the same two-colour, one-colour or none rule as the banner.
        if (noAdBtnBean != null && splashBtnAdToPayBtn != null) {
            Log.d(TAG, "setBtnAdToPay: " + splashBtnAdToPayBtn + ", " + noAdBtnBean);

            splashBtnAdToPayBtn.setVisibility(View.VISIBLE);
            splashBtnAdToPayBtn.setText(noAdBtnBean.getBtnStr());
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(ResourceUtil2.dip2px(context, conerRadius));

            if (!TextUtils.isEmpty(noAdBtnBean.getBtnColor()) && !TextUtils.isEmpty(noAdBtnBean.getBtnColorEnd())) {
                int n1 = Color.parseColor(noAdBtnBean.getBtnColor());
                int n2 = Color.parseColor(noAdBtnBean.getBtnColorEnd());
                gd.setColors(new int[]{n1, n2});
                gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(noAdBtnBean.getBtnColor())) {
                gd.setColor(Color.parseColor(noAdBtnBean.getBtnColor()));
            }
            splashBtnAdToPayBtn.setBackground(gd);
            // The text colour is parsed without a check; a bad or empty value throws, and
            // adCallback's handler catches it.
            splashBtnAdToPayBtn.setTextColor(Color.parseColor(noAdBtnBean.getStrColor()));
            splashBtnAdToPayBtn.setOnClickListener(this.clickListener);
            if (noAdBtnBean.getBtnAct() == 2) {
                AdToPayUtil.scaleAnimation(splashBtnAdToPayBtn);
            }
        }
    }

    /**
     * Depth-first search in child order: nested groups are searched before later siblings, and the
     * first TextView whose text contains the literal wins.
     */
    private TextView findSkipTextView(ViewGroup content) {
        int childCount = content.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = content.getChildAt(i);
            Log.d(TAG, "findTextViewWithSkipText: child=" + child);
            if (child instanceof ViewGroup) {
                TextView skipView = findSkipTextView(((ViewGroup) child));
                if (skipView != null) {
                    return skipView;
                }
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (textView.getText().toString().contains("跳过")) {
                    return textView;
                }
            }
        }
        return null;
    }

    private void rememberSplashTime() {
        LogUtil.d(TAG, "rememberSplashTime: " + splashPosition);
        // Mode 0 is a private preferences file. Each splash position keeps its last show time
        // under the key AdPositionKeys gives for it, and each call overwrites it.
        SharedPreferences sp = getSharedPreferences("ad_config", 0);
        long currentTime = System.currentTimeMillis();
        String lastTimeKey = AdPositionKeys.getKeyByAdPosition(splashPosition);
        Log.d(TAG, "rememberSplashTime: lastTimeKey = " + lastTimeKey + ", " + splashPosition);
        sp.edit().putLong(lastTimeKey, currentTime).apply();
    }

    private void finishSplash() {
        finishSelf(-1);
    }

    private void finishSelf(int fromFinishType) {
        LogUtil.d(TAG, "finishSelf: adHasClicked = " + adClicked + ", toLaunchApp = "
                + toLaunchApp + ", hasOnPause = " + paused + ", splashPosition"
                + splashPosition + ", " + interstitialPosition
                + ", " + adDestroyed + ", " + fromFinishType);

        // Type 4 hides the ad container straight away, even when the early return below stops the
        // rest.
        if (fromFinishType == 4) {
            splashContainer.setVisibility(View.GONE);
        }
        // When both positions are set, a second type-4 finish after the ad was destroyed does
        // nothing more.
        if (fromFinishType == 4 && splashPosition != -1
                && interstitialPosition != -1 && adDestroyed) {
            return;
        }

        // Type 4 with a splash position marks the ad destroyed and tears down the shake manager;
        // types -1 and 4 both clear the ready flag.
        if (splashPosition != -1 && fromFinishType == 4) {
            adDestroyed = true;
            AdShakeManager.getInstance(context).destroy();
        }
        SplashManager.getInstance().setReady(false);
        overridePendingTransition(0, 0);
        // The finish is delayed by 400 ms. Repeated calls are absorbed by finishIfNotFinishing,
        // and onDestroy removes any callbacks still pending.
        handler.postDelayed(SplashActivity.this::finishIfNotFinishing, 400);
    }

    private void finishIfNotFinishing() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: adHasShow = " + adShown + ", adHasClicked = " + adClicked
                + ", " + interstitialPosition);
        // Back works only before the ad has shown or after it was clicked, and never for an
        // interstitial; in every other case the press is ignored.
        boolean adTouched = (adClicked || !adShown);
        if (adTouched && interstitialPosition == -1) {
            super.onBackPressed();
            // Also clears the ready flag; the delayed finish it posts does nothing once the
            // activity is already finishing.
            finishSplash();
        }
    }

    @Deprecated
    @Override
    public void finish() {
        super.finish();
        Log.d(TAG, "finish: ");
    }

    private void startSkipCountdown() {
        // Six ticks at one second each give about six seconds before the countdown finishes the
        // activity.
        countDown = 6;
        startCountDown();
    }

    /**
     * Splash positions 1 and 4 show this app's name and icon. Other positions load the label and
     * icon of the game package, and a missing or absent package is only logged.
     */
    private void setupAppInfo() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
        PackageManager pm = null;
        if (splashPosition == 1 || splashPosition == 4) {
            if (appNameView != null) {
                appNameView.setText(R.string.app_name);
            }
            int iconResId = DataInfo.getIconResId();
            if (iconResId != -1 && logoView != null) {
                logoView.setImageResource(iconResId);
            }
        } else {
            pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(gamePackage, 0);
                if (packageInfo != null) {
                    String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    if (appNameView != null && !TextUtils.isEmpty(appName)) {
                        appNameView.setText(appName);
                    }
                    Drawable appIcon = packageInfo.applicationInfo.loadIcon(pm);
                    if (appIcon != null && logoView != null) {
                        logoView.setImageDrawable(appIcon);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before any other cleanup, so the splashing flag is cleared even if a later step
        // throws.
        SplashState.getInstance().setSplashing(false);
        Log.d(TAG, "onDestroy: " + splashAd);
        unregisterHomeKeyReceiver(this);
        if (splashAd != null && adSource != 50) {
            splashAd.destory();
        }
        // Clears every pending tick, timeout and delayed finish, so none of them runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (SplashLoadManager.getInstance().getBestSplash() != null) {
            SplashLoadManager.getInstance().getBestSplash().destory();
            // The load manager is torn down only when a best splash existed.
            SplashLoadManager.getInstance().destroy();
        }
    }

    /**
     * Creates the shared receiver only once and replaces its runnable, so the most recently
     * registered activity receives home and recent events.
     */
    public static void registerHomeKeyReceiver(Context context, Runnable runnable) {
        Log.d(TAG, "registerReceive: " + context + ", " + homeKeyReceiver);
        if (context != null) {
            if (homeKeyReceiver == null) {
                homeKeyReceiver = new HomeKeyEventReceiver();
            }
            homeKeyReceiver.setRunnable(runnable);
            final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeKeyReceiver, homeFilter);
        }
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        Log.d(TAG, "unRegisterReceive: " + context + ", " + homeKeyReceiver);
        // Clearing the runnable happens only after a successful unregister; if the receiver was
        // not registered with this context, the error is logged and the runnable is kept.
        if (context != null && homeKeyReceiver != null) {
            try {
                context.unregisterReceiver(homeKeyReceiver);
                homeKeyReceiver.setRunnable(null);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unRegisterReceive: receiver not registered with " + context);
            }
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through the ResourceUtil2 wrapper.
        return ResourceUtil2.wrapResources(this, super.getResources());
    }
}
