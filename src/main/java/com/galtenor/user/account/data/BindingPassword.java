package com.galtenor.user.account.data;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

/**
 * The text of a password field and whether it is shown in plain text.
 */
public class BindingPassword {
    public final ObservableField<String> password = new ObservableField<>("");
    public final ObservableBoolean visible = new ObservableBoolean(false);
}
