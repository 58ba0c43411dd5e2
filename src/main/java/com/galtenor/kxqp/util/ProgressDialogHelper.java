/*
 * Shows one non-cancellable loading dialog with an animated spinner image and a message, building
 * every view, drawable and style from resources looked up by name at run time. A lazily created
 * shared instance holds the dialog and the Context given through setContext, which must come
 * before show; show casts that Context to Activity. The dialog is built on the first show and
 * reused on later calls, so a later message name is ignored until dismiss. dismiss cancels the
 * dialog and clears the dialog, the context and the shared instance, so getInstance then returns a
 * new helper that needs setContext again.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProgressDialogHelper {
    private Dialog progressDialog = null;

    private Context context;

    private static ProgressDialogHelper instance;

    private ProgressDialogHelper() {
    }

    /**
     * The null check is repeated inside the lock so two threads entering together do not both
     * create an instance.
     */
    public static ProgressDialogHelper getInstance() {
        if (instance == null) {
            synchronized (ProgressDialogHelper.class) {
               if (instance == null) {
                   instance = new ProgressDialogHelper();
               }
           }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void show(String stringName) {
        if (progressDialog == null) {
            // Returns without showing when no context is set or the activity is finishing.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            // getIdentifier returns 0 for a name that is not found, and inflating or loading
            // resource 0 fails, so the named layout, ids, drawables, animation and style must all
            // exist in the app package.
            View dialogView = LayoutInflater.from(context).inflate(context.getResources()
                    .getIdentifier("custom_progress_dialog", "layout",
                            context.getPackageName()),null, false);
            context.getResources().getIdentifier(
                    "custom_progress_dialog_layout01", "id",
                    context.getPackageName());
            ImageView pd = (ImageView) dialogView.findViewById(context.getResources()
                    .getIdentifier("custom_progress_dialog_img", "id", context.getPackageName()));
            int pdRes = context.getResources().getIdentifier("spinner", "drawable",
                    context.getPackageName());
            pd.setImageDrawable(context.getResources().getDrawable(pdRes));
            int anim = context.getResources().getIdentifier("progress_animator",
                    "anim", context.getPackageName());
            pd.startAnimation(AnimationUtils.loadAnimation(context, anim));
            TextView pn = (TextView) dialogView.findViewById(context.getResources()
                    .getIdentifier("progress_note", "id", context.getPackageName()));
            // stringName is the name of a string resource, not the text shown; its id is looked up
            // and passed to setText.
            pn.setText(context.getResources().getIdentifier(stringName, "string",
                    context.getPackageName()));
            int progressDialogTheme = context.getResources().getIdentifier(
                    "custom_dialog_theme", "style", context.getPackageName());
            progressDialog = new Dialog(context, progressDialogTheme);
            int transparentBg = context.getResources().getIdentifier(
                    "dialog_transparent_bg", "drawable",
                    context.getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(
                    context.getResources().getDrawable(transparentBg));
            progressDialog.setContentView(dialogView);
            progressDialog.setCanceledOnTouchOutside(false);
            // The back key is consumed by returning true, and outside touches do not cancel, so
            // only dismiss() closes the dialog.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    return (keyCode == KeyEvent.KEYCODE_BACK);
                }
            });

            LinearLayout moreInfoLayout = (LinearLayout) dialogView.findViewById(context.getResources()
                    .getIdentifier("ll_more_info", "id", context.getPackageName()));
            ImageView container = (ImageView) dialogView.findViewById(context.getResources()
                    .getIdentifier("iv_more_info", "id", context.getPackageName()));

        }
        // Skips show when the dialog is already showing or the activity is finishing; an existing
        // dialog keeps the message it was first built with.
        if (progressDialog != null && !progressDialog.isShowing() && !((Activity) context).isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismiss() {
        // With no dialog, this does nothing, so the shared instance and its context are kept.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
            instance = null;
            context = null;
        }
    }
}
