/*
 * Declares the password input binding: its four public views (EditText, clear icon, visibility
 * icon, FrameLayout container) and the bindable listener and password fields. The setters are
 * abstract; the subclass stores, observes and rebinds the values.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingPassword;

public abstract class AccountLayoutPasswordInputBinding extends ViewDataBinding {
    @NonNull
    public final EditText passwordEdit;
    @NonNull
    public final ImageView clearIcon;
    @NonNull
    public final ImageView visibilityIcon;
    @NonNull
    public final FrameLayout container;
    @Bindable
    protected PasswordInput.PasswordListener mPasswordListener;
    @Bindable
    protected BindingPassword mPassword;

    /**
     * Returns the stored password, null until setPassword is called with an object; the listener
     * has no getter here.
     */
    public BindingPassword getPassword() {
        return mPassword;
    }

    protected AccountLayoutPasswordInputBinding(Object _bindingComponent, View _root, int _localFieldCount
        , EditText passwordEdit
        , ImageView clearIcon
        , ImageView visibilityIcon
        , FrameLayout container
    ) {
        // _localFieldCount tells the base how many observable slots the subclass will register.
        super(_bindingComponent, _root, _localFieldCount);
        this.passwordEdit = passwordEdit;
        this.clearIcon = clearIcon;
        this.visibilityIcon = visibilityIcon;
        this.container = container;
    }
    public abstract void setPasswordListener(@Nullable PasswordInput.PasswordListener PasswordListener);
    public abstract void setPassword(@Nullable BindingPassword Password);
}
