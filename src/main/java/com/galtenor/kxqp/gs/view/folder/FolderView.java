/*
 * Pairs a path title bar with a file list to let the user pick an APK file. FileBrowser, which is
 * looked up per context, fills the list and the title through getListView and getTitleView. Row
 * taps come back to onItemClick. There, a directory is opened through FileBrowser.openItem, and an
 * .apk file is parsed with FileBrowser.parseApk and handed to the ApkSelectListener when the
 * result is usable. Every other outcome ends in a short toast.
 */
package com.galtenor.kxqp.gs.view.folder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bean.AppNativeInfo;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.io.File;

public class FolderView extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final String CLASS_NAME = FolderView.class.getCanonicalName();
    private TitleView titleView = null;
    private ListView folderListView = null;
    private ApkSelectListener apkSelectListener;

    public FolderView(Context context) {
        super(context);
        initViews(context, null);
    }

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public FolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * The message starts as the parse-failure text and is cleared once a file is found. A null
     * file keeps the failure toast. A file whose path lacks the .apk suffix gets the pick-an-APK
     * prompt. An .apk whose parse yields no package name or a version_code of 0 or below gets the
     * failure text again, and so does one with no listener set. For example, tapping "notes.txt"
     * shows the prompt.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //如果是目录，则进入该目录；如果是apk文件，则解析后交给监听处理

        Tracker.onItemClick(parent, view, position, id);

        FileBrowser helper = FileBrowser.getInstance(getContext());
        FileAdapter adapter = (FileAdapter) folderListView.getAdapter();
        File file = adapter.getFile(position);

        String message = "文件解析失败";
        if (file != null && file.isDirectory()) {
            message = "";
            // FileBrowser does the navigation itself, and the empty message means no toast is
            // shown.
            helper.openItem(position, 1);
        } else if (file != null) {
            message = "";
            String absolutePath = file.getAbsolutePath();
            // String.endsWith is case-sensitive, so a name ending in ".APK" takes the prompt
            // branch.
            if (!absolutePath.endsWith(".apk")) {
                message = "请选择apk文件进行安装";
            } else {
                AppNativeInfo info = helper.parseApk(getContext(), absolutePath);
                // This is the only path that skips the toast. It requires a listener, a non-empty
                // package name and a positive version code.
                if (apkSelectListener != null && !TextUtils.isEmpty(info.packageName) && info.version_code > 0) {
                    apkSelectListener.onApkSelected(info);
                    return;
                }

                message = "文件解析失败";
            }
        }

        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The null checks let a repeated call add no second title bar or list. The title bar is 40 dp
     * tall, converted to pixels by the display density. At density 3.0 that is 120 px.
     */
    private void initViews(Context context, AttributeSet attrs) {
        float scale = context.getResources().getDisplayMetrics().density;
        if (titleView == null) {
            titleView = (TitleView) View.inflate(context, ResourceUtil2.getLayoutId(context, "title_view"), null);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * scale));
            titleView.setBackgroundColor(Color.WHITE);
            addView(titleView, params);
        }

        if (folderListView == null) {
            folderListView = (ListView) View.inflate(context, ResourceUtil2.getLayoutId(context, "folder_listview"), null);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(folderListView, params);
            // Row clicks are routed back to onItemClick on this view.
            folderListView.setOnItemClickListener(this);
        }
    }

    /** The list FileBrowser fills with the current folder's rows. */
    public ListView getListView() {
        return folderListView;
    }

    /** The path bar FileBrowser keeps on the current folder. */
    public TitleView getTitleView() {
        return titleView;
    }

    //apk文件选择监听
    public void setApkSelectListener(ApkSelectListener listener) {
        this.apkSelectListener = listener;
    }
}
