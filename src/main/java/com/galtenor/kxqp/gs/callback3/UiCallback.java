package com.galtenor.kxqp.gs.callback3;

import android.view.View;
import android.view.ViewGroup;

/**
 * UI回调
 */
public interface UiCallback {
    /**
     * 展示view
     */
    void attachView(ViewGroup container, View view);

    /**
     * 处理操作
     */
    void setActionListener(View.OnClickListener listener);

    /**
     * 显示错误
     */
    void showError(String errMsg);

    /**
     * 显示toast
     */
    void showToast(String toast);

    /**
     * onSuccess
     */
    void onSuccess();
}
