package com.galtenor.user.account.binding;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.user.account.R;
import com.galtenor.user.account.ui.dialog.ContainerDialog;

/**
 * Asks before the user leaves a login step: "Cancel" stays, "Exit" runs onQuit.
 */
public class LoginDialog {

    public static void showDialog(Context context, String message, final Runnable onQuit, String dialogName) {
        if (!(context instanceof FragmentActivity)) {
            onQuit.run();
            return;
        }
        new ContainerDialog.Builder()
                .setMessage(message)
                .setLeftText(context.getString(R.string.exit_dialog_no))
                .setRightText(context.getString(R.string.exit_dialog_yes))
                .setCancelable(true)
                .setLeftListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        onQuit.run();
                    }
                })
                .build()
                .show(((FragmentActivity) context).getSupportFragmentManager(), dialogName);
    }
}
