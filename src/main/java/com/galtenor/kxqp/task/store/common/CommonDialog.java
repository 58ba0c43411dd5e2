/*
 * Dialog fragment with a title, message, sub-message and two buttons. The setters return this for
 * chaining. onCreateDialog stores the Dialog, and onCreateView inflates the layout by resource
 * name. It then binds the views from the stored strings and attaches debounced click handlers that
 * pass the stored Dialog to the listener. Text is copied into the views once, when the view is
 * created, so setter calls after that do not change what is shown.
 */
package com.galtenor.kxqp.task.store.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.ui.util.TextViewUtils;

public class CommonDialog extends DialogFragment {

    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnPositive;
    private Button btnNegative;
    private TextView tvMessageSub;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String  subMessage;
    private DialogActionListener listener;
    /**
     * Assigned in onCreateDialog, which runs before onCreateView, and handed to the listener
     * callbacks. A button click never dismisses the dialog by itself; that is left to the
     * listener.
     */
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout's own background is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The layout id is resolved from the name dialog_common at runtime. Inflating with a null
        // parent means no container supplies layout params to the root view.
        View view = getActivity().getLayoutInflater().inflate(
                com.galtenor.kxqp.swipe.resource.SwipeResourceUtil.getResourceId(getActivity(), "dialog_common"),
                null
        );
        // bindViews must run first, because setClickListeners uses the button fields it assigns.
        bindViews(view);
        setClickListeners();
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Finds each view by its id name in the inflated layout, then copies the stored strings into
     * them.
     */
    private void bindViews(View view) {
        tvTitle = (TextView) TextViewUtils.findView("tv_title", view);
        tvMessage = (TextView) TextViewUtils.findView("tv_message", view);
        btnPositive = (Button) TextViewUtils.findView("btn_positive", view);
        btnNegative = (Button) TextViewUtils.findView("btn_negative", view);
        tvMessageSub = (TextView) TextViewUtils.findView("tv_message_sub", view);

        tvTitle.setText(title);
        tvMessage.setText(message);
        tvMessageSub.setText(subMessage);

        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);

        // An empty or null message hides its view with GONE, so it takes no space. The sub-message
        // follows the same rule.
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subMessage)) {
            tvMessageSub.setVisibility(View.GONE);
        } else {
            tvMessageSub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both buttons go through DebouncedClickListener, so a second tap within a second is dropped.
     * With no listener set, taps do nothing.
     */
    private void setClickListeners() {
        btnPositive.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(dialog);
                }
            }
        });
        btnNegative.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(dialog);
                }
            }
        });
    }


    /**
     * Takes effect only if called before onCreateView, since bindViews reads the field once.
     */
    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public CommonDialog setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    /**
     * The listener is read at click time, so it can be set or replaced even after the view exists.
     */
    public CommonDialog setListener(DialogActionListener l) {
        this.listener = l;
        return this;
    }

    public interface DialogActionListener {
        void onPositiveClick(Dialog dialog);

        void onNegativeClick(Dialog dialog);
    }
}
