/*
 * Reusable dialog fragment with a title, an optional message, optional custom content, a close
 * button and up to two text buttons, configured through Builder. Builder fills a DialogConfig, and
 * build hands that same object to a new ContainerDialog. Nothing is read from it until
 * onCreateView inflates the layout, where bindViews calls applyConfig to copy the values onto the
 * views and the Dialog. Button clicks look up their listeners in config at click time and pass the
 * fragment, and onStart sizes the window to the screen width minus 72dp.
 */
package com.galtenor.user.account.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.user.account.R;

public class ContainerDialog extends DialogFragment {
    TextView titleView;
    TextView messageView;
    TextView leftButton;
    TextView rightButton;
    FrameLayout contentContainer;
    ImageView closeButton;
    View contentView;
    View borderView;
    /**
     * Shared by reference with the Builder that created it, so Builder calls made before the view
     * is created still change what applyConfig reads.
     */
    private DialogConfig config;
    private Context context;
    /**
     * Copied from config in applyConfig, so a dismiss that happens before the view exists does not
     * reach it.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        Window window = getDialog().getWindow();
        // Inflated with the content frame only for layout params, without attaching. The
        // transparent window background leaves only the inflated layout's own background visible.
        View rootView = inflater.inflate(R.layout.customize_dialog_container, (ViewGroup) window.findViewById(android.R.id.content), false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews(rootView);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // For example, a 1080 px wide screen at density 3 gives a window 1080 - 216 = 864 px wide,
        // with height wrapping the content.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels - dpToPx(context, 72);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.tv_title);
        messageView = root.findViewById(R.id.tv_message);
        leftButton = root.findViewById(R.id.tv_button_left);
        rightButton = root.findViewById(R.id.tv_button_right);
        contentContainer = root.findViewById(R.id.fl_content);
        closeButton = root.findViewById(R.id.close_btn);
        borderView = root.findViewById(R.id.v_border);
        applyConfig();
    }

    /**
     * Without a config the layout's defaults remain and both buttons do nothing when clicked.
     */
    private void applyConfig() {
        if (config == null) {
            return;
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
            // Builder defaults leave both flags true; they reach the Dialog only here, once the
            // view is being created.
            dialog.setCancelable(config.cancelable);
        }

        dismissListener = config.dismissListener;
        contentView = config.contentView;
        titleView.setText(config.title);
        rightButton.setText(config.rightText);
        if (config.closeButtonVisible){
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // An empty or null left text removes the left button for a single-button dialog. This code
        // never hides the right button.
        if (TextUtils.isEmpty(config.leftText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(config.leftText);
        }

        // INVISIBLE keeps the border's space in the layout, unlike GONE.
        if (config.borderHidden) {
            borderView.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.isEmpty(config.message)){
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(config.message);
            // Gravity 0 means unset and keeps the layout's gravity; the destroy screen passes
            // Gravity.CENTER.
            if (config.gravity != 0){
                messageView.setGravity(config.gravity);
            }
        }

        // A View given in config wins. Otherwise contentLayoutRes is inflated, and 0 means no
        // custom content. Both early returns come after all text settings are applied.
        if (contentView == null) {
            if (config.contentLayoutRes == 0) {
                return;
            }
            View v = LayoutInflater.from(getContext()).inflate(config.contentLayoutRes, null, false);
            if (v != null) {
                contentView = v;
            }
        }

        if (contentView == null) {
            return;
        }

        contentContainer.addView(contentView);
    }

    private void bindClickListeners() {
        // Neither button dismisses on its own: the listener receives this fragment and decides
        // whether to close it.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (config != null && config.leftListener != null) {
                    config.leftListener.onClick(ContainerDialog.this);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (config != null && config.rightListener != null) {
                    config.rightListener.onClick(ContainerDialog.this);
                }
            }
        });
    }

    private void setConfig(DialogConfig config) {
        this.config = config;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28.0, cast to 28.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Defaults are a hidden close button, a visible border, and cancelling by back or outside
     * touch allowed.
     */
    static class DialogConfig {
        String title;
        String message;
        int gravity;
        View contentView;
        int contentLayoutRes;
        boolean closeButtonVisible = false;

        String leftText;
        String rightText;
        OnButtonClickListener leftListener;
        OnButtonClickListener rightListener;

        boolean borderHidden = false;

        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        public DialogInterface.OnDismissListener dismissListener;
    }

    public interface OnButtonClickListener {
        void onClick(DialogFragment dialog);
    }

    /**
     * Each setter writes straight into one DialogConfig and returns the builder for chaining.
     */
    public static class Builder {
        private DialogConfig config;

        public Builder() {
            config = new DialogConfig();
        }

        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            config.message = message;
            return this;
        }
        public Builder setGravity(int gravity) {
            config.gravity = gravity;
            return this;
        }

        public Builder setLeftText(String leftText) {
            config.leftText = leftText;
            return this;
        }

        public Builder setLeftListener(OnButtonClickListener leftListener) {
            config.leftListener = leftListener;
            return this;
        }

        public Builder setRightText(String rightText) {
            config.rightText = rightText;
            return this;
        }

        public Builder setRightListener(OnButtonClickListener rightListener) {
            config.rightListener = rightListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            config.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener){
            config.dismissListener = listener;
            return this;
        }

        public Builder setBorderHidden(boolean borderHidden) {
            config.borderHidden = borderHidden;
            return this;
        }

        /**
         * The config is passed by reference, not copied, so two build calls give dialogs that
         * share one config.
         */
        public ContainerDialog build() {
            ContainerDialog dialog = new ContainerDialog();
            dialog.setConfig(config);
            return dialog;
        }
    }
}
