/*
 * A full-screen dialog with one text field. A static show method resolves the context to a
 * ComponentActivity, copies its arguments into fields and calls show(). onCreate then inflates the
 * layout, binds the views, fills them from those fields and wires the buttons. The confirm button
 * checks for empty input and minimum length on the spot, then hands the text and a ButtonCallback
 * to the EditListener, which must later call onConfirm to close the dialog or onReset to re-enable
 * the buttons. A keyboard listener pads the root view so the content sits above the soft keyboard.
 * On dismiss, the keyboard observer is released, and onCancel fires unless the dialog was
 * confirmed.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ComponentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper;
import com.galtenor.kxqp.community.helper.SpannableTextHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.ToastUtil;

/**
 * Instances come only from the static show methods, which set every configuration field before
 * show() runs onCreate.
 */
public class OneEditDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView introView;
    private EditText inputView;
    private Button leftButton;
    private Button rightButton;
    private View contentView;
    private View rootView;
    private int titleRes;
    private int introRes;
    private String hint;
    private int hintRes;
    /**
     * String resource for the toast shown when confirm is tapped with an empty field.
     */
    private int emptyErrorRes;
    private int leftTextRes;
    private int rightTextRes;
    private EditListener listener;
    /**
     * Minimum field height in dp; zero or less keeps the layout's own height.
     */
    private int minHeight;
    /**
     * Minimum character count for confirm; zero or less turns the check off.
     */
    private int minLength;
    /**
     * When above zero, a LengthFilter caps the text; zero or less leaves the length open.
     */
    private int maxLength;
    /**
     * -1 keeps the input type from the layout; any other value is passed to setInputType.
     */
    private int inputType = -1;

    /**
     * Handed to the EditListener with every submit so the listener's result decides whether the
     * dialog closes or becomes usable again.
     */
    private final ButtonCallback buttonCallback = new ButtonCallback() {
        @Override
        public void onConfirm() {
            // Must be set before dismiss(), because the dismiss listener reads it to decide
            // whether to report onCancel.
            confirmed = true;
            if (submitCallback != null) {
                submitCallback.onSubmit(inputView.getText().toString());
            }
            SoftKeyboardHelper.hideKeyboardForView(inputView);
            // Guards against a callback arriving after the dialog has already closed.
            if (isShowing()) {
                dismiss();
            }
        }

        @Override
        public void onReset() {
            // Re-enables both buttons only while the dialog is still on screen, after a failed or
            // rejected submit.
            if (isShowing()) {
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
            }
        }
    };
    /**
     * True once onConfirm has run; it stops the dismiss listener from reporting a cancel.
     */
    private boolean confirmed;
    private String initialText;
    /**
     * Optional second receiver, set through setCallback, that gets the final text only when the
     * submit is confirmed.
     */
    private SubmitCallback submitCallback;
    /**
     * When not empty, the only characters the field accepts, through a DigitsKeyListener.
     */
    private String digitsKeys;
    private SoftKeyboardHelper keyboardHelper;

    private final SoftKeyboardHelper.KeyboardListener keyboardListener = new SoftKeyboardHelper.KeyboardListener() {
        @Override
        public void onKeyboardShown(int height) {
            // Bottom padding equal to the keyboard height lifts the content above the keyboard; it
            // is reset to zero when the keyboard hides.
            rootView.setPadding(0, 0, 0, height);
            contentView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onKeyboardHidden() {
            rootView.setPadding(0, 0, 0, 0);
        }
    };
    private final ComponentActivity activity;

    /**
     * The dialog is not cancelled by a tap outside it; only the buttons or back can close it.
     */
    private OneEditDialog(@NonNull ComponentActivity activity) {
        super(activity, R.style.FullScreenInputDialog);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_one_edit, null);
        setContentView(rootView);
        // The helper is attached to the activity, so it is released in the dismiss listener to
        // stop keyboard callbacks after the dialog is gone.
        keyboardHelper = SoftKeyboardHelper.attach(activity, keyboardListener);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                keyboardHelper.removeObserver();
                keyboardHelper.onDestroy();
                SoftKeyboardHelper.hideKeyboardForView(inputView);
                // Any close without onConfirm, whether from the left button, back or an outside
                // dismiss() call, is reported as a cancel.
                if (!confirmed && listener != null) {
                    listener.onCancel();
                }
            }
        });
        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
            window.setLayout(-1, -1);
            StatusBarHelper.setupStatusBar(window);
        }
        // bindViews must run before populate, which writes into those views. Both read fields that
        // show() set before the dialog was shown.
        bindViews();
        populate();
        bindListeners();
    }

    private void bindViews() {
        contentView = rootView.findViewById(R.id.v_content);
        titleView = findViewById(R.id.tv_title);
        introView = findViewById(R.id.tv_intro);
        inputView = findViewById(R.id.et_input);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);

        Point point = DensityUtil.getScreenSize(getContext());
        // Caps the field at 35% of the screen height; on a 2000 px tall screen the field stops
        // growing at 700 px and scrolls after that.
        inputView.setMaxHeight((int) (point.y * 0.35));
    }

    private void populate() {
        titleView.setText(titleRes);
        leftButton.setText(leftTextRes);
        rightButton.setText(rightTextRes);
        // A non-empty hint string, set only by showWithHintText, takes priority. The show
        // overloads leave hint null, so hintRes supplies the hint.
        inputView.setHint(SpannableTextHelper.toParagraphText(getContext(), TextUtils.isEmpty(hint) ?
                getContext().getString(hintRes) : hint, DisplayUtils.dpToPx(6)));
        // minHeight is given in dp and turned into pixels here.
        if (minHeight > 0) {
            inputView.setMinHeight(DisplayUtils.dpToPx(minHeight));
        }
        if (maxLength > 0) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (introRes != 0) {
            introView.setText(introRes);
            introView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(initialText)) {
            inputView.setText(initialText);
            // The LengthFilter also truncates text passed to setText. So with a 30-character
            // initialText and maxLength 20 the field holds 20 characters, and the cursor goes to
            // 20 rather than past the end.
            inputView.post(new Runnable() {
                @Override
                public void run() {
                    // Put the cursor at the end of the prefilled text
                    inputView.setSelection(maxLength > 0 ? Math.min(initialText.length(), maxLength)
                            : initialText.length());
                }
            });
        }
        // The -1 sentinel matches the default that the shorter show overloads pass.
        if (inputType != -1) {
            inputView.setInputType(inputType);
        }
        // setKeyListener runs after setInputType, so the digits listener is the last one applied
        // to the field.
        if (!TextUtils.isEmpty(digitsKeys)) {
            inputView.setKeyListener(DigitsKeyListener.getInstance(digitsKeys));
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Closes without confirming; the dismiss listener then calls listener.onCancel.
        if (v == leftButton) {
            SoftKeyboardHelper.hideKeyboardForView(inputView);
            dismiss();
        } else if (v == rightButton) {
            // Disabled at once so repeated taps cannot submit twice. Each local validation failure
            // below turns it back on.
            rightButton.setEnabled(false);
            Editable text = inputView.getText();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.showToast(v.getContext(), getContext().getString(emptyErrorRes));
                rightButton.setEnabled(true);
                return;
            }
            // Length is counted in chars: with minLength 5, the text "abc" shows the toast and
            // keeps the dialog open.
            if (minLength > 0 && text.length() < minLength) {
                ToastUtil.showToast(v.getContext(), "输入内容少于" + minLength + "字");
                rightButton.setEnabled(true);
                return;
            }
            // Both buttons stay disabled while the listener works. Its callback either closes the
            // dialog through onConfirm or re-enables the buttons through onReset.
            if (listener != null) {
                leftButton.setEnabled(false);
                listener.onSubmit(text.toString(), buttonCallback);
            }
        }
    }

    /**
     * Can be called on the dialog that show returns, because the value is read only when onConfirm
     * runs.
     */
    public void setCallback(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    public interface SubmitCallback {
        void onSubmit(String value);
    }

    public interface ButtonCallback {
        void onConfirm();

        void onReset();
    }

    /**
     * A class with empty defaults, so callers override only the events they need. An onSubmit
     * override must call onConfirm or onReset on the given callback.
     */
    public static class EditListener {
        public void onSubmit(String value, ButtonCallback callback) {
        }

        public void onCancel() {
        }
    }

    /**
     * Each shorter overload passes defaults down the chain: an empty initial text, then inputType
     * -1, then null digitsKeys.
     */
    public static OneEditDialog show(Context context, @StringRes int titleRes, @StringRes int introRes,
                                     @StringRes int hintRes, @StringRes int emptyErrorRes, int minHeight,
                                     int minLength,
                                     int maxLength,
                                     @StringRes int leftBtnRes,
                                     @StringRes int rightBtnRes, EditListener listener) {
        return show(context, titleRes, introRes, hintRes, emptyErrorRes, minHeight, minLength, maxLength,
                leftBtnRes, rightBtnRes, listener, "");
    }

    public static OneEditDialog show(Context context, @StringRes int titleRes, @StringRes int introRes,
                                     @StringRes int hintRes, @StringRes int emptyErrorRes, int minHeight,
                                     int minLength,
                                     int maxLength,
                                     @StringRes int leftBtnRes,
                                     @StringRes int rightBtnRes, EditListener listener, String initText) {
        return show(context, titleRes, introRes, hintRes, emptyErrorRes, minHeight, minLength, maxLength,
                leftBtnRes, rightBtnRes, listener, initText, -1);
    }

    public static OneEditDialog show(Context context, @StringRes int titleRes, @StringRes int introRes,
                                     @StringRes int hintRes, @StringRes int emptyErrorRes, int minHeight,
                                     int minLength,
                                     int maxLength,
                                     @StringRes int leftBtnRes,
                                     @StringRes int rightBtnRes, EditListener listener, String initText, int inputType) {
        return show(context, titleRes, introRes, hintRes, emptyErrorRes, minHeight, minLength, maxLength,
                leftBtnRes, rightBtnRes, listener, initText, inputType, null);
    }

    public static OneEditDialog show(Context context, @StringRes int titleRes, @StringRes int introRes,
                                     @StringRes int hintRes, @StringRes int emptyErrorRes, int minHeight,
                                     int minLength,
                                     int maxLength,
                                     @StringRes int leftBtnRes,
                                     @StringRes int rightBtnRes, EditListener listener, String initText, int inputType,
                                     String digitsKeys) {
        // Returns null when the context does not resolve to a ComponentActivity, so callers must
        // check the result before using it.
        Activity activity = ActivityUtils.toActivity(context);
        if (!(activity instanceof ComponentActivity)) {
            Log.e("OneEditDialog", "show: context is not ComponentActivity or null.");
            return null;
        }
        OneEditDialog dialog = new OneEditDialog((ComponentActivity) activity);
        dialog.titleRes = titleRes;
        dialog.introRes = introRes;
        dialog.hintRes = hintRes;
        dialog.emptyErrorRes = emptyErrorRes;
        dialog.minHeight = minHeight;
        dialog.minLength = minLength;
        dialog.maxLength = maxLength;
        dialog.leftTextRes = leftBtnRes;
        dialog.rightTextRes = rightBtnRes;
        dialog.listener = listener;
        dialog.initialText = initText;
        dialog.inputType = inputType;
        dialog.digitsKeys = digitsKeys;
        // The first show() triggers onCreate, which reads the fields assigned above.
        dialog.show();
        return dialog;
    }

    /**
     * Takes a literal hint string instead of a resource. It sets neither inputType nor digitsKeys,
     * so the field keeps its layout input type and accepts any characters.
     */
    public static OneEditDialog showWithHintText(Context context, @StringRes int titleRes, @StringRes int introRes, String hint,
                                     @StringRes int emptyErrorRes, int minHeight,
                                     int minLength,
                                     int maxLength,
                                     @StringRes int leftBtnRes,
                                     @StringRes int rightBtnRes, EditListener listener, String initText) {
        Activity activity = ActivityUtils.toActivity(context);
        if (!(activity instanceof ComponentActivity)) {
            Log.e("OneEditDialog", "show: context is not ComponentActivity or null.");
            return null;
        }
        OneEditDialog dialog = new OneEditDialog((ComponentActivity) activity);
        dialog.titleRes = titleRes;
        dialog.introRes = introRes;
        dialog.hint = hint;
        dialog.emptyErrorRes = emptyErrorRes;
        dialog.minHeight = minHeight;
        dialog.minLength = minLength;
        dialog.maxLength = maxLength;
        dialog.leftTextRes = leftBtnRes;
        dialog.rightTextRes = rightBtnRes;
        dialog.listener = listener;
        dialog.initialText = initText;
        dialog.show();
        return dialog;
    }
}
