package com.galtenor.kxqp.ui.comment.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;

/**
 * Tells the user that commenting needs the answer check first; confirming runs the given action
 * (which opens the answer page), cancelling drops it.
 */
public class LoginDialogHelper {

    public static void show(Context context, String title, final Runnable onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.comment_answer_tip)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
