/*
 * Abstract binding base for a layout with no bound views or variables. It only passes the binding
 * component, root and field count on to ViewDataBinding.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AccountFragmentBindWxBinding extends ViewDataBinding {
    protected AccountFragmentBindWxBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
