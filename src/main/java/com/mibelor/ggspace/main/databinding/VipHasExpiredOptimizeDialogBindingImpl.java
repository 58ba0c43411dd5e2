/*
 * Concrete binding for the dialog layout: the constructor collects the views through mapBindings,
 * then runs invalidateAll so the first executeBindings attaches a click listener to confirmText.
 * Changes are tracked in mDirtyFlags under a lock on this, where bit 0x1 marks a new dialogData
 * and bit 0x2 marks bindings that depend on no variable. The listener is built with this object as
 * its ItemClickCallback, and onItemClick calls handleAction on whatever handler is set at that
 * moment.
 */
package com.mibelor.ggspace.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mibelor.ggspace.main.BR;
import com.mibelor.ggspace.main.R;
import com.mibelor.ggspace.main.listener.ItemClickListener;

public class VipHasExpiredOptimizeDialogBindingImpl extends VipHasExpiredOptimizeDialogBinding implements ItemClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by ID go into these slots of the 17-entry bindings array; slots 0 and 1, the
        // root and the confirm text, are absent from this map and are located by mapBindings
        // through their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_tv, 2);
        sViewsWithIds.put(R.id.content_tv, 3);
        sViewsWithIds.put(R.id.content_cy, 4);
        sViewsWithIds.put(R.id.fast_cy, 5);
        sViewsWithIds.put(R.id.fast_iv, 6);
        sViewsWithIds.put(R.id.fast_tv, 7);
        sViewsWithIds.put(R.id.game_cy, 8);
        sViewsWithIds.put(R.id.game_iv, 9);
        sViewsWithIds.put(R.id.game_tv, 10);
        sViewsWithIds.put(R.id.export_cy, 11);
        sViewsWithIds.put(R.id.export_iv, 12);
        sViewsWithIds.put(R.id.export_tv, 13);
        sViewsWithIds.put(R.id.shortcut_cy, 14);
        sViewsWithIds.put(R.id.shortcut_iv, 15);
        sViewsWithIds.put(R.id.shortcut_tv, 16);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private final android.view.View.OnClickListener mCallback1;

    public VipHasExpiredOptimizeDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns the array that the private constructor unpacks; its size of 17 must
        // cover the highest slot used, 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private VipHasExpiredOptimizeDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, then the views in the base constructor's parameter order; for
        // example bindings[1] becomes confirmText and bindings[2] becomes titleText, matching
        // title_tv at slot 2.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Resets the tags of the two tag-located views to null; setRootTag then tags root with
        // this binding.
        this.mboundView0.setTag(null);
        this.confirmText.setTag(null);
        setRootTag(root);
        mCallback1 = new ItemClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0x2 alone: the next executeBindings sets the click listener, while 0x1 is
                // left for setDialogData to raise.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings clears the flags, and again
            // after each setter call or invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.dialogData is accepted; any other ID returns false and changes nothing, and a
        // value of another type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.dialogData == variableId) {
            setDialogData((com.galtenor.kxqp.gs.dialog.VipExpiredDialog.VipActionHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDialogData(@Nullable com.galtenor.kxqp.gs.dialog.VipExpiredDialog.VipActionHandler DialogData) {
        this.mDialogData = DialogData;
        synchronized(this) {
            // Flag 0x1 alone does not make executeBindings touch the listener; the new handler
            // takes effect because onItemClick reads mDialogData at click time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.dialogData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local observable fields there is nothing whose change could dirty this
        // binding, so this reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock so a setter running at the same time
            // marks a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galtenor.kxqp.gs.dialog.VipExpiredDialog.VipActionHandler dialogData = mDialogData;
        // Set only after invalidateAll, so the listener is attached on the first binding pass and
        // not again on each setDialogData.
        if ((dirtyFlags & 0x2L) != 0) {
            this.confirmText.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onItemClick(int pos, @Nullable View v) {
        com.galtenor.kxqp.gs.dialog.VipExpiredDialog.VipActionHandler dialogData = mDialogData;
        // dialogData != null
        boolean dialogDataJavaLangObjectNull = false;

        // pos and v are ignored; with no handler set, a click does nothing.
        dialogDataJavaLangObjectNull = (dialogData) != (null);
        if (dialogDataJavaLangObjectNull) {
            dialogData.handleAction();
        }
    }

    /**
     * Starts with every bit set, but the constructor's invalidateAll then replaces it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): dialogData
    flag 1 (0x2L): null
    flag mapping end*/
}
