/*
 * Builds a centered tips dialog with a title, a message and up to two buttons. Builder collects
 * its settings into a Params object, and build passes that object to the private constructor;
 * onCreate then inflates the named layout, sizes the window and fills the views from Params. When
 * the dialog is made with the public (Context, int) constructor, params stays null and onCreate
 * falls back to bindSimpleContent, which reads the dialog's own title, message and listener fields
 * and adds a close icon. Button listeners receive the dialog and decide themselves whether to
 * dismiss it.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.SafeDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class TipsDialog extends SafeDialog {

    private Context context;

    /**
     * Used only by Builder.build; it chains to the public constructor with the theme looked up by
     * name.
     */
    private TipsDialog(Context context, Builder.Params params) {
        this(context, ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme"));
        this.params = params;
    }

    public TipsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private Builder.Params params;
    private String title;
    private String message;
    private ButtonClickListener leftListener;
    private ButtonClickListener rightListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil2.getLayoutId(context,
                params != null && params.layoutName != null ? params.layoutName : "dialog_viptips"));

        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Leaves 25 dp free on each side; on a screen 1080 px wide at 480 dpi, dpToPx(50) is 150,
        // so the width is 930 px.
        lp.width = display.getWidth() - dpToPx(50);
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        Drawable drawable = ResourceUtil2.getDrawable(context, "bg_viptips_dialog");
        this.getWindow().setBackgroundDrawable(drawable);
        this.getWindow().setAttributes(lp);
        if (params != null) {
            // cancelable is false unless Builder.setCancelable2(true) was called, and that one
            // flag drives both the back key and taps outside the dialog.
            setCancelable(params.cancelable);
            setCanceledOnTouchOutside(params.cancelable);
            TextView titleView = findViewById(ResourceUtil2.getId(context, "tv_title"));
            TextView messageView = findViewById(ResourceUtil2.getId(context, "tv_message"));

            // Without a title (Builder.setTitle) the title view is hidden.
            if (TextUtils.isEmpty(params.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(params.title);
            }

            if (TextUtils.isEmpty(params.message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(params.message);
            }

            Button leftView = findViewById(ResourceUtil2.getId(context, "btn_left"));
            // The text is set even when the button is then hidden; a button is shown only when its
            // listener was given.
            leftView.setText(params.leftText);
            if (params.leftListener != null) {
                leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // The click does not dismiss the dialog; the listener gets the dialog so
                        // it can close it when needed.
                        params.leftListener.onClick3(v, TipsDialog.this);
                    }
                });
            } else {
                leftView.setVisibility(View.GONE);
            }

            Button rightView = findViewById(ResourceUtil2.getId(context, "btn_right"));
            rightView.setText(params.rightText);
            if (params.rightListener != null) {
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        params.rightListener.onClick3(v, TipsDialog.this);
                    }
                });
            } else {
                rightView.setVisibility(View.GONE);
            }
        } else {
            bindSimpleContent();
        }
    }

    private void bindSimpleContent() {
        // The simple form cannot be cancelled by the back key or an outside tap; it closes through
        // the close icon or a listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView titleView = findViewById(ResourceUtil2.getId(context, "tv_title"));
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        TextView messageView = findViewById(ResourceUtil2.getId(context, "tv_msg"));
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(title);
        }

        TextView leftView = findViewById(ResourceUtil2.getId(context, "btn_left"));
        if (leftListener == null) {
            leftView.setVisibility(View.GONE);
        } else {
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    leftListener.onClick3(v, TipsDialog.this);
                }
            });
        }

        ImageButton rightView = findViewById(ResourceUtil2.getId(context, "btn_iv_close"));
        // The close icon is always shown and always dismisses, whatever the two listeners are.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });

        // The btn_right view is bound to rightListener and hidden when that listener is null.
        TextView leftTextView = findViewById(ResourceUtil2.getId(context, "btn_right"));
        if (rightListener == null) {
            leftTextView.setVisibility(View.GONE);
        } else {
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    rightListener.onClick3(v, TipsDialog.this);
                }
            });
        }

    }

    /**
     * * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dpToPx(float dpValue) {
        // densityDpi divided by 160 gives pixels per dp, and adding 0.5 before truncating rounds
        // to the nearest pixel; for example, 10 dp at 240 dpi gives 10 × 1.5 + 0.5 = 15.5, which
        // becomes 15.
        final float densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        final float scale = densityDpi / 160F;
        return (int) (dpValue * scale + 0.5f);
    }

    public interface ButtonClickListener {
        /**
         * Receives the clicked view and the dialog, so the caller can dismiss it.
         */
        void onClick3(View v, Dialog dialog);
    }

    public static class Builder {
        private Context context;
        /**
         * Public and final, so every dialog built by this builder receives this same instance.
         */
        public final Params params = new Params();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String text) {
            params.title = text;
            return this;
        }

        /** A layout with the same views (tv_title, tv_message, btn_left, btn_right) instead of dialog_viptips. */
        public Builder setLayout(String layoutName) {
            params.layoutName = layoutName;
            return this;
        }

        public Builder setMessage(String text) {
            params.message = text;
            return this;
        }

        public Builder setLeftText(String text) {
            params.leftText = text;
            return this;
        }

        public Builder setRightText(String text) {
            params.rightText = text;
            return this;
        }

        public Builder setLeftListener(ButtonClickListener listener) {
            params.leftListener = listener;
            return this;
        }

        public Builder setRightListener(ButtonClickListener listener) {
            params.rightListener = listener;
            return this;
        }

        public Builder setCancelable2(boolean isCancelable) {
            params.cancelable = isCancelable;
            return this;
        }

        public TipsDialog build() {
            return new TipsDialog(context, params);
        }


        /**
         * Plain holder of the Builder settings. An empty title or message hides its view, a null
         * layoutName selects dialog_viptips, and a null listener hides its button.
         */
        static class Params {
            public String title;
            public String layoutName;

            public String message;
            public String leftText;
            public String rightText;
            public boolean cancelable;
            public ButtonClickListener leftListener;
            public ButtonClickListener rightListener;
        }
    }
}
