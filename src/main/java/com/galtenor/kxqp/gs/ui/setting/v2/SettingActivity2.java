/*
 * Settings screen that shows a RecyclerView of setting items loaded through SettingRepository,
 * with row clicks routed to SettingClickHandler. It acts as the ShareCallback for
 * SettingPresenter. Version results arrive off the main thread and are reposted to it. The server
 * version code is then compared with the installed one, leading either to an update dialog or to
 * an "already latest" toast. Confirming the dialog registers a download-complete receiver and
 * starts the update install. The view model's install state drives a loading dialog, and each
 * resume refreshes the version row and reports a page-open event.
 */
package com.galtenor.kxqp.gs.ui.setting.v2;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.util.device.DeviceInfoUtil;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.receiver.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.setting.SettingPresenter;
import com.galtenor.kxqp.gs.ui.setting.SettingViewModel;
import com.galtenor.kxqp.gs.ui.setting.ShareContract;
import com.galtenor.kxqp.gs.ui.setting.v2.bean.SettingBean;
import com.galtenor.kxqp.gs.ui.setting.v2.bean.SettingItemBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ApkInstallUtil;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.outvpn.QueryParams;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class SettingActivity2 extends BaseActivity implements View.OnClickListener,
        ShareContract.ShareCallback,SettingRepository.SettingCallback {

    private ShareContract.SharePresenter presenter;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private SettingViewModel viewModel;
    private LoadingDialog loadingDialog;
    private ApkDownloadCompleteReceiver downloadReceiver;
    private SettingClickHandler settingController;
    /**
     * Shared with SettingClickHandler. firstPage is set in initViews before the handler is built,
     * so the handler sees it.
     */
    private PageDes pageInfo = new PageDes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_setting_page);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is registered with both the context and LocalBroadcastManager, so both
        // unregistrations are needed.
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
            unregisterReceiver(downloadReceiver);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Relies on initViews having created the presenter and the controller.
        presenter.dismissShare();
        settingController.dismissShareDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the settings have not been loaded yet, the version item is missing and
        // refreshVersionItem returns early, so no page-open event is reported on that resume.
        refreshVersionItem();
    }

    private void initViews() {
        // Must follow setContentView, because the padding step looks up the action bar view.
        applyStatusBarTheme();
        // Must run before the SettingClickHandler is built, because it is what assigns viewModel.
        observeInstallState();
        presenter = new SettingPresenter(this);
        pageInfo.firstPage = "设置页面";
        recyclerView = findViewById(R.id.op_setting_recycle_view);
        settingController = new SettingClickHandler(this, viewModel, presenter, pageInfo);
        adapter = new SettingAdapter(settingController);
        // The override blocks horizontal scrolling of the list.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        Uri data = getIntent().getData();
        // Only the literal "true" sets proMove. A missing parameter or any other value gives
        // false.
        String displayView = QueryParams.getQueryParam(data, "displayView");
        boolean proMove = "true".equals(displayView);
        // The activity is passed both as the context and as the callback, and onSettingLoaded
        // fills the adapter.
        SettingRepository.loadSettings(this,proMove,this);
        findViewById(R.id.op_setting_actionbar_back).setOnClickListener(this);
    }

    private void observeInstallState() {
        viewModel = ViewModelProviders.of(this).get(SettingViewModel.class);
        viewModel.getInstallState().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleState((Integer) o);
            }

            private void handleState(Integer state) {
                LogUtil2.d("SettingActivity2", String.format("onChanged : thread(%s) state(%s)",
                        Thread.currentThread().getName(), state));
                // State 1 shows the installing dialog, 2 dismisses it, and other values are
                // ignored.
                switch (state) {
                    case 1:
                        // 正在安装
                        if (loadingDialog == null) {
                            // The dialog is created lazily once and reused for later installs.
                            loadingDialog = new LoadingDialog(SettingActivity2.this);
                        }
                        loadingDialog.showWithMessage(getString(R.string.gms_installing_now));
                        break;
                    case 2:
                        // 安装结束
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 状态栏设置
     */
    @Override
    public void applyStatusBarTheme() {
        Window window = getWindow();
        // On API 21 and above, content is laid out under a transparent status bar, and the padding
        // step keeps the action bar clear of it.
        if (Build.VERSION.SDK_INT >= 21) {
            // 5.0以及以上  增加新flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            applyStatusBarPadding();
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            // 透明状态栏
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            applyStatusBarPadding();
        }
    }

    private void refreshVersionItem() {
        SettingItemBean item = adapter.findItemById("versionUpgrade");
        if (item == null) {
            return;
        }
        // Refills the version item in place, then rebinds only that row.
        SettingRepository.fillVersionInfo(this, item);
        adapter.refreshItem(item);

        BiEventPageOpen event = new BiEventPageOpen();
        event.current_page = pageInfo.firstPage;
        BiUploadHelper.getInstance().reportPageOpenEvent(event);
    }

    private void applyStatusBarPadding() {
        int height = DeviceInfoUtil.getStatusBarHeight(this);
        // A height of 0 or less leaves the padding unchanged. For example, a top padding of 8 with
        // a height of 24 becomes 32. The height is added to the current value, so each call adds
        // it again.
        if (height <= 0) {
            return;
        }
        View view = findViewById(R.id.op_setting_actionbar);
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        view.setPadding(paddingLeft, paddingTop + height, paddingRight, paddingBottom);
    }

    @Override
    public void singleClick(View v) {

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Only the back button is handled, and it closes the screen.
        if (v.getId() == R.id.op_setting_actionbar_back) {
            this.finish();
        }
    }

    // 版本检查结果回调
    @Override
    public void onNewVersionResult(final Bundle b) {
        final Activity activity = this;
        // The presenter calls this from an IO thread, so UI work is posted to the main thread. The
        // update-progress dialog is dismissed before either outcome.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                settingController.dismissUpdateDialog();
                // Null means the request failed or returned nothing, so a network toast is shown.
                if (b == null) {
                    ToastUtil.showToast(activity, R.string.net_unusable, 0);
                } else {
                    handleVersionInfo(activity, b);
                }
            }
        });
    }

    @Override
    public void onShareGameResult(ShareGameBean shareGameBean, SocializeMedia socializeMedia) {
        // A null or empty bean shows the network toast. Otherwise the presenter opens the chosen
        // share target.
        if (shareGameBean == null || shareGameBean.beanIsNull()) {
            ToastUtil.showToast(this, R.string.net_unusable, 0);
        } else {
            presenter.shareGame(socializeMedia, shareGameBean);
        }

    }

    private void handleVersionInfo(final Context context_show_dialog, Bundle bundle) {
        final String versionCode = (String) bundle.get("serverVersionCode");
        // The new-version hint on the version row is cleared before any branch, including the
        // early return.
        clearNewHint();
        // No server version code is treated as "already latest".
        if (TextUtils.isEmpty(versionCode)) {
            ToastUtil.showToast(context_show_dialog, R.string.now_is_new_version, 0);
            return;
        }

        ApkVersionInfo app = ApkVersionInfo.getInstance(context_show_dialog);
        int verCode = app.getVersionCode();
        int verCodeNew = 0;
        // A parse failure leaves verCodeNew at 0. For example, "abc" gives isLarger(verCode, 0).
        try {
            verCodeNew = Integer.parseInt(versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPrefsHelper downloadSP = SharedPrefsHelper.open(context_show_dialog, "download_sp");

        boolean isNewVersion = app.isLarger(verCode, verCodeNew);
        // The raw server code and the comparison result are saved before the plugin check can
        // override isNewVersion.
        downloadSP.putString("versionCode_read", versionCode);
        downloadSP.putBoolean("isNewVersion", isNewVersion);
        // 满足条件时移除特别鸣谢项，且不提示新版本
        if (PluginUtil.isFeatureDisabled() && PluginUtil.isPluginUnavailable(context_show_dialog)) {
            adapter.removeItemById("specialThanks");
            isNewVersion = false;
        }
        if (isNewVersion) {
            showUpdateDialog(context_show_dialog, bundle);

            // After the dialog is shown, a "HaveNewVersion" broadcast is sent with from = "about".
            Intent intent = new Intent();
            intent.setAction("HaveNewVersion");
            intent.putExtra("msg", "msg");
            intent.putExtra("from", "about");
            context_show_dialog.sendBroadcast(intent);
        } else {
            ToastUtil.showToast(context_show_dialog, R.string.now_is_new_version, 0);
        }
    }

    private void clearNewHint() {
        SettingItemBean item = adapter.findItemById("versionUpgrade");
        if (item == null) {
            return;
        }
        item.showNewHint = false;
        adapter.refreshItem(item);
    }

    private void showUpdateDialog(final Context context, Bundle bundle) {
        final String versionCode = (String) bundle.get("serverVersionCode");
        final RegionSelectDialog updateDialog = new  RegionSelectDialog(context, R.style.theme_dialog_no_title2, "dialog_update");
        updateDialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message m, int position) {
                // Type 10 matches setType(10) below. m.obj is the bundle given to this method. A
                // missing "b64" key reads as 0, so it is treated as false.
                if (type == 10) {
                    Bundle bundle = (Bundle) m.obj;
                    String url= bundle.getString("apkUrl", "");
                    short b64 = bundle.getShort("b64");
                    registerDownloadReceiver(context, url, b64 == (short) 1);
                    StatisticsManager2.getInstance().reportEvent(context, 80000, "点击更新OurPlay");
                }
            }

            @Override
            public void onNegative(int type, Message m, int position) {
            }
        });
        updateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                StatisticsManager2.getInstance().reportEvent(context, 79000, "弹出更新OurPlay弹框");
            }
        });
        if (updateDialog.isShowing()) {
            return;
        }
        // The message carries the update bundle through the dialog back to onPositive.
        Message m = new Message();
        m.what = 10;
        m.obj = bundle;
        updateDialog.setType(10);
        updateDialog.setResultMessage(m);
        updateDialog.setCentered(true);
        String content = bundle.getString("content");
        updateDialog.setScrollEnabled(true);

        updateDialog.show();
        BiEventDialogShow event = new BiEventDialogShow();
        event.dialog_name = versionCode+"版本更新弹窗";
        event.current_page ="设置页面";
        BiEventUploader.getInstance().uploadDialogShowEvent(event);
        // The new store theme swaps the positive button background and turns off message
        // scrolling.
        if (ThemeColors.isNewStoreTheme(context)) {
            updateDialog.setPositiveIcon(context.getDrawable(R.drawable.update_pos_btn_bg_new_store));
            updateDialog.setMessageScrollable(false);
        }

        // The message, checkbox and version info are applied after show().
        updateDialog.setMessage(content);
        updateDialog.setScrollEnabled(true);
        updateDialog.setCheckBoxVisible(false);
        updateDialog.updateVersionInfo(bundle);
    }

    private void registerDownloadReceiver(Context context, String apkUrl, boolean b64) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        // Any earlier receiver is unregistered first, so downloadReceiver is the only one registered
        // at a time.
        if (downloadReceiver != null) {
            instance.unregisterReceiver(downloadReceiver);
            unregisterReceiver(downloadReceiver);
        }
        // The local broadcast action always uses this app's package name, even when b64 switches
        // the receiver's package.
        final String packageName = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        String selfPkg = packageName;
        // When b64 is true, the receiver is built with the package name from ArchCompatManager
        // instead of this app's.
        if (b64) {
            selfPkg = ArchCompatManager.getInstance(this).getProcessPackageName();
        }
        // Assigns the field inline and listens for the system DownloadManager completion
        // broadcast.
        registerReceiver(downloadReceiver = new ApkDownloadCompleteReceiver(selfPkg), filter);
        // The same receiver also listens for the local "<package>.download.notify.state"
        // broadcast.
        IntentFilter lFilter = new IntentFilter(packageName + ".download.notify.state");
        instance.registerReceiver(downloadReceiver, lFilter);
        // With an empty URL the receivers stay registered, but no download is started.
        if (!TextUtils.isEmpty(apkUrl)) {
            ApkInstallUtil.installUpdate(context, apkUrl, b64);
        }
    }

    @Override
    public void onSettingLoaded(SettingBean settings) {
        // Ignores a load result that arrives after the activity has started finishing or has been
        // destroyed.
        if(isFinishing() || isDestroyed()){
            return;
        }
        // A null or empty setting list closes the screen.
        if(settings == null || ListUtil.isEmpty(settings.items)){
            finish();
            return;
        }
        adapter.setItems(settings.items);
        if(!TextUtils.isEmpty(settings.title)){
            TextView tv = findViewById(R.id.op_setting_actionbar_title);
            // The title is a resource key resolved through SwipeResourceUtil, not display text.
            String titleContent = SwipeResourceUtil.getString(this, settings.title);
            tv.setText(titleContent);
        }
    }
}
