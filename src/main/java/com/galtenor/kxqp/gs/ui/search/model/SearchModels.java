/*
 * Pairs an installed-app record with the label shown for it in search results.
 */
package com.galtenor.kxqp.gs.ui.search.model;

import com.galtenor.kxqp.gs.bean.NativeAppInfo;

public class SearchModels {
    /** 应用数据类 */
    public static class AppItem {
        public NativeAppInfo appInfo;
        public String label;

        public AppItem(NativeAppInfo appInfo, String label) {
            this.appInfo = appInfo;
            this.label = label;
        }
    }
}
