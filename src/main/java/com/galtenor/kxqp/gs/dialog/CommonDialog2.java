package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * {@link CustomDialog} built with positive/negative names: the positive button is the right one,
 * the negative button the left one; each listener gets the tapped view and the dialog.
 */
public class CommonDialog2 extends CustomDialog {

    protected CommonDialog2(Context context, CustomDialogBuilder builder) {
        super(context, builder);
    }

    public interface CommonDialogListener {
        void onClick(View v, Dialog dialog);
    }

    public static class CommonDialogBuilder {
        private final CustomDialogBuilder builder;

        public CommonDialogBuilder(Context context) {
            builder = new CustomDialogBuilder(context);
        }

        public CommonDialogBuilder setLayoutName(String layoutName) {
            builder.setLayoutName(layoutName);
            return this;
        }

        public CommonDialogBuilder setContentView(View view) {
            builder.view = view;
            return this;
        }

        public CommonDialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public CommonDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public CommonDialogBuilder setContent(String content) {
            builder.setMessage(content);
            return this;
        }

        public CommonDialogBuilder setPositiveText(String text) {
            builder.setRightText(text);
            return this;
        }

        public CommonDialogBuilder setNegativeText(String text) {
            builder.setLeftText(text);
            return this;
        }

        public CommonDialogBuilder setPositiveListener(CommonDialogListener listener) {
            builder.setRightListener(wrap(listener));
            return this;
        }

        public CommonDialogBuilder setNegativeListener(CommonDialogListener listener) {
            builder.setLeftListener(wrap(listener));
            return this;
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable3(cancelable);
            return this;
        }

        public CommonDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            builder.setCanceledOnTouchOutside2(canceledOnTouchOutside);
            return this;
        }

        private static OnDialogButtonClickListener wrap(final CommonDialogListener listener) {
            if (listener == null) {
                return null;
            }
            return new OnDialogButtonClickListener() {
                @Override
                public void onClick4(View v, Dialog dialog) {
                    listener.onClick(v, dialog);
                }
            };
        }

        public CommonDialog2 build() {
            return new CommonDialog2(builder.context, builder);
        }

        /** Builds a new dialog and shows it. */
        public CommonDialog2 show() {
            CommonDialog2 dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
