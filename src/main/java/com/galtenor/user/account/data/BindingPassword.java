package com.galtenor.user.account.data;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

/**
 * The text of a password field and whether it is shown in plain text. The binding observes the
 * object itself as well as its two fields.
 */
public class BindingPassword extends BaseObservable {
    public final ObservableField<String> password = new ObservableField<>("");
    public final ObservableBoolean visible = new ObservableBoolean(false);
}
