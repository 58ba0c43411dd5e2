/*
 * Binds a password field: the EditText text follows password.password both ways, and
 * password.visible picks the input type and the eye icon. Taps on the clear and visibility icons
 * go to the PasswordListener together with the current BindingPassword. The BindingPassword and
 * its two observable fields are watched in slots 2, 0 and 1, and each notification sets a bit in
 * mDirtyFlags. executeBindings takes and clears the bits, re-reads and re-registers only what
 * depends on them and writes the views. The inverse listener carries typed text back into the
 * field.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;

/**
 * Serves mCallback1 (id 1, clear icon) and mCallback2 (id 2, visibility icon) through handleClick.
 */
public class AccountLayoutPasswordInputBindingImpl extends AccountLayoutPasswordInputBinding implements com.galtenor.user.account.generated.callback.ViewClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener passwordEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs on each text change of passwordEdit, once setTextWatcher has attached it on full
        // rebind, and copies the current text into mPassword.password.
        @Override
        public void onChange() {
            // Inverse of mPassword.password.get()
            //         is mPassword.password.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEdit);
            // mPassword
            com.galtenor.user.account.data.BindingPassword mPassword = AccountLayoutPasswordInputBindingImpl.this.mPassword;
            // mPassword != null
            boolean mPasswordJavaLangObjectNull = false;
            // mPassword.password != null
            boolean mPasswordPasswordJavaLangObjectNull = false;



            // If the password object or its field is null the typed text is not stored anywhere
            // and nothing is notified.
            mPasswordJavaLangObjectNull = (mPassword) != (null);
            if (mPasswordJavaLangObjectNull) {


                mPasswordPasswordJavaLangObjectNull = (mPassword.password) != (null);
                if (mPasswordPasswordJavaLangObjectNull) {




                    // A notification from this set reaches onChangeMPasswordPassword through slot
                    // 0 and marks 0x1.
                    mPassword.password.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public AccountLayoutPasswordInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 container (the root), 1 passwordEdit, 2 clearIcon, 3 visibilityIcon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AccountLayoutPasswordInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots: 0 password.password, 1 password.visible, 2 the BindingPassword
        // itself.
        super(bindingComponent, root, 3
            , (android.widget.EditText) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[0]
            );
        this.passwordEdit.setTag(null);
        this.clearIcon.setTag(null);
        this.visibilityIcon.setTag(null);
        this.container.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 2);
        mCallback1 = new com.galtenor.user.account.generated.callback.ViewClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask in executeBindings (0x17, 0x15, 0x16, 0x10), so a
                // full rebind recomputes and rewrites all views and attaches the listeners.
                mDirtyFlags = 0x10L;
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
        if (BR.passwordListener == variableId) {
            setPasswordListener((com.galtenor.user.account.controls.PasswordInput.PasswordListener) variable);
        }
        else if (BR.password == variableId) {
            setPassword((com.galtenor.user.account.data.BindingPassword) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPasswordListener(@Nullable com.galtenor.user.account.controls.PasswordInput.PasswordListener PasswordListener) {
        // The listener is not observed and no view depends on it; handleClick reads
        // mPasswordListener at click time.
        this.mPasswordListener = PasswordListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.passwordListener);
        super.requestRebind();
    }
    @Override
    public void setPassword(@Nullable com.galtenor.user.account.data.BindingPassword Password) {
        // Only the object is observed here; its password and visible fields are registered in
        // executeBindings because 0x4 falls in both 0x15 and 0x16.
        updateRegistration(2, Password);
        this.mPassword = Password;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.password);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case sets its bit only for a whole-object notification (BR._all) and returns false
        // otherwise, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeMPasswordPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeMPasswordVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeMPassword((com.galtenor.user.account.data.BindingPassword) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMPasswordPassword(androidx.databinding.ObservableField<java.lang.String> MPasswordPassword, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMPasswordVisible(androidx.databinding.ObservableBoolean MPasswordVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMPassword(com.galtenor.user.account.data.BindingPassword Password, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock so bits set during this pass wait for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galtenor.user.account.controls.PasswordInput.PasswordListener passwordListener = mPasswordListener;
        com.galtenor.user.account.data.BindingPassword password = mPassword;
        android.graphics.drawable.Drawable visibilityIconAndroidDrawableIcEyeOpenVisibilityIconAndroidDrawableIcEyeClose = null;
        int passwordEditAndroidInputTypeMPasswordVisible0 = 0;
        java.lang.String passwordPasswordGet = null;
        boolean passwordVisibleGet = false;
        androidx.databinding.ObservableField<java.lang.String> mPasswordPasswordPassword = null;
        androidx.databinding.ObservableBoolean mPasswordVisible = null;

        // 0x17 is the union of 0x15 and 0x16, so the block is skipped when only the listener bit
        // 0x8 is set.
        if ((dirtyFlags & 0x17L) != 0) {


                // 0x15 = password.password 0x1 | password 0x4 | full rebind 0x10; for example a
                // new object from setPassword sets 0x4, its password field is read and slot 0
                // moves to it.
                if ((dirtyFlags & 0x15L) != 0) {
                        if (password != null) {
                            // read mPassword.password
                            mPasswordPasswordPassword = password.password;
                        }
                        // Runs even when the field is null, so the registration left on the
                        // previous object's field is dropped.
                        updateRegistration(0, mPasswordPasswordPassword);


                        if (mPasswordPasswordPassword != null) {
                            // read mPassword.password.get()
                            passwordPasswordGet = mPasswordPasswordPassword.get();
                        }
                }
                // 0x16 = password.visible 0x2 | password 0x4 | full rebind 0x10; a null object or
                // field leaves passwordVisibleGet false, so the password stays hidden with the
                // closed eye.
                if ((dirtyFlags & 0x16L) != 0) {

                        if (password != null) {
                            // read mPassword.visible
                            mPasswordVisible = password.visible;
                        }
                        updateRegistration(1, mPasswordVisible);


                        if (mPasswordVisible != null) {
                            // read mPassword.visible.get()
                            passwordVisibleGet = mPasswordVisible.get();
                        }
                    if((dirtyFlags & 0x16L) != 0) {
                        if(passwordVisibleGet) {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x80L;
                        }
                    }
                    // read passwordVisibleGet ? @drawable/account_eye_open : @drawable/account_eye_close
                    visibilityIconAndroidDrawableIcEyeOpenVisibilityIconAndroidDrawableIcEyeClose = passwordVisibleGet ? getDrawableFromResource(visibilityIcon, R.drawable.account_eye_open) : getDrawableFromResource(visibilityIcon, R.drawable.account_eye_close);
                    // read passwordVisibleGet ? 1 : 129 (plain text or text password input type)
                    passwordEditAndroidInputTypeMPasswordVisible0 = passwordVisibleGet ? 1 : 129;
                }
        }
        // Same mask that computed the values; for example visible true gives input type 1 and the
        // open-eye drawable, false gives 129 and the closed eye.
        if ((dirtyFlags & 0x16L) != 0) {

            if (getBuildSdkInt() >= 3) {
                this.passwordEdit.setInputType(passwordEditAndroidInputTypeMPasswordVisible0);
            }
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.visibilityIcon, visibilityIconAndroidDrawableIcEyeOpenVisibilityIconAndroidDrawableIcEyeClose);
        }
        // With a null object or field, null is passed to setText.
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEdit, passwordPasswordGet);
        }
        // The watcher and both click listeners never change, so they are attached only on full
        // rebind; with the watcher set, each edit calls passwordEditandroidTextAttrChanged.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordEditandroidTextAttrChanged);
            this.clearIcon.setOnClickListener(mCallback1);
            this.visibilityIcon.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void handleClick(int callbackId, android.view.View callbackArg_0) {
        // A click changes no view here directly: the listener receives mPassword, which may be
        // null, and any change it makes to password.visible or password.password returns through
        // slots 1 and 0.
        switch(callbackId) {
            case 2: {
                // passwordListener
                com.galtenor.user.account.controls.PasswordInput.PasswordListener passwordListener = mPasswordListener;
                // mPassword
                com.galtenor.user.account.data.BindingPassword mPassword = this.mPassword;
                // passwordListener != null
                boolean passwordListenerJavaLangObjectNull = false;



                passwordListenerJavaLangObjectNull = (passwordListener) != (null);
                // No listener set means the tap on the visibility icon is ignored.
                if (passwordListenerJavaLangObjectNull) {




                    passwordListener.onVisibilityClick(mPassword);
                }
                break;
            }
            case 1: {
                // passwordListener
                com.galtenor.user.account.controls.PasswordInput.PasswordListener passwordListener = mPasswordListener;
                // mPassword
                com.galtenor.user.account.data.BindingPassword mPassword = this.mPassword;
                // passwordListener != null
                boolean passwordListenerJavaLangObjectNull = false;



                passwordListenerJavaLangObjectNull = (passwordListener) != (null);
                // Same null rule for the clear icon.
                if (passwordListenerJavaLangObjectNull) {




                    passwordListener.onClearClick(mPassword);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mPassword.password
        flag 1 (0x2L): mPassword.visible
        flag 2 (0x4L): mPassword
        flag 3 (0x8L): mPasswordListener
        flag 4 (0x10L): full rebind
        flag 5 (0x20L): !mPassword.visible
        flag 6 (0x40L): mPassword.visible
        flag 7 (0x80L): !mPassword.visible
        flag 8 (0x100L): mPassword.visible
    flag mapping end*/
}
