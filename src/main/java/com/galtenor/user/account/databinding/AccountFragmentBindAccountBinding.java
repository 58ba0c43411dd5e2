/*
 * Abstract binding base for the bind-account fragment layout. It exposes the submit button,
 * account input, clear icon and input container as public final fields. It also holds the
 * @Bindable handler and BindingAccount variables, which the generated implementation fills in
 * through the abstract setters.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.bind.FragmentBindAccount;

public abstract class AccountFragmentBindAccountBinding extends ViewDataBinding {
    @Bindable
    protected FragmentBindAccount.BindClickHandler handler;
    @Bindable
    protected BindingAccount bindingAccount;

  public final android.widget.Button submitButton;
  public final android.widget.EditText accountInput;
  public final android.widget.ImageView clearIcon;
  public final android.widget.FrameLayout inputContainer;

    /**
     * The view references come from the subclass's bindings array. _localFieldCount is the number
     * of observables the subclass watches: one in the implementation, the BindingAccount.
     */
    protected AccountFragmentBindAccountBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button submitButton
        , android.widget.EditText accountInput
        , android.widget.ImageView clearIcon
        , android.widget.FrameLayout inputContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.accountInput = accountInput;
        this.clearIcon = clearIcon;
        this.inputContainer = inputContainer;
    }

    public abstract void setHandler(FragmentBindAccount.BindClickHandler handler);

    public abstract void setBindingAccount(BindingAccount bindingAccount);
    /**
     * Returns whatever the last setBindingAccount stored, null until one is set.
     */
    public BindingAccount getBindingAccount() {
        return bindingAccount;
    }

}
