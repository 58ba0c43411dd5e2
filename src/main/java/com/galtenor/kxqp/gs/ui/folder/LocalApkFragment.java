/*
 * Scans external storage for APK files, lists them, and returns the ones the user picks to the
 * host activity. initData builds the scanner, importer, dialog and list. It then starts scanning
 * at once, or asks for read-storage permission first and scans on grant. Each found file is added
 * to the list as it arrives. When the scan ends the list is processed and sorted. The import
 * button is debounced, the importer filters the selection, and onImportComplete sets result 10013
 * and finishes.
 */
package com.galtenor.kxqp.gs.ui.folder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.folder.apk.ApkItem;
import com.galtenor.kxqp.gs.ui.folder.apk.ApkItemDecoration;
import com.galtenor.kxqp.gs.ui.folder.apk.ApkListAdapter;
import com.galtenor.kxqp.gs.ui.folder.apk.ApkImporter;
import com.galtenor.kxqp.gs.ui.folder.apk.ApkScanTask;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>从SD卡导入apk界面</p>
 */
public class LocalApkFragment extends BaseImportableFragment implements ApkImporter.ImportCallback,
        ApkScanTask.ScanCallback {
    private ApkListAdapter adapter;
    private ApkScanTask scanTask;
    private LoadingDialog loadingDialog;
    /**
     * True from importSelected until the import completes or proves empty; while true, import
     * clicks only show a toast.
     */
    private boolean importing = false;
    /**
     * 避免重复点击bug
     */
    private long lastClickTime;
    private ApkImporter importer;

    public static LocalApkFragment newInstance() {
        return new LocalApkFragment();
    }

    @Override
    public String getLayoutName() {
        return "fragment_import_local_apk";
    }

    @Override
    protected void initData() {
        // initData creates the scan task once, and startScan runs it on the storage root.
        scanTask = new ApkScanTask(this);
        loadingDialog = new LoadingDialog(context);
        importer = new ApkImporter(context, this);
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        RecyclerView recyclerView = (RecyclerView) viewFinder.findViewByName("recycler_view", rootView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new ApkListAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ApkItemDecoration());

        initImportButton(viewFinder);

        //请求相关权限
        if (needsStoragePermission()) {
            // Request code 10 is the one onRequestPermissionsResult checks before scanning.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
        } else {
            startScan();
        }


    }

    private void initImportButton(ViewFinder viewFinder) {
        TextView addButton = (TextView) viewFinder.findViewByName("import_btn", rootView);
        //换彩皮新商店
        if (ThemeColors.isNewStoreSkin(context)) {
            ThemeColors.setBackground(addButton, ResourceUtil2.getDrawable(context, "bg_custom_dialog_button2_new_store"));
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // lastClickTime is updated even for rejected clicks. With clicks at 1000 and 1200
                // ms the gap of 200 is under 300, so a toast is shown; the first click always
                // passes because the stored time starts at 0.
                long currentTime = System.currentTimeMillis();
                long time = lastClickTime;
                lastClickTime = currentTime;
                if (currentTime - time >= 300 && !importing) {
                    importSelected();
                } else {
                    Toast.makeText(context, ResourceUtil2.getString(context, "do_not_click_continuous"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public String getTitle() {
        // Before attachment the title is empty, so the pager falls back to its resource title.
        if (context != null) {
            return ResourceUtil2.getString(context, "apk");
        }
        return "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scan is cancelled when the view goes, so it does not keep running for a discarded
        // list.
        cancelScan();
    }

    @Override
    public void onApkFound(File file) {
        List<ApkItem> list = new ArrayList<>();
        // Each found file becomes one item appended to the list at once, so the list fills while
        // the scan runs.
        ApkItem item = ApkItem.create(context, file);
        if (item.type == 1 && !StringUtils.isEmpty(item.packageName) && item.splitCount > 0) {
            list.add(item);
            adapter.addItems(list);
        } else {
            list.add(item);
            adapter.addItems(list);
        }
    }

    @Override
    public void onScanFinished() {
        Toast.makeText(context, getTitle() + ResourceUtil2.getString(getContext(), "scan_complete"), Toast.LENGTH_SHORT).show();
        LogUtil.d("LocalApkFragment", String.format("LocalApkFragment/onScanFinished:thread(%s) ", Thread.currentThread()));
        List<ApkItem> apkItemList = adapter.getItems();
        List<ApkItem> apkItems;
        // Processing and sorting happen only when something was found, but the adapter state
        // becomes 2 in either case.
        if (apkItemList != null && apkItemList.size() > 0) {
            LogUtil.d("LocalApkFragment", String.format("LocalApkFragment/onScanFinished:thread(%s) ", Thread.currentThread()) + " 1 apkItemList:" + apkItemList);
            apkItems = AppRepository.processApkItems(apkItemList);
            sortApks(apkItems);
            LogUtil.d("LocalApkFragment", String.format("LocalApkFragment/onScanFinished:thread(%s) ", Thread.currentThread()) + " 2 apkItems:" + apkItems);
            adapter.setItems(apkItems);
        }
        adapter.setState(2);
    }

    @Override
    public void onImportComplete(List<ApkItem> apkList) {
        dismissDialog();
        importing = false;
        int size = apkList.size();
        // An empty result only closes the dialog and clears the flag, and the screen stays open.
        if (size == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("apks", (ArrayList<? extends Parcelable>) apkList);
        cancelScan();
        // The host receives result code 10013 with the items under "apks"; the scan is cancelled
        // before the activity finishes.
        activity.setResult(10013, intent);
        activity.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //目前只申请了sdcard的读取权限，同意后才可以进行扫描
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, counts as a denial: a
        // toast is shown and the adapter state becomes 3.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
            PlatSdk.removeAllVirtualSdDir(context);
        } else {
            //用户拒绝了权限
            Toast.makeText(context, ResourceUtil2.getString(context, "apk_scan_no_permission"), Toast.LENGTH_SHORT).show();
            adapter.setState(3);
        }
    }

    private void startScan() {
        Toast.makeText(context, ResourceUtil2.getString(context, "apk_scanning"), Toast.LENGTH_SHORT).show();
        File rootDir = Environment.getExternalStorageDirectory();
        scanTask.execute(rootDir);
    }

    private void cancelScan() {
        if (scanTask != null) {
            if (!scanTask.isCancelled()) {
                scanTask.cancel(true);
            }
        }
    }

    private boolean needsStoragePermission() {
        // Below API 23 storage permission is granted at install, so the scan starts without a
        // request.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    private void importSelected() {
        importing = true;
        showImportingDialog();
        // When the filtered list is empty, importing is reset here; otherwise onImportComplete
        // resets it.
        List<ApkItem> importList = importer.filterSelected(adapter.getItems());
        if (importList.size() != 0) {
            LogUtil.d("LocalApkFragment", "doImport 1 isImporting:" + importing);
            importer.importApks(importList);
        } else {
            //处理选择的都是重复数据的情况
            importing = false;
            LogUtil.d("LocalApkFragment", "doImport 2 isImporting:" + importing);
            dismissDialog();
        }
    }

    private void showImportingDialog() {
        if (loadingDialog != null) {
            loadingDialog.showWithMessage(ResourceUtil2.getString(context, "adding_now"));
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                // Errors from dismiss are swallowed so that the import result is still handled.
                loadingDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    private void sortApks(List<ApkItem> apkItems) {
        // Items of type 2 sort first, and every other pair compares equal. Collections.sort is
        // stable, so types [1,2,1,2] become [2,2,1,1] with each group in scan order.
        Collections.sort(apkItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((ApkItem) o1, (ApkItem) o2);
            }

            public int compare(ApkItem model1, ApkItem model2) {
                if (model1.type == model2.type) {
                    return 0;
                } else if (model1.type == 2) {
                    return -1;
                } else if (model2.type == 2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }
}
