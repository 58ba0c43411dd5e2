/*
 * Data-binding implementation for the bind-account layout. It keeps the EditText and
 * BindingAccount.account in step in both directions and enables the submit button only when the
 * account is not empty. It routes clear, submit and text-change events to the handler. Dirty bits:
 * 0x1 is a new or fully changed BindingAccount, 0x2 a new handler, 0x4 the account property, 0x8
 * the empty property and 0x10 the one-time listener setup. executeBindings reads and clears them
 * under a lock and applies only the affected views.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;

public class AccountFragmentBindAccountBindingImpl extends AccountFragmentBindAccountBinding implements com.galtenor.user.account.generated.callback.AfterTextChanged.TextChangeHandler, com.galtenor.user.account.generated.callback.ViewClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the input container needs an id entry. The root in slot 0 and the views in slots 1
        // to 3 are found by tag, giving 5 slots in all.
        sViewsWithIds.put(R.id.ll_input, 4);
    }
    private final android.widget.RelativeLayout mboundView0;
    private final android.view.View.OnClickListener mClearCallback;
    private final android.view.View.OnClickListener mSubmitCallback;
    private final com.galtenor.user.account.generated.callback.AfterTextChanged mTextChangedCallback;
    // Writes the edited text back into bindingAccount.account
    private androidx.databinding.InverseBindingListener mAccountInverseListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the current EditText content as a String. When no BindingAccount is bound, the
            // edit is dropped.
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(AccountFragmentBindAccountBindingImpl.this.accountInput);
            boolean bindingAccountJavaLangObjectNull = false;
            com.galtenor.user.account.data.BindingAccount bindingAccount = AccountFragmentBindAccountBindingImpl.this.bindingAccount;

            bindingAccountJavaLangObjectNull = (bindingAccount) != (null);
            if (bindingAccountJavaLangObjectNull) {
                // setAccount notifies BR.account, which sets bit 0x4 and schedules a pass that
                // writes the same text back. TextViewBindingAdapter.setText returns early when the
                // contents are unchanged, so this does not loop.
                bindingAccount.setAccount(((java.lang.String) (callbackArg0)));
            }
        }
    };

    public AccountFragmentBindAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountFragmentBindAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, index 0, is observed: the BindingAccount registered in
        // setBindingAccount, whose property changes arrive in onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            );
        this.submitButton.setTag(null);
        this.accountInput.setTag(null);
        this.clearIcon.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Callback ids are 1 for text changes, 2 for the clear icon and 3 for submit; handleClick
        // and handleAfterTextChanged rely on these values.
        mClearCallback = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 2);
        mSubmitCallback = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 3);
        mTextChangedCallback = new com.galtenor.user.account.generated.callback.AfterTextChanged(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 triggers the listener setup. The masks 0x15 and 0x19 both include it, so
                // the text and the enabled state are applied on the same pass.
                mDirtyFlags = 0x10L;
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
        if (com.galtenor.user.account.BR.bindingAccount == variableId) {
            setBindingAccount((com.galtenor.user.account.data.BindingAccount) variable);
        }
        else if (com.galtenor.user.account.BR.handler == variableId) {
            setHandler((com.galtenor.user.account.ui.bind.FragmentBindAccount.BindClickHandler) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setBindingAccount(com.galtenor.user.account.data.BindingAccount BindingAccount) {
        // Registers the new object as local field 0 and stops observing the previous one, so only
        // the current account drives rebinds.
        updateRegistration(0, BindingAccount);
        this.bindingAccount = BindingAccount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.galtenor.user.account.BR.bindingAccount);
        super.requestRebind();
    }
    @Override
    public void setHandler(com.galtenor.user.account.ui.bind.FragmentBindAccount.BindClickHandler Handler) {
        this.handler = Handler;
        synchronized(this) {
            // No mask in executeBindings tests bit 0x2. The handler is read when a click or text
            // change happens, not bound to any view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.galtenor.user.account.BR.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onBindingAccountChanged((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onBindingAccountChanged(com.galtenor.user.account.data.BindingAccount BindingAccount, int fieldId) {
        // BR._all covers every property, so it sets 0x1 like a fresh object, refreshing both the
        // text and the enabled state.
        if (fieldId == com.galtenor.user.account.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == com.galtenor.user.account.BR.account) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == com.galtenor.user.account.BR.empty) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galtenor.user.account.data.BindingAccount bindingAccount = this.bindingAccount;
        com.galtenor.user.account.ui.bind.FragmentBindAccount.BindClickHandler handler = this.handler;
        java.lang.String bindingAccountAccount = null;
        boolean bindingAccountEmpty = false;
        boolean bindingAccountEmptyMBindingAccountGetEmpty = false;

        // 0x1d is 0x1 | 0x4 | 0x8 | 0x10, so the values are read only when something they feed has
        // changed.
        if ((dirtyFlags & 0x1dL) != 0) {
                if ((dirtyFlags & 0x15L) != 0) {
                    if (bindingAccount != null) {
                        bindingAccountAccount = bindingAccount.getAccount();
                    }
                }
                // Mask 0x19 covers 0x1, 0x8 and 0x10, so the empty flag is re-read whenever it
                // could have changed.
                if ((dirtyFlags & 0x19L) != 0) {
                        if (bindingAccount != null) {
                            bindingAccountEmptyMBindingAccountGetEmpty = bindingAccount.isEmpty();
                        }
                    // The button is enabled when the account is not empty. For example, "abc"
                    // gives isEmpty false and enabled true, while "" disables it. With a null
                    // bindingAccount the default false is kept, so the button is enabled.
                    if(!bindingAccountEmptyMBindingAccountGetEmpty) {
                        bindingAccountEmpty = true;
                    }
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.submitButton.setEnabled(bindingAccountEmpty);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            this.submitButton.setOnClickListener(mSubmitCallback);
            // In this adapter the inverse listener runs from onTextChanged and
            // mTextChangedCallback from afterTextChanged. updateButtonState therefore sees the
            // account already updated by the edit.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.accountInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mTextChangedCallback, mAccountInverseListener);
            this.clearIcon.setOnClickListener(mClearCallback);
        }
        // Mask 0x15 covers 0x1, 0x4 and 0x10, so a change to empty alone does not rewrite the
        // text.
        if ((dirtyFlags & 0x15L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountInput, bindingAccountAccount);
        }
    }

    @Override
    public final void handleClick(int callbackArg_1, android.view.View callbackArg_0) {
        switch(callbackArg_1) {
            case 2: {
                // Clear passes the bound BindingAccount, which may be null. Nothing happens
                // without a handler.
                com.galtenor.user.account.data.BindingAccount bindingAccount = this.bindingAccount;
                com.galtenor.user.account.ui.bind.FragmentBindAccount.BindClickHandler handler = this.handler;
                boolean handlerJavaLangObjectNull = false;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.clearAccount(bindingAccount);
                }
                break;
            }
            case 3: {
                com.galtenor.user.account.ui.bind.FragmentBindAccount.BindClickHandler handler = this.handler;
                boolean handlerJavaLangObjectNull = false;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onNextClick();
                }
                break;
            }
        }
    }
    @Override
    public final void handleAfterTextChanged(int callbackArg_1, android.text.Editable callbackArg_0) {
        // Runs after every edit. The id is not checked because 1 is the only text callback.
        com.galtenor.user.account.data.BindingAccount bindingAccount = this.bindingAccount;
        boolean handlerJavaLangObjectNull = false;
        com.galtenor.user.account.ui.bind.FragmentBindAccount.BindClickHandler handler = this.handler;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
            handler.updateButtonState(bindingAccount);
        }
    }

    /**
     * Starts with all bits set until the constructor's invalidateAll narrows it to 0x10.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
