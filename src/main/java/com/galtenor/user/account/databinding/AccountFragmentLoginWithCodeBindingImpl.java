/*
 * Binds a code-login layout that embeds account_layout_login_account. The account is handed to the
 * included binding, and a click on the send button goes to the handler's onLoginClick. Setters and
 * accountText changes set dirty bits. executeBindings takes the bits, rebinds only what matches
 * and then runs the included binding at once. invalidateAll, hasPendingBindings and
 * setLifecycleOwner are forwarded, keeping the included binding in step.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.generated.callback.ViewClickCallback;

public class AccountFragmentLoginWithCodeBindingImpl extends AccountFragmentLoginWithCodeBinding implements ViewClickCallback.ClickHandler {

  private static final ViewDataBinding.IncludedLayouts includes;
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    // Five slots: the root in 0, the button in 1, the include in slot 2, and slots 3 and 4 found
    // by id.
    includes = new ViewDataBinding.IncludedLayouts(5);
    includes.setIncludes(0
        , new String[]{"account_layout_login_account"}
        , new int[]{2}
        , new int[]{R.layout.account_layout_login_account});
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.vcc_checker, 3);
    sViewsWithIds.put(R.id.tv_go_customer, 4);
  }

  private final android.widget.LinearLayout rootLayout;
  private final android.view.View.OnClickListener sendCodeClickListener;
  private final com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding layoutLoginAccount;

  public AccountFragmentLoginWithCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, sViewsWithIds));
  }

  private AccountFragmentLoginWithCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed field, the account in slot 0; codeChecker is located by id, so it has no
    // binding tag to clear.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[3]
    );
    this.sendCodeButton.setTag(null);
    this.layoutLoginAccount = (com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding) bindings[2];
    // Registers the included binding as a child, so its rebinds are scheduled through this
    // binding.
    setContainedBinding(this.layoutLoginAccount);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    this.sendCodeClickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x4 appears in both masks of executeBindings, so it alone forces a full pass; the included
      // binding is invalidated separately.
      mDirtyFlags = 0x4L;
    }
    layoutLoginAccount.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // The included binding's pending work counts, because executeBindings here runs it.
    if (layoutLoginAccount.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (BR.account == variableId) {
      setAccount((com.galtenor.user.account.data.BindingAccount) variable);
    } else if (BR.handler == variableId) {
      setHandler((com.galtenor.user.account.ui.login.FragmentLoginWithCode.LoginButtonListener) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAccount(com.galtenor.user.account.data.BindingAccount Account) {
    // Bit 0x1 makes the next pass hand the account to the included binding again.
    updateRegistration(0, Account);
    this.account = Account;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.account);
    super.requestRebind();
  }

  @Override
  public void setHandler(com.galtenor.user.account.ui.login.FragmentLoginWithCode.LoginButtonListener Handler) {
    // Bit 0x2 is in neither mask of executeBindings; the handler is read only when the button is
    // clicked.
    this.handler = Handler;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.handler);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    layoutLoginAccount.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onChangeAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
    }
    return false;
  }

  private boolean onChangeAccount(com.galtenor.user.account.data.BindingAccount Account, int fieldId) {
    // Only accountText is handled; any other property change on the account returns false and
    // triggers no rebind here.
    if (fieldId == BR.accountText) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.galtenor.user.account.data.BindingAccount Account = account;
    com.galtenor.user.account.ui.login.FragmentLoginWithCode.LoginButtonListener handler = this.handler;

    // Listener wiring happens only on full invalidation.
    if ((dirtyFlags & 0x4L) != 0) {

      this.sendCodeButton.setOnClickListener(sendCodeClickListener);
    }
    // Example: an accountText change gives 0x1, which matches 0x5, so the included binding
    // receives the same account again and refreshes in executeBindingsOn below.
    if ((dirtyFlags & 0x5L) != 0) {

      this.layoutLoginAccount.setAccount(Account);
    }
    // Runs the included binding's pending work immediately, after it has been given the account.
    executeBindingsOn(layoutLoginAccount);
  }

  /**
   * Id 1 is the only source, so sourceId is ignored; the click does nothing while no handler is
   * set.
   */
  @Override
  public final void handleClick(int sourceId, android.view.View callbackArg_0) {
    // handler != null
    boolean handlerJavaLangObjectNull = false;
    com.galtenor.user.account.ui.login.FragmentLoginWithCode.LoginButtonListener handler = this.handler;

    handlerJavaLangObjectNull = (handler) != (null);
    if (handlerJavaLangObjectNull) {


      handler.onLoginClick();
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
