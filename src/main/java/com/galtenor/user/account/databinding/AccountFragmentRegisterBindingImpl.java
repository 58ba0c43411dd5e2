/*
 * Binds the registration screen. The account goes to an included account layout, its phone string
 * goes to the verify-code checker, and the single submit button calls the SubmitHandler. Setters
 * and account property changes mark bits in mDirtyFlags and request a rebind. executeBindings
 * takes and clears those bits, runs only the updates they select, and then runs the included
 * layout's bindings.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.generated.callback.ViewClickCallback;

public class AccountFragmentRegisterBindingImpl extends AccountFragmentRegisterBinding implements ViewClickCallback.ClickHandler {

    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIds;
    static {
        // The root (slot 0) includes account_layout_login_account, and that layout's binding goes
        // to slot 3. tv_go_customer is an id-only view in slot 4 and serves as tipText.
        includes = new IncludedLayouts(5);
        includes.setIncludes(0,
            new String[] {"account_layout_login_account"},
            new int[] {3},
            new int[] {R.layout.account_layout_login_account});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.tv_go_customer, 4);
    }
    private final android.widget.LinearLayout rootLayout;
    private final com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding loginAccountLayout;
    private final android.view.View.OnClickListener clickListener;

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (BR.account == variableId) {
                setAccount((com.galtenor.user.account.data.BindingAccount) variable);
            }
            else if (BR.registerHandler == variableId) {
                setHandler((com.galtenor.user.account.ui.register.FragmentRegister.SubmitHandler) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setAccount(com.galtenor.user.account.data.BindingAccount Account) {
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setHandler(com.galtenor.user.account.ui.register.FragmentRegister.SubmitHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.registerHandler);
        super.requestRebind();
    }

    public AccountFragmentRegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewIds));
    }
    private AccountFragmentRegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the account. Slots: 2 is the submit button, 4 the tip text and
        // 1 the code checker.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[1]
            );
        this.submitButton.setTag(null);
        this.loginAccountLayout = (AccountLayoutLoginAccountBinding) bindings[3];
        setContainedBinding(this.loginAccountLayout);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.codeChecker.setTag(null);
        setRootTag(root);
        // The only listener uses id 1, and handleClick does not check the id.
        clickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone is a full refresh, because it falls in the masks 0xd, 0x8 and 0x9.
                // Every update therefore runs.
                mDirtyFlags = 0x8L;
        }
        loginAccountLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (loginAccountLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwards the owner so the included layout observes its LiveData with the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        loginAccountLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onAccountChange((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onAccountChange(com.galtenor.user.account.data.BindingAccount Account, int fieldId) {
        // A whole-object, value or account-string change counts as a new account (0x1). That
        // refreshes both the included layout and the checker.
        if (fieldId == BR._all || fieldId == BR.value || fieldId == BR.account) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // A displayName change sets 0x4, which reads the account string into the checker again but
        // leaves the included layout alone: 0x4 & 0xd = 0x4, while 0x4 & 0x9 = 0.
        if (fieldId == BR.displayName) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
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
        java.lang.String accountAccount = null;
        com.galtenor.user.account.data.BindingAccount account = mAccount;
        com.galtenor.user.account.ui.register.FragmentRegister.SubmitHandler handler = mHandler;
        // 0xd is 0x1 | 0x4 | 0x8: a new account, a displayName change, or a full refresh.
        if ((dirtyFlags & 0xdL) != 0) {
                if (account != null) {
                    // read account.account
                    accountAccount = account.getAccount();
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.submitButton.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.loginAccountLayout.setAccount(account);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // If the account is null, the checker receives a null phone number.
            com.galtenor.user.account.controls.VerifyCodeChecker.setPhoneNumOf(this.codeChecker, accountAccount);
        }
        executeBindingsOn(loginAccountLayout);
    }

    /**
     * There is only one clickable view, so the callback id is not checked. A null handler ignores
     * the click.
     */
    public final void handleClick(int callbackId, android.view.View callbackArg_0) {
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        com.galtenor.user.account.ui.register.FragmentRegister.SubmitHandler handler = mHandler;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
            handler.submit();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): account
        flag 1 (0x2L): handler
        flag 2 (0x4L): account.displayName
        flag 3 (0x8L): null
    flag mapping end*/
}
