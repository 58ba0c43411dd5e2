/*
 * Asks the user to confirm deleting a comment. The constructors are private, so the dialog is
 * built only through show, which sets the listener and displays it. onCreate inflates the question
 * layout, finds the title and both buttons, and gives them the delete texts. Either button tells
 * the listener, when one is set, and then closes the dialog.
 */
package com.galtenor.kxqp.ui.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;

public class CommentDeleteDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private Button refuseButton;
    private Button okButton;
    private DeleteConfirmListener listener;

    private CommentDeleteDialog(Context context) {
        // Uses a transparent-background dialog style by default.
        this(context, R.style.theme_dialog_bg_transparent);
    }

    private CommentDeleteDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent because setContentView attaches it to the dialog window.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment_question, null);
        setContentView(view);

        bindViews();
        setupContent();
        setClickListeners();
    }

    private void setupContent() {
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        okButton = (Button) findViewById(R.id.btn_ok);
        titleView.setText(R.string.comment_delete_confirm_title);
        refuseButton.setText(R.string.comment_delete_confirm_no);
        okButton.setText(R.string.comment_delete_confirm_yes);
    }

    private void setClickListeners() {
        refuseButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Buttons are matched by view id, so the two buttons must keep different ids in the
        // layout.
        if (v.getId() == refuseButton.getId()) {
            if (listener != null) {
                listener.onRefuse();
            }
            // Dismissed after the callback, whether or not a listener was set.
            dismiss();
        } else if (v.getId() == okButton.getId()) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    public void setListener(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    public static void show(Context context, DeleteConfirmListener listener) {
        CommentDeleteDialog dialog = new CommentDeleteDialog(context);
        dialog.setListener(listener);
        dialog.show();
    }
    public interface DeleteConfirmListener {
        void onRefuse();

        void onConfirm();
    }
}
