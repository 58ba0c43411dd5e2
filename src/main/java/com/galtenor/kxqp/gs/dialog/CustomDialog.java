/*
 * A generic two-button dialog driven by a CustomDialogBuilder. The builder collects texts, flags,
 * listeners and an optional layout name or ready-made view, and build or show hands it to a new
 * CustomDialog. onCreate picks the content view and applies the cancel flags and width;
 * initButtons then looks up optional ids in that content and shows, hides or fills each one from
 * the builder. Button clicks go to the builder's listeners together with the dialog, so closing
 * after a click is up to the listener. The builder is only read in onCreate, so changes made to it
 * before the first show still take effect.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.view.dialog.AttachTrackingDialog;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

/**
 * 自定义dialog，简化dialog字段的设置
 */
public class CustomDialog extends AttachTrackingDialog {
    /**
     * Either the builder's own view or the inflated layout; null until onCreate.
     */
    protected View contentView;
    protected final Context context;
    protected CustomDialogBuilder builder;
    /**
     * Set in initButtons; they stay null until the dialog is first shown, or if the layout lacks
     * the ids.
     */
    private TextView leftButton, rightButton;

    protected CustomDialog(Context context, CustomDialogBuilder builder) {
        this(context, ResourceUtil2.getThemeResId(context, "pop_custom_dialog_theme"), builder);
    }

    protected CustomDialog(Context context, int theme, CustomDialogBuilder builder) {
        super(context, theme);
        this.context = context;
        this.builder = builder;
    }

    public static class CustomDialogBuilder {
        public String layoutName;
        public Context context;
        public View view;
        public String title;
        public String message;
        public String leftText;
        public String rightText;
        public boolean showClose;
        /**
         * Buttons and title start out shown, while cancelling by back or by an outside tap starts
         * out disabled.
         */
        public boolean showLeft = true;
        public OnDialogButtonClickListener leftListener;
        public OnDialogButtonClickListener rightListener;
        public boolean cancelable = false;
        public boolean canceledOnTouchOutside = false;
        public boolean showTitle = true;
        public boolean showRight = true;

        public CustomDialogBuilder(Context context) {
            this.context = context;
            // The labels "left" and "right" appear unless replaced; passing an empty or null text
            // hides that button instead.
            this.leftText = "left";
            this.rightText = "right";
        }

        public CustomDialogBuilder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public CustomDialogBuilder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public CustomDialogBuilder setLayoutName(String layoutName) {
            this.layoutName = layoutName;
            return this;
        }

        public CustomDialogBuilder setLeftListener(OnDialogButtonClickListener listener) {
            this.leftListener = listener;
            return this;
        }

        public CustomDialogBuilder setRightListener(OnDialogButtonClickListener listener) {
            this.rightListener = listener;
            return this;
        }

        public CustomDialogBuilder setTitle(String value) {
            this.title = value;
            return this;
        }

        public CustomDialogBuilder setMessage(String value) {
            this.message = value;
            return this;
        }

        public CustomDialogBuilder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public CustomDialogBuilder setShowLeft(boolean showLeft) {
            this.showLeft = showLeft;
            return this;
        }

        /**
         * setCancelable and setCanceledOnTouchOutside below only forward to these two, so either
         * name sets the same field.
         */
        public CustomDialogBuilder setCancelable3(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialogBuilder setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public CustomDialogBuilder setCancelable(boolean cancelable) {
            return setCancelable3(cancelable);
        }

        public CustomDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            return setCanceledOnTouchOutside2(canceledOnTouchOutside);
        }

        /**
         * Alias of setMessage; the text goes to the "tv_message" view.
         */
        public CustomDialogBuilder setContent(String value) {
            return setMessage(value);
        }

        public CustomDialogBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        /** The negative button is the left one, the positive button the right one. */
        public CustomDialogBuilder setShowNegative(boolean showNegative) {
            return setShowLeft(showNegative);
        }

        public CustomDialogBuilder setShowPositive(boolean showPositive) {
            this.showRight = showPositive;
            return this;
        }

        public CustomDialogBuilder setNegativeText(String text) {
            return setLeftText(text);
        }

        public CustomDialogBuilder setPositiveText(String text) {
            return setRightText(text);
        }

        public CustomDialogBuilder setNegativeListener(OnDialogButtonClickListener listener) {
            return setLeftListener(listener);
        }

        public CustomDialogBuilder setPositiveListener(OnDialogButtonClickListener listener) {
            return setRightListener(listener);
        }

        /**
         * setPositiveListener, setRightListener and this method all set the same right-button
         * listener.
         */
        public CustomDialogBuilder setRightClickListener(OnDialogButtonClickListener listener) {
            return setRightListener(listener);
        }

        public CustomDialog build() {
            return new CustomDialog(context, this);
        }

        /**
         * Each call builds a fresh dialog from this builder, so calling it twice shows two dialogs
         * that share the same settings.
         */
        public void show() {
            new CustomDialog(context, this).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A supplied view takes precedence over layoutName; with neither, the "dialog_viptips"
        // layout is inflated.
        if (builder.view != null) {
            contentView = builder.view;
        } else {
            contentView = ResourceUtil2.inflateView(
                    context, StringUtils.isEmpty(builder.layoutName) ? "dialog_viptips" : builder.layoutName);
        }
        setContentView(contentView);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is the screen width less 72dp (for example 1080 - 216 = 864px at density 3), and
        // the height follows the content.
        p.width = context.getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dip2px(context, 72);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);

        initButtons();
    }

    public View getContentView() {
        return contentView;
    }

    private void initButtons() {
        // Every id is looked up and null-checked, so a layout may omit any of the buttons, title,
        // message, divider or close button. An exception, such as an id bound to a view that is
        // not a TextView, stops the setup at that point and is only printed.
        try {
            leftButton = (TextView) findViewById(ResourceUtil2.getId(context, "btn_left"));
            rightButton = (TextView) findViewById(ResourceUtil2.getId(context, "btn_right"));

            TextView titleView = (TextView) findViewById(ResourceUtil2.getId(context, "tv_title"));
            TextView messageView = (TextView) findViewById(ResourceUtil2.getId(context, "tv_message"));
            // The "line" divider between the buttons is hidden whenever either button is hidden.
            View view = findViewById(ResourceUtil2.getId(context, "line"));
            View btnClose = findViewById(ResourceUtil2.getId(context, "btn_close"));
            if (leftButton != null) {
                // The left button is hidden when showLeft is false or its text is empty; its click
                // listener is attached either way.
                if (!builder.showLeft) {
                    leftButton.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                if (!StringUtils.isEmpty(builder.leftText)) {
                    leftButton.setText(builder.leftText);
                } else {
                    leftButton.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (builder.leftListener != null) {
                            builder.leftListener.onClick4(v, CustomDialog.this);
                        }
                    }
                });
            }

            if (titleView != null) {
                // The title shows only when it is non-empty and showTitle is true; otherwise the
                // view is set to GONE.
                if (!StringUtils.isEmpty(builder.title) && builder.showTitle) {
                    titleView.setText(builder.title);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }

            if (rightButton != null) {
                // The right button is hidden when its text is empty or showRight is false.
                if (!StringUtils.isEmpty(builder.rightText) && builder.showRight) {
                    rightButton.setText(builder.rightText);
                } else {
                    rightButton.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (builder.rightListener != null) {
                            builder.rightListener.onClick4(v, CustomDialog.this);
                        }
                    }
                });
            }

            if (titleView != null) {
                // Sets the same title text again; a title already hidden above stays GONE.
                if (!StringUtils.isEmpty(builder.title)) {
                    titleView.setText(builder.title);
                }
            }

            if (messageView != null) {
                // With no message, the layout's own text stays in place.
                if (!StringUtils.isEmpty(builder.message)) {
                    messageView.setText(builder.message);
                }
            }
            // When showClose is false, the close button keeps whatever visibility the layout gives
            // it.
            if (btnClose != null && builder.showClose) {
                btnClose.setVisibility(View.VISIBLE);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect only after onCreate, since the buttons are null before then.
     */
    public void setLeftTextColor(int color) {
        if (leftButton != null) {
            leftButton.setTextColor(color);
        }
    }

    public void setRightTextColor(int color) {
        if (rightButton != null) {
            rightButton.setTextColor(color);
        }
    }

    //类似DialogInterface.OnClickLister
    public interface OnDialogButtonClickListener {
        /**
         * Receives the clicked view and this dialog, so a listener can dismiss it.
         */
        void onClick4(View v, Dialog dialog);
    }

}
