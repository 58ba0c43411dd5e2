/*
 * Binds an account-entry screen: it fills an EditText from a BindingAccount, enables the submit
 * button from that account's empty state, and reports clicks and text edits to a
 * LoginButtonListener. Setters and observed property changes OR bits into mDirtyFlags and request
 * a rebind. executeBindings later takes and clears those bits and touches only the views whose
 * bits are set. Text the user types flows back into the account through an inverse listener. Click
 * and after-text events are routed by source id into handleClick and handleAfterTextChanged, which
 * read mListener and mAccount at the moment the event fires.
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
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.generated.callback.AfterTextChanged;
import com.galtenor.user.account.generated.callback.ViewClickCallback;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;

public class AccountFragmentInputAccountBakBindingImpl extends AccountFragmentInputAccountBakBinding implements AfterTextChanged.TextChangeHandler, ViewClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludedLayouts = null;
        sViewsWithIds = new SparseIntArray();
        // Only the input container is looked up by id, at slot 4 of the five-slot bindings array
        // that the constructor reads.
        sViewsWithIds.put(R.id.ll_input, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    // listeners
    private final android.view.View.OnClickListener clickListener3;
    /**
     * This is the two-way path from the EditText back to the model: on each text change it copies
     * the current string into account.setAccount, and while no account is set the edit is stored
     * nowhere.
     */
    private InverseBindingListener inputListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of account.account
            String callbackArg_0 = TextViewBindingAdapter.getTextString(inputData);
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
    private final TextViewBindingAdapter.AfterTextChanged afterTextChangedListener;
    private final android.view.View.OnClickListener clickListener2;

    public AccountFragmentInputAccountBakBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings builds a five-element view array, slots 0 to 4, which the private
        // constructor casts to the submit button, input field, clear icon, input container and
        // root layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludedLayouts, sViewsWithIds));
    }
    private AccountFragmentInputAccountBakBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; only the account is registered, as field
        // 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            );
        this.submitButton.setTag(null);
        this.inputData.setTag(null);
        this.clearIcon.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        clickListener3 = new ViewClickCallback(this, 3);
        afterTextChangedListener = new AfterTextChanged(this, 1);
        clickListener2 = new ViewClickCallback(this, 2);
        // This leaves only the 0x10 bit set, so the first executeBindings attaches the listeners
        // and binds every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // It assigns rather than ORs: 0x10 is included in every mask executeBindings
                // tests, so this single bit makes one pass redo all bindings and re-attach the
                // listeners.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any id other than account or listener, so the variable is reported as
        // not belonging to this binding.
        if (BR.account == variableId) {
            setAccount((BindingAccount) variable);
        }
        else if (BR.listener == variableId) {
            setListener((FragmentInputAccount.LoginButtonListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setAccount(@Nullable BindingAccount Account) {
        // Registers the new account as local field 0, replacing any earlier registration, so that
        // its property notifications arrive in onFieldChange.
        updateRegistration(0, Account);
        this.mAccount = Account;
        synchronized(this) {
            // Bit 0x1 is part of both the 0x15 and 0x19 masks, so a new account makes the next
            // pass re-read both the text and the enabled state.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    public void setListener(@Nullable FragmentInputAccount.LoginButtonListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // No mask in executeBindings tests 0x2, because the listener is read when an event
            // arrives rather than bound to a view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the account registered in setAccount; any other field id reports no
                // change.
                return onChangeAccount((BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccount(BindingAccount Account, int fieldId) {
        // Each notified property maps to its own bit: _all to 0x1, accountEmpty to 0x4 and
        // logoShow to 0x8. Other properties return false and trigger no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.accountEmpty) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.logoShow) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and zeroed under the lock, so a setter that runs during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String accountAccount = null;
        boolean accountAccountEmpty = false;
        // localize variables for thread safety
        // account != null
        boolean accountJavaLangObjectNull = false;
        // account
        BindingAccount account = mAccount;
        // listener
        FragmentInputAccount.LoginButtonListener listener = mListener;

        // 0x1d is the union of the two masks below. For example, after setAccount only 0x1 is set,
        // so 0x1 & 0x1d is non-zero and both the text and the enabled value are read.
        if ((dirtyFlags & 0x1dL) != 0) {



                // account != null
                accountJavaLangObjectNull = (account) != (null);
            // The text depends on the account itself (0x1), its accountEmpty property (0x4) and a
            // full rebind (0x10); with a null account the string stays null.
            if ((dirtyFlags & 0x15L) != 0) {

                    if (accountJavaLangObjectNull) {
                        // read account.account
                        accountAccount = account.getAccount();
                    }
            }
            // The enabled state depends on the account (0x1), its logoShow property (0x8) and a
            // full rebind. With a null account isEmpty is never called, so the false default is
            // negated to true.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (accountJavaLangObjectNull) {
                        // read account.empty
                        accountAccountEmpty = account.isEmpty();
                    }

                    // read !account.empty (true while there is no account)
                    accountAccountEmpty = !accountAccountEmpty;
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.submitButton.setEnabled(accountAccountEmpty);
        }
        // Listeners are attached only on the full-rebind bit, so ordinary model changes never
        // replace them.
        if ((dirtyFlags & 0x10L) != 0) {

            this.submitButton.setOnClickListener(clickListener3);
            // After each edit, the watcher forwards afterTextChanged to callback id 1 and also
            // fires inputListener, so the typed text is written back to the account.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputData, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)afterTextChangedListener, inputListener);
            this.clearIcon.setOnClickListener(clickListener2);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputData, accountAccount);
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



        // sourceId is the id given to each ViewClickCallback in the constructor. With no listener
        // set, a click does nothing, and the account handed on may be null.
        switch(sourceId) {
            case 3: {

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {




                    // Passes the account held at click time, not the one read in the last binding
                    // pass.
                    listener.onNextClick(account);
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




            // Runs after every edit of the input field and hands the current account, possibly
            // null, to onClearPasswordClick. sourceId is not checked because 1 is the only text
            // callback id.
            listener.onClearPasswordClick(account);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
