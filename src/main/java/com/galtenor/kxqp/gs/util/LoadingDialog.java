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
    private WeakReference<Context> contextRef;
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
        showProgressWithBackground(note, true);
    }

    public void showProgressWithBackground(String note, boolean enableBackground) {
        Context myEx = contextRef.get();
        if (myEx != null) {
            if (progressDialog == null && !((Activity) myEx).isFinishing()) {
                LayoutInflater inflater = LayoutInflater.from(myEx);
                int rid = myEx.getResources().getIdentifier("custom_progress_dialog", "layout", myEx.getPackageName());
                View view = inflater.inflate(rid, null, false);
                int innerRid;
                innerRid = myEx.getResources().getIdentifier("custom_progress_dialog_layout01", "", myEx.getPackageName());
                innerRid = myEx.getResources().getIdentifier("custom_progress_dialog_img", "", myEx.getPackageName());
                ImageView loadImage = view.findViewById(innerRid);
                int imageId = myEx.getResources().getIdentifier("spinner", "drawable", myEx.getPackageName());
                loadImage.setImageDrawable(myEx.getResources().getDrawable(imageId));

                int progressAnimator = myEx.getResources().getIdentifier("progress_animator", "anim", myEx.getPackageName());
                Animation anim = AnimationUtils.loadAnimation(myEx, progressAnimator);
                loadImage.startAnimation(anim);

                rid = myEx.getResources().getIdentifier("progress_note", "", myEx.getPackageName());
                TextView noteView = view.findViewById(rid);
                rid = myEx.getResources().getIdentifier(note, "string", myEx.getPackageName());
                if (rid > 0) {
                    noteView.setText(rid);
                }

                int styleId = myEx.getResources().getIdentifier("custom_dialog_theme", "style", myEx.getPackageName());
                progressDialog = new Dialog(myEx, styleId);
                if (enableBackground) {
                    int dialogTransparentBg = myEx.getResources().getIdentifier("dialog_transparent_bg", "drawable", myEx.getPackageName());
                    progressDialog.getWindow().setBackgroundDrawable(myEx.getResources().getDrawable(dialogTransparentBg));
                }
                progressDialog.setContentView(view);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnKeyListener((DialogInterface arg0, int keyCode, KeyEvent event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });

                LinearLayout moreInfoLayout = view.findViewById(myEx.getResources().getIdentifier("ll_more_info", "", myEx.getPackageName()));
                ImageView moreInfoIcon = view.findViewById(myEx.getResources().getIdentifier("iv_more_info", "", myEx.getPackageName()));
            }
            if (progressDialog != null && !progressDialog.isShowing() && !((Activity) myEx).isFinishing()) {
                progressDialog.show();
            }
        }
    }

    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
