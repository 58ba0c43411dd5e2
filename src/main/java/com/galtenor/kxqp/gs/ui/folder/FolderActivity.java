/*
 * Lets the user pick a local APK from a scanned file list and hands the choice back to the calling
 * activity. getLayout inflates the layout and keeps its root, which initId and initAfterPresenter
 * then search by view name. initAfterPresenter wires a FolderView to the shared FileBrowser and
 * starts a scan only when the file list is non-empty. Selecting an APK runs
 * FolderItemClickListener, which checks the app repository and then shows a toast, asks for
 * confirmation on a downgrade, or returns the APK path, package name and isInstall flag as the
 * result and finishes. Back presses go to the FileBrowser first.
 */
package com.galtenor.kxqp.gs.ui.folder;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.galtenor.kxqp.bean.AppNativeInfo;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.dialog.CommonDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.AppInstallUtil;
import com.galtenor.kxqp.gs.util.MarketUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.folder.ApkSelectListener;
import com.galtenor.kxqp.gs.view.folder.FileBrowser;
import com.galtenor.kxqp.gs.view.folder.FolderView;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.SwipeTheme;

import java.io.File;
import java.util.List;

/**
 * 导入本地apk
 */
@Deprecated
public class FolderActivity extends GSBaseActivity {
    /**
     * Shared FileBrowser, assigned in initAfterPresenter only when the layout holds a FolderView,
     * and read by onBackPressed.
     */
    private FileBrowser fileScanner;
    /**
     * Result code passed to setResult on both paths that return an APK.
     */
    private int resultCode = 10010;
    /**
     * Root of the inflated layout, set in getLayout and used as the search root for every view
     * lookup.
     */
    private View layoutView;

    /**
     * The back view is found by tag 1, which singleClick maps to finish(). fl_top is used without
     * a null check, so the layout must contain it whenever ThemeColors is enabled.
     */
    @Override
    protected void initId() {
        ViewFinder viewFinder = ViewFinder.get(mContext);
        View viewBack = viewFinder.findViewByNameAndSetTag(layoutView, "back", 1);
        if (viewBack != null) {
            viewBack.setOnClickListener(this);
        }
        if (ThemeColors.isEnabled(mContext)) {
            viewFinder.findViewByName("fl_top", layoutView).setBackgroundColor(ThemeColors.THEME_COLOR);
            View view_status = viewFinder.findViewByName("folder_top_status", layoutView);
            if (view_status != null) {
                view_status.setBackgroundColor(ThemeColors.THEME_COLOR);
            }
        }
    }

    @Override
    protected void initAfterPresenter() {
        ViewFinder viewFinder = ViewFinder.get(mContext);
        View folderView = viewFinder.findViewByName("folderView", layoutView);
        // Both checks must pass: a view with this name but of another type leaves the screen with
        // no listener and no scan.
        if (folderView != null && folderView instanceof FolderView) {
            FolderView view = (FolderView) folderView;
            view.setApkSelectListener(new FolderItemClickListener());
            fileScanner = FileBrowser.getInstance(getApplicationContext());
            List<File> fileList = fileScanner.scanFiles(this);
            // Binding and scanning happen only for a non-empty list; with null or an empty list
            // the FolderView keeps just its listener.
            if (fileList != null && fileList.size() > 0) {
                fileScanner.bind(view);
                fileScanner.startScan(fileList, this);
            }
        }
    }

    @Override
    protected View getLayout() {
        layoutView = ResourceUtil2.getLayout(mContext, "activity_folder");
        return layoutView;
    }

    @Override
    public void singleClick(View v) {
        // The tag is parsed as an int, so every view routed here needs a numeric tag; only tag 1,
        // the back view, does anything.
        int id = Integer.valueOf(v.getTag().toString());
        if (id == 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When isBackHandled returns true the press is consumed here and the activity stays open.
        if (fileScanner.isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    class FolderItemClickListener implements ApkSelectListener {

        @Override
        public void onApkSelected(final AppNativeInfo appInfo) {
            // Selections whose file is no longer on disk are ignored with no feedback.
            if (!new File(appInfo.file_path).exists()) return;
            GaltenorAppInfo existAppInfo = AppRepository.get(mContext).getAppInfo(appInfo.packageName);
            // isInstall only records whether the repository knows the package; it is sent back
            // with the result on both return paths.
            final boolean isInstall = existAppInfo != null;
            final boolean inServer = existAppInfo != null && AppInstallUtil.isInstalled(existAppInfo.getAppPackageName());
            // A known package is refused with a toast if any of these holds: it is not marked
            // installed, AppInstallUtil reports it installed, MarketUtil's state is not -1,
            // market_install_local is 1, or shortcut_type is positive.
            if (existAppInfo != null && (!existAppInfo.isInstalled()
                    || inServer
                    || MarketUtil.getState(existAppInfo.getAppPackageName()) != -1 || existAppInfo.market_install_local == 1 || existAppInfo.shortcut_type > 0)) {
                Toast.makeText(mContext, ResourceUtil2.getString(mContext, "have_installed"), Toast.LENGTH_SHORT).show();
            } else if (existAppInfo != null && existAppInfo.getVersionCode() > appInfo.version_code) {
                CommonDialog.Builder dialog = new CommonDialog.Builder(getContext());
                //所选安装包版本低于已有版本时，弹窗确认
                String message = String.format(SwipeTheme.ResourceHelper.getString(mContext, "over_write_install_apk_file"), SwipeTheme.ResourceHelper.getString(mContext, "low_version"));
                // Cancel only dismisses, leaving the list open; confirm builds the same result as
                // the direct path below.
                dialog.setLayout("dialog_simple_dialog").setNegativeButton(ResourceUtil2.getString(getContext(), "cancel")).setPositiveButton(ResourceUtil2.getString(getContext(), "confirm")).setTitle(ResourceUtil2.getString(getContext(), "title")).setMessage(message).setNegativeButton(new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        Intent rst = new Intent();
                        rst.putExtra("apkpath", appInfo.file_path);
                        rst.putExtra("packageName", appInfo.packageName);
                        rst.putExtra("isInstall", isInstall);
                        setResult(resultCode, rst);
                        finish();
                    }
                }).show();
            } else {
                // Unknown packages, and APKs with an equal or newer version, return straight away.
                Intent rst = new Intent();
                rst.putExtra("apkpath", appInfo.file_path);
                rst.putExtra("packageName", appInfo.packageName);
                rst.putExtra("isInstall", isInstall);
                setResult(resultCode, rst);
                finish();
            }
        }
    }

}
