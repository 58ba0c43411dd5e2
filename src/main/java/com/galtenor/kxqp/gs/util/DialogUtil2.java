package com.galtenor.kxqp.gs.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

/**
 * Builds (without showing) a two-button dialog: a message or a custom view, a left (cancel) and a
 * right (confirm) button, and optionally a "do not remind again" checkbox. With singleButton only
 * the right button is shown; a null button text also hides that button.
 */
public class DialogUtil2 {

    /**
     * Left/right button callbacks. Callers override one name of each pair; each default passes the
     * click on to the next name, so whichever one is overridden receives it.
     */
    public abstract static class ConfirmCallback {
        public void onCancel(Dialog dialog) {
            onClickLeft(dialog);
        }

        public void onClickLeft(Dialog dialog) {
            onLeftClick(dialog);
        }

        public void onLeftClick(Dialog dialog) {
            onNegative(dialog);
        }

        public void onNegative(Dialog dialog) {
            onNegativeClick(dialog);
        }

        public void onNegativeClick(Dialog dialog) {
        }

        public void onConfirm(Dialog dialog) {
            onClickRight(dialog);
        }

        public void onClickRight(Dialog dialog) {
            onRightClick(dialog);
        }

        public void onRightClick(Dialog dialog) {
            onPositive(dialog);
        }

        public void onPositive(Dialog dialog) {
            onPositiveClick(dialog);
        }

        public void onPositiveClick(Dialog dialog) {
        }
    }

    public abstract static class ButtonListener extends ConfirmCallback {
    }

    /**
     * Checkbox callback, under both names the callers use.
     */
    public abstract static class CheckListener {
        public void onCheckChanged(boolean isChecked) {
            onCheckedChanged(isChecked);
        }

        public void onCheckedChanged(boolean isChecked) {
        }
    }

    public abstract static class CheckCallback extends CheckListener {
    }

    public abstract static class OnCheckChangeListener extends CheckListener {
    }

    public static Dialog createDialog(Context context, Object content, boolean singleButton, String leftText,
                                      String rightText, ConfirmCallback callback) {
        return createDialog(context, content, singleButton, leftText, rightText, callback, false, null);
    }

    public static Dialog createDialog(Context context, Object content, boolean singleButton, String leftText,
                                      String rightText, final ConfirmCallback callback, boolean showCheckBox,
                                      final CheckListener checkListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View body;
        if (content instanceof View) {
            body = (View) content;
            if (body.getParent() instanceof ViewGroup) {
                ((ViewGroup) body.getParent()).removeView(body);
            }
        } else {
            TextView message = new TextView(context);
            message.setText(content == null ? "" : String.valueOf(content));
            int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
            message.setPadding(padding, padding, padding, padding / 2);
            body = message;
        }
        if (showCheckBox) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(body);
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(R.string.dialog_never_remind);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkListener != null) {
                        checkListener.onCheckChanged(isChecked);
                    }
                }
            });
            layout.addView(checkBox);
            body = layout;
        }
        builder.setView(body);
        if (!singleButton && leftText != null) {
            builder.setNegativeButton(leftText, null);
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                bind(dialog, AlertDialog.BUTTON_NEGATIVE, callback, false);
                bind(dialog, AlertDialog.BUTTON_POSITIVE, callback, true);
            }
        });
        return dialog;
    }

    private static void bind(final AlertDialog dialog, int which, final ConfirmCallback callback, final boolean right) {
        View button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    dialog.dismiss();
                } else if (right) {
                    callback.onConfirm(dialog);
                } else {
                    callback.onCancel(dialog);
                }
            }
        });
    }

    public static Dialog createConfirmDialog(Context context, Object content, boolean singleButton, String leftText,
                                             String rightText, ConfirmCallback callback) {
        return createDialog(context, content, singleButton, leftText, rightText, callback);
    }

    public static Dialog createConfirmDialog(Context context, Object content, boolean singleButton, String leftText,
                                             String rightText, ConfirmCallback callback, boolean showCheckBox,
                                             CheckListener checkListener) {
        return createDialog(context, content, singleButton, leftText, rightText, callback, showCheckBox, checkListener);
    }

    public static Dialog createTipDialog(Context context, Object content, boolean singleButton, String leftText,
                                         String rightText, ConfirmCallback callback) {
        return createDialog(context, content, singleButton, leftText, rightText, callback);
    }

    public static Dialog showConfirmDialog(Context context, Object content, boolean singleButton, String leftText,
                                           String rightText, ConfirmCallback callback) {
        return createDialog(context, content, singleButton, leftText, rightText, callback);
    }
}
