/*
 * Confirm and cancel callbacks for a two-button dialog.
 */
package com.galtenor.kxqp.ui.listener;

/**
 * 对话框监听
 */
public interface DialogListener {
    void onConfirm();
    void onCancel();
}
