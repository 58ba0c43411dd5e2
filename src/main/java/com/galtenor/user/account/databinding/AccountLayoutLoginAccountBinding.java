/*
 * Declares the login-account binding's public accountText view and its protected, bindable
 * mAccount field; setAccount is abstract, and the subclass stores and observes the account and
 * schedules the text refresh.
 */
package com.galtenor.user.account.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;

public abstract class AccountLayoutLoginAccountBinding extends ViewDataBinding {
    @NonNull
    public final TextView accountText;
    @Bindable
    protected BindingAccount mAccount;

    protected AccountLayoutLoginAccountBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView accountText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accountText = accountText;
    }
    public abstract void setAccount(@Nullable com.galtenor.user.account.data.BindingAccount Account);
}
