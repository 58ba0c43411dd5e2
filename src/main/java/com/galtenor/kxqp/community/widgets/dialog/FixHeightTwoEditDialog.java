/*
 * Collects two text values in a bottom-anchored dialog whose height wraps its content. show()
 * resolves the context to an Activity and stores the resource ids, length limits, preset texts and
 * callback. It then sets bottom gravity and shows the dialog, and onCreate inflates the layout and
 * binds views, data and clicks. Submitting checks each field for emptiness only when that field's
 * tip id is non-zero. It then locks both buttons and passes both texts plus dialogActions to the
 * callback, which later calls onConfirm to close or onReset to unlock.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.util.ToastUtil;

/**
 * 两个输入框的对话框（固定高度）
 */
public class FixHeightTwoEditDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private EditText inputOne;
    private EditText inputTwo;
    private View leftButton;
    private TextView rightButton;

    private int titleRes;
    private int hintOneRes;
    private int hintTwoRes;
    private int rightTextRes;
    /**
     * Zero turns off the empty check for that field; any other value is the string id of the toast
     * shown when the field is blank.
     */
    private int emptyTipOneRes;
    private int emptyTipTwoRes;
    /**
     * A LengthFilter is installed only for values above zero; zero or a negative value leaves the
     * field's filters as the layout defines them.
     */
    private int maxLengthOne;
    private int maxLengthTwo;
    private TwoEditDialog.TwoEditCallback callback;
    /**
     * Preset values. Null or empty leaves a field blank, which is what the shorter show() overload
     * gets by passing empty strings.
     */
    private String inputOneText;
    private String inputTwoText;

    private FixHeightTwoEditDialog(Activity activity) {
        super(activity, R.style.FullScreenInputDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_fix_height_two_edit, null));

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.5f);
        }

        initViews();
        bindData();
        bindClicks();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        inputOne = findViewById(R.id.et_input_one);
        inputTwo = findViewById(R.id.et_input_two);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
    }

    private void bindData() {
        titleView.setText(titleRes);
        inputOne.setHint(hintOneRes);
        inputTwo.setHint(hintTwoRes);
        rightButton.setText(rightTextRes);

        if (maxLengthOne > 0) {
            inputOne.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthOne)});
        }

        if (maxLengthTwo > 0) {
            inputTwo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthTwo)});
        }

        // Only the first field has its cursor moved to the end of the preset text.
        if (!TextUtils.isEmpty(inputOneText)) {
            inputOne.setText(inputOneText);
            inputOne.setSelection(inputOneText.length());
        }

        if (!TextUtils.isEmpty(inputTwoText)) {
            inputTwo.setText(inputTwoText);
        }
    }

    private void bindClicks() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == leftButton) {
            if (this.callback != null) {
                this.callback.onCancel();
            }
            dismiss();
        } else if (v == rightButton) {
            // Disabled up front against double taps. Each failed check re-enables it so the user
            // can correct the input and retry.
            rightButton.setEnabled(false);
            Editable input = inputOne.getText();
            // For example, emptyTipOneRes = 0 with a blank first field skips the toast and goes on
            // to the second check.
            if (emptyTipOneRes != 0 && TextUtils.isEmpty(input)) {
                ToastUtil.show(v.getContext(), getContext().getString(emptyTipOneRes));
                rightButton.setEnabled(true);
                return;
            }
            Editable input2 = inputTwo.getText();
            if (emptyTipTwoRes != 0 && TextUtils.isEmpty(input2)) {
                ToastUtil.show(v.getContext(), getContext().getString(emptyTipTwoRes));
                rightButton.setEnabled(true);
                return;
            }
            if (this.callback != null) {
                leftButton.setEnabled(false);
                this.callback.onSubmit(input.toString(), input2.toString(), dialogActions);
            }
        }
    }

    /**
     * Handed to the callback on submit. The isShowing() checks keep a late reply from acting on a
     * dialog that was already dismissed.
     */
    private final OneEditDialog.ButtonCallback dialogActions = new OneEditDialog.ButtonCallback() {
        @Override
        public void onConfirm() {
            if (isShowing()) {
                dismiss();
            }
        }

        @Override
        public void onReset() {
            if (isShowing()) {
                rightButton.setEnabled(true);
                leftButton.setEnabled(true);
            }
        }
    };

    public static void show(Context context, int titleRes, int hintOneRes, int emptyTipOneRes, int maxLengthOne,
                            int hintTwoRes, int emptyTipTwoRes, int maxLengthTwo,
                            int rightTextRes, TwoEditDialog.TwoEditCallback callback) {
        // Delegates to the full overload with empty preset texts.
        show(context, titleRes, hintOneRes, emptyTipOneRes, maxLengthOne, hintTwoRes, emptyTipTwoRes, maxLengthTwo,
                rightTextRes, "", "", callback);
    }

    public static void show(Context context, int titleRes, int hintOneRes, int emptyTipOneRes, int maxLengthOne,
                            int hintTwoRes, int emptyTipTwoRes, int maxLengthTwo,
                            int rightTextRes, String inputOne, String inputTwo, TwoEditDialog.TwoEditCallback callback) {
        // Only a null Activity stops the show; a finishing Activity is not checked here.
        Activity activity = ActivityUtils.toActivity(context);
        if (activity == null) {
            Log.e("FixTwoEditDialog", "show: context is not Activity or null.");
            return;
        }

        FixHeightTwoEditDialog dialog = new FixHeightTwoEditDialog(activity);
        dialog.titleRes = titleRes;
        dialog.hintOneRes = hintOneRes;
        dialog.emptyTipOneRes = emptyTipOneRes;
        dialog.maxLengthOne = maxLengthOne;
        dialog.hintTwoRes = hintTwoRes;
        dialog.emptyTipTwoRes = emptyTipTwoRes;
        dialog.maxLengthTwo = maxLengthTwo;
        dialog.rightTextRes = rightTextRes;
        dialog.inputOneText = inputOne;
        dialog.inputTwoText = inputTwo;
        dialog.callback = callback;
        // Gravity is set before show() so that the window first appears at the bottom.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
