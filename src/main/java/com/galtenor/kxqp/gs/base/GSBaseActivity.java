/*
 * Base activity that sets up each screen in a fixed order and shares UI helpers among the app's
 * pages. onCreate calls the subclass hooks in a set sequence: layout, optional status bar, page
 * description, initOther, initId, initPresenter and loadData. It then creates a shared PayClient
 * and calls initAfterPresenter. While the page is resumed it times page browsing, watches the
 * external image store for fresh screenshots to offer a share dialog, and reports permission
 * results flagged in the "sp_config" preferences. On Android 11 and later it also listens on RxBus
 * for a request to show the install-unknown-apps dialog. onPause stops the timer, unregisters the
 * image observer and disposes that subscription. Clicks pass a 300 ms double-tap guard before they
 * reach mSingleClickListner.singleClick.
 */
package com.galtenor.kxqp.gs.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.app.util.device.DeviceInfoUtil;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventPermission;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.timing.Stopwatch;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.callback2.ClickListener;
import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.data.PayClient;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.ScreenshotShareDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.feedback.ShowFeedbackResultDialog;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public abstract class GSBaseActivity<P extends BasePresenter> extends FragmentActivity implements View.OnClickListener,
        ClickListener, UiHost.UiView {

    /**
     * Built from the runtime class, so every subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * 防双击
     */
    private long[] antiDoubleClick = new long[2];
    /**
     * Set to this activity in onCreate and null before then, so helpers that use it (makeToast,
     * showKeyBoard, showLoading) need onCreate to have run.
     */
    protected Context mContext;
    /**
     * Assigned from initPresenter after initId has run; it may stay null, and loadData checks for
     * that.
     */
    protected P mPresenter;
    /**
     * 刷新数据防刷
     */
    private long[] refreshDataTime = new long[2];

    /**
     * Created lazily by initStatusbar(Context, int) and added to the decor view; removeStatusbar
     * only acts while it is non-null.
     */
    protected View statusView;
    /**
     * Built at the end of onCreate only if still null, so a subclass may assign its own in an
     * earlier hook; it is detached in onDestroy.
     */
    protected PayClient mPayPresenter = null;
    /**
     * Cached animation ids; 0 means the name has not been resolved yet.
     */
    private int mSlideLeftOut;
    private int mSlideRightIn;
    /**
     * Created in onCreate before initId and initPresenter, so subclasses can add subscriptions in
     * those hooks; it is disposed in onDestroy.
     */
    protected CompositeDisposable mCompositeDisposable;

    /**
     * Reset to false in onCreate and set true in onDestroy; exposed through destroyed().
     */
    private boolean mDestroyed = false;

    /**
     * True between exposure() in onResume and disExposure() in onPause.
     */
    protected boolean exposure = false;
    /**
     * 页面浏览总时长
     */
    protected Stopwatch mPageBrowseHandle = new Stopwatch();

    /**
     * Left empty unless a subclass fills it in initCurrentPageDes, which runs before initOther and
     * initId.
     */
    public PageDes mPageDes = new PageDes();

    /**
     * One loading dialog per activity, created on the first showLoading call and reused after
     * that.
     */
    private LoadingDialog mLoadProgress;

    /**
     * Holds the most recent dialog built by showScreenshot; onBackPressed dismisses it if it is
     * showing.
     */
    private ScreenshotShareDialog mScreenshotDialog;
    /**
     * Path of the last recent image seen, so repeated change events for the same file show the
     * dialog only once.
     */
    private String previousPath;

    /**
     * Built on the first showObbPermissionDialog call and shown again on later calls.
     */
    private ContainerDialog mDialog;

    /**
     * Bus subscription made in onResume and disposed in onPause, so at most one is live at a time.
     */
    private Disposable mShowObbDialogDisable;
    /**
     * Exact String that, once posted on RxBus, makes a resumed activity show the
     * install-unknown-apps dialog.
     */
    public static final String SHOW_REQUEST_PACKAGE_INSTALL_REQ = "show_request_package_install_req";

    protected ViewTrackerRxBus mViewTrackerRxBus = new ViewTrackerRxBus();

    /**
     * When true, onCreate calls initStatusbar() so content is drawn under a transparent status
     * bar.
     */
    public abstract boolean deepStatus();

    /**
     * Passed straight to setContentView before initId runs, so it must build its view without the
     * views that initId looks up.
     */
    protected abstract View getLayout();

    /**
     * 初始化相关view
     */
    protected abstract void initId();

    /**
     * Called after initId; returning null makes loadData do nothing.
     */
    public abstract P initPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied only on API 26, and before super.onCreate.
        if (Build.VERSION.SDK_INT == 26) {
            DensityUtil.fixForOreo(this);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        mDestroyed = false;
        // 设置布局
        setContentView(getLayout());
        mCompositeDisposable = new CompositeDisposable();
        // 修改状态栏
        if (deepStatus()) {
            initStatusbar();
        }
        initCurrentPageDes();
        initOther();
        initId();
        mPresenter = initPresenter();
        loadData();
        // The PayClient gets the application context, and this activity is attached as its view.
        if (mPayPresenter == null) {
            mPayPresenter = new PayClient(getApplicationContext());
            mPayPresenter.attachView(this);
        }
        initAfterPresenter();
        // Set last, so clicks that pass the guard go to this activity's singleClick unless a
        // subclass replaces the listener afterwards.
        mSingleClickListner = this;
    }

    /**
     * Overridable hook; by default it asks the presenter, if there is one, for its initial data.
     */
    protected void loadData() {
        if (mPresenter != null) {
            mPresenter.initData();
        }
    }

    /**
     * 关闭页面时是否使用自定义退出动画
     */
    public abstract boolean customAnimation();

    /**
     * Resume work in order: start browse timing, run the subclass hook, maybe refresh, watch
     * screenshots, report pending permissions, then listen for the install-dialog request.
     */
    @Override
    public void onResume() {
        super.onResume();
        exposure();
        doOnResume();
        // Shifts in the previous resume time. On the first resume the old slot is 0, so
        // refreshData is skipped. With resumes at 10000 ms and 14000 ms the gap is 4000 > 3000, so
        // refreshData runs; a 2000 ms gap would skip it.
        refreshDataTime[0] = refreshDataTime[1];
        refreshDataTime[1] = System.currentTimeMillis();
        if (refreshDataTime[0] != 0 && refreshDataTime[1] - refreshDataTime[0] > 3000) {
            refreshData();
        }
        // Registered on every resume and unregistered in onPause, so screenshots are noticed only
        // while the page is in front. Descendant notification makes changes to single image URIs
        // reach onChange.
        getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenShotContentObserver);
        reportNotificationPermissionEvent();
        reportPermissionEvent();
        // Subscribes only on Android 11+ and only while this app still cannot request package
        // installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !getPackageManager().canRequestPackageInstalls()) {
            // The raw Consumer receives every String posted on the bus; only an exact match with
            // SHOW_REQUEST_PACKAGE_INSTALL_REQ acts.
            mShowObbDialogDisable = RxBus.getInstance().toObservable(String.class).subscribe(new Consumer() {
                @Override
                public void accept(Object s) throws Exception {
                    handleMessage((String) s);
                }

                public void handleMessage(String msg) throws Exception {
                    if (TextUtils.equals(msg, SHOW_REQUEST_PACKAGE_INSTALL_REQ)) {
                        showObbPermissionDialog();
                    }
                }
            });
        }
    }

    /**
     * Hook that runs on a resume coming more than 3000 ms after the previous resume.
     */
    protected void refreshData() {}

    /**
     * Hook that runs after browse timing starts and before the refresh check.
     */
    protected void doOnResume() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        disExposure();
        getContentResolver().unregisterContentObserver(screenShotContentObserver);
        // A new subscription is made on each resume, so it is disposed here to avoid stacking
        // listeners.
        if (mShowObbDialogDisable != null && !mShowObbDialogDisable.isDisposed()) {
            mShowObbDialogDisable.dispose();
        }
    }

    /**
     * 返回时关闭截图弹窗
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mScreenshotDialog != null && mScreenshotDialog.isShowing()) {
            mScreenshotDialog.dismiss();
        }
    }

    /**
     * Hook that runs after the page description is set and before initId.
     */
    protected void initOther() {
    }

    /**
     * 移除statusBar
     *
     * @param context 当前环境的上下文
     */
    public void removeStatusbar(Context context) {
        // Does nothing below KitKat or when no status view was added. The context must be an
        // Activity; a failed cast is caught and printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusView != null) {
            try {
                Activity atv = (Activity) context;
                Window window = atv.getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //沉浸式状态栏
                    window.clearFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    //透明状态栏
                    window.addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                //移除
                ViewGroup parent = (ViewGroup) window.getDecorView();
                parent.removeView(statusView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On Lollipop+ the layout extends behind a transparent status bar (LAYOUT_STABLE with
     * LAYOUT_FULLSCREEN). On KitKat the bar is only made translucent; older versions are left
     * unchanged.
     */
    public void initStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 添加statusBar
     *
     * @param context 当前环境上下文
     * @param sysId   resId
     */

    public void initStatusbar(Context context, int sysId) {
        // Unlike initStatusbar(), this draws a colored View the height of the status bar into the
        // decor view instead of using layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Activity atv = (Activity) context;
            Window window = atv.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //沉浸式状态栏
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                //透明状态栏
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup parent = (ViewGroup) window.getDecorView();
            int height = DeviceInfoUtil.getStatusBarHeight(this);
            //添加
            ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            // The same view is reused across calls. removeStatusbar detaches it first so that
            // addView does not fail on a view that already has a parent.
            if (statusView == null) {
                statusView = new View(GSBaseActivity.this);
            }
            // An enabled theme color takes priority over the sysId color resource.
            if (ThemeColors.isThemeEnabled(mContext)) {
                statusView.setBackgroundColor(ThemeColors.themeColor);
            } else {
                int color = getResources().getColor(sysId);
                statusView.setBackgroundColor(color);
            }
            statusView.setLayoutParams(viewParams);
            removeStatusbar(context);
            parent.addView(statusView);

            // The first child of the content frame is set to fit system windows, so it is padded
            // below the bar instead of drawn under the added view.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

    public void makeToast(final String text, final int duration) {
        // text is resolved through ResourceUtil2 first. duration is a Toast duration constant.
        Toast.makeText(mContext, ResourceUtil2.resolveString(mContext, text), duration).show();
    }

    /**
     * Tracker.onClick runs for every click, including ones the guard rejects.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        antiDoubleClick[0] = antiDoubleClick[1];
        antiDoubleClick[1] = System.currentTimeMillis();
        // The first click compares against 0, so it passes. Clicks at 1000 ms and 1200 ms give 200
        // < 300: a toast shows and singleClick is skipped. The rejected time still becomes the new
        // base, so a third click at 1450 ms (250 after) is rejected too.
        long dis = antiDoubleClick[1] - antiDoubleClick[0];
        if (dis < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
        } else {
            if (mSingleClickListner != null) {
                mSingleClickListner.singleClick(v);
            }
        }
    }

    /**
     * Receives clicks that passed the double-tap guard; onCreate sets it to this activity.
     */
    protected ClickListener mSingleClickListner;

    /**
     * Resolves the slide animations by name once, caches them, and applies them as the forward
     * transition (right in, left out).
     */
    public void overridePendingTransition() {
        if (mSlideLeftOut == 0) {
            mSlideLeftOut = ResourceUtil2.getAnimId(mContext, "slide_left_out");
        }
        if (mSlideRightIn == 0) {
            mSlideRightIn = ResourceUtil2.getAnimId(mContext, "slide_right_in");
        }

        overridePendingTransition(mSlideRightIn, mSlideLeftOut);
    }

    /**
     * The reverse slide is applied after super.finish, and only when the subclass asks for custom
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (mContext != null && customAnimation()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // Releases the PayClient's link to this activity and ends every subscription added to
        // mCompositeDisposable.
        if (mPayPresenter != null) {
            mPayPresenter.detachView();
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * 剥离oncreate之后的方法
     */
    protected void initAfterPresenter() {
    }

    /**
     * Focus is requested before showSoftInput, because the input method attaches to the focused
     * view.
     */
    protected void showKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // 获取焦点并弹出软键盘
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Static, so any Activity can use it; the keyboard is hidden through the decor view's window
     * token.
     */
    public static void hideKeyboard(Activity mContext) {
        if (mContext != null && mContext.getWindow() != null && mContext.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * A message that StringUtils.isEmpty treats as empty hides the loading dialog; any other
     * message shows it or retitles it.
     */
    @Override
    public void showProgress(String sMessage) {
        if (StringUtils.isEmpty(sMessage)) {
            hideLoading();
        } else {
            showLoading(sMessage);
        }
    }

    /**
     * If the dialog is already showing, only its title is replaced, so repeated calls never open a
     * second dialog.
     */
    protected void showLoading(String msg) {
        if (mLoadProgress == null) {
            mLoadProgress = new LoadingDialog(mContext);
        }

        if (!mLoadProgress.isShowing()) {
            mLoadProgress.showWithMessage(msg);
        } else {
            mLoadProgress.setTitle(msg);
        }
    }

    protected void hideLoading() {
        if (mLoadProgress != null) {
            if (mLoadProgress.isShowing()) {
                mLoadProgress.dismiss();
            }
        }
    }

    public void hideProgressView() {
        hideLoading();
    }

    /**
     * 由子类初始化当前页面描述
     */
    public void initCurrentPageDes() {
    }

    /**
     * Returns null before onCreate has run.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void updateView() {

    }

    public boolean destroyed() {
        return mDestroyed;
    }

    /***********************屏幕截图****************************************/
    private ContentObserver screenShotContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Cursor cursor = null;
            try {
                // Asks the changed URI for its file path column and reads the last row.
                cursor = getContentResolver().query(
                        uri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null, null, null);
                if (cursor != null && cursor.moveToLast()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // 截屏文件名称(过滤以.开头的隐藏文件)
                    String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                    if (filename.startsWith(".")) {
                        return;
                    }
                    // A file counts as recent if it was modified within the last 10 seconds. At
                    // now = 100000 ms, a file modified at 95000 ms passes, since 95000 >= 90000.
                    boolean recent = new File(filePath)
                            .lastModified() >= (System.currentTimeMillis() - 10 * 1000);//最近10秒
                    if (recent) {
                        if (isScreenshot(filePath)) {//验证是否为截屏
                            if (previousPath == null || !previousPath.equals(filePath)) {
                                showScreenshot(filePath);
                            }
                        }
                        // Recorded for every recent file, screenshot or not, so only a change to a
                        // different path can show the dialog again.
                        previousPath = filePath;
                    } else {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Matches on the path text. "screenshot" is compared case-insensitively, so
     * ".../Screenshots/Screenshot_1.png" matches; the Chinese word is matched exactly.
     */
    private boolean isScreenshot(String filePath) {
        if (filePath != null) {
            return filePath.toLowerCase().contains("screenshot") || filePath.contains("截屏");
        }
        return false;
    }

    /**
     * Builds a new dialog for this file and keeps it in mScreenshotDialog.
     */
    private void showScreenshot(String filePath) {
        mScreenshotDialog = new ScreenshotShareDialog(mContext, filePath);
        if (!mScreenshotDialog.isShowing()) {
            mScreenshotDialog.show();
        }
    }

    /******************************页面浏览总时长*************************************/
    public void disExposure() {
        // Called from onPause; ends the current browse-time interval.
        exposure = false;
        mPageBrowseHandle.stop();
    }

    public void exposure() {
        // Called from onResume; starts a browse-time interval that disExposure ends.
        exposure = true;
        mPageBrowseHandle.start();
    }

    private void reportNotificationPermissionEvent() {
        //通知权限上报
        boolean needReport = SharedPrefsHelper.open(mContext, "sp_config").getBoolean("sp_key_report_notification_permission_status", false);
        if (needReport) {
            SharedPrefsHelper.open(mContext, "sp_config").putBoolean2("sp_key_report_notification_permission_status", false);
            //true-允许，false-不允许
            boolean notificationEnable = ShowFeedbackResultDialog.NotificationPermissionChecker.of(mContext).isEnabled();
            PermissionHelper.notifyPushPermissionResult(notificationEnable);
        }
    }

    /**
     * 读取缓存中的待上报标记，上报权限状态
     */
    private void reportPermissionEvent() {
        //安装未知来源应用上报
        boolean needReport = SharedPrefsHelper.open(mContext, "sp_config").getBoolean("sp_key_need_report_install_unknown_source_app_permission_status", false);
        // The flag is cleared even below Android 11, where nothing is reported, so it is consumed
        // either way.
        if (needReport) {
            SharedPrefsHelper.open(mContext, "sp_config").putBoolean2("sp_key_need_report_install_unknown_source_app_permission_status", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean canInstallUnknownApp = mContext.getPackageManager().canRequestPackageInstalls();
                BiEventPermission biEventPermission = new BiEventPermission();
                biEventPermission.permission_type = "安装未知来源应用权限(obb权限)";
                biEventPermission.is_succeed = canInstallUnknownApp ? "成功" : "失败";
                BiUploadHelper.getInstance().reportPermission(biEventPermission);
            }
        }
        //安装未知来源应用上报(辅包)
        boolean assistantReport = SharedPrefsHelper.open(mContext, "sp_config").getBoolean("sp_key_need_report_assistant_install_unknown_source_app_permission_status", false);
        if (assistantReport) {
            SharedPrefsHelper.open(mContext, "sp_config").putBoolean2("sp_key_need_report_assistant_install_unknown_source_app_permission_status", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Asks PlatSdkHelper about the assistant package's install-unknown-apps
                // permission, not this app's.
                boolean canInstallUnknownApp = PlatSdkHelper.checkPermissionOfAssistance(mContext, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                String typeText = "";
                // The assistant is labelled with the opposite architecture to what is64Bit
                // reports, e.g. true gives the 32-bit label.
                if (ArchCompatManager.getInstance(mContext).is64Bit()) {
                    typeText = "(32位辅包)";
                } else {
                    typeText = "(64位辅包)";
                }
                BiEventPermission biEventPermission = new BiEventPermission();
                biEventPermission.permission_type = "安装未知来源应用权限(obb权限)" + typeText;
                biEventPermission.is_succeed = canInstallUnknownApp ? "成功" : "失败";
                BiUploadHelper.getInstance().reportPermission(biEventPermission);
            }
        }
        //辅包存储权限上报
        boolean assistantStorageReport = SharedPrefsHelper.open(mContext, "sp_config").getBoolean("sp_key_need_report_assistant_storage_permission_status", false);
        if (assistantStorageReport) {
            SharedPrefsHelper.open(mContext, "sp_config").putBoolean2("sp_key_need_report_assistant_storage_permission_status", false);
            // The storage report needs API 23+, where runtime permissions exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canInstallUnknownApp = PlatSdkHelper.checkPermissionOfAssistance(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String typeText = "";
                // Same labelling as above, with the condition negated: a false is64Bit gives the
                // 64-bit label.
                if (!ArchCompatManager.getInstance(mContext).is64Bit()) {
                    typeText = "(64位辅包)";
                } else {
                    typeText = "(32位辅包)";
                }
                BiEventPermission biEventPermission = new BiEventPermission();
                biEventPermission.permission_type = "存储权限" + typeText;
                biEventPermission.is_succeed = !canInstallUnknownApp ? "失败" : "成功";
                BiUploadHelper.getInstance().reportPermission(biEventPermission);
            }
        }
    }

    private void showObbPermissionDialog() {
        // Skipped when the activity is finishing, since a dialog fragment can't be shown for it.
        if (mContext != null && !isFinishing()) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // Built once. Later requests show it again only when it is not already added,
                    // so repeated bus messages never stack dialogs.
                    if (mDialog == null) {
                        ContainerDialog.Builder builder = new ContainerDialog.Builder()
                                .setTitle("提示")
                                .setMessage(String.format(mContext.getString(R.string.install_unknown_apps_permission_with_name), mContext.getString(R.string.app_name_inner)))
                                .setLeftText(mContext.getString(R.string.i_have_open))
                                .setRightText("去开启")
                                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        Log.d(TAG, "onClick: dismiss");
                                        dialog.dismiss();
                                    }
                                })
                                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        // Opens the unknown-sources settings page scoped to this
                                        // app's package.
                                        Uri packageUri = Uri.parse("package:" + mContext.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        mDialog = builder.build();
                        // showNow adds the fragment at once, so isAdded is accurate for the next
                        // request.
                        mDialog.showNow(getSupportFragmentManager(), "ObbPermissionDialog");
                    } else {
                        if (!mDialog.isAdded()) {
                            mDialog.showNow(getSupportFragmentManager(), "ObbPermissionDialog");
                        }
                    }
                }
            });
        }
    }

    /**
     * Every resource lookup in the activity goes through this wrapper, including the getColor call
     * in initStatusbar.
     */
    @Override
    public Resources getResources() {
        return ResourceUtil2.wrapResources(this, super.getResources());
    }
}
