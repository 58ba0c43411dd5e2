/*
 * Fragment form of the local-APK picker: it shows the scanned files in a FolderView and returns
 * the chosen APK through the hosting activity. initData binds the listener and FileBrowser,
 * starting a scan only for a non-empty file list, and canBackPress lets the FileBrowser consume
 * back first. A selection goes through the same repository checks as FolderActivity and ends in a
 * toast, a downgrade confirmation dialog, or setResult(10010) with the APK path, package name and
 * isInstall flag, followed by finishing the host activity.
 */
package com.galtenor.kxqp.gs.ui.folder;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.galtenor.kxqp.bean.AppNativeInfo;
import com.galtenor.kxqp.gs.dialog.TipsDialog;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.MarketUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.folder.ApkSelectListener;
import com.galtenor.kxqp.gs.view.folder.FileBrowser;
import com.galtenor.kxqp.gs.view.folder.FolderView;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.util.InstallChecker;

import java.io.File;
import java.util.List;

public class FolderFragment extends BaseImportableFragment {

    /**
     * Shared FileBrowser, set in initData only when the layout holds a FolderView; canBackPress
     * reads it.
     */
    private FileBrowser fileScanner;

    @Override
    public String getLayoutName() {
        return "fragment_folder";
    }

    @Override
    protected void initData() {
        View folderView = ViewFinder.get(context).findView("folderView", rootView);
        // instanceof also rejects null, so a missing view simply skips all setup.
        if (folderView instanceof FolderView) {
            FolderView view = (FolderView) folderView;
            view.setApkSelectListener(new FolderItemClickListener());
            fileScanner = FileBrowser.getInstance(context);
            List<File> fileList = fileScanner.scanFiles(context);
            // With null or an empty list the view keeps its listener but is never bound or
            // scanned.
            if (fileList != null && fileList.size() > 0) {
                fileScanner.bind(view);
                fileScanner.startScan(fileList, context);
            }
        }
    }

    @Override
    public String getTitle() {
        // Falls back to a fixed Chinese label when no context is attached, since the resource
        // lookup needs one.
        return context != null ? ResourceUtil2.getString(context, "local_disk") : "本地磁盘";
    }

    @Override
    protected boolean canBackPress() {
        // Returning false tells the base fragment that the file browser has already consumed the
        // press.
        if (fileScanner.isBackHandled()) {
            return false;
        }
        return super.canBackPress();
    }

    private class FolderItemClickListener implements ApkSelectListener {

        @Override
        public void onApkSelected(final AppNativeInfo appInfo) {
            // The result is delivered through the host activity, so a selection arriving while
            // detached is logged with the current thread and dropped.
            if (activity == null) {
                LogUtil2.e("FolderFragment", String.format("FolderItemClickListener/itemSelected:thread(%s) activity == null ", Thread.currentThread()));
                return;
            }
            if (!new File(appInfo.file_path).exists()) return;
            GaltenorAppInfo existAppInfo = AppRepository.get(context).getAppInfo(appInfo.packageName);
            final boolean isInstall = existAppInfo != null;
            final boolean inServer = existAppInfo != null && InstallChecker.isInstalled(context, existAppInfo.getAppPackageName());
            // A known package is refused with a toast if any of these holds: it is not marked
            // installed, InstallChecker reports it installed, MarketUtil's state is not -1,
            // market_install_local is 1, or shortcut_type is positive.
            if (existAppInfo != null && (!existAppInfo.isInstalled()
                    || inServer
                    || MarketUtil.getState(existAppInfo.getAppPackageName()) != -1 || existAppInfo.market_install_local == 1 || existAppInfo.shortcut_type > 0)) {
                Toast.makeText(context, ResourceUtil2.getString(context, "have_installed"), Toast.LENGTH_SHORT).show();
            } else if (existAppInfo != null && existAppInfo.getVersionCode() > appInfo.version_code) {
                TipsDialog.Builder dialog = new TipsDialog.Builder(context);
                //所选安装包版本低于已有版本时，弹窗确认
                String message = String.format(SwipeTheme.ResourceHelper.getString(context, "over_write_install_apk_file"), SwipeTheme.ResourceHelper.getString(context, "low_version"));
                // The left button only dismisses; the right button dismisses, then sets the result
                // on the host activity and finishes it.
                dialog.setLayout("dialog_simple_dialog").setLeftText(ResourceUtil2.getString(context, "cancel")).setRightText(ResourceUtil2.getString(context, "confirm")).setTitle(ResourceUtil2.getString(context, "title")).setMessage(message).setLeftListener(new TipsDialog.ButtonClickListener() {
                    @Override
                    public void onClick3(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                }).setRightListener(new TipsDialog.ButtonClickListener() {
                    @Override
                    public void onClick3(View view, Dialog dialog) {
                        dialog.dismiss();
                        Intent rst = new Intent();
                        rst.putExtra("apkpath", appInfo.file_path);
                        rst.putExtra("packageName", appInfo.packageName);
                        rst.putExtra("isInstall", isInstall);
                        activity.setResult(10010 , rst);
                        activity.finish();
                    }
                }).build().show();
            } else {
                // Unknown packages, and equal or newer versions, return the APK immediately.
                Intent rst = new Intent();
                rst.putExtra("apkpath", appInfo.file_path);
                rst.putExtra("packageName", appInfo.packageName);
                rst.putExtra("isInstall", isInstall);
                activity.setResult(10010, rst);
                activity.finish();
            }
        }
    }
}
