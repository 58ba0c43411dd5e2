package com.mibelor.lysdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout/lysdk_dialog_verify_id_non_ly: 6 bound views, indexed 0 to 5 (see {@link LysdkDialogVerifyIdBinding}).
 */
public class LysdkDialogVerifyIdNonLyBindingImpl extends LysdkDialogVerifyIdBinding {

    public LysdkDialogVerifyIdNonLyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }
}
