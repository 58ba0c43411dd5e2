/*
 * Binds the password-login screen. It passes the account object down to an included account layout
 * and sends three view clicks to a PwdLoginClickHandler. The setters record what changed as bits
 * in dirtyFlags and then request a rebind. executeBindings later takes and clears those bits under
 * the instance lock and runs only the updates they select. Changes inside the account reach
 * onFieldChange once setAccount has registered the account as local field 0. The handler is read
 * when each click happens, so replacing it needs no view update.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.generated.callback.ViewClickCallback;

public class AccountFragmentLoginWithPwdBindingImpl extends AccountFragmentLoginWithPwdBinding implements ViewClickCallback.ClickHandler {

    /**
     * The root (slot 0) includes account_layout_login_account, and that layout's binding is stored
     * in slot 4 of the six-slot bindings array.
     */
    private static final IncludedLayouts includes;
    private static final SparseIntArray viewIds;
    static {
        includes = new IncludedLayouts(6);
        includes.setIncludes(0,
            new String[] {"account_layout_login_account"},
            new int[] {4},
            new int[] {R.layout.account_layout_login_account});
        // Views listed here have an id but no binding expression. The password input is found by
        // its id and stored in slot 5.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.pi_pwd, 5);
    }
    private final android.widget.LinearLayout rootLayout;
    private final AccountLayoutLoginAccountBinding loginAccountLayout;
    private final android.view.View.OnClickListener firstClickListener;
    private final android.view.View.OnClickListener secondClickListener;
    private final android.view.View.OnClickListener thirdClickListener;

    /**
     * Returns false for any variable id this layout does not use, so the caller can tell the
     * variable was ignored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (BR.account == variableId) {
                setAccount((com.galtenor.user.account.data.BindingAccount) variable);
            }
            else if (BR.handler == variableId) {
                setHandler((com.galtenor.user.account.ui.login.FragmentLoginWithPwd.PwdLoginClickHandler) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setAccount(com.galtenor.user.account.data.BindingAccount Account) {
        // Moves observation of local field 0 to the new account. Its later property changes then
        // reach onAccountChange, and the previous account stops reporting.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setHandler(com.galtenor.user.account.ui.login.FragmentLoginWithPwd.PwdLoginClickHandler Handler) {
        // No view depends on the handler, because handleClick reads mHandler at the moment of each
        // click.
        this.mHandler = Handler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    public AccountFragmentLoginWithPwdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Collects the root, its tagged children and the included binding into a six-slot array,
        // which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewIds));
    }
    private AccountFragmentLoginWithPwdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, which is only the account. The views go to
        // the base class from these slots: 2 is the login button, 5 the password input, 1 the
        // switch-login text and 3 the register text.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (com.galtenor.user.account.controls.PasswordInput) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.loginButton.setTag(null);
        this.loginAccountLayout = (AccountLayoutLoginAccountBinding) bindings[4];
        // Links the included layout's binding to this one, so executeBindings can run its pending
        // work.
        setContainedBinding(this.loginAccountLayout);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.switchLoginText.setTag(null);
        this.registerText.setTag(null);
        setRootTag(root);
        // Each listener carries the callback id that handleClick switches on: 1 for switch-login,
        // 2 for login and 3 for register.
        firstClickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 1);
        secondClickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 2);
        thirdClickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 3);
        // Replaces the all-ones start value with the full-refresh bit. The first executeBindings
        // therefore attaches the listeners and pushes the account.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x4 alone already passes both tests in
                // executeBindings: 0x4 & 0x5 and 0x4 & 0x4 are both non-zero.
                dirtyFlags = 0x4L;
        }
        loginAccountLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Work still queued in the included layout also counts as pending.
        if (loginAccountLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included layout observes its LiveData with the same lifecycle.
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
        // Only a BR.value change marks the account dirty. Any other property id is ignored and
        // returns false, meaning no rebind is needed.
        if (fieldId == BR.value) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock. A change made while the bindings run then
        // sets fresh bits for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.galtenor.user.account.data.BindingAccount account = mAccount;
        com.galtenor.user.account.ui.login.FragmentLoginWithPwd.PwdLoginClickHandler handler = mHandler;
        // 0x5 covers a new or changed account (0x1) and a full refresh (0x4). For example,
        // setAccount alone gives 0x1 & 0x5 = 0x1, so the account is pushed down and the listeners
        // are left alone.
        if ((dirtyFlags & 0x5L) != 0) {
            loginAccountLayout.setAccount(account);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.loginButton.setOnClickListener(secondClickListener);
            this.switchLoginText.setOnClickListener(firstClickListener);
            this.registerText.setOnClickListener(thirdClickListener);
        }
        // Runs the included layout's pending bindings straight after it has received the account.
        executeBindingsOn(loginAccountLayout);
    }

    /**
     * With a null handler every click does nothing. Ids other than 1 to 3 match no case and also
     * do nothing.
     */
    public final void handleClick(int callbackId, android.view.View callbackArg_0) {
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        com.galtenor.user.account.ui.login.FragmentLoginWithPwd.PwdLoginClickHandler handler = mHandler;

        switch(callbackId) {
            case 1: {
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onOtherLoginClick();
                }
                break;
            }
            case 2: {
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onLoginClick();
                }
                break;
            }
            case 3: {
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onVerifyCodeLoginClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): account
        flag 1 (0x2L): handler
        flag 2 (0x4L): null
    flag mapping end*/
}
