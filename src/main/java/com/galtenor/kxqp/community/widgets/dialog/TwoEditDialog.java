/*
 * A full-screen dialog with two titled text inputs and two buttons, configured by static show
 * methods that copy resource ids, length limits and prefilled text into fields before calling
 * show(). onCreate inflates the layout, attaches a keyboard helper that pads the root by the
 * keyboard height, and then applies the stored settings to the views. The right button checks the
 * inputs, disables the buttons and passes both strings, together with submitCallback, to the
 * caller's TwoEditCallback. That callback later either confirms, which notifies the
 * TwoEditListener and dismisses, or resets, which re-enables the buttons.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class TwoEditDialog extends Dialog implements View.OnClickListener {

    /**
     * Told about the final values only through submitCallback.onConfirm. It is separate from
     * callback, which receives the submit and cancel clicks.
     */
    private TwoEditListener listener;
    private final ComponentActivity activity;
    private SoftKeyboardHelper keyboardHelper;
    private View rootView;
    private View contentLayout;
    private TextView titleOne;
    private EditText inputOne;
    private TextView titleTwo;
    private EditText inputTwo;
    private Button leftButton;
    private Button rightButton;

    private TwoEditCallback callback;

    @StringRes
    private int titleOneRes;
    @StringRes
    private int inputOneHintRes;
    /**
     * Field one must never be empty, so this message is always used when it is. The matching
     * field-two id below may be 0, which makes field two optional.
     */
    @StringRes
    private int emptyOneErrorRes;
    /**
     * A value of 0 or less means no length filter is set on field one.
     */
    private int maxLengthOne;

    @StringRes
    private int titleTwoRes;
    @StringRes
    private int inputTwoHintRes;
    @StringRes
    private int emptyTwoErrorRes;
    /**
     * Given in dp and converted in applyConfig. A value of 0 or less keeps the layout's minimum
     * height.
     */
    private int minHeightTwo;
    private int maxLengthTwo;

    @StringRes
    private int leftTextRes;
    @StringRes
    private int rightTextRes;

    private String inputOneText;
    private String inputTwoText;

    /**
     * Handed to the caller on each submit. onConfirm reads the current text of both inputs, not
     * the strings that were submitted.
     */
    private final OneEditDialog.ButtonCallback submitCallback = new OneEditDialog.ButtonCallback() {
        @Override
        public void onConfirm() {
            if (null != listener) {
                listener.onConfirm(inputOne.getText().toString(), inputTwo.getText().toString());
            }
            if (isShowing()) {
                dismiss();
            }
        }

        @Override
        public void onReset() {
            // Re-enables both buttons, which onClick disabled, but only while the dialog is still
            // showing.
            if (isShowing()){
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
            }
        }
    };

    /**
     * Lifts the dialog above the keyboard by using its height as the root's bottom padding. Hiding
     * the keyboard clears the padding but leaves the content visible.
     */
    private final SoftKeyboardHelper.KeyboardListener keyboardListener = new SoftKeyboardHelper.KeyboardListener() {
        @Override
        public void onKeyboardShown(int height) {
            rootView.setPadding(0, 0, 0, height);
            contentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onKeyboardHidden() {
            rootView.setPadding(0, 0, 0, 0);
        }
    };

    /**
     * Taking a ComponentActivity is required by SoftKeyboardHelper.attach. Tapping outside never
     * closes the dialog.
     */
    private TwoEditDialog(ComponentActivity activity) {
        super(activity, R.style.FullScreenInputDialog);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_two_edit, null);
        setContentView(rootView);
        keyboardHelper = SoftKeyboardHelper.attach(activity, keyboardListener);
        // The keyboard observer is removed and destroyed on every dismissal, whether it came from
        // a button or from the confirm callback.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                keyboardHelper.removeObserver();
                keyboardHelper.onDestroy();
            }
        });
        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT in both directions, so the window covers the screen behind a 50%
            // dim.
            window.setLayout(-1, -1);
            StatusBarHelper.applyStatusBar(window);
            window.setDimAmount(.5f);
        }
        bindViews();
        // applyConfig must run after bindViews because it writes to the bound views. It reads the
        // fields that show set before calling show().
        applyConfig();
        setListeners();
    }

    private void bindViews() {
        contentLayout = rootView.findViewById(R.id.v_content);
        titleOne = findViewById(R.id.tv_title_one);
        inputOne = findViewById(R.id.et_input_one);
        titleTwo = findViewById(R.id.tv_title_two);
        inputTwo = findViewById(R.id.et_input_two);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);

        // Field two grows to at most a quarter of the screen height, for example 600 px on a 2400
        // px tall screen.
        inputTwo.setMaxHeight((int) (DensityUtil.getScreenSize(getContext()).y * 0.25));
    }

    private void applyConfig() {
        titleOne.setText(titleOneRes);
        titleTwo.setText(titleTwoRes);
        inputOne.setHint(inputOneHintRes);
        // The hint for field two is built from its resource with 6 dp paragraph spacing.
        inputTwo.setHint(SpannableTextHelper.toParagraphTextRes(getContext(), inputTwoHintRes, DisplayUtils.dpToPx(6f)));
        leftButton.setText(leftTextRes);
        rightButton.setText(rightTextRes);
        if (maxLengthOne > 0) {
            // setFilters replaces any filters from the layout, so this length limit is the only
            // filter on the field.
            inputOne.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthOne)});
        }
        if (minHeightTwo > 0) {
            inputTwo.setMinHeight(DisplayUtils.dpToPx(minHeightTwo));
        }
        if (maxLengthTwo > 0) {
            inputTwo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthTwo)});
        }
        // Filters are set first, so prefilled text longer than the limit is cut. The cursor goes to
        // the end of the cut text, e.g. 30 chars with limit 20 puts it at 20.
        if (!TextUtils.isEmpty(inputOneText)){
            inputOne.setText(inputOneText);
            inputOne.setSelection(inputOne.getText().length());
        }
        if (!TextUtils.isEmpty(inputTwoText)){
            inputTwo.setText(inputTwoText);
            inputTwo.setSelection(inputTwo.getText().length());
        }
    }

    private void setListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == leftButton) {
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
        } else if (v == rightButton) {
            // Disabled before validation so a second tap cannot submit again. Each validation
            // failure re-enables it.
            rightButton.setEnabled(false);
            Editable editable = inputOne.getText();
            if (TextUtils.isEmpty(editable)) {
                ToastUtil.showToast(v.getContext(), getContext().getString(emptyOneErrorRes));
                rightButton.setEnabled(true);
                return;
            }
            Editable editable2 = inputTwo.getText();
            // Field two is checked only when an error message was supplied, that is, when
            // emptyTwoErrorRes is not 0.
            if (emptyTwoErrorRes != 0 && TextUtils.isEmpty(editable2)) {
                ToastUtil.showToast(v.getContext(), getContext().getString(emptyTwoErrorRes));
                rightButton.setEnabled(true);
                return;
            }
            if (callback != null) {
                // Both buttons stay disabled until submitCallback resets them or the dialog is
                // dismissed.
                leftButton.setEnabled(false);
                callback.onSubmit(editable.toString(), editable2.toString(), submitCallback);
            }

        }
    }

    public void setListener(TwoEditListener listener) {
        this.listener = listener;
    }

    /**
     * Same as show with no prefilled text. The empty strings are skipped by applyConfig's isEmpty
     * checks.
     */
    public static TwoEditDialog showWithoutContent(Context context,
                                     @StringRes int titleOne,
                                     @StringRes int inputOne,
                                     @StringRes int emptyOne,
                                     int maxLengthOne,
                                     @StringRes int titleTwo,
                                     @StringRes int inputTwo,
                                     @StringRes int emptyTwo,
                                     int minHeightTwo,
                                     int maxLengthTwo,
                                     @StringRes int left,
                                     @StringRes int right,
                                     TwoEditCallback callback) {
        return show(context, titleOne, inputOne, emptyOne, maxLengthOne, titleTwo, inputTwo, emptyTwo, minHeightTwo, maxLengthTwo, left, right, "", "", callback);
    }

    public static TwoEditDialog show(Context context,
                                     @StringRes int titleOne,
                                     @StringRes int inputOne,
                                     @StringRes int emptyOne,
                                     int maxLengthOne,
                                     @StringRes int titleTwo,
                                     @StringRes int inputTwo,
                                     @StringRes int emptyTwo,
                                     int minHeightTwo,
                                     int maxLengthTwo,
                                     @StringRes int left,
                                     @StringRes int right,
                                     String inputOneText,
                                     String inputTwoText,
                                     TwoEditCallback callback) {
        // Returns null without showing anything when the context does not resolve to a
        // ComponentActivity.
        Activity activity = ActivityUtils.toActivity(context);
        if (!(activity instanceof ComponentActivity)) {
            Log.e("TwoEditDialog", "show: context is not ComponentActivity or null.");
            return null;
        }
        TwoEditDialog dialog = new TwoEditDialog((ComponentActivity) activity);
        dialog.titleOneRes = titleOne;
        dialog.inputOneHintRes = inputOne;
        dialog.emptyOneErrorRes = emptyOne;
        dialog.maxLengthOne = maxLengthOne;
        dialog.titleTwoRes = titleTwo;
        dialog.inputTwoHintRes = inputTwo;
        dialog.emptyTwoErrorRes = emptyTwo;
        dialog.minHeightTwo = minHeightTwo;
        dialog.maxLengthTwo = maxLengthTwo;
        dialog.leftTextRes = left;
        dialog.rightTextRes = right;
        dialog.inputOneText = inputOneText;
        dialog.inputTwoText = inputTwoText;
        dialog.callback = callback;
        // Every field is assigned before show(), because show() runs onCreate, and applyConfig
        // reads these fields there.
        dialog.show();
        return dialog;
    }

    public interface TwoEditListener {
        void onConfirm(String inputOne, String inputTwo);
    }

    /**
     * Both methods do nothing by default, so a subclass overrides only the ones it needs. onSubmit
     * must call the given ButtonCallback, confirm or reset, so that the dialog closes or its
     * buttons come back.
     */
    public static class TwoEditCallback {

        public void onSubmit(String one, String two, OneEditDialog.ButtonCallback callback) {

        }

        public void onCancel() {

        }
    }
}
