/*
 * Binds the full account-entry screen. The input field is bound to a BindingAccount's text, a
 * checkbox is bound two-way to the account's loadingState LiveData, and a title TextView shows the
 * view model's ProtocolTextBuilder. Four clickable views and a text watcher report to a
 * LoginButtonListener. Setters and observed changes set bits in mDirtyFlags and request a rebind;
 * executeBindings snapshots and clears the bits, re-reads only the values whose bits are set and
 * writes only the affected views. Two objects are observed: the account as local field 0 and its
 * loadingState LiveData as field 1, which is re-registered whenever the account is re-read. Input
 * goes back to the model through two inverse listeners, while clicks and edits are dispatched by
 * source id and read mListener and mAccount when they fire.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.binding.TextLinkBinder;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.generated.callback.AfterTextChanged;
import com.galtenor.user.account.generated.callback.ViewClickCallback;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.model.ProtocolTextBuilder;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;

public class AccountFragmentInputAccountBindingImpl extends AccountFragmentInputAccountBinding implements AfterTextChanged.TextChangeHandler, ViewClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludedLayouts = null;
        sViewsWithIds = new SparseIntArray();
        // The three views looked up by id occupy slots 8, 9 and 10 of the eleven-slot bindings
        // array that the constructor reads.
        sViewsWithIds.put(R.id.ll_input, 8);
        sViewsWithIds.put(R.id.tv_wx_login, 9);
        sViewsWithIds.put(R.id.free_password_layout, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    // listeners
    private final android.view.View.OnClickListener clickListener4;
    private final android.view.View.OnClickListener clickListener2;
    private final android.view.View.OnClickListener clickListener5;
    private final android.view.View.OnClickListener clickListener3;
    private final TextViewBindingAdapter.AfterTextChanged afterTextChangedListener;
    /**
     * This is the inverse of the checkbox binding: it writes the checked state into
     * account.loadingState through setValue, which must run on the main thread. The write is
     * skipped when the account or its LiveData is null. A successful write notifies field 1, which
     * sets 0x2 and rebinds the checkbox to the same value.
     */
    private InverseBindingListener checkBoxandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of account.loadingState.value
            boolean callbackArg_0 = checkBox.isChecked();
            // localize variables for thread safety
            // account.loadingState
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> accountLoadingState = null;
            // account.loadingState != null
            boolean accountLoadingStateJavaLangObjectNull = false;
            // account
            BindingAccount account = mAccount;
            // account != null
            boolean accountJavaLangObjectNull = false;



            accountJavaLangObjectNull = (account) != (null);
            if (accountJavaLangObjectNull) {




                // read account.loadingState
                accountLoadingState = account.getLoadingState();
                // read account.loadingState != null
                accountLoadingStateJavaLangObjectNull = (accountLoadingState) != (null);
                if (accountLoadingStateJavaLangObjectNull) {






                    accountLoadingState.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * This is the inverse of the text binding: it copies the input field's string into
     * account.setAccount and drops it while no account is set.
     */
    private InverseBindingListener inputTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of account.account
            String callbackArg_0 = TextViewBindingAdapter.getTextString(inputField);
            // localize variables for thread safety
            // account
            BindingAccount account = mAccount;
            // account != null
            boolean accountJavaLangObjectNull = false;



            accountJavaLangObjectNull = (account) != (null);
            if (accountJavaLangObjectNull) {




                account.setAccount(((String) (callbackArg_0)));
            }
        }
    };

    public AccountFragmentInputAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 11 views, slots 0 to 10, which the private constructor
        // casts to the root layout and the superclass's ten view fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludedLayouts, sViewsWithIds));
    }
    private AccountFragmentInputAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 observed local fields are the account (0) and its loadingState LiveData (1).
        super(bindingComponent, root, 2
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.checkBox.setTag(null);
        this.titleText.setTag(null);
        this.submitButton.setTag(null);
        this.inputField.setTag(null);
        this.clearIcon.setTag(null);
        this.eyeIcon.setTag(null);
        this.wechatIcon.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        clickListener4 = new ViewClickCallback(this, 4);
        clickListener2 = new ViewClickCallback(this, 2);
        clickListener5 = new ViewClickCallback(this, 5);
        clickListener3 = new ViewClickCallback(this, 3);
        afterTextChangedListener = new AfterTextChanged(this, 1);
        // This leaves only 0x20 set, so the first pass binds every view and attaches all
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is present in every mask executeBindings tests, so this single bit forces a
                // complete rebind.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.account == variableId) {
            setAccount((BindingAccount) variable);
        }
        else if (BR.listener == variableId) {
            setListener((FragmentInputAccount.LoginButtonListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.galtenor.user.account.model.AccountInputViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setAccount(@Nullable BindingAccount Account) {
        // Observing the new account as field 0 lets its _all and accountEmpty notifications reach
        // onChangeAccount.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            // 0x1 appears in masks 0x23 and 0x31, so a new account re-reads both loadingState,
            // re-registering its LiveData, and the text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    public void setListener(@Nullable FragmentInputAccount.LoginButtonListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // No mask in executeBindings includes 0x4; the handlers read mListener at event time,
            // so nothing on screen changes.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.galtenor.user.account.model.AccountInputViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 appears only in mask 0x28, so a new view model refreshes just the title text.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the account and field 1 is its loadingState LiveData; an unknown id reports
        // no change.
        switch (localFieldId) {
            case 0 :
                return onChangeAccount((BindingAccount) object, fieldId);
            case 1 :
                return onChangeAccountLoadingState((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccount(BindingAccount Account, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.accountEmpty) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountLoadingState(androidx.lifecycle.MutableLiveData<java.lang.Boolean> AccountLoadingState, int fieldId) {
        // Any LiveData value change arrives as _all and sets 0x2, which only mask 0x23 contains,
        // so only the checkbox is refreshed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are snapshotted and cleared under the lock, so bits set by a setter during
            // this pass schedule another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String accountAccount = null;
        // safeUnbox(account.loadingState.value)
        boolean accountLoadingStateValue = false;
        // localize variables for thread safety
        // account
        BindingAccount account = mAccount;
        // account != null
        boolean accountJavaLangObjectNull = false;
        // account.loadingState
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> accountLoadingState = null;
        // listener
        FragmentInputAccount.LoginButtonListener listener = mListener;
        // viewModel.protocolBuilder
        ProtocolTextBuilder viewModelProtocolBuilder = null;
        // viewModel
        AccountInputViewModel viewModel = mViewModel;

        // 0x33 is the union of the two account masks. For example, a loadingState change sets only
        // 0x2: 0x2 & 0x23 is non-zero but 0x2 & 0x31 is zero, so only the checkbox value is read.
        if ((dirtyFlags & 0x33L) != 0) {



                // account != null
                accountJavaLangObjectNull = (account) != (null);
            if ((dirtyFlags & 0x23L) != 0) {

                    if (accountJavaLangObjectNull) {
                        // read account.loadingState
                        accountLoadingState = account.getLoadingState();
                    }
                    // This runs even when accountLoadingState is null. Switching to a null account
                    // or a null LiveData therefore drops the observer on the previous LiveData,
                    // and any new LiveData is observed as field 1.
                    updateLiveDataRegistration(1, accountLoadingState);


                    // read safeUnbox(account.loadingState.value)
                    accountLoadingStateValue = androidx.databinding.ViewDataBinding.safeUnbox((accountLoadingState != null) ? accountLoadingState.getValue() : null);
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    if (accountJavaLangObjectNull) {
                        // read account.account
                        accountAccount = account.getAccount();
                    }
            }
        }

        // A null view model leaves the builder null, and that null is still passed to
        // bindPrimaryText.
        if ((dirtyFlags & 0x28L) != 0) {

                if ((viewModel) != (null)) {

                        // read viewModel.protocolBuilder
                        viewModelProtocolBuilder = viewModel.getProtocolBuilder();
                }
        }
        if ((dirtyFlags & 0x23L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, accountLoadingStateValue);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            TextLinkBinder.bindPrimaryText(this.titleText, viewModelProtocolBuilder);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // Only the inverse listener is attached to the checked-change path, so taps are pushed
            // into loadingState and no plain OnCheckedChangeListener is set.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkBoxandroidCheckedAttrChanged);
            this.submitButton.setOnClickListener(clickListener3);
            // After each edit the watcher calls afterTextChangedListener (id 1) and
            // inputTextListener, so typed text reaches both the listener and account.account.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputField, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)afterTextChangedListener, inputTextListener);
            this.clearIcon.setOnClickListener(clickListener2);
            this.eyeIcon.setOnClickListener(clickListener4);
            this.wechatIcon.setOnClickListener(clickListener5);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputField, accountAccount);
        }
    }
    // callback impls
    @Override
    public final void handleClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // account
        BindingAccount account = mAccount;
        // listener
        FragmentInputAccount.LoginButtonListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        // With no listener set every click is ignored. The account passed on is the one held at
        // click time and may be null.
        switch(sourceId) {
            case 4: {

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {




                    // The eyeIcon callback passes no account.
                    listener.onFreePasswordClick();
                }
                break;
            }
            case 2: {

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {




                    listener.onClearAccountClick(account);
                }
                break;
            }
            case 5: {

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {




                    listener.onWxLoginClick(account);
                }
                break;
            }
            case 3: {

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {




                    listener.onNextClick(account);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    @Override
    public final void handleAfterTextChanged(int sourceId , android.text.Editable callbackArg_0) {
        // localize variables for thread safety
        // account
        BindingAccount account = mAccount;
        // listener
        FragmentInputAccount.LoginButtonListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {




            // Runs after every edit of the input field and reports the current account to
            // onClearPasswordClick. sourceId is not checked because 1 is the only text callback
            // id.
            listener.onClearPasswordClick(account);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
