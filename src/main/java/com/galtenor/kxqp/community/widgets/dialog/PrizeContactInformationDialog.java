/*
 * Shows four contact fields (telephone, QQ, WeChat, address) for a prize record, in a mode chosen
 * by the factory method. Mode 0 from create makes the fields editable, blocks cancel and toggles
 * the soft keyboard. Its button runs submit, which checks the fields in order and passes a new
 * ContactInfo with the record to the SubmitListener. Mode 1 from createReadOnly disables the
 * fields, fills them from the record's contact info and turns the button into a plain dismiss.
 * onContentReady binds the inputs that submit reads later.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.PrizeRecord;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.binding.PhoneNumberValidator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PrizeContactInformationDialog extends BaseLayoutDialog {
    /**
     * Mode values: 0 is editable with submit, 1 is read-only. The annotation is kept only in
     * source, for lint checks.
     */
    @IntDef({0, 1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateType {
    }

    /**
     * The listener is set after construction; submit returns at once while it is null.
     */
    public static PrizeContactInformationDialog create(Context context, SubmitListener submitListener, PrizeRecord record) {
        final PrizeContactInformationDialog d = new PrizeContactInformationDialog(context, 0, record);
        d.submitListener = submitListener;
        return d;
    }

    /**
     * No listener is set, so the button can only dismiss.
     */
    public static PrizeContactInformationDialog createReadOnly(Context context, PrizeRecord record) {
        return new PrizeContactInformationDialog(context, 1, record);
    }

    private final int mode;
    private final PrizeRecord record;
    /**
     * Read once in the constructor. It is null when record is null or carries no contact info, and
     * read-only mode then leaves the fields blank.
     */
    private final PrizeRecord.ContactInfo contactInfo;
    /**
     * Set only by create, so it stays null for read-only dialogs.
     */
    private SubmitListener submitListener;

    private EditText telephoneInput;

    private EditText qqInput;
    private EditText wechatInput;
    private EditText addressInput;

    public PrizeContactInformationDialog(@NonNull Context context, @StateType int mode, PrizeRecord record) {
        super(context);
        this.mode = mode;
        this.record = record;
        contactInfo = record == null ? null : record.contactInfo;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_prize_contact_information;
    }

    @Override
    protected void onContentReady(View view) {
        telephoneInput = view.findViewById(R.id.et_telephone);
        qqInput = view.findViewById(R.id.et_qq);
        wechatInput = view.findViewById(R.id.et_wechat);
        addressInput = view.findViewById(R.id.et_address);
        TextView submitButton = view.findViewById(R.id.btn_submit);
        // Only mode 0 makes the four inputs editable.
        boolean enabled = mode == 0;
        telephoneInput.setEnabled(enabled);
        qqInput.setEnabled(enabled);
        wechatInput.setEnabled(enabled);
        addressInput.setEnabled(enabled);
        if (enabled) {
            // Back presses and outside taps can't drop typed input; the close icon below still
            // dismisses.
            setCancelable(false);
            submitButton.setText(R.string.submit);
            // Runs 100 ms after the content is ready. toggleSoftInput flips the current keyboard
            // state rather than forcing it shown.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        } else {
            setCancelable(true);
            submitButton.setText(R.string.operate_ok);
            if (contactInfo != null) {
                telephoneInput.setText(contactInfo.telephone);
                qqInput.setText(contactInfo.qq);
                wechatInput.setText(contactInfo.wechat);
                addressInput.setText(contactInfo.address);
            }
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (mode == 1) {
                    dismiss();
                } else {
                    submit();
                }
            }
        });
        // Closes in either mode without calling the listener, even though editable mode is
        // otherwise not cancelable.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
    }

    /**
     * Checks telephone, then QQ, then WeChat, stopping at the first failure with a single toast.
     * The user therefore sees one error per tap, and the dialog stays open whatever the outcome.
     */
    private void submit() {
        if (submitListener == null) {
            return;
        }
        String telephone = readText(telephoneInput);
        if (TextUtils.isEmpty(telephone)) {
            ToastUtil.showToast(context, context.getString(R.string.input_telephone_tip));
            return;
        }
        if (!PhoneNumberValidator.isValid(telephone)) {
            ToastUtil.showToast(context, context.getString(R.string.input_telephone_tip1));
            return;
        }
        String qq = readText(qqInput);
        if (TextUtils.isEmpty(qq)) {
            ToastUtil.showToast(context, context.getString(R.string.input_qq_tip));
            return;
        }
        // Inclusive 5 to 11 characters after trimming: "1234" (4) shows input_qq_tip1, while
        // "12345678901" (11) passes. Only the length is checked, not whether the characters are
        // digits.
        int length = qq.length();
        if (!(length >= 5 && length <= 11)) {
            ToastUtil.showToast(context, context.getString(R.string.input_qq_tip1));
            return;
        }
        String wechat = readText(wechatInput);
        if (TextUtils.isEmpty(wechat)) {
            ToastUtil.showToast(context, context.getString(R.string.input_wechat_tip));
            return;
        }
        // Same inclusive check for WeChat with 6 to 20 characters, e.g. "abcde" (5) fails and
        // "abcdef" (6) passes.
        length = wechat.length();
        if (!(length >= 6 && length <= 20)) {
            ToastUtil.showToast(context, context.getString(R.string.input_wechat_tip1));
            return;
        }
        // The address is optional and may be an empty string.
        String address = readText(addressInput);
        PrizeRecord.ContactInfo ci = new PrizeRecord.ContactInfo();
        ci.telephone = telephone;
        ci.qq = qq;
        ci.wechat = wechat;
        ci.address = address;
        // The dialog is not dismissed here; closing it after a valid submit is up to the listener.
        submitListener.onSubmit(ci, record);
    }

    /**
     * Trimming makes input of only spaces count as empty. The result is null when the EditText has
     * no Editable.
     */
    private String readText(EditText editText) {
        Editable editable = editText.getText();
        return editable == null ? null : editable.toString().trim();
    }

    /**
     * Gets the freshly built contact info together with the record passed at creation, which may
     * be null.
     */
    public interface SubmitListener {
        void onSubmit(PrizeRecord.ContactInfo info, PrizeRecord record);
    }
}
