/*
 * Binds the friend-pay screen's views to a FriendsPayViewModel: two text fields sync both ways,
 * and three clickable views call view-model actions. Setters and invalidateAll set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object lock and decides from them what to refresh. Text edits flow back through the inverse
 * listeners, and clicks arrive at onItemClick carrying the id each listener was built with.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import com.mibelor.ggspace.main.BR;
import com.mibelor.ggspace.main.R;
import com.mibelor.ggspace.main.listener.ItemClickListener;
import com.galtenor.kxqp.gs.model.FriendsPayViewModel;

public class FragmentFriendsPayBindingImpl extends FragmentFriendsPayBinding implements ItemClickListener.ItemClickCallback {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the layout ids of untagged views to their slots in the 11-entry array from mapBindings.
     * Slots 0 to 5 are filled from tagged views instead.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top, 6);
        sViewsWithIds.put(R.id.title, 7);
        sViewsWithIds.put(R.id.tv_amount_des, 8);
        sViewsWithIds.put(R.id.tv_phone_button, 9);
        sViewsWithIds.put(R.id.tv_phone_button_des, 10);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.TextView hintText;
    private final android.view.View.OnClickListener submitClickListener;
    private final android.view.View.OnClickListener secondClickListener;
    private final android.view.View.OnClickListener backClickListener;
    // listeners
    private InverseBindingListener phoneListener = new InverseBindingListener() {
        // Feeds phoneEdit's current text into friendAccount. While no view model is set, the edit
        // is not stored anywhere.
        @Override
        public void onChange() {
            // writes the edited text back into the view model
            String phoneValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneEdit);
            FriendsPayViewModel viewModelPhone = viewModel;
            if (viewModelPhone != null) {
                viewModelPhone.setFriendAccount(phoneValue);
            }
        }
    };
    /**
     * Feeds accountText into the view model's priceText rather than an account field. The edit is
     * dropped while no view model is set.
     */
    private InverseBindingListener accountListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into the view model
            String accountValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(accountText);
            FriendsPayViewModel viewModelAccount = viewModel;
            if (viewModelAccount != null) {
                viewModelAccount.setPriceText(accountValue);
            }
        }
    };

    // dirty flags: bit 0 = view model changed, bit 1 = full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Collects the layout's views into an 11-slot array with mapBindings and hands it to the
     * private constructor.
     */
    public FragmentFriendsPayBindingImpl(DataBindingComponent bindingComponent, View root){
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FragmentFriendsPayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 6 becomes topBar and slot 7 becomes titleText, matching R.id.top and R.id.title in
        // sViewsWithIds. Slots 1 to 4 are the tagged input and button views.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        // Tagged views have their binding tags cleared once they are mapped into fields.
        this.backButton.setTag(null);
        this.phoneEdit.setTag(null);
        rootLayout = (android.widget.LinearLayout) bindings[0];
        rootLayout.setTag(null);
        hintText = (android.widget.TextView) bindings[5];
        hintText.setTag(null);
        submitButton.setTag(null);
        this.accountText.setTag(null);
        // Associates this binding with the root view so the binding can later be found from that
        // view.
        setRootTag(root);
        // listeners
        submitClickListener = new ItemClickListener(this, 2);
        // The ids 2 (submit), 3 (hint text) and 1 (back) are the sourceId values that onItemClick
        // switches on.
        secondClickListener = new ItemClickListener(this, 3);
        backClickListener = new ItemClickListener(this, 1);
        // Sets the full-rebind bit, so the first executeBindings attaches the listeners and text
        // watchers and pushes the view-model text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 on its own is enough here. executeBindings tests 0x3 before reading the
                // view model, so a full rebind also re-reads its text.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do, and that includes the
            // all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted. Any other id returns false, so the caller knows this
        // binding has no such variable.
        if (BR.viewModel == variableId) {
            setViewModel((FriendsPayViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(FriendsPayViewModel viewModel) {
        // The field is written before the dirty bit is set, so the rebind that follows reads the
        // new model.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its viewModel property changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (localFieldCount is 0), so there is no field change
        // to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared in one locked step. A setter that runs during binding then
        // sets fresh bits and triggers another pass, rather than having its bits wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPhone = null;
        java.lang.String viewModelAccount = null;
        FriendsPayViewModel viewModel = this.viewModel;

        // After only setViewModel, dirtyFlags is 0x1, so this read and the text update run but the
        // listener block is skipped. After invalidateAll it is 0x2, and all three blocks run. A
        // null view model leaves both strings null for setText.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    // read viewModel.friendAccount
                    viewModelPhone = viewModel.getFriendAccount();
                    // read viewModel.priceText
                    viewModelAccount = viewModel.getPriceText();
                }
        }
        // Click listeners and text watchers don't depend on the view model, so they are attached
        // only on a full rebind.
        if ((dirtyFlags & 0x2L) != 0) {
            this.backButton.setOnClickListener(backClickListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneListener);
            this.hintText.setOnClickListener(secondClickListener);
            this.submitButton.setOnClickListener(submitClickListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.accountText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, accountListener);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // TextViewBindingAdapter.setText skips text that hasn't changed. This keeps the
            // watcher-driven write-back from looping.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneEdit, viewModelPhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountText, viewModelAccount);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        final FriendsPayViewModel viewModel = this.viewModel;
        // Dispatches on the id each listener was built with: 2 sends the message, 3 copies the pay
        // link and 1 closes the page. Clicks do nothing while no view model is set.
        switch(sourceId) {
            case 2: {
                if (viewModel != null) {
                    viewModel.sendMsgClick();
                }
                break;
            }
            case 3: {
                if (viewModel != null) {
                    viewModel.copyPayLink();
                }
                break;
            }
            case 1: {
                if (viewModel != null) {
                    viewModel.closePage();
                }
                break;
            }
        }
    }
}
