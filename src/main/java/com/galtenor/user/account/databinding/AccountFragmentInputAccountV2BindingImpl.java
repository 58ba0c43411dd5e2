/*
 * Binds the account-input screen's views to a BindingAccount, a click listener and a view model,
 * and sends clicks and edits back to them. Setters and observed-field callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits and updates
 * just the views whose bits are set. Five ViewClickCallback objects and one AfterTextChanged
 * object each carry a numeric id, which handleClick and handleAfterTextChanged switch on. Two
 * inverse listeners write the check box state and the typed text back into the account, whose
 * loadingState LiveData is observed alongside it.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.generated.callback.AfterTextChanged;
import com.galtenor.user.account.generated.callback.ViewClickCallback;

public class AccountFragmentInputAccountV2BindingImpl extends AccountFragmentInputAccountV2Binding implements AfterTextChanged.TextChangeHandler, ViewClickCallback.ClickHandler {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Views located by id rather than by binding tag, each mapped to its slot in the bindings
     * array: slots 10 to 17 come from here, slots 0 to 9 from tagged views.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cv_google_account, 10);
        sViewsWithIds.put(R.id.tv_account_input_app_title, 11);
        sViewsWithIds.put(R.id.ll_input, 12);
        sViewsWithIds.put(R.id.ll_checkbox, 13);
        sViewsWithIds.put(R.id.login_ga_card, 14);
        sViewsWithIds.put(R.id.view_google, 15);
        sViewsWithIds.put(R.id.tv_wx_login, 16);
        sViewsWithIds.put(R.id.free_password_layout, 17);
    }
    /**
     * Tagged views the base class does not expose; they are kept so the constructor can clear
     * their tags, and gaLoginLayout and tvSubtitle are also bound in executeBindings.
     */
    private final android.widget.RelativeLayout containerLayout;
    private final android.widget.RelativeLayout gaLoginLayout;
    private final android.widget.TextView tvSubtitle;
    /**
     * Which listener method each of these ends up calling is chosen by the id passed to its
     * ViewClickCallback, not by the field name; see handleClick.
     */
    private final android.view.View.OnClickListener onPrivacyClick;
    private final android.view.View.OnClickListener onLoginClick;
    private final android.view.View.OnClickListener onSwitchClick;
    private final android.view.View.OnClickListener onForgetClick;
    private final android.view.View.OnClickListener onRegisterClick;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged accountTextWatcher;

    public AccountFragmentInputAccountV2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 18 is the size of the bindings array, covering the tagged slots 0 to 9 and the id-mapped
        // slots 10 to 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includes, sViewsWithIds));
    }
    private AccountFragmentInputAccountV2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the count of observed local fields: the account in slot 0 and its loadingState
        // LiveData in slot 1.
        super(bindingComponent, root, 2
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[3]
            , (androidx.cardview.widget.CardView) bindings[10]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[16]
            , (android.view.View) bindings[15]
            );
        // Clears the layout tags used to locate these views once they have been mapped.
        this.checkBox.setTag(null);
        this.titleText.setTag(null);
        this.submitButton.setTag(null);
        this.inputField.setTag(null);
        this.clearIcon.setTag(null);
        this.eyeIcon.setTag(null);
        this.wechatIcon.setTag(null);
        this.containerLayout = (android.widget.RelativeLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.gaLoginLayout = (android.widget.RelativeLayout) bindings[6];
        this.gaLoginLayout.setTag(null);
        this.tvSubtitle = (android.widget.TextView) bindings[7];
        this.tvSubtitle.setTag(null);
        // Tags the root with this binding so the binding can be found again from the view.
        setRootTag(root);
        // listeners
        this.onPrivacyClick = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 6);
        this.onLoginClick = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 4);
        this.onSwitchClick = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 2);
        this.onForgetClick = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 5);
        this.onRegisterClick = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 3);
        this.accountTextWatcher = new com.galtenor.user.account.generated.callback.AfterTextChanged(this, 1);
        // Marks everything dirty, so the first executeBindings wires all listeners and fills every
        // view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x20 is in every mask tested in executeBindings, so
                // it alone forces a full pass.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while a setter or field change has set a bit that executeBindings has not yet
            // consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns false for ids this layout does not declare, so the caller can tell the variable
        // was ignored.
        boolean variableSet = true;
        if (BR.account == variableId) {
            setAccount((com.galtenor.user.account.data.BindingAccount) variable);
        }
        else if (BR.listener == variableId) {
            setListener((com.galtenor.user.account.ui.entrance.FragmentInputAccount.LoginButtonListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.galtenor.user.account.model.AccountInputViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(com.galtenor.user.account.data.BindingAccount Account) {
        // Moves observation in slot 0 from the old account to the new one before storing it, so
        // property changes on the new account reach onFieldChange.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            // Bit 0x1 makes the next pass re-read the account text, the loading state and the
            // display name.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setListener(com.galtenor.user.account.ui.entrance.FragmentInputAccount.LoginButtonListener Listener) {
        // Bit 0x4 is in no executeBindings mask; handleClick and handleAfterTextChanged read
        // mListener at the moment of the event, so a new listener applies from the next event on.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }
    @Override
    public void setViewModel(com.galtenor.user.account.model.AccountInputViewModel ViewModel) {
        // Bit 0x8 drives only the protocol text on titleText. The view model is not registered for
        // observation, so changes inside it show only after setViewModel is called again.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration or updateLiveDataRegistration;
        // returning true asks for a rebind, false ignores the event.
        switch (localFieldId) {
            case 0 :
                return onChangeAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
            case 1 :
                return onChangeAccountLoadingState((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccount(com.galtenor.user.account.data.BindingAccount Account, int fieldId) {
        // accountText shares bit 0x1 with setAccount, so a text change also re-reads the loading
        // state and the display name.
        if (fieldId == BR.accountText) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.empty) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountLoadingState(androidx.lifecycle.MutableLiveData<java.lang.Boolean> AccountLoadingState, int fieldId) {
        // A LiveData reports each value change with BR._all as the field id.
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
        // Takes and clears the bits under the lock, so bits set during this pass schedule another
        // pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String accountTextString = null;
        java.lang.String accountDisplayName = null;
        boolean accountLoadingStateBoolean = false;
        com.galtenor.user.account.data.BindingAccount Account = mAccount;
        boolean androidxDatabindingViewDataBindingSafeUnboxAccountLoadingStateValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> AccountLoadingState = null;
        com.galtenor.user.account.ui.entrance.FragmentInputAccount.LoginButtonListener listener = mListener;
        com.galtenor.user.account.model.ProtocolTextBuilder viewModelProtocolBuilder = null;
        com.galtenor.user.account.model.AccountInputViewModel viewModel = mViewModel;

        // 0x33 covers account (0x1), loadingState (0x2), empty (0x10) and full invalidation
        // (0x20). A value whose own mask misses stays null or false, but the view update that
        // would use it is skipped by the same mask.
        if ((dirtyFlags & 0x33L) != 0) {

                    // read account.accountText
                    accountTextString = (((dirtyFlags & 0x31L) != 0) && (Account != null)) ? Account.getAccount() : null;
                    // Example: with only loadingState dirty (0x2), accountText and displayName
                    // stay null and their setText calls are skipped by masks 0x31 and 0x21, while
                    // the check box is refreshed.
                    if ((dirtyFlags & 0x23L) != 0) {
                        if (Account != null) {
                            // read account.loadingState
                            AccountLoadingState = Account.getLoadingState();
                        }
                        // Re-registers slot 1 on the current account's LiveData on every such
                        // pass, so replacing the account or its loadingState moves the observer;
                        // with a null LiveData, slot 1 observes nothing.
                        updateLiveDataRegistration(1, AccountLoadingState);


                        if (AccountLoadingState != null) {
                            // read safeUnbox(account.loadingState.value)
                            androidxDatabindingViewDataBindingSafeUnboxAccountLoadingStateValue = ViewDataBinding.safeUnbox(AccountLoadingState.getValue());
                        }
                    }
                    accountLoadingStateBoolean = androidxDatabindingViewDataBindingSafeUnboxAccountLoadingStateValue;
                    // read account.displayName
                    accountDisplayName = (((dirtyFlags & 0x21L) != 0) && (Account != null)) ? Account.getDisplayName() : null;

        }
        // 0x28 is the view model bit together with full invalidation.
        if ((dirtyFlags & 0x28L) != 0) {

                    // read viewModel.protocolBuilder
                    viewModelProtocolBuilder = ((viewModel != null) ? viewModel.getProtocolBuilder() : null);

        }
        if ((dirtyFlags & 0x23L) != 0) {

            // Example: an account change (0x1) matches 0x23 and re-checks the box from
            // loadingState, but an empty change (0x10) does not.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, accountLoadingStateBoolean);
        }
        // Listeners are wired only on full invalidation, which the constructor triggers; the
        // listener objects are final, so later passes need not redo this.
        if ((dirtyFlags & 0x20L) != 0) {

            // checkedChangeListener is the inverse callback that carries user toggles back into
            // account.loadingState.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkedChangeListener);
            this.submitButton.setOnClickListener(onRegisterClick);
            // Attaches accountTextWatcher for after-text events and textChangeListener as the
            // inverse callback that copies typed text into the account.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputField, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, accountTextWatcher, textChangeListener);
            this.clearIcon.setOnClickListener(onSwitchClick);
            this.eyeIcon.setOnClickListener(onForgetClick);
            this.wechatIcon.setOnClickListener(onPrivacyClick);
            this.gaLoginLayout.setOnClickListener(onLoginClick);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            // Hands the protocol builder to TextLinkBinder for titleText; it is null when no view
            // model is set.
            com.galtenor.user.account.binding.TextLinkBinder.bindPrimaryText(this.titleText, viewModelProtocolBuilder);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Runs on an account, empty or full-invalidation change;
            // TextViewBindingAdapter.setText skips text equal to what is shown, so text written
            // back by textChangeListener does not reset the field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputField, accountTextString);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubtitle, accountDisplayName);
        }
    }
    /**
     * Dispatches on the ViewClickCallback id. Each branch does nothing while no listener is set,
     * and ids 6, 2 and 3 pass the current account along, which may be null.
     */
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // account
        com.galtenor.user.account.data.BindingAccount Account = mAccount;
        // listener
        com.galtenor.user.account.ui.entrance.FragmentInputAccount.LoginButtonListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;

        switch(sourceId) {
            case 6: {
                listener = mListener;
                Account = mAccount;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onWxLoginClick(Account);
                }
                break;
            }
            case 4: {
                listener = mListener;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onGoogleLoginClick();
                }
                break;
            }
            case 2: {
                Account = mAccount;
                listener = mListener;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onClearAccountClick(Account);
                }
                break;
            }
            case 5: {
                listener = mListener;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onFreePasswordClick();
                }
                break;
            }
            case 3: {
                Account = mAccount;
                listener = mListener;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onNextClick(Account);
                }
                break;
            }
        }
    }
    /**
     * Reached with id 1 after each edit of inputField. It ignores sourceId and, when a listener is
     * set, hands the current account to onClearPasswordClick.
     */
    @Override
    public final void handleAfterTextChanged(int sourceId , android.text.Editable editable) {
        // account
        com.galtenor.user.account.data.BindingAccount Account = mAccount;
        // listener
        com.galtenor.user.account.ui.entrance.FragmentInputAccount.LoginButtonListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;

        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {

            listener.onClearPasswordClick(Account);
        }
    }
    /**
     * Inverse binding for the check box, which writes isChecked into account.loadingState. Because
     * that LiveData is observed in slot 1, the write returns as a rebind that sets the box to the
     * value it already shows.
     */
    private InverseBindingListener checkedChangeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of account.loadingState.value
            boolean checkBoxChecked = checkBox.isChecked();
            // account != null
            boolean accountJavaLangObjectNull = false;
            // account.loadingState != null
            boolean accountLoadingStateJavaLangObjectNull = false;
            // account.loadingState
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> accountLoadingState = null;
            // account
            com.galtenor.user.account.data.BindingAccount Account = mAccount;

            accountJavaLangObjectNull = (Account) != (null);
            if (accountJavaLangObjectNull) {

                accountLoadingState = Account.getLoadingState();
                accountLoadingStateJavaLangObjectNull = (accountLoadingState) != (null);
                if (accountLoadingStateJavaLangObjectNull) {

                    // MutableLiveData.setValue must run on the main thread, which is where check
                    // box events are delivered.
                    accountLoadingState.setValue(((boolean) (checkBoxChecked)));
                }
            }
        }
    };
    /**
     * Inverse binding for inputField that copies the field's current text into the account; the
     * text is dropped while no account is set.
     */
    private InverseBindingListener textChangeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of account.accountText
            java.lang.String androidxDatabindingAdaptersTextViewBindingAdapterGetTextString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputField);
            // account != null
            boolean accountJavaLangObjectNull = false;
            // account
            com.galtenor.user.account.data.BindingAccount Account = mAccount;

            accountJavaLangObjectNull = (Account) != (null);
            if (accountJavaLangObjectNull) {

                Account.setAccount(((java.lang.String) (androidxDatabindingAdaptersTextViewBindingAdapterGetTextString)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
