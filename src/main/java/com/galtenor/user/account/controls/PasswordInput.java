package com.galtenor.user.account.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingPassword;
import com.galtenor.user.account.databinding.AccountLayoutPasswordInputBinding;

/**
 * A password field with a clear button and a show/hide toggle.
 */
public class PasswordInput extends FrameLayout {

    public interface PasswordListener {
        void onVisibilityClick(BindingPassword password);

        void onClearClick(BindingPassword password);
    }

    private final BindingPassword password = new BindingPassword();
    private AccountLayoutPasswordInputBinding binding;

    public PasswordInput(Context context) {
        this(context, null);
    }

    public PasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.account_layout_password_input, this, true);
        binding.setPassword(password);
        binding.setPasswordListener(new PasswordListener() {
            @Override
            public void onVisibilityClick(BindingPassword password) {
                if (password != null) {
                    password.visible.set(!password.visible.get());
                }
            }

            @Override
            public void onClearClick(BindingPassword password) {
                if (password != null) {
                    password.password.set("");
                }
            }
        });
    }

    /**
     * The entered password; "" when empty.
     */
    public String getInputPassword() {
        String text = password.password.get();
        return text == null ? "" : text;
    }

    public void setPassword(String text) {
        password.password.set(text);
    }

    public void setHint(String hint) {
        binding.passwordEdit.setHint(hint);
    }
}
