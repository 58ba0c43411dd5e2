/*
 * Binds the verify-account screen: a root LinearLayout holding a submit Button, an included
 * login-account layout and a VerifyCodeChecker view. setAccount stores and observes a
 * BindingAccount and hands it to the included binding. setListener stores a VerifyClickHandler
 * that submit clicks reach through mCallback3 and handleClick. Each setter ORs a bit into
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits, applies
 * only the parts they cover and runs the included binding in the same pass.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.BR;

public class AccountFragmentVerifyAccountBindingImpl extends AccountFragmentVerifyAccountBinding implements com.galtenor.user.account.generated.callback.ViewClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to the four binding slots; the include under slot 0, the root, is stored in slot 2
        // as a binding of account_layout_login_account.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {2},
            new int[] {com.galtenor.user.account.R.layout.account_layout_login_account});
        sViewsWithIds = new android.util.SparseIntArray();
        // vcc_checker carries no binding expression, so it is found by id and placed in slot 3 for
        // the superclass constructor.
        sViewsWithIds.put(com.galtenor.user.account.R.id.vcc_checker, 3);
    }
    // views
    @NonNull
    private final com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public AccountFragmentVerifyAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 4-element array: 0 root, 1 button, 2
        // included binding, 3 checker.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AccountFragmentVerifyAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[1]
            , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[3]
            );
        this.submitButton.setTag(null);
        this.mboundView2 = (com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding) bindings[2];
        setContainedBinding(this.mboundView2);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 1);
        // Sets the full-rebind bit so the first executeBindings attaches the click listener and
        // forwards the account, even before any setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.account == variableId) {
            setAccount((com.galtenor.user.account.data.BindingAccount) variable);
        }
        else if (BR.listener == variableId) {
            setListener((com.galtenor.user.account.ui.bind.FragmentVerifyAccount.VerifyClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(@Nullable com.galtenor.user.account.data.BindingAccount Account) {
        // Moves slot 0 observation to the new account; later notifications from it arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable com.galtenor.user.account.ui.bind.FragmentVerifyAccount.VerifyClickHandler Listener) {
        // The listener is not observed; handleClick reads mListener at click time, so a new
        // listener takes effect on the next click.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccount(com.galtenor.user.account.data.BindingAccount Account, int fieldId) {
        // Only a whole-object notification (BR._all) marks the account dirty here; a BR.account
        // property change returns false, and the included binding, which observes the same
        // account, refreshes its text itself.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a setter running during this pass sets
            // fresh bits for the next pass instead of being cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galtenor.user.account.data.BindingAccount account = mAccount;
        com.galtenor.user.account.ui.bind.FragmentVerifyAccount.VerifyClickHandler listener = mListener;
        if ((dirtyFlags & 0x4L) != 0) {

            this.submitButton.setOnClickListener(mCallback3);
        }
        // 0x5 = account 0x1 | full rebind 0x4; for example after setAccount the flags are 0x1, 0x1
        // & 0x5 is nonzero and the account is forwarded.
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView2.setAccount(account);
        }
        executeBindingsOn(mboundView2);
    }
    // callback impls
    @Override
    public final void handleClick(int callbackId, android.view.View callbackArg_0) {
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        com.galtenor.user.account.ui.bind.FragmentVerifyAccount.VerifyClickHandler listener = mListener;
        // callbackId is not checked because this binding creates only the one callback; with no
        // listener set the click does nothing.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
            listener.onVerifyClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): account
        flag 1 (0x2L): listener
        flag 2 (0x4L): full rebind
    flag mapping end*/
}
