/*
 * Shows an in-game prompt as a DialogFragment whose title, message, buttons and custom content
 * come from a DialogOptions object built by the nested Builder. bindOptions pushes those options
 * onto the inflated views. It runs once while the view is created, and again whenever show or
 * refreshIfShowing is called on a dialog already on screen. The activity is switched to landscape
 * while the view is created and set to portrait when the dialog is dismissed. The showRequested
 * flag is set in show and cleared in dismiss, dismissAllowingStateLoss and onDismiss, so a second
 * show call cannot add the fragment twice before the first dialog appears.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;

public class InsideGameDialog extends DialogFragment {
    Button cancelButton;
    Button confirmButton;
    FrameLayout innerView;
    TextView promptView;
    View promptLayout;
    View rootView;
    TextView titleView;
    Context context;
    /**
     * Null until setOptions is called through the Builder; while it is null, bindOptions changes
     * nothing and both button click handlers do nothing.
     */
    private DialogOptions options = null;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * True from a show call until the dialog is dismissed; it covers the gap where the fragment is
     * committed but getDialog is not yet showing.
     */
    private boolean showRequested;
    /**
     * End margin of the cancel button as inflated from the layout, kept so bindOptions can restore
     * it after setting it to zero.
     */
    private int cancelMarginEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        rootView = inflater.inflate(R.layout.customize_dialog_inside_game, container, false);
        if (getActivity() != null) {
            // A failure to change orientation is ignored so the view is still built.
            try {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (Exception e) {
            }
        }
        initViews(rootView);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A dim amount of 1 makes the area behind the dialog fully dark, and the transparent
            // ColorDrawable replaces the window's default background so only the layout itself is
            // drawn.
            params.dimAmount = 1f;
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The attributes object was edited in place, so it must be set back for the size and
            // dim changes to take effect.
            window.setAttributes(params);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared here too because a cancel by back key or outside touch can dismiss the dialog
        // without going through dismiss().
        showRequested = false;
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Sets portrait whatever orientation the activity had before the dialog.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // 如果 Dialog 正在显示就不重复显示
        if (getDialog() != null && getDialog().isShowing() && !isRemoving()) {
            // Already visible: re-apply the options so changes made through a Builder that shares
            // this dialog's options reach the views, and skip a second add.
            bindOptions();
            return;
        }
        // A show is pending but the dialog has not appeared yet; calling super.show again would
        // add the same fragment a second time.
        if (showRequested && !isRemoving()) {
            return;
        }
        showRequested = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        showRequested = false;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        showRequested = false;
        super.dismissAllowingStateLoss();
    }

    /**
     * Defers show until the activity is RESUMED, so the fragment transaction is not committed
     * while the activity state may already be saved. The observer removes itself on the first
     * ON_RESUME, so the dialog is shown once rather than on every later resume.
     */
    public void showWhenResumed(final FragmentActivity activity, final String tag) {
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            show(activity.getSupportFragmentManager(), tag);
        } else {
            activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        source.getLifecycle().removeObserver(this);
                        show(activity.getSupportFragmentManager(), tag);
                    }
                }
            });
        }
    }

    /**
     * Re-applies the current options only while the dialog is visible; before onCreateView runs,
     * the view fields are still null.
     */
    public void refreshIfShowing() {
        if (getDialog() != null && getDialog().isShowing() && !isRemoving()) {
            bindOptions();
        }
    }

    /**
     * Switches the dialog to a plain text prompt: the text replaces the message and any custom
     * content is removed. With showProgress true both buttons are hidden, and a later call with
     * empty text dismisses the dialog.
     */
    public void showPrompt(String text, boolean showProgress) {
        if (TextUtils.isEmpty(text)) {
            // 如果没有提示，则需要关闭
            dismissAllowingStateLoss();
            return;
        }
        if (promptView != null) {
            promptView.setVisibility(View.VISIBLE);
            promptView.setText(text);
        }
        if (innerView != null) {
            innerView.removeAllViews();
        }

        if (showProgress) {
            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
            if (confirmButton != null) {
                confirmButton.setVisibility(View.GONE);
            }
        }

    }

    private void initViews(View root) {
        promptLayout = root.findViewById(R.id.layout_prompt);
        innerView = (FrameLayout) root.findViewById(R.id.inner_view);
        titleView = (TextView) root.findViewById(R.id.prompt_title);
        promptView = (TextView) promptLayout.findViewById(R.id.tv_prompt);
        cancelButton = (Button) promptLayout.findViewById(R.id.btn_cancel);
        // Read before bindOptions runs, because bindOptions may set this margin to zero; the cast
        // needs the button's parent to supply margin layout params.
        cancelMarginEnd = ((ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams()).getMarginEnd();
        confirmButton = (Button) promptLayout.findViewById(R.id.btn_confirm);
        bindOptions();
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported to Tracker before the caller's listener runs. The dialog
                // is not dismissed here, so a listener that should close it must call dismiss
                // itself.
                Tracker.onClick(v);
                if (options != null && options.cancelClickListener != null) {
                    options.cancelClickListener.onClick(InsideGameDialog.this);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (options != null && options.confirmClickListener != null) {
                    options.confirmClickListener.onClick(InsideGameDialog.this);
                }
            }
        });
    }

    public void bindOptions() {
        if (options == null) return;
        // Window behaviour is set only when a Dialog exists; the view binding below runs either
        // way but relies on the views found in initViews.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(options.canceledOnTouchOutside);
            if (!options.cancelable) {
                // Not cancelable: instead of calling setCancelable(false), this key listener
                // returns true only for KEYCODE_BACK, which swallows the back key while other keys
                // are handled normally. Outside touches are still governed by
                // canceledOnTouchOutside.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            } else {
                // Cancelable: drop any back-key blocker from an earlier bind, since the same
                // dialog can be rebound with new options.
                dialog.setOnKeyListener(null);
                dialog.setCancelable(options.cancelable);
            }
        }

        // Copied into fields so onDismiss and onCancel use the listeners of the most recently
        // bound options.
        dismissListener = options.dismissListener;
        cancelListener = options.cancelListener;


        if (!TextUtils.isEmpty(options.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(Html.fromHtml(options.title));
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(options.confirmText)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(options.confirmText);
        }

        if (TextUtils.isEmpty(options.cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(options.cancelText);
            if (options.cancelButtonBackground != null) {
                cancelButton.setBackground(options.cancelButtonBackground);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams();
            // Confirm visibility was set just above. For example, an empty confirmText gives the
            // lone cancel button an end margin of 0; otherwise the layout's original
            // cancelMarginEnd is put back.
            layoutParams.setMarginEnd(confirmButton.getVisibility() == View.GONE ? 0 : cancelMarginEnd);
            cancelButton.setLayoutParams(layoutParams);
        }
        if (TextUtils.isEmpty(options.message) && TextUtils.isEmpty(options.htmlMessage)) {
            promptView.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.VISIBLE);
            // A non-empty plain message takes precedence; htmlMessage is parsed as HTML only when
            // message is empty.
            if (!TextUtils.isEmpty(options.message)){
                promptView.setText(options.message);
            } else {
                promptView.setText(Html.fromHtml(options.htmlMessage));
            }
            promptView.setLineSpacing(0f, 1.2f);
        }

        if (options.customView == null) {
            innerView.removeAllViews();
        } else {
            // A view that already has a parent is left as it is, so rebinding the same customView
            // does not add it twice; only a detached view replaces the container's content.
            if (options.customView.getParent() == null) {
                innerView.removeAllViews();
                innerView.addView(options.customView);
            }
        }
    }

    private void setOptions(DialogOptions options) {
        this.options = options;
    }

    /**
     * Mutable holder shared by reference between a Builder and the dialogs it builds or is applied
     * to; both booleans default to true.
     */
    static class DialogOptions {
        /**
         * 是否可取消
         */
        public boolean cancelable = true;
        /**
         * 是否可点击外部取消
         */
        public boolean canceledOnTouchOutside = true;

        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnCancelListener cancelListener;
        public ClickListener cancelClickListener;
        public ClickListener confirmClickListener;
        String title;
        String message;
        String htmlMessage;
        String cancelText;
        String confirmText;
        Drawable cancelButtonBackground;
        View customView;

    }

    /**
     * Receives the dialog fragment itself, so the handler can dismiss it or read its state.
     */
    public interface ClickListener {
        void onClick(DialogFragment dialog);
    }

    /** The name some callers give {@link ClickListener}. */
    public interface DialogClickListener extends ClickListener {
    }

    /** A Builder over a dialog's live options, as {@link Builder#Builder(InsideGameDialog)}. */
    public static class InsideGameDialogBuilder extends Builder {
        public InsideGameDialogBuilder(InsideGameDialog dialog) {
            super(dialog);
        }
    }


    public static class Builder {
        private DialogOptions options;

        public Builder() {
            options = new DialogOptions();
        }

        /**
         * When the dialog already has options, the Builder edits that same object rather than a
         * copy, so each setter changes the dialog's options directly. Call refreshIfShowing or
         * show to push the changes to the views.
         */
        public Builder(InsideGameDialog dialog) {
            if (dialog != null && dialog.options != null) {
                options = dialog.options;
            } else {
                options = new DialogOptions();
            }
        }

        public Builder setTitle(String title) {
            options.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            options.message = message;
            return this;
        }

        public InsideGameDialog.Builder setCancelText(String text) {
            options.cancelText = text;
            return this;
        }

        public InsideGameDialog.Builder setCancelClickListener(ClickListener cancelClickListener) {
            options.cancelClickListener = cancelClickListener;
            return this;
        }

        public InsideGameDialog.Builder setConfirmText(String text) {
            options.confirmText = text;
            return this;
        }

        public InsideGameDialog.Builder setConfirmClickListener(ClickListener confirmClickListener) {
            options.confirmClickListener = confirmClickListener;
            return this;
        }

        public InsideGameDialog.Builder setCustomView(View view) {
            options.customView = view;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            options.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            options.dismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            options.cancelListener = listener;
            return this;
        }

        public Builder setCancelButtonBackground(Drawable cancelButtonBackground) {
            options.cancelButtonBackground = cancelButtonBackground;
            return this;
        }

        /**
         * Each call makes a new dialog, but every dialog built by this Builder shares its single
         * options object.
         */
        public InsideGameDialog build() {
            InsideGameDialog dialog = new InsideGameDialog();
            dialog.setOptions(options);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            options.cancelable = cancelable;
            return this;
        }

        public Builder setContentView(View view) {
            return setCustomView(view);
        }

        public Builder setNegativeText(String text) {
            return setCancelText(text);
        }

        public Builder setNegativeListener(ClickListener listener) {
            return setCancelClickListener(listener);
        }

        public Builder setPositiveText(String text) {
            return setConfirmText(text);
        }

        public Builder setPositiveListener(ClickListener listener) {
            return setConfirmClickListener(listener);
        }

        public InsideGameDialog build(InsideGameDialog dialog) {
            return applyTo(dialog);
        }

        /**
         * Only sets the options reference; nothing is rebound until bindOptions runs through view
         * creation, show or refreshIfShowing.
         */
        public InsideGameDialog applyTo(InsideGameDialog dialog) {
            dialog.setOptions(options);
            return dialog;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
