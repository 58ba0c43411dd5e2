/*
 * Hooks that the search result card calls on the host: when a row is bound, on download-button
 * events (with the display result and position), on import and open taps, and for the button name
 * used in click reports.
 */
package com.galtenor.kxqp.gs.ui.component.searchresult;

import android.content.Context;
import android.view.View;

import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public interface SearchItemCallback {
    //应用被绑定
    void onItemBound(View cardView, GaltenorAppInfo appInfo);

    void onItemAction(Context context, int pos, GaltenorAppInfo appInfo);

    //应用被导入
    void onItemImport(GaltenorAppInfo appInfo);

    //点击下载
    void onItemDownload(GaltenorAppInfo appInfo,
                        AppButtonDisplayResult rst,
                        int pos);

    String getButtonName();

    //点击打开
    void onItemOpen(GaltenorAppInfo appInfo);
}
