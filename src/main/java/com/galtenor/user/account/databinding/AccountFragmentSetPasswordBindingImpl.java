/*
 * Binds the set-password layout: a root LinearLayout, confirm and cancel buttons, a password input
 * and an included account layout that is handed the account. The setters store their value, mark a
 * bit in mDirtyFlags and request a rebind. executeBindings takes and clears the bits and applies
 * only the marked work. Button clicks reach handleClick with an id and are sent to the listener
 * stored at that moment.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.user.account.R;
import com.galtenor.user.account.BR;
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.generated.callback.ViewClickCallback;
import com.galtenor.user.account.ui.password.FragmentSetPassword;

public class AccountFragmentSetPasswordBindingImpl extends AccountFragmentSetPasswordBinding implements ViewClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five slots: 0 the root, 1 the confirm button, 2 the cancel button, 3 the included
        // layout's binding and 4 the password input found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The include sits in the layout at slot 0 and its binding is kept in slot 3.
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {3},
            new int[] {R.layout.account_layout_login_account});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pi_pwd, 4);
    }
    // 0x1L = account, 0x2L = listener, 0x4L = click listeners
    private long mDirtyFlags = -1L;
    // views
    private final AccountLayoutLoginAccountBinding mboundView1;
    private final LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCancelClickCallback;
    private final View.OnClickListener mConfirmClickCallback;

    public AccountFragmentSetPasswordBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills all five slots in one walk of the tree; the private constructor then
        // casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountFragmentSetPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves one observed local field, taken by the account as field 0.
        super(bindingComponent, root, 1
            , (Button) bindings[1]
            , (Button) bindings[2]
            , (PasswordInput) bindings[4]
            );
        this.mboundView1 = (AccountLayoutLoginAccountBinding) bindings[3];
        // Joins the included binding to this one so executeBindingsOn can drive it.
        setContainedBinding(this.mboundView1);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Both buttons' mapping tags are cleared once the fields hold them.
        this.cancelButton.setTag(null);
        this.confirmButton.setTag(null);
        // Tags the root with this binding so it can be found from the view.
        setRootTag(root);
        // listeners
        mCancelClickCallback = new ViewClickCallback(this, 2);
        // The ids match the cases in handleClick: 1 for confirm, 2 for cancel.
        mConfirmClickCallback = new ViewClickCallback(this, 1);
        // Replaces the all-ones starting flags with 0x4 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning drops any pending 0x1 or 0x2 bit; 0x4 alone still passes the 0x5 test,
                // so the account is sent again.
                mDirtyFlags = 0x4L;
        }
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work exists when this binding has any bit set or, failing that, when the
            // included binding does.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Unknown ids give false; a wrongly typed value makes the cast throw ClassCastException.
        if (BR.account == variableId) {
            setAccount((BindingAccount) variable);
        }
        else if (BR.passwordListener == variableId) {
            setListener((FragmentSetPassword.PasswordClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(BindingAccount Account) {
        // Observes the account as local field 0, so its changes return through onFieldChange.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            // Set under the lock executeBindings uses, so a late bit carries over to the next
            // pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setListener(FragmentSetPassword.PasswordClickHandler Listener) {
        // No observer and no flag test: with flags 0x2, both masks give 0 and the new listener is
        // simply read on the next click.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies under passwordListener, the id this setter is reached by in setVariable.
        notifyPropertyChanged(BR.passwordListener);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included binding observes the same lifecycle.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only registration; other ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeAccount((BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccount(BindingAccount Account, int fieldId) {
        // Only BR._all marks the account dirty and returns true; a single-property change returns
        // false and leaves the flags alone.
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
            dirtyFlags = mDirtyFlags;
            // Snapshot and reset share one lock so no concurrent bit is lost.
            mDirtyFlags = 0;
        }
        BindingAccount account = mAccount;
        FragmentSetPassword.PasswordClickHandler listener = mListener;
        // Both callbacks are fixed objects, attached only on passes that follow invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            this.confirmButton.setOnClickListener(mConfirmClickCallback);
            this.cancelButton.setOnClickListener(mCancelClickCallback);
        }
        // 0x5 unites account and click bits: flags 0x1 or 0x4 both send the current account, even
        // if it is null.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView1.setAccount(account);
        }
        // Always runs, so the included layout's own pending changes are applied on every pass.
        executeBindingsOn(mboundView1);
    }

    @Override
    public final void handleClick(int sourceId , View callbackArg_0) {
        FragmentSetPassword.PasswordClickHandler listener;
        // The listener is read on each click, and a null one makes either button do nothing.
        switch(sourceId) {
            case 1: {
                listener = mListener;
                if (listener != null) {
                    listener.onConfirmClick();
                }
                break;
            }
            case 2: {
                listener = mListener;
                if (listener != null) {
                    listener.onCancelClick();
                }
                break;
            }
        }
    }
}
