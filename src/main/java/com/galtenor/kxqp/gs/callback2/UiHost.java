/*
 * Nested UI host contracts: a context provider; a view that adds a handler, a refresh and a
 * progress dialog; and a view that takes key-value results.
 */
package com.galtenor.kxqp.gs.callback2;

import android.content.Context;
import android.os.Handler;

public interface UiHost {
    Context getContext();

    interface UiView extends UiHost {
        Handler getHandler();

        void updateView();

        /**
         * 显示加载进度对话框
         */
        void showProgress(String msg);
    }

    interface ResultView extends UiView {
        /**
         * 键值对的方式更新数据
         */
        void onPairResult(String key, String value);
    }
}
