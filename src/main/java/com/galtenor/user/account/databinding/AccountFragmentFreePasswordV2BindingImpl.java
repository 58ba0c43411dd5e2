/*
 * Keeps the second free-password layout in step with a BindingAccount, an AccountInputViewModel
 * and a click handler. Changes from setters and from observed objects become bits in mDirtyFlags.
 * Each requested rebind runs executeBindings, which clears the bits and refreshes only the
 * matching views: the eye checkbox from the account's loading state, the input text from the
 * account, and the protocol text from the view model. In the other direction, inverse listeners
 * store checkbox and text edits in the account. Five clicks and one text-change callback are sent
 * by numeric id to the handler; these include a click on an inner layout and two separate
 * close-looking icons.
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

public class AccountFragmentFreePasswordV2BindingImpl extends AccountFragmentFreePasswordV2Binding implements AfterTextChanged.TextChangeHandler, ViewClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * An inner RelativeLayout from slot 6. It has no public field and is kept so its click can
     * reach onLayoutClick.
     */
    @NonNull
    private final RelativeLayout mboundView6;

    @NonNull
    private final View.OnClickListener mCallback4;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;
    @NonNull
    private final TextViewBindingAdapter.AfterTextChanged mCallback5;
    @NonNull
    private final android.view.View.OnClickListener mCallback3;
    @NonNull
    private final android.view.View.OnClickListener mCallback6;
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Runs when cbEye is toggled. The state is dropped when no account or no loading-state live
     * data is present.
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
     * Runs on each edit through the watcher set in executeBindings. With no account bound, nothing
     * is stored.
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
     * Uses the same bit meanings as the first free-password binding: 0x1 account, 0x2 loading
     * state, 0x4 listener, 0x8 view model, 0x10 account property, 0x20 full rebind. The initial
     * all-ones value is overwritten to 0x20 by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;

    static {
        ViewDataBinding.IncludedLayouts foundIncludes = null;
        SparseIntArray foundViewsWithIds = new SparseIntArray();
        // Views without binding expressions fill slots 9 to 15 by id, after the tagged slots 0 to
        // 8.
        foundViewsWithIds.put(R.id.cv_google_account, 9);
        foundViewsWithIds.put(R.id.tv_account_input_app_title, 10);
        foundViewsWithIds.put(R.id.ll_input, 11);
        foundViewsWithIds.put(R.id.ll_checkbox, 12);
        foundViewsWithIds.put(R.id.login_ga_card, 13);
        foundViewsWithIds.put(R.id.view_google, 14);
        foundViewsWithIds.put(R.id.tv_wx_login, 15);
        sIncludes = foundIncludes;
        sViewsWithIds = foundViewsWithIds;
    }

    public AccountFragmentFreePasswordV2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has sixteen slots: 0 to 8 come from layout binding tags, and 9 to 15 from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private AccountFragmentFreePasswordV2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // Slots map to fields by position. For example, slot 2 is ivClose, slot 7 is ivCloseIcon
        // and slot 8 is ivHelp. Slot 6 is not passed here and becomes mboundView6 below.
        super(bindingComponent, root, 2, (android.widget.CheckBox) bindings[4], (android.widget.TextView) bindings[5], (android.widget.Button) bindings[3], (androidx.cardview.widget.CardView) bindings[9], (android.widget.EditText) bindings[1], (android.widget.ImageView) bindings[2], (android.widget.ImageView) bindings[7], (android.widget.ImageView) bindings[8], (android.widget.LinearLayout) bindings[12], (android.widget.FrameLayout) bindings[11], (androidx.cardview.widget.CardView) bindings[13], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[15], (android.view.View) bindings[14]);

        // Clears the binding tags that mapBindings matched, now that every view is found.
        this.cbEye.setTag(null);
        this.doThirdLogin.setTag(null);
        this.freePassNext.setTag(null);
        this.inputData.setTag(null);
        this.ivClose.setTag(null);
        this.ivCloseIcon.setTag(null);
        this.ivHelp.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (RelativeLayout) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);

        // listeners
        this.mCallback6 = new ViewClickCallback(this, 5);
        this.mCallback3 = new ViewClickCallback(this, 3);
        this.mCallback5 = new AfterTextChanged(this, 1);
        this.mCallback2 = new ViewClickCallback(this, 6);
        this.mCallback4 = new ViewClickCallback(this, 4);
        this.mCallback1 = new ViewClickCallback(this, 2);
        // Queues the first pass, whose 0x20 bit attaches the listeners and fills every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any bits with 0x20. Each mask in executeBindings includes 0x20, so every
            // group refreshes.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A lone 0x4 from setListener still reports pending even though no view changes for
            // it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // BR.data is the layout's name for the account. An unrecognised id returns false so the
        // caller knows nothing was set.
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

    @Override
    public void setAccount(@Nullable BindingAccount Account) {
        // Switches slot 0 observation to this account, or stops it when null, before the field
        // changes.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public void setListener(@Nullable FragmentFreePassword.ClickHandler Listener) {
        this.mListener = Listener;
        synchronized (this) {
            // No view is rebound for this. The callbacks read mListener when each event happens.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable AccountInputViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x8 makes executeBindings read getProtocolBuilder again.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the account registered in setAccount; slot 1 is its loading-state live data,
        // registered in executeBindings. A true result schedules a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeAccount((BindingAccount) object, fieldId);
            case 1:
                return onChangeAccountLoadingState((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeAccount(BindingAccount Account, int fieldId) {
        // A change to all properties counts as a new account (0x1): both the checkbox and the text
        // refresh.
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
        // Each new live-data value arrives as BR._all and marks the checkbox for refresh.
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
            // Reading and zeroing under one lock lets concurrent setters add bits for the next
            // pass without losing any.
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

        // Example: when only the account property changes, the flags are 0x10. 0x33 matches, 0x23
        // does not, so the loading state is left alone, and 0x31 matches, so only the text is read
        // again.
        if ((dirtyFlags & 0x33L) != 0) {
            if ((dirtyFlags & 0x23L) != 0) {
                if (account != null) {
                    accountLoadingState = account.getLoadingState();
                }
                // Registration happens even when the value is null, so a replaced account's old
                // live data is no longer observed.
                updateLiveDataRegistration(1, accountLoadingState);

                if (accountLoadingState != null) {
                    accountIsLoadingStateJavaLangBooleanFalse = accountLoadingState.getValue();
                }

                // safeUnbox turns a null Boolean into false, whether the account, its live data or
                // the value was missing.
                accountLoadingStateAccountIsLoadingStateJavaLangBooleanFalseJavaLangObjectNull = ViewDataBinding.safeUnbox(accountIsLoadingStateJavaLangBooleanFalse);
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (account != null) {
                    accountAccount = account.getAccount();
                }
            }
        }
        // protocolBuilder stays null if no view model is bound.
        if ((dirtyFlags & 0x28L) != 0) {
            if (viewModel != null) {
                protocolBuilder = viewModel.getProtocolBuilder();
            }
        }

        if ((dirtyFlags & 0x23L) != 0) {
            // The adapter skips the call when the state already matches, so the inverse listener's
            // write-back does not loop.
            CompoundButtonBindingAdapter.setChecked(this.cbEye, accountLoadingStateAccountIsLoadingStateJavaLangBooleanFalseJavaLangObjectNull);
        }
        // 0x20 is only set by invalidateAll, so listeners are attached once
        if ((dirtyFlags & 0x20L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.cbEye, (CompoundButton.OnCheckedChangeListener) null, cbEyeandroidCheckedAttrChanged);
            this.freePassNext.setOnClickListener(mCallback3);
            TextViewBindingAdapter.setTextWatcher(this.inputData, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, mCallback5, inputDataandroidTextAttrChanged);
            // ivClose gets id 2, which handleClick sends to onClearClick. The onCloseClick call
            // comes from ivCloseIcon (id 5).
            this.ivClose.setOnClickListener(mCallback1);
            this.ivCloseIcon.setOnClickListener(mCallback6);
            this.ivHelp.setOnClickListener(mCallback2);
            // The inner layout from slot 6 gets id 4, which handleClick sends to onLayoutClick.
            this.mboundView6.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // Receives null when no view model is set.
            TextLinkBinder.bindPrimaryText(this.doThirdLogin, protocolBuilder);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The library adapter skips the set when the text is unchanged, so edits written back
            // through the inverse listener are not applied again.
            TextViewBindingAdapter.setText(this.inputData, accountAccount);
        }
    }

    // callback impls
    @Override
    public final void handleClick(int callbackId, View callbackArg_0) {
        // These ids come from the constructor: 2 ivClose, 3 next button, 4 inner layout, 5
        // ivCloseIcon, 6 help icon. Each reads the current mAccount and mListener at click time
        // and does nothing without a listener.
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
                // The layout click and the close click pass no account; the others pass the
                // current one, which may be null.
                listener.onLayoutClick();
            }
        } else if (callbackId == 5) {
            final FragmentFreePassword.ClickHandler listener = mListener;
            if (listener != null) {
                listener.onCloseClick();
            }
        } else if (callbackId == 6) {
            final BindingAccount data = mAccount;
            final FragmentFreePassword.ClickHandler listener = mListener;
            if (listener != null) {
                listener.onHelpClick(data);
            }
        }
    }

    @Override
    public final void handleAfterTextChanged(int callbackId, Editable callbackArg_0) {
        // The only text callback is id 1, so neither the id nor the Editable is used. The inverse
        // listener runs earlier, in onTextChanged, so the account already holds the edited text.
        final BindingAccount data = mAccount;
        final FragmentFreePassword.ClickHandler listener = mListener;
        if (listener != null) {
            listener.onAccountChanged(data);
        }
    }

}
