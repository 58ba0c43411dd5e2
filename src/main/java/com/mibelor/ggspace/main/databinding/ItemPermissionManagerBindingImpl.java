/*
 * Binds a PermissionCell and an ItemViewHolder to a row of three text views: a name, a title
 * showing the cell's description, and a clickable subtitle showing the action text and selected
 * state. Setters and observer callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock and refreshes only the
 * views whose bits are set. The cell is observed in slot 1 from setPermissionCell, and its
 * selected ObservableBoolean in slot 0 from executeBindings. Subtitle clicks go through
 * _internalCallbackOnClick to the cell's onClick along with the current item.
 */
package com.mibelor.ggspace.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mibelor.ggspace.main.BR;
import com.mibelor.ggspace.main.generated.callback.OnClickListener;
import com.galtenor.kxqp.gs.ui.setting.PermissionCell;
import com.zero.support.recycler.ItemViewHolder;

public class ItemPermissionManagerBindingImpl extends ItemPermissionManagerBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // bit 0: selected state, bit 1: permission cell, bit 2: item, bit 3: action text, bit 4: full rebind
    private long mDirtyFlags = -1;
    @NonNull
    private final LinearLayout mainLayout;
    private final View.OnClickListener clickListener;
    @NonNull
    private final TextView nameView;

    public ItemPermissionManagerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects four views from the layout: index 0 is the root LinearLayout, 1 is
        // the name view, and 2 and 3 are the two text views handed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemPermissionManagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots, matching slot 0 for the selected flag and slot
        // 1 for the cell in onFieldChange.
        super(bindingComponent, root, 2, (TextView) bindings[3], (TextView) bindings[2]);
        // Tags are cleared once mapBindings has used them to locate the views.
        this.titleText.setTag(null);

        //主布局
        this.mainLayout = (LinearLayout) bindings[0];
        this.mainLayout.setTag(null);

        //name
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        //副标题
        this.subtitleText.setTag(null);
        setRootTag(root);
        // Clicks on the subtitle reach _internalCallbackOnClick with flag 1.
        this.clickListener = new OnClickListener(this, 1);
        // Marks a full rebind so the first executeBindings fills every view and attaches the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 16 instead of OR-ing is enough, because every mask tested in
            // executeBindings (27, 19, 18, 26 and 16) contains 16.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.item == variableId) {
            setItem((ItemViewHolder) variable);
        } else if (BR.permissionCell == variableId) {
            setPermissionCell((PermissionCell) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * No view depends on value 4 in executeBindings; the item is only read when a subtitle click
     * arrives.
     */
    public void setItem(@Nullable ItemViewHolder item) {
        this.itemViewHolder = item;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    public void setPermissionCell(@Nullable PermissionCell permissionCell) {
        // Moves the slot 1 observer from the previous cell to the new one before the field is
        // replaced.
        updateRegistration(1, permissionCell);
        this.permissionCell = permissionCell;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.permissionCell);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number that was given to updateRegistration.
        switch (localFieldId) {
            case 0:
                return onSelectedChanged((ObservableBoolean) object, fieldId);
            case 1:
                return onPermissionCellChanged((PermissionCell) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onSelectedChanged(ObservableBoolean selected, int fieldId) {
        // ObservableBoolean reports its changes as BR._all, so any other id is ignored.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onPermissionCellChanged(PermissionCell permissionCell, int fieldId) {
        // A whole-cell change sets value 2 and recomputes everything. A change of actionText alone
        // sets 8, which passes the 27 and 26 masks but not 19 or 18, so only the subtitle text is
        // rewritten.
        if (fieldId == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != BR.actionText) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change that arrives while
            // binding runs sets new bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ItemViewHolder item = this.itemViewHolder;
        PermissionCell permissionCell = this.permissionCell;
        boolean selectedGet = false;
        String name = null;
        String description = null;
        String actionText = null;
        if ((27 & dirtyFlags) != 0) {
            if ((dirtyFlags & 19) != 0) {
                ObservableBoolean selected = null;
                if (permissionCell != null) {
                    selected = permissionCell.getSelected();
                }
                // Re-registered on each cell change so slot 0 follows whatever ObservableBoolean
                // the current cell returns; with a null cell it receives null.
                updateRegistration(0, selected);
                if (selected != null) {
                    selectedGet = selected.get();
                }
            }
            // With a null cell, name and description stay null and both text views are set to
            // null.
            if ((dirtyFlags & 18) != 0 && permissionCell != null) {
                name = permissionCell.getName();
                description = permissionCell.getDescription();
            }
            if ((dirtyFlags & 26) != 0 && permissionCell != null) {
                actionText = permissionCell.getActionText();
            }
        }
        if ((dirtyFlags & 18) != 0) {
            TextViewBindingAdapter.setText(this.titleText, description);
            TextViewBindingAdapter.setText(this.nameView, name);
        }
        if ((dirtyFlags & 16) != 0) {
            // The listener is attached only on a full rebind, since it never changes after
            // construction.
            this.subtitleText.setOnClickListener(this.clickListener);
        }
        if ((19 & dirtyFlags) != 0) {
            // Falls back to false when the cell or its selected value is null.
            this.subtitleText.setSelected(selectedGet);
        }
        if ((dirtyFlags & 26) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, actionText);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int flag, View value) {
        ItemViewHolder itemViewHolder2 = this.itemViewHolder;
        PermissionCell permissionCell = this.permissionCell;
        // The flag is not consulted, and a click with no cell bound does nothing.
        boolean hasListener = permissionCell != null;
        if (hasListener) {
            permissionCell.onClick(value, itemViewHolder2);
        }
    }
}
