/*
 * Adapts the data-binding after-text-changed callback to a shared handler. Each instance carries a
 * fixed index, and every text change is forwarded with that index, so one handler can tell which
 * bound field changed.
 */
package com.galtenor.user.account.generated.callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class AfterTextChanged implements TextViewBindingAdapter.AfterTextChanged {
    final TextChangeHandler listener;
    final int index;

    public AfterTextChanged(TextChangeHandler listener, int index) {
        this.listener = listener;
        this.index = index;
    }
    @Override
    public void afterTextChanged(Editable s) {
        listener.handleAfterTextChanged(index, s);
    }

    public interface TextChangeHandler {
        void handleAfterTextChanged(int index, Editable s);
    }
}
