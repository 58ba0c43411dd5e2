/*
 * Binds the reset-password layout: a root LinearLayout, a tip text, a submit button, a password
 * input and an included account layout whose binding receives the account. The setters store the
 * account or the click handler, set a bit in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits and applies only what they mark. Clicks on the two views reach
 * handleClick with an id and go to whichever handler is stored at click time, so replacing the
 * handler needs no rebind.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.user.account.R;
import com.galtenor.user.account.BR;
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.generated.callback.ViewClickCallback;
import com.galtenor.user.account.ui.entrance.FragmentResetPassword;

public class AccountFragmentResetPasswordBindingImpl extends AccountFragmentResetPasswordBinding implements ViewClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five binding slots: 0 is the root, 1 and 2 the tagged tip text and submit button, 3 the
        // included layout's binding and 4 the password input found by its id.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The include lives inside the layout at slot 0, and its binding is stored in slot 3.
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {3},
            new int[] {R.layout.account_layout_login_account});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pi_pwd, 4);
    }
    // 0x1L = account, 0x2L = handler, 0x4L = click listeners
    private long mDirtyFlags = -1L;
    // views
    private final AccountLayoutLoginAccountBinding mboundView1;
    private final LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mSubmitClickCallback;
    private final View.OnClickListener mTipClickCallback;

    public AccountFragmentResetPasswordBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree once and fills the array that the private
        // constructor casts from, so the count must be the highest slot used plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountFragmentResetPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; only the account, registered as field 0,
        // uses it.
        super(bindingComponent, root, 1
            , (Button) bindings[2]
            , (PasswordInput) bindings[4]
            , (TextView) bindings[1]
            );
        this.mboundView1 = (AccountLayoutLoginAccountBinding) bindings[3];
        // Attaches the included binding to this one; executeBindings later drives it through
        // executeBindingsOn.
        setContainedBinding(this.mboundView1);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tags that mapBindings relied on, now that the views are held in fields.
        this.mboundView0.setTag(null);
        this.submitButton.setTag(null);
        this.tipText.setTag(null);
        // Tags the root view with this binding so the binding can be found from the view.
        setRootTag(root);
        // listeners
        mSubmitClickCallback = new ViewClickCallback(this, 2);
        // These numbers are the ids handleClick switches on: 1 for the tip text, 2 for the submit
        // button.
        mTipClickCallback = new ViewClickCallback(this, 1);
        // Replaces the all-ones starting flags with 0x4 and schedules the first pass, which
        // attaches the click listeners and, through the 0x5 test, hands the account to the
        // included layout.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 or 0x2 bit is dropped; the account
                // still reaches the included layout because 0x4 alone passes the 0x5 test in
                // executeBindings.
                mDirtyFlags = 0x4L;
        }
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is owed; the included layout is asked only when this
            // binding is clean.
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
        // Unknown ids return false, and a value of the wrong type makes the cast throw
        // ClassCastException.
        if (BR.account == variableId) {
            setAccount((BindingAccount) variable);
        }
        else if (BR.listener == variableId) {
            // The listener variable is routed to setHandler, whose field is the one handleClick
            // reads.
            setHandler((FragmentResetPassword.ResetButtonListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(BindingAccount Account) {
        // Registering under local field 0 makes later changes to the account arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings takes, so a set that lands
            // after its snapshot is kept for the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setHandler(FragmentResetPassword.ResetButtonListener Handler) {
        // No observer is registered for the handler, and its bit is never tested in
        // executeBindings. With only 0x2 set, both 0x2 & 0x4 and 0x2 & 0x5 are 0, so the pass only
        // runs the included binding.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included binding observes with the same owner as this one.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the account, is observed; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeAccount((BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccount(BindingAccount Account, int fieldId) {
        // Only a whole-object change marks the account dirty: BR._all sets 0x1 and returns true,
        // while a single-property id returns false and leaves the flags unchanged.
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
            // Reading and clearing under one lock means a bit set by a concurrent setter is either
            // in this snapshot or left for the next pass, never lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BindingAccount account = mAccount;
        FragmentResetPassword.ResetButtonListener handler = this.mHandler;
        // The callbacks are fixed objects, so they are attached only on passes that follow
        // invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            this.submitButton.setOnClickListener(mSubmitClickCallback);
            this.tipText.setOnClickListener(mTipClickCallback);
        }
        // 0x5 joins the account and click bits: flags 0x1 from a new account or 0x4 from
        // invalidateAll both give a nonzero result.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView1.setAccount(account);
        }
        // Runs the included binding's pending work even when no bit here was set.
        executeBindingsOn(mboundView1);
    }

    @Override
    public final void handleClick(int sourceId , View callbackArg_0) {
        FragmentResetPassword.ResetButtonListener handler;
        // The handler is read afresh on each click, and a null handler makes the click do nothing.
        switch(sourceId) {
            case 1: {
                handler = this.mHandler;
                if (handler != null) {
                    handler.onTipClick();
                }
                break;
            }
            case 2: {
                handler = this.mHandler;
                if (handler != null) {
                    handler.onSubmitClick();
                }
                break;
            }
        }
    }
}
