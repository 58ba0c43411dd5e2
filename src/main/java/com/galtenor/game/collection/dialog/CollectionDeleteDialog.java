/*
 * Asks for confirmation with a title, a subtitle, and refuse and ok buttons, each of which
 * notifies the DeleteListener if one is set and then dismisses. Callers use showDeleteDialog,
 * because the constructors are private. It calls show() before the text setters: the TextViews are
 * found in onCreate, which show() runs, so setting text earlier would reach null fields.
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
public class CollectionDeleteDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView subTitleView;

    private Button refuseButton;
    private Button okButton;

    /**
     * Stays null until setListener runs. Clicks made before that still dismiss without a callback.
     */
    private DeleteListener listener;

    private CollectionDeleteDialog(Context context) {
        this(context, R.style.collection_theme_dialog_bg_transparent);
    }

    private CollectionDeleteDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.collection_dialog_collection_game_delete, null);
        setContentView(content);
        bindViews();
        setupContent();
        bindListeners();
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        refuseButton = findViewById(R.id.btn_refuse);
        okButton = findViewById(R.id.btn_ok);
        // Placeholder title; showDeleteDialog replaces it with its title argument.
        titleView.setText(R.string.collection_modify_remove_title);
    }

    private void setupContent() {

    }

    private void bindListeners() {
        refuseButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Needs onCreate to have run, so call it only after show().
     */
    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setSubTitleText(String text) {
        subTitleView.setText(text);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The callback fires before dismiss, so a listener still sees the dialog as showing.
        if (v.getId() == refuseButton.getId()) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == okButton.getId()) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    /**
     * 删除确认对话框
     *
     * @param context       上下文对象
     * @param title         标题
     * @param subTitle      副标题
     * @param confirmAction 确定 按钮的逻辑处理
     */
    public static void showDeleteDialog(Context context, String title, String subTitle, Runnable confirmAction) {
        CollectionDeleteDialog dialog = new CollectionDeleteDialog(context);
        // Must come before the setters below, which rely on views bound in onCreate.
        dialog.show();
        dialog.setTitleText(title);
        dialog.setSubTitleText(subTitle);
        dialog.setListener(new DeleteListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // A null confirmAction makes ok a plain close.
                if (confirmAction != null) {
                    confirmAction.run();
                }
            }
        });
    }

    public interface DeleteListener {
        void onCancel();

        void onConfirm();
    }

}
