/*
 * Binds the phone-number login screen in both directions. The account's phone string drives the
 * phone field, and its loadingState LiveData drives the agree checkbox. User edits to either view
 * flow back through two inverse listeners. A view model supplies the protocol text builder for the
 * status line, and three clicks go to a PhoneLoginClickHandler together with the current account.
 * Setters and observers only set bits in mDirtyFlags and request a rebind; executeBindings
 * snapshots and clears those bits, reads only the values they require, and updates the matching
 * views.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.generated.callback.ViewClickCallback;

public class AccountFragmentMsgLoginBindingImpl extends AccountFragmentMsgLoginBinding implements ViewClickCallback.ClickHandler {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIds;
    static {
        // Nothing is included. The ids below belong to views with no binding expressions, stored
        // in slots 7 to 11.
        includes = null;
        viewIds = new SparseIntArray();
        viewIds.put(R.id.ll_input, 7);
        viewIds.put(R.id.tv_wx_login, 8);
        viewIds.put(R.id.free_password_layout, 9);
        viewIds.put(R.id.iv_free_password, 10);
        viewIds.put(R.id.iv_wx_login, 11);
    }
    private final android.widget.RelativeLayout rootLayout;
    private final android.widget.TextView linkText;
    private final android.view.View.OnClickListener firstClickListener;
    private final android.view.View.OnClickListener secondClickListener;
    private final android.view.View.OnClickListener thirdClickListener;
    /**
     * Runs when the user toggles the checkbox and writes the new checked state into the account's
     * loadingState LiveData. If there is no account, or the account has no LiveData, the toggle is
     * not recorded.
     */
    private androidx.databinding.InverseBindingListener checkedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of agreeCheckBox.isChecked()
            //         is account.getLoadingState().setValue((Boolean) callbackArg_0)
            boolean callbackArg_0 = agreeCheckBox.isChecked();
            // account != null
            boolean accountJavaLangObjectNull = false;
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> accountLoadingState = null;
            com.galtenor.user.account.data.BindingAccount account = mAccount;

            accountJavaLangObjectNull = (account) != (null);
            if (accountJavaLangObjectNull) {
                accountLoadingState = account.getLoadingState();
                // account.getLoadingState() != null
                boolean accountLoadingStateJavaLangObjectNull = false;

                accountLoadingStateJavaLangObjectNull = (accountLoadingState) != (null);
                if (accountLoadingStateJavaLangObjectNull) {
                    accountLoadingState.setValue(((java.lang.Boolean.valueOf(callbackArg_0))));
                }
            }
        }
    };
    /**
     * Runs when the phone field's text changes and stores that text as the account string. If
     * there is no account, the edit stays only in the view.
     */
    private androidx.databinding.InverseBindingListener textListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of TextViewBindingAdapter.getTextString(phoneInput)
            //         is account.setAccount((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneInput);
            com.galtenor.user.account.data.BindingAccount account = mAccount;
            // account != null
            boolean accountJavaLangObjectNull = false;

            accountJavaLangObjectNull = (account) != (null);
            if (accountJavaLangObjectNull) {
                account.setAccount(callbackArg_0);
            }
        }
    };

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (BR.account == variableId) {
                setAccount((com.galtenor.user.account.data.BindingAccount) variable);
            }
            else if (BR.handler == variableId) {
                setHandler((com.galtenor.user.account.ui.login.FragmentPhoneNumberLogin.PhoneLoginClickHandler) variable);
            }
            else if (BR.viewModel == variableId) {
                setViewModel((com.galtenor.user.account.model.AccountInputViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setAccount(com.galtenor.user.account.data.BindingAccount Account) {
        // Moves local field 0 to the new account, so its property changes reach onAccountChange.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setHandler(com.galtenor.user.account.ui.login.FragmentPhoneNumberLogin.PhoneLoginClickHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // No view depends on the handler, because handleClick reads mHandler at the moment of
            // each click.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    @Override
    public void setViewModel(com.galtenor.user.account.model.AccountInputViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 makes the next pass read the protocol builder again and rebind the status text.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public AccountFragmentMsgLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has twelve slots: the root and bound views fill 0 to 6, and the five id-only
        // views fill 7 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, viewIds));
    }
    private AccountFragmentMsgLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields: the account and its loadingState LiveData.
        // Slot map: 1 is the phone input, 2 the icon, 3 the submit button, 4 the checkbox, 5 the
        // status text, and 6 the link text, which this class keeps for itself.
        super(bindingComponent, root, 2
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        this.agreeCheckBox.setTag(null);
        this.statusText.setTag(null);
        this.submitButton.setTag(null);
        this.phoneInput.setTag(null);
        this.iconView.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.linkText = (android.widget.TextView) bindings[6];
        this.linkText.setTag(null);
        setRootTag(root);
        // Callback ids: 1 is the icon (clear account), 2 the submit button (next) and 3 the link
        // text (SIM login).
        firstClickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 1);
        secondClickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 2);
        thirdClickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 alone is a full refresh, because it falls in every mask executeBindings
                // tests (0x33, 0x23, 0x31, 0x28 and 0x20). Every view is therefore rebound.
                mDirtyFlags = 0x20L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onAccountChange((com.galtenor.user.account.data.BindingAccount) object, fieldId);
            case 1 :
                // Local field 1 is the loadingState LiveData, which executeBindings registers.
                return onLiveDataChange((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onAccountChange(com.galtenor.user.account.data.BindingAccount Account, int fieldId) {
        // A BR.value change counts as a new account (0x1), which refreshes both the checkbox and
        // the phone text.
        if (fieldId == BR.value) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // An account string change sets 0x10, which falls in mask 0x31. That rereads
        // account.getAccount() and refreshes the phone text.
        if (fieldId == BR.account) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onLiveDataChange(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LiveData, int fieldId) {
        // Any change to the LiveData arrives as BR._all and sets 0x2. That bit reads the
        // LiveData's value into the checkbox again.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a change made during binding sets fresh
        // bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the account, its LiveData or its value is missing: the
        // checkbox is unchecked and the phone text is null.
        java.lang.Boolean accountLoadingStateGetValue = false;
        java.lang.String accountAccount = null;
        com.galtenor.user.account.data.BindingAccount account = mAccount;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> accountLoadingState = null;
        com.galtenor.user.account.ui.login.FragmentPhoneNumberLogin.PhoneLoginClickHandler handler = mHandler;
        com.galtenor.user.account.model.AccountInputViewModel viewModel = mViewModel;
        com.galtenor.user.account.model.ProtocolTextBuilder viewModelProtocolBuilder = null;
        // 0x33 gathers every bit that needs account data: 0x1 account, 0x2 loadingState, 0x10
        // account string and 0x20 full refresh.
        if ((dirtyFlags & 0x33L) != 0) {
            if ((dirtyFlags & 0x23L) != 0) {
                    if (account != null) {
                        // read account.loadingState
                        accountLoadingState = account.getLoadingState();
                    }
                // Runs even when the LiveData is null. Local field 1 then follows the current
                // account, and the previous account's LiveData is no longer observed.
                updateLiveDataRegistration(1, accountLoadingState);

                if (accountLoadingState != null) {
                    // read account.loadingState.value
                    accountLoadingStateGetValue = accountLoadingState.getValue();
                }
            }
            // 0x31 reads the phone string again for a new account, an account string change or a
            // full refresh. A loadingState change alone (0x2) skips this step.
            if ((dirtyFlags & 0x31L) != 0) {
                    if (account != null) {
                        // read account.account
                        accountAccount = account.getAccount();
                    }
            }
        }
        // 0x28 covers a new view model or a full refresh. If there is no view model, a null
        // builder is passed on.
        if ((dirtyFlags & 0x28L) != 0) {
            if (viewModel != null) {
                // read viewModel.protocolBuilder
                viewModelProtocolBuilder = viewModel.getProtocolBuilder();
            }
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // safeUnbox turns a null Boolean into false, so an unset LiveData value shows as
            // unchecked. For example, a toggle writes the LiveData, its observer sets 0x2, and 0x2
            // & 0x23 applies the same state to the checkbox again.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.agreeCheckBox, androidx.databinding.ViewDataBinding.safeUnbox(accountLoadingStateGetValue));
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // The inverse listeners and the click listeners are attached only on a full refresh.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.agreeCheckBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkedListener);
            this.submitButton.setOnClickListener(secondClickListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, textListener);
            this.iconView.setOnClickListener(firstClickListener);
            this.linkText.setOnClickListener(thirdClickListener);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            com.galtenor.user.account.binding.TextLinkBinder.bindSecondaryText(this.statusText, viewModelProtocolBuilder);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // For example, setAccount sets 0x1, and 0x1 & 0x31 = 0x1, so the new account's string
            // replaces the field text. A null account sets null text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneInput, accountAccount);
        }
    }

    /**
     * The account is passed to the handler as it stands at click time and may be null. A null
     * handler ignores the click.
     */
    public final void handleClick(int callbackId, android.view.View callbackArg_0) {
        com.galtenor.user.account.data.BindingAccount account = mAccount;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        com.galtenor.user.account.ui.login.FragmentPhoneNumberLogin.PhoneLoginClickHandler handler = mHandler;

        switch(callbackId) {
            case 1: {
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.clearAccount(account);
                }
                break;
            }
            case 2: {
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onNextClick(account);
                }
                break;
            }
            case 3: {
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onSimLoginClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): account
        flag 1 (0x2L): account.loadingState
        flag 2 (0x4L): handler
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): account.account
        flag 5 (0x20L): null
    flag mapping end*/
}
