/*
 * Declares the friend-pay screen's data binding. It keeps final references to nine views passed in
 * by the subclass constructor, plus the bound FriendsPayViewModel. setViewModel is abstract, so a
 * concrete subclass decides how a new model is stored and when the views are refreshed.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.kxqp.gs.model.FriendsPayViewModel;

public abstract class FragmentFriendsPayBinding extends ViewDataBinding {

    public final ImageView backButton;
    public final EditText phoneEdit;
    public final TextView submitButton;
    public final TextView titleText;
    public final RelativeLayout topBar;
    public final TextView accountText;
    public final TextView amountDesText;
    public final TextView phoneButton;
    public final TextView phoneButtonDesText;

    /**
     * The subclass reads this on every rebind and every click. It stays null until setViewModel
     * runs.
     */
    @Bindable protected FriendsPayViewModel viewModel;

    protected FragmentFriendsPayBinding(Object bindingComponent, View view, int localFieldCount,
        ImageView backButton, EditText phoneEdit, TextView submitButton, TextView titleText,
        RelativeLayout topBar, TextView accountText, TextView amountDesText, TextView phoneButton,
        TextView phoneButtonDesText) {
        // localFieldCount tells ViewDataBinding how many observable fields to track. The concrete
        // subclass passes 0.
        super(bindingComponent, view, localFieldCount);
        this.backButton = backButton;
        this.phoneEdit = phoneEdit;
        this.submitButton = submitButton;
        this.titleText = titleText;
        this.topBar = topBar;
        this.accountText = accountText;
        this.amountDesText = amountDesText;
        this.phoneButton = phoneButton;
        this.phoneButtonDesText = phoneButtonDesText;
    }

    public abstract void setViewModel(FriendsPayViewModel viewModel);
}
