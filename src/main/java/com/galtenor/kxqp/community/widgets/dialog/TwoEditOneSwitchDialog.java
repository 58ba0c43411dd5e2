/*
 * Collects two texts and an on/off choice in a full-window dialog that moves its content above the
 * soft keyboard. show() requires a ComponentActivity. It stores the resource ids, limits, preset
 * texts, initial switch state and callback, then shows the dialog and returns it, or returns null
 * when the context resolves to no ComponentActivity. onCreate inflates the layout and attaches a
 * SoftKeyboardHelper whose listener pads the content by the keyboard height. It releases that
 * helper on dismiss and binds views, data and clicks. Submitting validates the fields, locks both
 * buttons and hands the texts, switch state and dialogActions to the callback, which replies with
 * onConfirm to close or onReset to unlock.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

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
 * 两个输入框一个开关对话框
 */
public class TwoEditOneSwitchDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for SoftKeyboardHelper.attach() in onCreate.
     */
    private final ComponentActivity activity;

    private View contentView;
    private View contentLayout;
    private TextView titleOne;
    private EditText inputOne;
    private TextView titleTwo;
    private EditText inputTwo;
    private Button leftButton;
    private Button rightButton;
    private TextView switchTitle;
    private TextView switchDesc;
    private Switch switchView;

    private SoftKeyboardHelper keyboardHelper;
    /**
     * Bottom padding equal to the keyboard height lifts the content above the keyboard; for
     * example, an 800 px keyboard gives 800 px of padding. Hiding the keyboard sets the padding
     * back to 0. Showing it also makes contentLayout visible.
     */
    private final SoftKeyboardHelper.KeyboardListener keyboardListener = new SoftKeyboardHelper.KeyboardListener() {
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            contentView.setPadding(0, 0, 0, keyboardHeight);
            contentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onKeyboardHidden() {
            contentView.setPadding(0, 0, 0, 0);
        }
    };

    private int titleOneRes;
    private int titleTwoRes;
    private int leftTextRes;
    private int rightTextRes;
    private int hintOneRes;
    private int hintTwoRes;
    private int emptyTipOneRes;
    private int emptyTipTwoRes;
    private int switchTitleRes;
    private int switchDescRes;
    /**
     * In dp; it is converted to pixels and applied as the second field's minimum height only when
     * above zero.
     */
    private int secondMinHeight;
    /**
     * Preset texts; empty strings, as the shorter show() passes, leave the fields blank.
     */
    private String firstText;
    private String secondText;
    /**
     * Limits above zero install a LengthFilter; zero or less leaves the field without a length
     * filter from this code.
     */
    private int firstMaxLength;
    private int secondMaxLength;
    private boolean switchChecked;
    private TwoEditCallback callback;

    private TwoEditOneSwitchDialog(ComponentActivity activity) {
        super(activity, R.style.FullScreenInputDialog);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_two_edit_one_switch, null);
        setContentView(contentView);
        // Attached after contentView is assigned, so the listener has a view to pad.
        keyboardHelper = SoftKeyboardHelper.attach(activity, keyboardListener);
        // Removing the observer and destroying the helper on every dismissal stops keyboard events
        // from reaching a closed dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                keyboardHelper.removeObserver();
                keyboardHelper.onDestroy();
            }
        });

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            StatusBarHelper.setupWindow(window);
            window.setDimAmount(0.5f);
        }

        initViews();
        bindData();
        bindClicks();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.v_content);
        titleOne = findViewById(R.id.tv_title_one);
        inputOne = findViewById(R.id.et_input_one);
        titleTwo = findViewById(R.id.tv_title_two);
        inputTwo = findViewById(R.id.et_input_two);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        switchTitle = findViewById(R.id.tv_switch_title);
        switchDesc = findViewById(R.id.tv_switch_desc);
        switchView = findViewById(R.id.v_switch);
        // Caps the second field at a quarter of the screen height, for example 500 px on a 2000 px
        // tall screen.
        inputTwo.setMaxHeight((int) (DensityUtil.getScreenSize(getContext()).y * 0.25));//最大限高
    }

    private void bindData() {
        titleOne.setText(titleOneRes);
        titleTwo.setText(titleTwoRes);
        inputOne.setHint(hintOneRes);
        // The hint is built by SpannableTextHelper from hintTwoRes with a 6 dp value converted to
        // pixels, rather than set as a plain resource.
        inputTwo.setHint(SpannableTextHelper.toParagraphTextRes(getContext(), hintTwoRes, DisplayUtils.dpToPx(6f)));
        leftButton.setText(leftTextRes);
        rightButton.setText(rightTextRes);

        if (firstMaxLength > 0) {
            inputOne.setFilters(new InputFilter[]{new InputFilter.LengthFilter(firstMaxLength)});
        }

        if (secondMinHeight > 0) {
            inputTwo.setMinHeight(DisplayUtils.dpToPx(secondMinHeight));
        }

        if (secondMaxLength > 0) {
            inputTwo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(secondMaxLength)});
        }

        if (!TextUtils.isEmpty(firstText)) {
            inputOne.setText(firstText);
            // The length filter already cuts the preset text on setText, so the cursor goes to the
            // end of the cut text. For example, 30 chars with a max of 20 leaves 20 chars and the
            // cursor at 20.
            inputOne.setSelection(inputOne.length());
        }

        if (!TextUtils.isEmpty(secondText)) {
            inputTwo.setText(secondText);
            inputTwo.setSelection(inputTwo.length());
        }

        switchTitle.setText(switchTitleRes);
        switchDesc.setText(switchDescRes);
        switchView.setChecked(switchChecked);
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
            // Closes the keyboard together with the dialog.
            SoftKeyboardHelper.hideKeyboardForView(inputOne);
            dismiss();
        } else if (v == rightButton) {
            // Disabled against double taps; each failed check turns it back on.
            rightButton.setEnabled(false);
            Editable input = inputOne.getText();
            // The first field is always required, so emptyTipOneRes must be a valid string id; the
            // second field is checked only when emptyTipTwoRes is non-zero.
            if (TextUtils.isEmpty(input)) {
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
            // The switch state is read at submit time, so it reflects any change the user made
            // since switchChecked was applied.
            if (this.callback != null) {
                leftButton.setEnabled(false);
                this.callback.onSubmit(input.toString(), input2.toString(), switchView.isChecked(), dialogActions);
            }
        }
    }

    public static TwoEditOneSwitchDialog show(Context context, int titleOneRes, int hintOneRes, int emptyTipOneRes,
                                      int firstMaxLength, int titleTwoRes, int hintTwoRes, int emptyTipTwoRes,
                                      int secondMinHeight, int secondMaxLength,
                                      int switchTitleRes, int switchDescRes,
                                      int leftTextRes, int rightTextRes, boolean switchChecked,
                                      TwoEditCallback callback) {
        // Delegates to the full overload with empty preset texts.
        return show(context, titleOneRes, hintOneRes, emptyTipOneRes, firstMaxLength,
                titleTwoRes, hintTwoRes, emptyTipTwoRes, secondMinHeight, secondMaxLength,
                switchTitleRes, switchDescRes, leftTextRes, rightTextRes, "", "", switchChecked, callback);
    }

    public static TwoEditOneSwitchDialog show(Context context, int titleOneRes, int hintOneRes, int emptyTipOneRes,
                                      int firstMaxLength, int titleTwoRes, int hintTwoRes, int emptyTipTwoRes,
                                      int secondMinHeight, int secondMaxLength,
                                      int switchTitleRes, int switchDescRes,
                                      int leftTextRes, int rightTextRes,
                                      String firstText, String secondText,
                                      boolean switchChecked,
                                      TwoEditCallback callback) {

        Activity activity = ActivityUtils.toActivity(context);
        // The instanceof check also rejects null, so a context that resolves to no Activity
        // returns null here.
        if (!(activity instanceof ComponentActivity)) {
            Log.e("TwoEditOneSwitchDialog", "show: context is not ComponentActivity or null.");
            return null;
        }

        TwoEditOneSwitchDialog dialog = new TwoEditOneSwitchDialog((ComponentActivity) activity);
        dialog.titleOneRes = titleOneRes;
        dialog.hintOneRes = hintOneRes;
        dialog.emptyTipOneRes = emptyTipOneRes;
        dialog.firstMaxLength = firstMaxLength;
        dialog.titleTwoRes = titleTwoRes;
        dialog.hintTwoRes = hintTwoRes;
        dialog.emptyTipTwoRes = emptyTipTwoRes;
        dialog.secondMinHeight = secondMinHeight;
        dialog.secondMaxLength = secondMaxLength;
        dialog.switchTitleRes = switchTitleRes;
        dialog.switchDescRes = switchDescRes;
        dialog.leftTextRes = leftTextRes;
        dialog.rightTextRes = rightTextRes;
        dialog.firstText = firstText;
        dialog.secondText = secondText;
        dialog.switchChecked = switchChecked;
        dialog.callback = callback;
        dialog.show();
        return dialog;
    }

    /**
     * onConfirm first reports the current texts and switch state to listener when it is non-null,
     * then hides the keyboard and dismisses. The isShowing() checks keep a late reply from acting
     * on a closed dialog.
     */
    private final OneEditDialog.ButtonCallback dialogActions = new OneEditDialog.ButtonCallback() {
        @Override
        public void onConfirm() {
            if (listener != null) {
                listener.onSubmit(inputOne.getText().toString(), inputTwo.getText().toString(), switchView.isChecked());
            }
            SoftKeyboardHelper.hideKeyboardForView(inputOne);
            if (isShowing()) {
                dismiss();
            }
        }

        @Override
        public void onReset() {
            if (isShowing()) {
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
            }
        }
    };

    /**
     * Separate from callback; it is notified only from dialogActions.onConfirm.
     */
    private TwoEditListener listener;

    public interface TwoEditListener {
        void onSubmit(String first, String second, boolean checked);
    }

    /**
     * Empty defaults let callers override only onSubmit or onCancel.
     */
    public static class TwoEditCallback {
        public void onSubmit(String first, String second, final boolean checked, OneEditDialog.ButtonCallback dialogActions) {}

        public void onCancel() {

        }
    }
}
