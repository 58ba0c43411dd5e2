/*
 * Data-binding implementation for the account-destroy layout. It shows the view model's masked
 * phone in phoneText and wires confirmButton so a click calls onConfirm on that view model. Dirty
 * bit 0x1 marks a new view model and 0x2 marks the one-time listener setup. requestRebind
 * schedules executeBindings, which clears the bits under a lock and applies only what they mark.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;

public class AccountActivityDestoryBindingImpl extends AccountActivityDestoryBinding implements com.galtenor.user.account.generated.callback.ViewClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the array built by mapBindings. Slots 0 to 2 hold the root,
        // phoneText and confirmButton, which are found by tag instead, giving the 9 slots passed
        // below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_frame, 3);
        sViewsWithIds.put(R.id.iv_back, 4);
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(R.id.tv_notice, 6);
        sViewsWithIds.put(R.id.code_checker, 7);
        sViewsWithIds.put(R.id.check_box, 8);
    }
    private final android.widget.LinearLayout mboundView0;
    private final android.view.View.OnClickListener mClickCallback;

    public AccountActivityDestoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AccountActivityDestoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are observed, so later changes inside the view model only appear after
        // setViewModel or invalidateAll.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.CheckBox) bindings[8]
            , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        this.confirmButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.phoneText.setTag(null);
        setRootTag(root);
        // This is the only click callback, with id 1; it routes clicks back to handleClick on this
        // object.
        mClickCallback = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 is set here. The phone text is still refreshed, because its test
                // uses mask 0x3, which includes 0x2.
                mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (com.galtenor.user.account.BR.viewModel == variableId) {
            setViewModel((com.galtenor.user.account.ui.destroy.ActivityAccountDestroy.MaskedPhone) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.galtenor.user.account.ui.destroy.ActivityAccountDestroy.MaskedPhone ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 makes the next pass re-read getMaskedPhone without re-attaching the click
            // listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.galtenor.user.account.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because nothing is registered as an observed field.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and reset inside the lock, so a change made while bindings run sets
            // fresh bits for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelMaskedPhone = null;
        com.galtenor.user.account.ui.destroy.ActivityAccountDestroy.MaskedPhone viewModel = this.viewModel;

        // Mask 0x3 covers both a new view model and a full invalidate. With a null view model, the
        // text is set to null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    viewModelMaskedPhone = viewModel.getMaskedPhone();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.confirmButton.setOnClickListener(mClickCallback);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneText, viewModelMaskedPhone);
        }
    }

    @Override
    public final void handleClick(int callbackArg_1, android.view.View callbackArg_0) {
        boolean viewModelJavaLangObjectNull = false;
        com.galtenor.user.account.ui.destroy.ActivityAccountDestroy.MaskedPhone viewModel = this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onConfirm();
        }
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll then replaces this with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
