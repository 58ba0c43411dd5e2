/*
 * Shows an icon row with a SwitchButton that turns HanHua on or off for one game. User toggles,
 * from the switch itself or from a debounced click on the row, go through setState to enableHanHua
 * or disableHanHua. Those write HanHuaStateStore, launch LanguageChangeActivity and report a BI
 * event. Changes in the other direction move the switch silently: bind restores a stored state,
 * and while attached, a LiveData observer flips the switch when a language switch finishes. bind
 * must run before attachment, because onAttachedToWindow registers the observer only when gameInfo
 * is set.
 */
package com.galtenor.kxqp.gs.view.other;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gs.gamelanguage.GameLanguageManager;
import com.galtenor.kxqp.gs.gamelanguage.LanguageChangeActivity;
import com.galtenor.kxqp.gs.ui.abtestap.ABapGameEx;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import constants.HanHuaEventType;

import com.zero.support.core.AppContext;

import repository.AppInfoRepository;

import config.GameLanguageConfig;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import helper.HanHuaStateStore;

public class SwitchHanHuaViewLayout extends LinearLayout {

    public ImageView hanHuaIcon;
    public SwitchButton hanHuaSwitch;
    public @Nullable LifecycleOwner lifecycleOwner;

    public ABapGameEx gameInfo;
    public LiveData<LanguagePackageInfo> languageLiveData;
    public GameLanguageConfig languageConfig;
    public Activity activity;
    /**
     * elapsedRealtime of the last accepted row click, used for the 600ms debounce.
     */
    public long lastClickTime = 0;

    public String TAG = "SwitchHanHuaViewLayout";

    public SwitchHanHuaViewLayout(Context context) {
        this(context, null);
    }

    public SwitchHanHuaViewLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchHanHuaViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_view_han_hua_switch, this, true);
        hanHuaIcon = findViewById(R.id.iv_han_hua);
        hanHuaSwitch = findViewById(R.id.switch_han_hua);
        // Only changes made with callbacks enabled reach setState; silent syncs made with
        // isCallback false do not start enable or disable.
        hanHuaSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setState(isChecked ? 1 : 2);
            }
        });
        setOnClickListener(this::onSwitchClick);
    }

    /**
     * Example: with the last click at 1000ms, a click at 1500 is ignored (500 ≤ 600) and one at
     * 1700 is accepted; a disabled switch is left unchanged.
     */
    private void onSwitchClick(View view) {
        long nowMilliSeconds = SystemClock.elapsedRealtime();
        if (nowMilliSeconds - lastClickTime <= 600) {
            // 600ms 最小点击间隔
            return;
        }
        lastClickTime = nowMilliSeconds;

        if (hanHuaSwitch.isEnabled()){
            boolean hanhuaOpen = !hanHuaSwitch.isChecked();

            hanHuaSwitch.setChecked(hanhuaOpen, true);
        }
    }

    /**
     * A null game or config is ignored and the previous binding is kept. appInfo falls back to the
     * repository lookup. The switch is synced silently, and only when the store already holds a
     * state for the package.
     */
    public void bind(ABapGameEx gameInfo, GameLanguageConfig languageConfig, Activity activity) {
        if (gameInfo == null || languageConfig == null) {
            return;
        }
        this.gameInfo = gameInfo;
        this.languageConfig = languageConfig;
        this.activity = activity;
        @Nullable GaltenorAppInfo appInfo = gameInfo.getAppInfo();
        if (appInfo == null) {
            AppInfoRepository appInfoRepository = AppInfoRepository.getInstance(AppContext.getContext());
            appInfo = appInfoRepository.getAppInfo(gameInfo.getPackageName());
        }

        if (appInfo == null) {
            return;
        }

        if (HanHuaStateStore.INSTANCE.hasState(appInfo.getAppPackageName())) {
            boolean isOn = HanHuaStateStore.INSTANCE.isHanHuaOn(appInfo);
            hanHuaSwitch.setCheckedInternal(isOn, false, false);
        }
    }

    /**
     * Ignores null values and acts only after a game has been bound.
     */
    public Observer<LanguagePackageInfo> languageObserver = new Observer<LanguagePackageInfo>() {
        @Override
        public void onChanged(LanguagePackageInfo languagePackageInfo) {
            if (languagePackageInfo == null) return;
            if (!(gameInfo == null)){
                new StringBuilder().append("languagePackageInfoObserver/onChanged  ").append(languagePackageInfo);
                handleLanguageInfo(languagePackageInfo);
            }
        }
    };

    /**
     * The first value for a package seeds the store from isChinese. A finished switch to Chinese
     * sets it true and checks the switch, and a finished switch to the original sets it false and
     * unchecks it. If both finished flags are set, the original check runs last and wins.
     */
    public final void handleLanguageInfo(LanguagePackageInfo languagePackageInfo) {
        if (languagePackageInfo == null) {
            // 异常情况
            return;
        }
        if (languagePackageInfo.packageName.isEmpty()) {
            // 包名为空时不处理
            return;
        }

        String packageName = languagePackageInfo.packageName;
        if (!HanHuaStateStore.INSTANCE.hasState(packageName)) {
            // 初始化状态信息
            HanHuaStateStore.INSTANCE.setHanHuaState(packageName, languagePackageInfo.isChinese());
        }

        if (languagePackageInfo.isChineseFinished()) {
            HanHuaStateStore.INSTANCE.setHanHuaState(packageName, true);
            if (!hanHuaSwitch.isChecked()) {
                hanHuaSwitch.setCheckedInternal(true, false, false);
            }
        }
        if (languagePackageInfo.isOriginalFinished()) {
            HanHuaStateStore.INSTANCE.setHanHuaState(packageName, false);
            if (hanHuaSwitch.isChecked()) {
                hanHuaSwitch.setCheckedInternal(false, false, false);
            }
        }
    }

    /**
     * Needs both an activity and a package name; if either is missing it returns and the switch
     * stays flipped with nothing else done.
     */
    public void enableHanHua() {
        if (activity == null) {
            return;
        }
        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getPackageName())) {
            return;
        }

        HanHuaStateStore.INSTANCE.setHanHuaState(gameInfo.getPackageName(), true);
        LanguageChangeActivity.launch(activity, gameInfo.getPackageName(), true, true);
        trackHanHuaSwitch(gameInfo.getPackageName(), true);
    }

    /**
     * Restores the original language through GameLanguageManager before updating the store and
     * launching LanguageChangeActivity with false; the same guards as enableHanHua apply.
     */
    public void disableHanHua() {
        if (activity == null) {
            return;
        }
        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getPackageName())) {
            return;
        }

        GameLanguageManager languageManager = GameLanguageManager.getInstance(activity.getApplicationContext());
        languageManager.restoreOriginalLanguage(gameInfo.getPackageName());
        HanHuaStateStore.INSTANCE.setHanHuaState(gameInfo.getPackageName(), false);
        LanguageChangeActivity.launch(activity, gameInfo.getPackageName(), true, false);
        trackHanHuaSwitch(gameInfo.getPackageName(), false);
    }

    public final void trackHanHuaSwitch(String gamePackageName, boolean isOpen) {
        BiUploadHelper.getInstance().reportGameEvent("", HanHuaEventType.SWITCH,
                "", "", isOpen ? "" : "", gamePackageName, gamePackageName);
    }


    /**
     * Uses the view tree's lifecycle owner. Without an owner or a bound game no observer is
     * registered, and each attach registers one anew.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        lifecycleOwner = ViewTreeLifecycleOwner.get(this);
        if (lifecycleOwner == null) {
            return;
        }

        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getPackageName())) {
            return;
        }
        AppInfoRepository appInfoRepository = AppInfoRepository.getInstance(getContext());
        languageLiveData = appInfoRepository.getLanguagePackageInfoLiveData(gameInfo.getPackageName());
        languageLiveData.observe(lifecycleOwner, languageObserver);
    }

    /**
     * Removing the observer and dropping the LiveData makes the next attach fetch it again.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (languageLiveData != null) {
            languageLiveData.removeObserver(languageObserver);
            languageLiveData = null;
        }
    }

    /**
     * 1 enables and 2 disables; any other value is ignored.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
                enableHanHua();
                break;
            case 2:
                disableHanHua();
                break;
        }
    }

}
