/*
 * Engineering-mode page that lists menu rows in a RecyclerView. The only row is the space
 * analysis. Clicking it requests storage permission, then shows a loading dialog and runs
 * analyzeSpace on an IO thread. That scan writes a report, and packLogs zips it. Back on the main
 * thread, onAnalysisFinished hides the dialog, stores the zip path in logPath and opens a share
 * intent. State shared across these steps is logPath, which makes later share clicks reuse the
 * zip, and the lazily created loadingDialog.
 */
package com.galtenor.kxqp.gs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.CacheScanner;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogCaptureUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ToastUtil;

import com.galtenor.kxqp.community.widgets.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.galtenor.kxqp.gs.helper.PermissionHelper;

import com.mibelor.androidtool.ZipUtils;

public class EngineeringModeFragment extends Fragment implements View.OnClickListener {
    public ModeAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Created on first showLoading and reused afterwards.
     */
    public LoadingDialog loadingDialog;

    /**
     * Path of the last zip that packed successfully. While it is non-empty, share clicks share it
     * directly.
     */
    public String logPath;

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ModeAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public List<ModeItem> items = new ArrayList<>();

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.op_engineer_mode_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // The row and its share view both get the fragment as click listener and the ModeItem
            // as tag. onClick dispatches on that tag.
            View itemView = holder.itemView;
            TextView title = itemView.findViewById(R.id.op_engineering_mode_item_title);
            TextView share = itemView.findViewById(R.id.op_engineering_mode_item_share);
            title.setText(items.get(position).title);
            itemView.setOnClickListener(EngineeringModeFragment.this);
            share.setOnClickListener(EngineeringModeFragment.this);
            share.setTag(items.get(position));
            itemView.setTag(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setData(List<ModeItem> items) {
            // A null or empty list is ignored, so the rows already shown stay in place.
            if (ListUtil.isEmpty(items)) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * The key selects the action in onClick's switch, and the title is the text shown in the row.
     */
    public class ModeItem {
        public String key;

        public String title;

        public ModeItem(String key, String title) {
            this.key = key;
            this.title = title;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.op_engineer_mode_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.op_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ModeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setData(buildMenuItems());
    }

    public final void startAnalysis(View view) {
        // The context is taken before the work moves off the main thread. The view is passed along
        // so the finished analysis can relabel its share text.
        final Context context = view.getContext();
        showLoading("分析中");
        ThreadPool.io(() -> analyzeSpace(context, view));
    }

    private void analyzeSpace(Context context, View triggerView) {
        try {
            final HashSet<String> rockWords = new HashSet<String>() {
                {
                    add("UE4Game");
                    add("TGPA");
                    add("image_manager_disk_cache");
                    add("app_webview");
                    add("language");
                }
            };
            // Both sets go unchanged to CacheScanner, together with a 1 MB minimum length of 1024
            // × 1024 = 1,048,576 bytes.
            final HashSet<String> exactNames = new HashSet<String>() {
                {
                    add("app_resources_lib.jar");
                    add("generatefid.lock");
                    add("vulkan_pso_cache.bin");
                    add("unity.ver");
                }
            };
            final long SIZE_MB = 1024 * 1024L;
            final long minKeepLength = SIZE_MB;
            CacheScanner cacheScanner = new CacheScanner(context, minKeepLength, rockWords, exactNames);
            // Context.getDataDir exists only from API 24, so older devices scan just the external
            // directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cacheScanner.addScanPath(context.getDataDir().getAbsolutePath());
            }
            File externalFilesDir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when external storage is unavailable. In that case
            // this path is skipped. Otherwise its parent, the app's external directory above
            // files, is scanned.
            if (externalFilesDir != null) {
                cacheScanner.addScanPath(externalFilesDir.getParent());
            }
            final String finalLogPath = packLogs(context, cacheScanner.writeReport());
            ThreadPool.mainThread(() -> onAnalysisFinished(context, finalLogPath, triggerView));
        } catch (Throwable e) {
            Log.e("EngineeringModeFragment", "failed in doSpaceAnalysisClick : " + e.getMessage());
        }
    }

    /**
     * Both the row and its share view carry a share child lookup. findViewById also matches the
     * view itself, so triggerView can be either one.
     */
    private void onAnalysisFinished(Context context, String logPath, View triggerView) {
        // The report is local, so with no network it is still finished and shared.
        if (!NetworkStateUtils.isAvailable(context)) {
            Log.w("EngineeringModeFragment", "no network, sharing local report");
        }
        hideLoading();
        // On failure logPath is left unchanged, so an earlier successful zip can still be shared.
        if (TextUtils.isEmpty(logPath)) {
            ToastUtil.showToast(context, "空间占用分析失败，请稍后重试");
        } else {
            this.logPath = logPath;
            ToastUtil.showToast(context, "空间占用分析完成");
            // 将share 改为分享文件
            TextView share = triggerView.findViewById(R.id.op_engineering_mode_item_share);
            share.setText("分享");
            shareLog(context);
        }
    }

    /**
     * Returns the zip path, or null when the report path is empty or missing, or when zipping
     * produced nothing. For a report at /x/a/b/report, the folder /x/a/b is zipped into
     * /x/a/space_occupied_log.zip. Writing the zip one level up keeps it out of the folder being
     * packed.
     */
    public final String packLogs(Context context, String path) {
        File zipFileDir = null;
        if (!TextUtils.isEmpty(path)) {
            zipFileDir = new File(path);
        }
        if (zipFileDir == null || !zipFileDir.exists()) {
            return null;
        }
        String zipDirPath = zipFileDir.getParent();
        // The debug log, when present, is copied into the report folder so it ends up in the same
        // zip.
        String debugLogFilePath = context.getFilesDir().getAbsolutePath() + "/debug_log_for_issues.log";
        File logFile = new File(debugLogFilePath);
        if (logFile.exists()) {
            FileUtil.copyFile(debugLogFilePath, zipDirPath + "/" + logFile.getName());
        }
        File parent = zipFileDir.getParentFile();
        String zipPath = parent.getParent() + "/space_occupied_log.zip";
        File file = new File(zipPath);
        // 删除掉已经存在的文件
        file.delete();
        try {
            ZipUtils.zip(zipDirPath, zipPath);
        } catch (Exception e) {
            // ignore
        }
        // Zip exceptions are swallowed, so a positive file length is the only success test. The
        // report folder is deleted only when that test passes.
        long zipLength = file.length();
        // 可以删除log文件夹
        if (zipLength > 0) {
            FileUtil.deleteDir(zipDirPath);
        }
        return zipLength > 0 ? zipPath : null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // These lifecycle overrides forward each event to Tracker before the default handling
        // runs.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    public final List<ModeItem> buildMenuItems() {
        List<ModeItem> items = new ArrayList<>();
        // The key must match the case in onClick, or the row does nothing.
        ModeItem analysis = new ModeItem("spaceAnalysis", "空间占用分析");
        items.add(analysis);
        return items;
    }

    public final void hideLoading() {
        // Null-safe, so it can be called even if no dialog was ever shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public final void showLoading(String message) {
        if (loadingDialog == null) {
            // Created with the fragment's context. Later calls only update the message and show it
            // again.
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Before any successful analysis, a share click falls through to the tag dispatch. The
        // share view carries the row's ModeItem, so that click starts an analysis.
        if (!TextUtils.isEmpty(logPath) && v.getId() == R.id.op_engineering_mode_item_share) {
            // 此时调用得分享
            shareLog(v.getContext());
            return;
        }
        Object tag = v.getTag();
        if (!(tag instanceof ModeItem)) {
            return;
        }
        String key = ((ModeItem) tag).key;
        // Unknown keys fall through the switch and are ignored.
        switch (key) {
            case "spaceAnalysis":
                // The analysis starts only from the callback given to the permission request.
                PermissionHelper.requestStoragePermission(getActivity(), () -> startAnalysis(v));
                break;
        }
    }

    public final boolean shareLog(Context context) {
        // Existence is checked on every share because the zip can be deleted after logPath was
        // set. When it is missing, a toast asks for a new analysis and false is returned.
        File logFile = TextUtils.isEmpty(logPath) ? null : new File(logPath);
        if (logFile == null || !logFile.exists()) {
            ToastUtil.showToast(context, "日志文件不存在，请重新点击 空间占用分析");
            return false;
        }
        Intent intent = LogCaptureUtil.Companion.getInstance().createShareIntent(context, logFile);
        startActivity(intent);
        return true;
    }
}
