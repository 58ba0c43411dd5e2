/*
 * Shows a two-button confirmation on the collection_dialog_collection_manage layout without
 * changing any of its text. Each button notifies the ConfirmListener if one is set and then
 * dismisses. showConfirmDialog creates and shows the dialog, then attaches a listener where only
 * the confirm button runs an action and cancel simply closes.
 */
package com.galtenor.game.collection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.game.collection.R;

/**
 * 编辑合集的dialog
 */
public class SimpleConfirmDialog extends Dialog implements View.OnClickListener {

    private Button cancelButton;
    private Button confirmButton;

    /**
     * Null until setListener runs. Both buttons still dismiss without it.
     */
    private ConfirmListener listener;

    private SimpleConfirmDialog(Context context) {
        this(context, R.style.collection_theme_dialog_bg_transparent);
    }

    private SimpleConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.collection_dialog_collection_manage, null);
        setContentView(content);
        bindViews();
        setupContent();
        bindListeners();
    }

    private void bindViews() {
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    /**
     * Empty, so the title and button labels come straight from the shared layout.
     */
    private void setupContent() {

    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The listener is called before dismiss in both branches.
        if (v.getId() == cancelButton.getId()) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == confirmButton.getId()) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 确认对话框
     *
     * @param context       上下文对象
     * @param confirmAction 第二个按钮（确定）的逻辑处理
     */
    public static void showConfirmDialog(Context context, Runnable confirmAction) {
        SimpleConfirmDialog dialog = new SimpleConfirmDialog(context);
        dialog.show();
        // Attached after show(). Nothing in onCreate reads the listener, so a click can only
        // arrive once it is set.
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                // With a null confirmAction, confirming just closes the dialog.
                if (confirmAction != null) {
                    confirmAction.run();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }

}
