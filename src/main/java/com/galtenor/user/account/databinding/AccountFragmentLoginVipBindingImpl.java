/*
 * Binds a VIP login layout that includes account_layout_login_account. The account is passed down
 * to the included binding, its text goes to a VerifyCodeChecker, and a button click is forwarded
 * to the handler. Setters and account property changes set bits in mDirtyFlags. executeBindings
 * consumes the bits, updates only the matching views and then runs the included binding in the
 * same pass. invalidateAll, hasPendingBindings and setLifecycleOwner are forwarded to the included
 * binding, keeping both bindings in step.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.generated.callback.ViewClickCallback;

public class AccountFragmentLoginVipBindingImpl extends AccountFragmentLoginVipBinding implements ViewClickCallback.ClickHandler {

  private static final ViewDataBinding.IncludedLayouts includes;
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    // Six binding slots: the root in slot 0 includes account_layout_login_account in slot 3, and
    // slots 4 and 5 are views found by id.
    includes = new ViewDataBinding.IncludedLayouts(6);
    includes.setIncludes(0
        , new String[]{"account_layout_login_account"}
        , new int[]{3}
        , new int[]{R.layout.account_layout_login_account});
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.tv_login_info, 4);
    sViewsWithIds.put(R.id.tv_go_customer, 5);
  }

  private final android.widget.LinearLayout rootLayout;
  private final android.view.View.OnClickListener loginClickListener;
  private final com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding layoutLoginAccount;

  public AccountFragmentLoginVipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, sViewsWithIds));
  }

  private AccountFragmentLoginVipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed local field: the account, in slot 0.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[1]
    );
    this.loginButton.setTag(null);
    this.layoutLoginAccount = (com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding) bindings[3];
    // Registers the included binding as a child, so its rebinds are scheduled through this
    // binding.
    setContainedBinding(this.layoutLoginAccount);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.codeChecker.setTag(null);
    setRootTag(root);
    // listeners
    this.loginClickListener = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x8 is in every mask of executeBindings, so it forces a full pass; the included binding
      // has its own flags and is invalidated as well.
      mDirtyFlags = 0x8L;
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
    // Pending work in the included binding counts too, since executeBindings here is what runs it.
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
      setHandler((com.galtenor.user.account.ui.login.FragmentVipLogin.LoginClickHandler) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAccount(com.galtenor.user.account.data.BindingAccount Account) {
    // Moves observation in slot 0 to the new account; bit 0x1 feeds it to both the included layout
    // and the code checker.
    updateRegistration(0, Account);
    this.account = Account;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.account);
    super.requestRebind();
  }

  @Override
  public void setHandler(com.galtenor.user.account.ui.login.FragmentVipLogin.LoginClickHandler Handler) {
    // Bit 0x2 is tested by no branch of executeBindings; handleClick reads the handler only when
    // the button is clicked.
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
    // Forwards the owner to the included binding as well.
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
    // Example: an accountText change sets 0x1, so the next pass passes the account to the included
    // layout (mask 0x9) and re-reads its text for the checker (mask 0xd).
    if (fieldId == BR.accountText) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    } else if (fieldId == BR.empty) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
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
    java.lang.String accountAccount = null;
    com.galtenor.user.account.data.BindingAccount Account = account;
    com.galtenor.user.account.ui.login.FragmentVipLogin.LoginClickHandler handler = this.handler;

    // 0xd is account, empty or full invalidation; with a null account the checker receives null.
    if ((dirtyFlags & 0xdL) != 0) {

      // read account.account
      accountAccount = ((Account != null) ? Account.getAccount() : null);
    }
    if ((dirtyFlags & 0x8L) != 0) {

      // Wired only on full invalidation, since the listener object is final.
      this.loginButton.setOnClickListener(loginClickListener);
    }
    if ((dirtyFlags & 0x9L) != 0) {

      this.layoutLoginAccount.setAccount(Account);
    }
    if ((dirtyFlags & 0xdL) != 0) {

      com.galtenor.user.account.controls.VerifyCodeChecker.setPhoneNumOf(this.codeChecker, accountAccount);
    }
    // Runs the included binding's pending bindings now, after it has received the account, instead
    // of waiting for its own frame.
    executeBindingsOn(layoutLoginAccount);
  }

  /**
   * Id 1 is the only source, so sourceId is not examined; the click does nothing while no handler
   * is set.
   */
  @Override
  public final void handleClick(int sourceId, android.view.View callbackArg_0) {
    // handler != null
    boolean handlerJavaLangObjectNull = false;
    com.galtenor.user.account.ui.login.FragmentVipLogin.LoginClickHandler handler = this.handler;

    handlerJavaLangObjectNull = (handler) != (null);
    if (handlerJavaLangObjectNull) {


      handler.onLoginClick();
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
