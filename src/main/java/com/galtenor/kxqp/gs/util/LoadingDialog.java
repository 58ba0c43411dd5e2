/*
 * Keeps one loading dialog for the whole process. Callers first pass an Activity to setContext.
 * Then showProgress or showProgressWithBackground builds the dialog once, from resources looked up
 * by name, and shows it. dismiss cancels the dialog and drops it, so the next show call builds a
 * fresh one. The context is held only through a WeakReference, so once it has been collected, show
 * calls do nothing. While the dialog field is non-null, later show calls reuse that dialog and
 * ignore the note they are given.
 */
package com.galtenor.kxqp.gs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class LoadingDialog {
    private static LoadingDialog instance = null;
    /**
     * Call setContext before any show call, because the show path reads this field without a null
     * check.
     */
    private WeakReference<Context> contextRef;
    /**
     * Non-null from the first successful build until dismiss. Its presence is what stops the
     * dialog from being rebuilt.
     */
    private Dialog progressDialog = null;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        if (instance == null) {
            synchronized (LoadingDialog.class) {
                if (instance == null) {
                    instance = new LoadingDialog();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void showProgress(String note) {
        // Same as showProgressWithBackground with the background drawable applied.
        showProgressWithBackground(note, true);
    }

    public void showProgressWithBackground(String note, boolean enableBackground) {
        Context context = contextRef.get();
        if (context != null) {
            // The context is cast to Activity, so a context that is not an Activity throws
            // ClassCastException here. Nothing is built while the Activity is finishing.
            if (progressDialog == null && !((Activity) context).isFinishing()) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Every resource is resolved by name at run time. getIdentifier returns 0 for a
                // name it cannot find.
                int rid = context.getResources().getIdentifier("custom_progress_dialog", "layout", context.getPackageName());
                View view = inflater.inflate(rid, null, false);
                int innerRid;
                innerRid = context.getResources().getIdentifier("custom_progress_dialog_layout01", "", context.getPackageName());
                innerRid = context.getResources().getIdentifier("custom_progress_dialog_img", "", context.getPackageName());
                ImageView loadImage = view.findViewById(innerRid);
                int imageId = context.getResources().getIdentifier("spinner", "drawable", context.getPackageName());
                loadImage.setImageDrawable(context.getResources().getDrawable(imageId));

                int progressAnimator = context.getResources().getIdentifier("progress_animator", "anim", context.getPackageName());
                Animation anim = AnimationUtils.loadAnimation(context, progressAnimator);
                loadImage.startAnimation(anim);

                rid = context.getResources().getIdentifier("progress_note", "", context.getPackageName());
                TextView noteView = view.findViewById(rid);
                // note is the name of a string resource, not the text to display. If no string has
                // that name the id is 0, and the layout keeps its own text.
                rid = context.getResources().getIdentifier(note, "string", context.getPackageName());
                if (rid > 0) {
                    noteView.setText(rid);
                }

                int styleId = context.getResources().getIdentifier("custom_dialog_theme", "style", context.getPackageName());
                progressDialog = new Dialog(context, styleId);
                if (enableBackground) {
                    int dialogTransparentBg = context.getResources().getIdentifier("dialog_transparent_bg", "drawable", context.getPackageName());
                    // Only with enableBackground does the window get the dialog_transparent_bg
                    // drawable. Otherwise the theme's background stays.
                    progressDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(dialogTransparentBg));
                }
                progressDialog.setContentView(view);
                progressDialog.setCanceledOnTouchOutside(false);
                // The back key is consumed, and outside touches were disabled just above, so only
                // dismiss can close the dialog.
                progressDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });

                LinearLayout moreInfoLayout = view.findViewById(context.getResources().getIdentifier("ll_more_info", "", context.getPackageName()));
                ImageView moreInfoIcon = view.findViewById(context.getResources().getIdentifier("iv_more_info", "", context.getPackageName()));
            }
            // Runs for both a new and a reused dialog. A repeated call brings back a hidden dialog
            // but never shows one twice.
            if (progressDialog != null && !progressDialog.isShowing() && !((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        }
    }

    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Clearing the field lets the next show rebuild the dialog against whatever context is
            // current then.
            progressDialog = null;
        }
    }
}
