/*
 * Builds and shows TitleDialog confirmations for exchanging and for saving, clearing or deleting
 * drafts. Each method passes a message and two button label strings and shows the dialog on the
 * activity's support fragment manager under its own tag. It returns the dialog so the caller can
 * dismiss it later. The given callback is handed to the dialog unchanged.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.medal.ui.TitleDialog;

public class DialogFactory {

    public static DialogFragment showExchangeDialog(FragmentActivity context, final String content, final TitleDialog.TitleDialogCallback callback) {
        // The content text comes from the caller, while both labels come from string resources.
        final TitleDialog titleDialog = new TitleDialog(content, context.getString(R.string.cancel), context.getString(R.string.confirm_exchange), callback);
        // show commits a fragment transaction, so calling this after the activity's state has been
        // saved throws an IllegalStateException.
        titleDialog.show(context.getSupportFragmentManager(), "exchange");
        return titleDialog;
    }

    public static DialogFragment showSaveDraftDialog(FragmentActivity context, final TitleDialog.TitleDialogCallback callback) {
        final TitleDialog titleDialog = new TitleDialog(context.getString(R.string.save_draft_tip), context.getString(R.string.not_save_draft), context.getString(R.string.save_draft), callback);
        titleDialog.show(context.getSupportFragmentManager(), "saveDraft");
        return titleDialog;
    }

    public static DialogFragment showClearDraftDialog(FragmentActivity context, final TitleDialog.TitleDialogCallback callback) {
        final TitleDialog titleDialog = new TitleDialog(context.getString(R.string.clear_draft_tip), context.getString(R.string.cancel), context.getString(R.string.clear_article_drafts), callback);
        titleDialog.show(context.getSupportFragmentManager(), "clearDraft");
        return titleDialog;
    }

    public static DialogFragment showDeleteDraftDialog(FragmentActivity context, final TitleDialog.TitleDialogCallback callback) {
        final TitleDialog titleDialog = new TitleDialog(context.getString(R.string.delete_draft_tip), context.getString(R.string.cancel), context.getString(R.string.delete), callback);
        titleDialog.show(context.getSupportFragmentManager(), "deleteDraft");
        return titleDialog;
    }

}
