package com.galtenor.kxqp.gs.ui.medal.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a content text and two buttons: the left one cancels, the right one confirms.
 */
public class TitleDialog extends DialogFragment {

    public interface TitleDialogCallback {
        void onConfirm();

        void onCancel();
    }

    private final String content;
    private final String leftText;
    private final String rightText;
    private final TitleDialogCallback callback;

    public TitleDialog() {
        this(null, null, null, null);
    }

    public TitleDialog(String content, String leftText, String rightText, TitleDialogCallback callback) {
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(content)
                .setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
    }
}
