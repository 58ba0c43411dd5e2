/*
 * Shows the account string of a BindingAccount in accountText. setAccount stores the account,
 * observes it in slot 0 and sets bit 0x1. The account's notifications set 0x1 for a whole-object
 * change or 0x2 for its account property, and invalidateAll sets 0x4. executeBindings takes and
 * clears the bits under the lock and rewrites the text when any of them is set.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.BR;

public class AccountLayoutLoginAccountBindingImpl extends AccountLayoutLoginAccountBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts and no views found only by id.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public AccountLayoutLoginAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 the root LinearLayout, 1 accountText.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AccountLayoutLoginAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            );
        this.accountText.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full rebind; with 0x4 set the 0x7 tests in executeBindings pass and the text is
                // written on the first pass.
                mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.account == variableId) {
            setAccount((com.galtenor.user.account.data.BindingAccount) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(@Nullable com.galtenor.user.account.data.BindingAccount Account) {
        // Observing slot 0 ties the account's notifications to onFieldChange; as the verify
        // screen's included layout, this receives the account from the parent's executeBindings.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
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
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.account) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Other property ids are ignored and no rebind is scheduled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String accountGetAccount = null;
        com.galtenor.user.account.data.BindingAccount account = mAccount;

        // 0x7 = account 0x1 | account.account change 0x2 | full rebind 0x4; any one of them refreshes
        // the text.
        if ((dirtyFlags & 0x7L) != 0) {



                // With a null account the text value stays null and null is what setText receives.
                if (account != null) {
                    // read account.account
                    accountGetAccount = account.getAccount();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountText, accountGetAccount);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): account
        flag 1 (0x2L): text read by account.getAccount()
        flag 2 (0x4L): full rebind
    flag mapping end*/
}
