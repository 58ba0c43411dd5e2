/*
 * Shows a plugin-update prompt for the package named in the launching intent's "pkg" extra, and
 * sends the user to Google Play through GooglePlayInterceptor on confirm. initId binds and tags
 * the buttons; loadData then resolves the app record from AppRepository and uses confirmButton, so
 * it needs initId to have run first. onClick(int) routes tag 1 to startInstall and tag 3 to
 * onCancel. A receiver registered in onCreate waits for the app's install-result broadcast, and on
 * success for targetPackage it closes the prompt, notifies GameLibManager and opens MainActivity
 * to launch the app.
 */
package com.galtenor.kxqp.gs.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class ActivityPluginGPUpdate extends DeepBaseActivity {

    private ViewGroup backgroundLayout;
    private ViewGroup promptLayout;
    private TextView promptText;
    private Button cancelButton;
    private CheckBox ignoreCheckBox;
    private Button confirmButton;
    /**
     * 下载插件包名
     */
    private String targetPackage;
    /**
     * 判断当前语言，如果与上次不一致则重置窗口布局
     */
    private static int currentLanguage;
    /**
     * 应用信息
     */
    private GaltenorAppInfo appInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断当前语言，如果与上次不一致则重置窗口布局
        Intent intent = getIntent();
        int language = intent.getIntExtra("lan", 0);
        // currentLanguage is static, so it keeps its value across instances in the process and
        // starts at 0, the same as the extra's default. Example: launched with lan=2 while it
        // holds 0, it becomes 2, the same intent is started again and this instance finishes; the
        // new instance sees 2 and carries on.
        if (currentLanguage != language) {
            currentLanguage = language;
            startActivity(intent);
            finish();
        }

        //去除动画
        overridePendingTransition(0, 0);

        //注册安装广播
        IntentFilter filter = new IntentFilter();
        // The action is the app's package name plus VersionManager.INSTALL_RESULT_ACTION, the same
        // string installReceiver compares against.
        filter.addAction(getPackageName() + VersionManager.INSTALL_RESULT_ACTION);
        registerReceiver(installReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int currentOrientation = getResources().getConfiguration().orientation;
        // Portrait shrinks the dialog and landscape enlarges it; any other orientation value
        // leaves the size as it was.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            GooglePlayInterceptor.adjustDialogSizeSmall(this);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            GooglePlayInterceptor.adjustDialogSizeLarge(this);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        Intent intent = getIntent();
        if (intent != null) {
            //获取要下载的更新包名
            targetPackage = intent.getStringExtra("pkg");
        }

        // With no pkg extra, appInfo stays null and startInstall returns without doing anything.
        if (!TextUtils.isEmpty(targetPackage)) {
            //获取要下载 App 的信息
            appInfo = AppRepository.getInstance(mContext).getAppByPackage(targetPackage);
            //获取额外的信息
            AppExtraBean extraBean = AppRepository.getInstance(mContext).getAppExtra(targetPackage);
            Log.d("ActivityFPluginUpdate", "intercept: " + extraBean);
            if (extraBean != null && extraBean.getArea() != null) {
                // The area value is a comma-separated list, e.g. "US,JP" becomes {"US","JP"}; with
                // no extra record or no area, appInfo keeps its own areas.
                appInfo.areas = extraBean.getArea().split(",");
            }
        }

        // Tag 1 is the value onClick(int) maps to startInstall.
        confirmButton.setTag(1);
        confirmButton.setText(getString(R.string.plugin_update_confirm));
        //隐藏不再提示按钮
        ignoreCheckBox.setVisibility(View.GONE);
    }

    @Override
    protected void initId() {
        //根控件
        backgroundLayout = findViewById(R.id.layout_bg);
        //弹窗提示框
        promptLayout = findViewById(R.id.layout_prompt);
        //弹窗提示文字
        promptText = findViewById(R.id.tv_update_prompt);
        //取消按钮
        cancelButton = findViewById(R.id.btn_cancel);
        // Tag 3 is the value onClick(int) maps to onCancel.
        cancelButton.setTag(3);
        //不再提示复选框
        ignoreCheckBox = findViewById(R.id.cb_ignore);
        //确定按钮
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setTag(1);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 安装完成
     */
    private void onInstallComplete() {
        // Closes the prompt first, then reports the state change for targetPackage and hands off
        // to MainActivity through launchApp.
        finish();
        GameLibManager.getInstance().notifyStateChanged(0, targetPackage);
        //拉起应用
        launchApp(appInfo);
    }

    /**
     * 拉起应用
     */
    public void launchApp(GaltenorAppInfo galtenorAppInfo) {
        // Two steps: a broadcast on the app's own switch-fragment action selects the main tab
        // index, then MainActivity is started with ACTION_VIEW, the launch extra set to true and a
        // launch URI whose pkg query holds the app's package name.
        Intent intent = new Intent(mContext.getPackageName() + ".action.switch.fragment");
        intent.putExtra("index", MainTabNavigator.getMainTabIndex());
        mContext.sendBroadcast(intent);

        Intent launchIntent = new Intent(mContext, MainActivity.class);
        launchIntent.putExtra("launch", true);
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse("gameapp://gameapp.example/launch?pkg=" + galtenorAppInfo.getAppPackageName()));
        mContext.startActivity(launchIntent);
    }

    @Override
    public String getLayoutName() {
        Intent intent = getIntent();
        // The orientation extra defaults to 1, the value of
        // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; a failure to apply it is only printed, and the
        // layout name is returned either way.
        int orientation = intent.getIntExtra("orientation", 1);
        try {
            setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "activity_plugin_gp_update";
    }

    @Override
    public void onClick(int id) {
        // The cases match the tags set in initId, 3 on cancelButton and 1 on confirmButton; any
        // other id is ignored.
        switch (id) {
            case 3:
                //取消升级
                onCancel();
                break;
            case 1:
                //确认升级
                startInstall();
                break;
        }
    }

    /**
     * 开始安装
     */
    private void startInstall() {
        // appInfo is null when no pkg extra was given or AppRepository had no record. The activity
        // stays open after the jump so installReceiver can react to the result.
        if (appInfo == null) {
            return;
        }
        //跳转 GP
        GooglePlayInterceptor.jumpToGooglePlay(mContext, appInfo, GSUtil.hasAppToKill(mContext), true);
    }

    /**
     * 取消插件更新
     */
    private void onCancel() {
        finish();
    }

    /**
     * 下载安装广播
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completes only when the broadcast names targetPackage and carries installSuccess
            // true; a missing success extra counts as false, and results for other packages are
            // ignored.
            if (TextUtils.equals(intent.getAction(), getPackageName() + VersionManager.INSTALL_RESULT_ACTION)) {
                String pkg = intent.getStringExtra("installingPackageName");
                boolean isSuc = intent.getBooleanExtra("installSuccess", false);
                if (TextUtils.equals(targetPackage, pkg) && isSuc) {
                    onInstallComplete();
                }
            }
        }
    };
}
