/*
 * Binds the verification-code layout: a root LinearLayout, a submit button, a verify-code checker
 * and an included account layout that receives the account. The two setters store their value, set
 * a bit in mDirtyFlags and request a rebind. executeBindings takes and clears the bits under a
 * lock and applies only the marked work. Any click in handleClick goes to the listener's onNext,
 * read at click time.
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
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.generated.callback.ViewClickCallback;
import com.galtenor.user.account.ui.password.FragmentResetPwdVerifyCode;

public class AccountFragmentResetPwdVerifyCodeBindingImpl extends AccountFragmentResetPwdVerifyCodeBinding implements ViewClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 the root, 1 the tagged submit button, 2 the included layout's binding, 3
        // the checker found by its id.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The include belongs to the layout at slot 0, and its binding goes into slot 2.
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {2},
            new int[] {R.layout.account_layout_login_account});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vcc_checker, 3);
    }
    // 0x1L = account, 0x2L = listener, 0x4L = click listeners
    private long mDirtyFlags = -1L;
    // views
    private final AccountLayoutLoginAccountBinding mboundView1;
    private final LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mSubmitClickCallback;

    public AccountFragmentResetPwdVerifyCodeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The slot count 4 must match the highest index the private constructor reads, 3, plus
        // one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AccountFragmentResetPwdVerifyCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field is reserved, taken by the account as field 0.
        super(bindingComponent, root, 1
            , (Button) bindings[1]
            , (VerifyCodeChecker) bindings[3]
            );
        this.mboundView1 = (AccountLayoutLoginAccountBinding) bindings[2];
        // Makes the included binding a child so executeBindingsOn can drive it.
        setContainedBinding(this.mboundView1);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Mapping tags are cleared now that the views are held in fields.
        this.mboundView0.setTag(null);
        this.submitButton.setTag(null);
        // Tags the root with this binding for lookup from the view.
        setRootTag(root);
        // listeners
        mSubmitClickCallback = new ViewClickCallback(this, 1);
        // Replaces the all-ones starting flags with 0x4 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 drops any pending account or listener bit, yet 0x4 still passes
                // the 0x5 test, so the account is sent again.
                mDirtyFlags = 0x4L;
        }
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's own bits are checked first; the included binding is consulted only if
            // they are all clear.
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
        // An id it does not know returns false; a wrongly typed value throws ClassCastException at
        // the cast.
        if (BR.account == variableId) {
            setAccount((BindingAccount) variable);
        }
        else if (BR.listener == variableId) {
            setListener((FragmentResetPwdVerifyCode.NextHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(BindingAccount Account) {
        // Registering as local field 0 routes the account's change events to onFieldChange.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            // The lock matches executeBindings, so a bit set after its snapshot is kept for the
            // following pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setListener(FragmentResetPwdVerifyCode.NextHandler Listener) {
        // The listener is not observed and 0x2 is never tested: a pass with flags 0x2 only runs
        // the included binding.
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
        // The included binding is given the same owner so both observe alike.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the account, field 0, is watched; other ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeAccount((BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccount(BindingAccount Account, int fieldId) {
        // BR._all sets 0x1 and returns true; any narrower property id returns false and changes
        // nothing.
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
            // The snapshot and reset share one lock, so a concurrent setter's bit is never lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BindingAccount account = mAccount;
        FragmentResetPwdVerifyCode.NextHandler listener = mListener;
        // The same callback object is attached again only on passes that follow invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            this.submitButton.setOnClickListener(mSubmitClickCallback);
        }
        // With flags 0x1 or 0x4 the mask test is nonzero and the current account, possibly null,
        // is pushed down.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView1.setAccount(account);
        }
        // Runs regardless of flags so the included layout applies its own pending changes.
        executeBindingsOn(mboundView1);
    }

    @Override
    public final void handleClick(int sourceId , View callbackArg_0) {
        // Fetched per click; a null listener means the click does nothing.
        FragmentResetPwdVerifyCode.NextHandler listener = mListener;
        if (listener != null) {
            listener.onNext();
        }
    }
}
