/*
 * Binds the new-password layout: a root LinearLayout, one submit button, two password inputs and
 * an included account layout that is given the account. setAccount and setListener store their
 * value, set a bit in mDirtyFlags and request a rebind. executeBindings snapshots and clears those
 * bits and applies only the marked work. Any click reaching handleClick goes to the listener
 * stored at that moment, whatever the source id.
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
import com.galtenor.user.account.ui.password.FragmentResetPwdNewPwd;

public class AccountFragmentResetPwdNewPwdBindingImpl extends AccountFragmentResetPwdNewPwdBinding implements ViewClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot count 5: slot 0 is the root, 1 the tagged submit button, 2 the included layout's
        // binding, and 3 and 4 the two password inputs found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The include sits in the layout at slot 0, and its binding is stored in slot 2.
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {2},
            new int[] {R.layout.account_layout_login_account});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pi_pwd_one, 3);
        sViewsWithIds.put(R.id.pi_pwd_two, 4);
    }
    // 0x1L = account, 0x2L = listener, 0x4L = click listeners
    private long mDirtyFlags = -1L;
    // views
    private final AccountLayoutLoginAccountBinding mboundView1;
    private final LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mSubmitClickCallback;

    public AccountFragmentResetPwdNewPwdBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills the array once from the inflated tree; the private constructor only
        // casts its entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountFragmentResetPwdNewPwdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed local field, used by the account as field 0.
        super(bindingComponent, root, 1
            , (Button) bindings[1]
            , (PasswordInput) bindings[3]
            , (PasswordInput) bindings[4]
            );
        this.mboundView1 = (AccountLayoutLoginAccountBinding) bindings[2];
        // Links the included binding so that executeBindingsOn can run its work from here.
        setContainedBinding(this.mboundView1);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The mapping tags are cleared once the views are held in fields.
        this.mboundView0.setTag(null);
        this.submitButton.setTag(null);
        // Tags the root with this binding so the binding can be retrieved from the view.
        setRootTag(root);
        // listeners
        mSubmitClickCallback = new ViewClickCallback(this, 1);
        // Swaps the all-ones starting flags for 0x4 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment discards any pending 0x1 or 0x2 bit, but 0x4 alone passes the 0x5
                // test, so the account is still pushed to the included layout.
                mDirtyFlags = 0x4L;
        }
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work exists if this binding has any bit set or, failing that, if the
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
        // Returns false for an id it does not own; a value of the wrong type fails the cast with
        // ClassCastException.
        if (BR.account == variableId) {
            setAccount((BindingAccount) variable);
        }
        else if (BR.listener == variableId) {
            setListener((FragmentResetPwdNewPwd.SubmitHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(BindingAccount Account) {
        // Observes the account as local field 0, so its change events come back through
        // onFieldChange.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            // Set under the lock executeBindings uses for its snapshot, so the bit survives into
            // the next pass if it arrives late.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setListener(FragmentResetPwdNewPwd.SubmitHandler Listener) {
        // The listener gets no observer and its 0x2 bit is never tested: with flags 0x2, both
        // masks give 0 and only the included binding runs.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included layout observes with the same owner.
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
        // Only BR._all marks the account dirty and returns true; a single-property id returns
        // false.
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
            // Taking and zeroing the flags under one lock keeps a concurrent setter's bit from
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BindingAccount account = mAccount;
        FragmentResetPwdNewPwd.SubmitHandler listener = mListener;
        // Reached after invalidateAll; the one callback object is reused on every such pass.
        if ((dirtyFlags & 0x4L) != 0) {
            this.submitButton.setOnClickListener(mSubmitClickCallback);
        }
        // 0x5 is account or click bits: 0x1 after setAccount or 0x4 after invalidateAll both send
        // the current account, even when it is null.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView1.setAccount(account);
        }
        // Always runs, so the included layout's own pending changes are applied on every pass.
        executeBindingsOn(mboundView1);
    }

    @Override
    public final void handleClick(int sourceId , View callbackArg_0) {
        // Read once per click; a null listener leaves the click with no effect.
        FragmentResetPwdNewPwd.SubmitHandler listener = mListener;
        if (listener != null) {
            listener.onSubmit();
        }
    }
}
