/*
 * Asks whether to leave, using the shared collection_dialog_collection_manage layout with a fixed
 * title and a relabelled left button. Each button forwards to the LeaveListener if one is set and
 * then dismisses. showLeaveDialog is the only way in. It shows the dialog first and then attaches
 * a listener that runs the cancel or confirm Runnable, either of which may be null.
 */
package com.galtenor.game.collection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.game.collection.R;

/**
 * 编辑合集的dialog
 */
public class CollectionLeaveDialog extends Dialog implements View.OnClickListener {

    private TextView title;

    private Button cancelButton;
    private Button confirmButton;

    /**
     * Null until setListener runs. The buttons still close the dialog without it.
     */
    private LeaveListener listener;

    private CollectionLeaveDialog(Context context) {
        this(context, R.style.collection_theme_dialog_bg_transparent);
    }

    private CollectionLeaveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.collection_dialog_collection_manage, null);
        setContentView(content);
        bindViews();
        // Runs after bindViews, because it writes to the views found there.
        setupTitle();
        bindListeners();
    }

    private void bindViews() {
        title = findViewById(R.id.tv_title);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    private void setupTitle() {
        // Replaces whatever title text the shared layout defines.
        title.setText(R.string.collection_modify_dialog_leave_title);
        // The left button leaves without saving (see ActivityCollectionGameManage.onBackPressed).
        cancelButton.setText(R.string.collection_modify_dialog_leave_discard);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The left button runs cancelAction and the right one runs confirmAction, and both then
        // close the dialog.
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

    public void setListener(LeaveListener listener) {
        this.listener = listener;
    }

    /**
     * 确定离开对话框
     *
     * @param context       上下文对象
     * @param cancelAction  第一个按钮（取消）的逻辑处理
     * @param confirmAction 第二个按钮（确定）的逻辑处理
     */
    public static void showLeaveDialog(Context context, Runnable cancelAction, Runnable confirmAction) {
        CollectionLeaveDialog dialog = new CollectionLeaveDialog(context);
        // The listener is attached only after show(). onCreate does not read it, so this order is
        // enough.
        dialog.show();
        dialog.setListener(new LeaveListener() {
            @Override
            public void onCancel() {
                if (cancelAction != null) {
                    // A null action makes that button a plain close.
                    cancelAction.run();
                }
            }

            @Override
            public void onConfirm() {
                if (confirmAction != null) {
                    confirmAction.run();
                }
            }
        });
    }

    public interface LeaveListener {
        void onCancel();

        void onConfirm();
    }
}
