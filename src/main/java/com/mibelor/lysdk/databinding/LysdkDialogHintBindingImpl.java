/*
 * Binds a hint dialog layout of five views to a Dialog and a DialogObject: the title and message
 * go into two text views, an observable flag on the object shows or hides the negative button, and
 * the two buttons forward clicks to the object. Setters and change callbacks only set bits in
 * mDirtyFlags and request a rebind; executeBindings later takes and clears those bits under the
 * lock and updates just the views whose bits are set. Bit 0x1 is the enableNegative flag, 0x2 the
 * DialogObject, 0x4 the Dialog and 0x8 a full invalidation.
 */
package com.mibelor.lysdk.databinding;

import android.app.Dialog;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mibelor.lysdk.BR;
import com.mibelor.lysdk.app.vo.DialogObject;
import com.mibelor.lysdk.ui.listener.ClickListener;

public class LysdkDialogHintBindingImpl extends LysdkDialogHintBinding implements ClickListener.ClickCallback {

    /**
     * Both stay null because this layout has no included layouts and no views that are mapped only
     * by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * mboundView1 shows the title and mboundView2 the message, both set in executeBindings;
     * mboundView0 is the root frame.
     */
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView negativeButton;
    @NonNull
    private final TextView positiveButton;
    // listeners
    private final View.OnClickListener mNegativeClickListener;
    /**
     * Each ClickListener carries an id that onItemClick switches on: 1 for the negative button, 2
     * for the positive one.
     */
    private final View.OnClickListener mPositiveClickListener;

    public LysdkDialogHintBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the five bound views of the layout into an array indexed 0 to 4, in
        // the order the private constructor reads them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LysdkDialogHintBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of local observable slots: 0 for the enableNegative ObservableBoolean
        // and 1 for the DialogObject, matching updateRegistration and onFieldChange.
        super(bindingComponent, root, 2);
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clearing each tag removes the binding marker the layout used to locate the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.negativeButton = (TextView) bindings[3];
        this.negativeButton.setTag(null);
        this.positiveButton = (TextView) bindings[4];
        this.positiveButton.setTag(null);
        // Links this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        mNegativeClickListener = new ClickListener(this, 1);
        mPositiveClickListener = new ClickListener(this, 2);
        // Sets bit 0x8 so the first executeBindings attaches both click listeners and computes
        // every bound value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x8 alone is enough, because every mask executeBindings
            // tests (0xb, 0xa, 0x8) includes it.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for ids this layout does not declare, so the caller can tell the variable
        // was not taken; BR.data is the id of the DialogObject.
        boolean variableSet = true;
        if (BR.dialog == variableId) {
            setDialog((Dialog) variable);
        } else if (BR.data == variableId) {
            setDialogObject((DialogObject) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDialog(@Nullable Dialog Dialog) {
        // The Dialog sets bit 0x4, which no view update tests, so on its own this rebind alters no
        // view; the Dialog matters only when a button is clicked.
        this.mDialog = Dialog;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.dialog);
        super.requestRebind();
    }

    @Override
    public void setDialogObject(@Nullable DialogObject DialogObject) {
        // Registers the new object in slot 1 before storing it, replacing any earlier
        // registration, so its change events reach onFieldChange; a null argument just unregisters
        // the slot.
        updateRegistration(1, DialogObject);
        this.mDialogObject = DialogObject;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes change callbacks by slot, 0 for the enableNegative flag and 1 for the
        // DialogObject; returning true makes the framework schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDialogObjectEnableNegative((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeDialogObject((DialogObject) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogObjectEnableNegative(ObservableBoolean DialogObjectEnableNegative, int fieldId) {
        // Only a change reported as BR._all marks bit 0x1; ObservableBoolean reports its changes
        // with id 0, which is the value of BR._all.
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogObject(DialogObject DialogObject, int fieldId) {
        // Only whole-object change events mark the DialogObject dirty; an event for a single named
        // property returns false and triggers no rebind.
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
            // Reads and clears the flags together under the lock, so a change that arrives during
            // this pass sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String dialogObjectTitle = null;
        Dialog dialog = mDialog;
        ObservableBoolean dialogObjectEnableNegative = null;
        DialogObject dialogObject = mDialogObject;
        String dialogObjectMessage = null;
        int dialogObjectEnableNegativeAndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        boolean dialogObjectEnableNegativeGet = false;

        // 0xb covers full invalidation, a new DialogObject and a toggled enableNegative flag,
        // since any of the three can change the negative button's visibility.
        if ((dirtyFlags & 0xbL) != 0) {
            // Title and message are re-read only for 0xa, meaning full invalidation or a new
            // DialogObject. Example: a toggle of enableNegative alone gives dirtyFlags 0x1, which
            // passes the 0xb test but not 0xa, so only the visibility is recomputed.
            if ((dirtyFlags & 0xaL) != 0) {
                if (dialogObject != null) {
                    // read dialogObject.title
                    dialogObjectTitle = dialogObject.getTitle();
                    // read dialogObject.message
                    dialogObjectMessage = dialogObject.getMessage();
                }
            }
            // A null DialogObject leaves the flag null, which is then treated as false and hides
            // the button.
            if (dialogObject != null) {
                // read dialogObject.enableNegative
                dialogObjectEnableNegative = dialogObject.getEnableNegative();
            }
            // Re-registers slot 0 with the current flag on every pass, so a flag object swapped
            // along with the DialogObject is observed and the old one dropped; a null flag only
            // unregisters.
            updateRegistration(0, dialogObjectEnableNegative);
            if (dialogObjectEnableNegative != null) {
                dialogObjectEnableNegativeGet = dialogObjectEnableNegative.get();
            }
            if ((dirtyFlags & 0xbL) != 0) {
                // true gives View.VISIBLE and false gives View.GONE, so a hidden negative button
                // takes no layout space.
                if (dialogObjectEnableNegativeGet) {
                    dirtyFlags |= 0x20L;
                }
                else {
                    dirtyFlags |= 0x10L;
                }
            }
            // read dialogObjectEnableNegative.get() ? View.VISIBLE : View.GONE
            dialogObjectEnableNegativeAndroidViewViewVISIBLEAndroidViewViewGONE = ((dialogObjectEnableNegativeGet) ? (View.VISIBLE) : (View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0xaL) != 0) {
            // Runs for full invalidation or a new DialogObject; when the object is null both texts
            // are set from null strings.
            TextViewBindingAdapter.setText(this.mboundView1, dialogObjectTitle);
            TextViewBindingAdapter.setText(this.mboundView2, dialogObjectMessage);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Listeners are attached only on full invalidation; they are built once in the
            // constructor and read the current fields at click time, so later variable changes
            // need no re-attach.
            this.negativeButton.setOnClickListener(mNegativeClickListener);
            this.positiveButton.setOnClickListener(mPositiveClickListener);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            this.negativeButton.setVisibility(dialogObjectEnableNegativeAndroidViewViewVISIBLEAndroidViewViewGONE);
        }
    }

    /**
     * Called by the ClickListener built with the matching id: id 1 passes
     * DialogInterface.BUTTON_NEGATIVE and id 2 passes BUTTON_POSITIVE to the DialogObject,
     * together with the current Dialog, which may be null. With no DialogObject the click is
     * ignored.
     */
    @Override
    public final void onItemClick(int id, View listener) {
        switch(id) {
            case 1: {
                // localize variables for thread safety
                Dialog dialog = mDialog;
                DialogObject dialogObject = mDialogObject;
                boolean dialogObjectJavaLangObjectNull = false;

                dialogObjectJavaLangObjectNull = (dialogObject) != (null);
                if (dialogObjectJavaLangObjectNull) {
                    dialogObject.onClick(dialog, android.content.DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                Dialog dialog = mDialog;
                DialogObject dialogObject = mDialogObject;
                boolean dialogObjectJavaLangObjectNull = false;

                dialogObjectJavaLangObjectNull = (dialogObject) != (null);
                if (dialogObjectJavaLangObjectNull) {
                    dialogObject.onClick(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
                }
                break;
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
