/*
 * Shows the page for installing or updating the assistance package, and checks for a newer remote
 * version while a loading dialog is up. onCreate starts the check through UpdateAssistanceHelper.
 * Its interceptor applies the JSON result on the main thread, stores it in updateInfo and posts
 * message 0, which is also sent by a 20-second timeout. Message 0 closes the dialog and shows the
 * remote version when the result carries a url. A click on the download button is reported,
 * refused when the arch type is "32", and otherwise hands updateInfo back to the helper once
 * permissions are granted.
 */
package com.galtenor.kxqp.gs.ui;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.app.util.resource.ViewUtils;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.ApiParamBuilder;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;

import org.json.JSONObject;

public class DownloadAssistanceFragment extends BaseLazyFragment {

    Button downloadButton;
    UpdateAssistanceHelper updateChecker;
    /**
     * Last result from the version check. It is null until the interceptor runs, and a click while
     * it is null only shows a data-exception toast.
     */
    private JSONObject updateInfo;
    private TextView versionView;

    /**
     * Runs on the main looper, so its messages may touch views. Only what == 0 is handled. It is
     * sent both by the interceptor and by the timeout armed in onCreate, so whichever comes first
     * closes the dialog.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    showLoadingDialog(null);
                    // The version line appears only when the result has a non-empty url. Otherwise
                    // a missing result is reported as a data exception, unless the plugin config
                    // is enabled.
                    if (updateInfo != null && !TextUtils.isEmpty(updateInfo.optString("url"))) {
                        versionView.setVisibility(View.VISIBLE);
                        versionView.setText(String.format(context.getString(R.string.update_apk_ver), updateInfo.optString("vn")));
                    } else if (!GamePluginUtils.isConfigEnabled(context)) {
                        Toast.makeText(context, R.string.data_exception, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the dialog with the check_info string. Only message 0, onDestroy or another
        // showLoadingDialog call closes it.
        showLoadingDialog("check_info");
        //加载远程版本检测机制
        if (ApkInfo.isNetworkConnected(context)) {
            updateChecker = new UpdateAssistanceHelper(context, true);
            updateChecker.interceptor = new UpdateAssistanceHelper.UpdateInterceptor() {
                @Override
                public boolean intercept(final JSONObject info) {
                    // The result is applied on the main thread because it changes the button and
                    // posts to the main-looper handler.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInfo = info;
                            // The button switches to the update action only when the assistant is
                            // ready and the remote vc is greater than the installed version code
                            // of the replacement package. For example, remote 12 against local 11
                            // switches it; equal codes leave the label unchanged.
                            if (updateInfo != null
                                    && AssistantAppManager.getInstance(context).isAssistantReady()
                                    && updateInfo.optInt("vc") > updateChecker.getLocalVersionCode(GamePluginUtils.getReplacementPackageName(context))) {
                                downloadButton.setText(R.string.update_go);
                                ViewUtils.setOnClick(downloadButton, DownloadAssistanceFragment.this, "bt_download");
                            }
                            // Removing the pending timeout message first means message 0 is
                            // handled once for this result, not again after the timeout expires.
                            handler.removeMessages(0);
                            handler.sendEmptyMessage(0);
                        }
                    });
                    return true;
                }
            };

            // The fallback below is 20 * 1000 = 20000 ms. If no result has arrived by then,
            // message 0 still closes the dialog and updateInfo stays null.
            updateChecker.checkNewVersion();
            //超时后关闭加载框
            handler.sendEmptyMessageDelayed(0, 20 * 1000);
        } else {
            Toast.makeText(context, SwipeResourceUtil.getString(context, "net_unusable"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_assistance;
    }

    @Override
    protected void setupView() {
        versionView = rootView.findViewById(R.id.tv_vn);
        downloadButton = rootView.findViewById(R.id.bt_download);
        //检查游戏包是否存在
        PackageInfo packageInfo = PackageManagerHelper.getInstance(context)
                .getPackageInfoImpl(GamePluginUtils.getReplacementPackageName(context));
        // When the replacement package is already installed, the button only reads download_exist
        // and gets no click handler here. The interceptor attaches one later if it finds a newer
        // version.
        if (packageInfo != null) {
            downloadButton.setText(R.string.download_exist);
        } else {
            downloadButton.setText(R.string.download_immediately);
            ViewUtils
                    .setOnClick(downloadButton, this, "bt_download")
            ;
        }
        if (ThemeColors.isGreenTheme(context)) {
            Drawable drawable = getResources().getDrawable(R.drawable.btn_corner_green_solid_new_store);
            ThemeColors.setBackground(downloadButton, drawable);
        }
        // When is64Bit is true, the page names the 32-bit assistance package: tv_name gets "32"
        // and current_main_pkg_version gets "64". When it is false, both values are swapped.
        boolean istrue = ArchCompatManager.getInstance(context).is64Bit();
        if (istrue) {
            TextView tvDescribe = rootView.findViewById(R.id.tv_describe);
            tvDescribe.setText(R.string.assistance_install_description32);
        }
        TextView tv_name = rootView.findViewById(R.id.tv_name);
        tv_name.setText(String.format(context.getString(R.string.assistance_pkg_version),
                istrue ? "32" : "64"));
        TextView currentVersion = rootView.findViewById(R.id.current_main_pkg_version);
        currentVersion.setText(String.format(context.getString(R.string.current_main_pkg_version),
                istrue ? "64" : "32"));
    }

    @Override
    public void singleClick(View view) {
        super.singleClick(view);
        // ViewUtils.setOnClick stores the tag that identifies the button. String.valueOf turns a
        // missing tag into "null", which matches no case.
        String singleClickTag = String.valueOf(view.getTag(ViewUtils.getOnClickTagKey()));
        if ("bt_download".equals(singleClickTag)) {
            BiEventClick biData = new BiEventClick();
            biData.button_name = "下载按钮";
            // The BI page name follows the same rule as setupView and names the assistance package
            // being offered, not the device bitness.
            boolean is64Bit = ArchCompatManager.getInstance(context).is64Bit();
            biData.current_page = is64Bit ? "32位辅包下载页面" : "64位辅包下载页面";

            BiUploadHelper.getInstance().reportClick(biData);

            //32位号提示没有支持的架构；
            if ("32".equals(ApiParamBuilder.getArchType(context))) {
                LogUtil2.d(TAG, "CPU architecture: 32");
                Toast.makeText(context, R.string.prompt_cpu_architecture_32, Toast.LENGTH_SHORT).show();
                return;
            } else if ("64".equals(ApiParamBuilder.getArchType(context))) {
                LogUtil2.d(TAG, "CPU architecture: 64");
            }
            if (updateInfo == null) {
                Toast.makeText(context, R.string.data_exception, Toast.LENGTH_SHORT).show();
            } else {
                FragmentActivity activity = getActivity();
                // Nothing happens when the host activity is already finished.
                if (ActivityUtils.isActivityFinished(activity)) return;

                PermissionHelper.requestPermission(activity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Only after permissions are granted is the stored result passed back to
                        // the helper to continue.
                        updateChecker.continueWithInfo(updateInfo);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the interceptor keeps later check results from reaching this fragment.
        // Removing all handler messages cancels the pending timeout, so message 0 cannot run after
        // destroy.
        if (updateChecker != null) {
            updateChecker.interceptor = null;
        }
        showLoadingDialog(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    private LoadingDialog loadingDialog;

    /**
     * 显示或关闭加载对话框
     */
    private void showLoadingDialog(String notice) {
        // A null or empty notice closes the dialog if it is showing. A non-empty notice is a
        // string resource name: it opens the dialog when hidden but closes it when already
        // showing, so two calls with a notice in a row toggle it off.
        if (TextUtils.isEmpty(notice)) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.showWithMessage(ResourceUtil2.getString(context, notice));
            } else {
                loadingDialog.dismiss();
            }
        }
    }

}
