/*
 * Binds the free-password layout to a BindingAccount, an AccountInputViewModel and a click
 * handler, in both directions. Setters and observer callbacks only record what changed as bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits under the
 * lock and updates just the views whose inputs changed. View events come back two ways: inverse
 * binding listeners copy the checkbox state and typed text into the account, and numbered
 * callbacks route clicks and edits by id to the handler. The account is observed in slot 0 and its
 * loading-state live data in slot 1.
 */
package com.galtenor.user.account.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.binding.TextLinkBinder;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.generated.callback.AfterTextChanged;
import com.galtenor.user.account.generated.callback.ViewClickCallback;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.model.ProtocolTextBuilder;
import com.galtenor.user.account.ui.entrance.FragmentFreePassword;

public class AccountFragmentFreePasswordBindingImpl extends AccountFragmentFreePasswordBinding implements AfterTextChanged.TextChangeHandler, ViewClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root RelativeLayout, taken from slot 0 of the mapped view array; it has no public field.
     */
    @NonNull
    private final RelativeLayout mboundView0;

    @NonNull
    private final View.OnClickListener mCallback5;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;
    @NonNull
    private final TextViewBindingAdapter.AfterTextChanged mCallback3;
    @NonNull
    private final android.view.View.OnClickListener mCallback4;
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Fires when cbEye is toggled. With no account, or an account without loading-state live data,
     * the new state is dropped rather than stored.
     */
    @NonNull
    private InverseBindingListener cbEyeandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the checkbox state back into the account's live data
            boolean isLoadingState = cbEye.isChecked();
            final BindingAccount data = mAccount;
            final boolean dataIsLoadingState = data != null;
            final MutableLiveData<Boolean> dataLoadingState = dataIsLoadingState ? data.getLoadingState() : null;
            final boolean dataLoadingStateJavaLangObjectNull = dataLoadingState != null;

            if (dataLoadingStateJavaLangObjectNull) {
                dataLoadingState.setValue(isLoadingState);
            }
        }
    };
    /**
     * Run by the text watcher that executeBindings attaches, on each edit. With no account bound,
     * the text stays only in the view.
     */
    @NonNull
    private InverseBindingListener inputDataandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the typed text back into the account
            String accountJavaLangObjectNull = TextViewBindingAdapter.getTextString(inputData);
            final BindingAccount data = mAccount;
            final boolean dataAccountJavaLangObjectNull = data != null;

            if (dataAccountJavaLangObjectNull) {
                data.setAccount(accountJavaLangObjectNull);
            }
        }
    };
    /**
     * Bits of pending changes: 0x1 account replaced, 0x2 loading-state value changed, 0x4 listener
     * set, 0x8 view model set, 0x10 the account's account property changed, 0x20 full rebind. It
     * starts with every bit set, but the constructor's invalidateAll replaces that value with
     * 0x20.
     */
    private long mDirtyFlags = -1L;

    static {
        ViewDataBinding.IncludedLayouts foundIncludes = null;
        SparseIntArray foundViewsWithIds = new SparseIntArray();
        // Views with no binding expression are found by id and placed after the tagged slots:
        // ll_input goes in 8 and tv_wx_login in 9.
        foundViewsWithIds.put(R.id.ll_input, 8);
        foundViewsWithIds.put(R.id.tv_wx_login, 9);
        sIncludes = foundIncludes;
        sViewsWithIds = foundViewsWithIds;
    }

    public AccountFragmentFreePasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has ten slots: 0 to 7 come from the layout's binding tags, and 8 and 9 from
        // the ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private AccountFragmentFreePasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // The layout fixes the slot order; for example, slot 1 holds inputData and slot 3 holds
        // freePassNext. The 2 makes the base class track two observable fields.
        super(bindingComponent, root, 2, (android.widget.CheckBox) bindings[4], (android.widget.TextView) bindings[5], (android.widget.Button) bindings[3], (android.widget.EditText) bindings[1], (android.widget.ImageView) bindings[2], (android.widget.ImageView) bindings[6], (android.widget.ImageView) bindings[7], (android.widget.FrameLayout) bindings[8], (android.widget.TextView) bindings[9]);

        // Clears the binding tags that mapBindings matched, now that each view has been found.
        this.cbEye.setTag(null);
        this.doThirdLogin.setTag(null);
        this.freePassNext.setTag(null);
        this.inputData.setTag(null);
        this.ivClear.setTag(null);
        this.ivClose.setTag(null);
        this.ivHelp.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);

        // listeners
        this.mCallback5 = new ViewClickCallback(this, 5);
        // Each callback carries an id that handleClick or handleAfterTextChanged switches on.
        // Field numbers differ from these ids: mCallback1 carries 3, which sends the next button
        // to onNextClick.
        this.mCallback3 = new AfterTextChanged(this, 1);
        this.mCallback2 = new ViewClickCallback(this, 2);
        this.mCallback4 = new ViewClickCallback(this, 4);
        this.mCallback1 = new ViewClickCallback(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so only 0x20 remains. Every mask tested in executeBindings
            // includes 0x20, so all view groups refresh.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including a listener change that updates no view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // The account's layout variable is named data, so BR.data routes to setAccount. An unknown
        // id returns false and changes nothing.
        if (BR.data == variableId) {
            setAccount((BindingAccount) variable);
        } else if (BR.listener == variableId) {
            setListener((FragmentFreePassword.ClickHandler) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((AccountInputViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setAccount(@Nullable BindingAccount Account) {
        // Moves observation of slot 0 to the new account, and a null account stops it, so property
        // changes on the current account reach onFieldChange.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    public void setListener(@Nullable FragmentFreePassword.ClickHandler Listener) {
        this.mListener = Listener;
        synchronized (this) {
            // Only marks the listener as changed. No view reads it during binding, because each
            // callback reads mListener when its event fires.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    public void setViewModel(@Nullable AccountInputViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x8 makes executeBindings read the protocol builder again and rebind
            // doThirdLogin.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers match the registrations: 0 comes from setAccount and 1 from
        // updateLiveDataRegistration in executeBindings. Returning true makes the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeAccount((BindingAccount) object, fieldId);
            case 1:
                return onChangeAccountLoadingState((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeAccount(BindingAccount Account, int fieldId) {
        // A notice covering all properties is treated like a new account (0x1), which refreshes
        // both the checkbox and the text.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.account) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAccountLoadingState(MutableLiveData<Boolean> AccountLoadingState, int fieldId) {
        // A new live-data value arrives as BR._all and sets 0x2, which refreshes the checkbox.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means changes arriving during this pass set
            // fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean accountLoadingStateAccountIsLoadingStateJavaLangBooleanFalseJavaLangObjectNull = false;
        java.lang.String accountAccount = null;
        FragmentFreePassword.ClickHandler listener = mListener;
        AccountInputViewModel viewModel = mViewModel;
        BindingAccount account = mAccount;
        MutableLiveData<Boolean> accountLoadingState = null;
        java.lang.Boolean accountIsLoadingStateJavaLangBooleanFalse = null;
        ProtocolTextBuilder protocolBuilder = null;

        // 0x33 covers every input to the account-derived values. For example, after setAccount
        // alone the flags are 0x1, so both inner blocks run, while the view-model block (0x28) and
        // the listener block (0x20) are skipped.
        if ((dirtyFlags & 0x33L) != 0) {
            if ((dirtyFlags & 0x23L) != 0) {
                if (account != null) {
                    accountLoadingState = account.getLoadingState();
                }
                // This runs even when the account or its live data is null, so slot 1 always
                // follows the current account's live data and stops observing an old one.
                updateLiveDataRegistration(1, accountLoadingState);

                if (accountLoadingState != null) {
                    accountIsLoadingStateJavaLangBooleanFalse = accountLoadingState.getValue();
                }

                // A missing account, missing live data or null value all unbox to false, which
                // leaves the checkbox unchecked.
                accountLoadingStateAccountIsLoadingStateJavaLangBooleanFalseJavaLangObjectNull = ViewDataBinding.safeUnbox(accountIsLoadingStateJavaLangBooleanFalse);
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (account != null) {
                    accountAccount = account.getAccount();
                }
            }
        }
        // Only a new view model or a full rebind reads the protocol builder again; it stays null
        // when no view model is set.
        if ((dirtyFlags & 0x28L) != 0) {
            if (viewModel != null) {
                protocolBuilder = viewModel.getProtocolBuilder();
            }
        }

        if ((dirtyFlags & 0x23L) != 0) {
            // The library adapter changes the state only when it differs, so the inverse listener
            // writing the same value back does not start a loop.
            CompoundButtonBindingAdapter.setChecked(this.cbEye, accountLoadingStateAccountIsLoadingStateJavaLangBooleanFalseJavaLangObjectNull);
        }
        // 0x20 is only set by invalidateAll, so listeners are attached once
        if ((dirtyFlags & 0x20L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.cbEye, (CompoundButton.OnCheckedChangeListener) null, cbEyeandroidCheckedAttrChanged);
            this.freePassNext.setOnClickListener(mCallback1);
            TextViewBindingAdapter.setTextWatcher(this.inputData, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, mCallback3, inputDataandroidTextAttrChanged);
            this.ivClear.setOnClickListener(mCallback2);
            this.ivClose.setOnClickListener(mCallback4);
            this.ivHelp.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // TextLinkBinder sets doThirdLogin's text and receives null when no view model is
            // bound.
            TextLinkBinder.bindPrimaryText(this.doThirdLogin, protocolBuilder);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // With no account this passes null. The library adapter skips the set when the content
            // is unchanged, so text already written back through the inverse listener is not
            // applied again.
            TextViewBindingAdapter.setText(this.inputData, accountAccount);
        }
    }

    // callback impls
    @Override
    public final void handleClick(int callbackId, View callbackArg_0) {
        // The constructor assigns these ids: 2 clear icon, 3 next button, 4 close icon, 5 help
        // icon. mAccount and mListener are read at click time, so the latest setters apply; with
        // no listener the click is ignored.
        if (callbackId == 2) {
            final BindingAccount data = mAccount;
            final FragmentFreePassword.ClickHandler listener = mListener;
            if (listener != null) {
                listener.onClearClick(data);
            }
        } else if (callbackId == 3) {
            final BindingAccount data = mAccount;
            final FragmentFreePassword.ClickHandler listener = mListener;
            if (listener != null) {
                listener.onNextClick(data);
            }
        } else if (callbackId == 4) {
            final FragmentFreePassword.ClickHandler listener = mListener;
            if (listener != null) {
                // Close is the only click here that passes no account.
                listener.onCloseClick();
            }
        } else if (callbackId == 5) {
            final BindingAccount data = mAccount;
            final FragmentFreePassword.ClickHandler listener = mListener;
            if (listener != null) {
                listener.onHelpClick(data);
            }
        }
    }

    @Override
    public final void handleAfterTextChanged(int callbackId, Editable callbackArg_0) {
        // There is only one text callback (id 1), so neither the id nor the edited text is used.
        // The library watcher runs the inverse listener in onTextChanged, before this call, so the
        // account already holds the new text.
        final BindingAccount data = mAccount;
        final FragmentFreePassword.ClickHandler listener = mListener;
        if (listener != null) {
            listener.onAccountChanged(data);
        }
    }

}
