/*
 * Binds a payment-choice dialog layout of seven views to a DialogInterface, a WXPay, an ALiPay and
 * a PayObject. The PayObject supplies a title, a subtitle and a canShow flag for three of the
 * views, and three clickable rows forward clicks to the PayObject, the WXPay or the ALiPay. As in
 * the hint dialog binding, setters and change callbacks only set bits in mDirtyFlags and request a
 * rebind, and executeBindings consumes those bits to update the affected views. The bits are 0x1
 * ALiPay, 0x2 WXPay, 0x4 PayObject, 0x8 DialogInterface and 0x10 full invalidation.
 */
package com.mibelor.lysdk.databinding;

import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mibelor.lysdk.BR;
import com.mibelor.lysdk.app.vo.ALiPay;
import com.mibelor.lysdk.app.vo.PayObject;
import com.mibelor.lysdk.app.vo.WXPay;
import com.mibelor.lysdk.app.widget.LYAspectRatioLayout;
import com.mibelor.lysdk.ui.listener.ClickListener;

public class LysdkDialogPayWayBindingImpl extends LysdkDialogPayWayBinding implements ClickListener.ClickCallback {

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
    private final LYAspectRatioLayout mboundView0;
    /**
     * mboundView1, mboundView5 and mboundView6 are the clickable rows; mboundView2 is shown or
     * hidden by canShow, and mboundView3 and mboundView4 hold the title and subtitle under the
     * root mboundView0.
     */
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final LinearLayout mboundView5;
    @NonNull
    private final LinearLayout mboundView6;
    // listeners
    private final View.OnClickListener mAliPayOnClickAndroidViewViewOnClickListener;
    /**
     * Click ids are 1 for the PayObject row (mboundView1), 2 for the WXPay row (mboundView5) and 3
     * for the ALiPay row (mboundView6); onItemClick switches on them.
     */
    private final View.OnClickListener mPayObjectOnClickAndroidViewViewOnClickListener;
    private final View.OnClickListener mWxPayOnClickAndroidViewViewOnClickListener;

    public LysdkDialogPayWayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the seven bound views into an array indexed 0 to 6, in the order
        // the private constructor reads them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private LysdkDialogPayWayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 local observable slots: 0 for the ALiPay, 1 for the WXPay and 2 for the PayObject,
        // matching updateRegistration and onFieldChange.
        super(bindingComponent, root, 3
                );
        this.mboundView0 = (LYAspectRatioLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        // listeners
        mAliPayOnClickAndroidViewViewOnClickListener = new ClickListener(this, 3);
        mPayObjectOnClickAndroidViewViewOnClickListener = new ClickListener(this, 1);
        mWxPayOnClickAndroidViewViewOnClickListener = new ClickListener(this, 2);
        // Sets bit 0x10 so the first executeBindings attaches the three row listeners and fills
        // the PayObject views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: both masks executeBindings tests (0x14 and 0x10) include
            // 0x10, so this one bit refreshes listeners, title, subtitle and visibility.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Here BR.dialog maps to the DialogInterface and BR.data to the PayObject; any other id
        // returns false.
        if (BR.dialog == variableId) {
            setDialogInterface((DialogInterface) variable);
        } else if (BR.aliPay == variableId) {
            setAliPay((ALiPay) variable);
        } else if (BR.wxPay == variableId) {
            setWxPay((WXPay) variable);
        } else if (BR.data == variableId) {
            setPayObject((PayObject) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDialogInterface(@Nullable DialogInterface DialogInterface) {
        // The DialogInterface sets bit 0x8, which no view update tests; it is only handed to
        // PayObject.onClick when the PayObject row is clicked.
        this.mDialogInterface = DialogInterface;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.dialog);
        super.requestRebind();
    }

    @Override
    public void setAliPay(@Nullable ALiPay ALiPay) {
        // Registers the ALiPay in slot 0 so its whole-object change events reach onChangeAliPay.
        // Bit 0x1 drives no view, so such changes only rerun executeBindings; the object itself
        // matters at click time.
        updateRegistration(0, ALiPay);
        this.mAliPay = ALiPay;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.aliPay);
        super.requestRebind();
    }

    @Override
    public void setWxPay(@Nullable WXPay WXPay) {
        // Slot 1; like the ALiPay, bit 0x2 drives no view and the WXPay is read only when its row
        // is clicked.
        updateRegistration(1, WXPay);
        this.mWxPay = WXPay;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.wxPay);
        super.requestRebind();
    }

    @Override
    public void setPayObject(@Nullable PayObject PayObject) {
        // Slot 2; bit 0x4 is the one that refreshes the title, the subtitle and the visibility of
        // mboundView2.
        updateRegistration(2, PayObject);
        this.mPayObject = PayObject;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot id selects the handler; each handler marks its bit only for BR._all events and
        // returns true so the framework rebinds.
        switch (localFieldId) {
            case 0 :
                return onChangeAliPay((ALiPay) object, fieldId);
            case 1 :
                return onChangeWxPay((WXPay) object, fieldId);
            case 2 :
                return onChangePayObject((PayObject) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAliPay(ALiPay AliPay, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWxPay(WXPay WxPay, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePayObject(PayObject PayObject, int fieldId) {
        // Only whole-object events on the PayObject cause title, subtitle and canShow to be
        // re-read; events for single properties are ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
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
            // this pass schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CharSequence payObjectSubtitle = null;
        DialogInterface dialogInterface = mDialogInterface;
        ALiPay aliPay = mAliPay;
        boolean payObjectCanShow = false;
        WXPay wxPay = mWxPay;
        PayObject payObject = mPayObject;
        String payObjectTitle = null;
        int payObjectCanShowAndroidViewViewVISIBLEAndroidViewViewGONE = 0;

        // 0x14 means full invalidation or a new or changed PayObject. Example: a PayObject change
        // alone gives 0x4, and 0x4 & 0x14 = 0x4, so the three PayObject views update while the
        // listener block, tested with 0x10, is skipped.
        if ((dirtyFlags & 0x14L) != 0) {

                // With a null PayObject, title and subtitle stay null and canShow stays false, so
                // mboundView2 ends up hidden.
                if (payObject != null) {
                    // read payObject.title()
                    payObjectTitle = payObject.title();
                    // read payObject.canShow()
                    payObjectCanShow = payObject.canShow();
                    // read payObject.subtitle()
                    payObjectSubtitle = payObject.subtitle();
                }
            if((dirtyFlags & 0x14L) != 0) {
                // canShow true leads to View.VISIBLE and false to View.GONE, so a hidden view
                // takes no layout space.
                if(payObjectCanShow) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // read payObject.canShow() ? View.VISIBLE : View.GONE
                payObjectCanShowAndroidViewViewVISIBLEAndroidViewViewGONE = ((payObjectCanShow) ? (View.VISIBLE) : (View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {
            // Listeners are set only on full invalidation; they read the current fields when
            // clicked, so swapping a pay object needs no re-attach.
            this.mboundView1.setOnClickListener(mPayObjectOnClickAndroidViewViewOnClickListener);
            this.mboundView5.setOnClickListener(mWxPayOnClickAndroidViewViewOnClickListener);
            this.mboundView6.setOnClickListener(mAliPayOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.mboundView2.setVisibility(payObjectCanShowAndroidViewViewVISIBLEAndroidViewViewGONE);
            TextViewBindingAdapter.setText(this.mboundView3, payObjectTitle);
            TextViewBindingAdapter.setText(this.mboundView4, payObjectSubtitle);
        }
    }

    /**
     * ALiPay and WXPay receive the clicked View, while the PayObject receives the current
     * DialogInterface, which may be null. A click on a row whose object is null does nothing.
     */
    @Override
    public final void onItemClick(int id, View listener) {
        switch(id) {
            case 3: {
                // localize variables for thread safety
                ALiPay aliPay = mAliPay;
                boolean aliPayJavaLangObjectNull = false;

                aliPayJavaLangObjectNull = (aliPay) != (null);
                if (aliPayJavaLangObjectNull) {

                    aliPay.onClick(listener);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                boolean wxPayJavaLangObjectNull = false;
                WXPay wxPay = mWxPay;

                wxPayJavaLangObjectNull = (wxPay) != (null);
                if (wxPayJavaLangObjectNull) {

                    wxPay.onClick(listener);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                DialogInterface dialogInterface = mDialogInterface;
                boolean payObjectJavaLangObjectNull = false;
                PayObject payObject = mPayObject;

                payObjectJavaLangObjectNull = (payObject) != (null);
                if (payObjectJavaLangObjectNull) {

                    payObject.onClick(dialogInterface);
                }
                break;
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
