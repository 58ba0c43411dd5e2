package com.mibelor.lysdk.databinding;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mibelor.lysdk.BR;
import com.mibelor.lysdk.app.vo.VerifyInfo;
import com.mibelor.lysdk.ui.listener.ClickListener;

/**
 * Binds a real-name form (lysdk_dialog_verify_id and both forms of lysdk_dialog_verify_id_non_ly,
 * which hold the same views): views 1 and 2 are the name and ID-number inputs (typed text goes to
 * the {@link VerifyInfo}, "data"), 3 the hint (shown when there is one), 4 closes the form and 5
 * submits it. Dirty bits: 0x1 is data, 0x2 a full rebind.
 */
public abstract class LysdkDialogVerifyIdBinding extends ViewDataBinding implements ClickListener.ClickCallback {
    @Bindable
    protected VerifyInfo mData;

    @Bindable
    protected DialogInterface mDialog;

    private final EditText nameInput;
    private final EditText numberInput;
    private final TextView hintView;

    protected LysdkDialogVerifyIdBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: 0 is data.
        super(bindingComponent, root, 1);
        ((View) bindings[0]).setTag(null);
        nameInput = (EditText) bindings[1];
        nameInput.setTag(null);
        numberInput = (EditText) bindings[2];
        numberInput.setTag(null);
        hintView = (TextView) bindings[3];
        hintView.setTag(null);
        ((TextView) bindings[4]).setTag(null);
        ((TextView) bindings[4]).setOnClickListener(new ClickListener(this, 1));
        ((TextView) bindings[5]).setTag(null);
        ((TextView) bindings[5]).setOnClickListener(new ClickListener(this, 2));
        nameInput.addTextChangedListener(new InputWatcher(true));
        numberInput.addTextChangedListener(new InputWatcher(false));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.data == variableId) {
            setData((VerifyInfo) variable);
        } else if (BR.dialog == variableId) {
            setDialog((DialogInterface) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setData(@Nullable VerifyInfo data) {
        updateRegistration(0, data);
        this.mData = data;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    public void setDialog(@Nullable DialogInterface dialog) {
        // Read only on a click, so no view changes.
        this.mDialog = dialog;
        notifyPropertyChanged(BR.dialog);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VerifyInfo data = mData;
        if ((dirtyFlags & 0x3L) != 0) {
            CharSequence hint = data != null ? data.getHint() : null;
            TextViewBindingAdapter.setText(hintView, hint);
            hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        }
        if ((dirtyFlags & 0x2L) != 0 && data != null) {
            setIfChanged(nameInput, data.getName());
            setIfChanged(numberInput, data.getIdCard());
        }
    }

    private static void setIfChanged(EditText input, String text) {
        if (text != null && !TextUtils.equals(text, input.getText())) {
            input.setText(text);
        }
    }

    @Override
    public final void onItemClick(int id, View view) {
        VerifyInfo data = mData;
        if (data == null) {
            return;
        }
        if (id == 1) {
            data.onCancel(mDialog);
        } else {
            data.onSubmit();
        }
    }

    private class InputWatcher implements TextWatcher {
        private final boolean name;

        InputWatcher(boolean name) {
            this.name = name;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            VerifyInfo data = mData;
            if (data == null) {
                return;
            }
            if (name) {
                data.setName(s.toString());
            } else {
                data.setIdCard(s.toString());
            }
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
