/*
 * Shows a caller-supplied view in a DialogFragment with a transparent window background.
 * onCreateView returns that view unchanged. onStart then sets the window width to the screen width
 * minus DensityUtil.dpToPx(context, 72f). It sets the height to contentHeight, or wraps the
 * content when contentHeight is 0. show commits the fragment with commitAllowingStateLoss.
 */
package com.mibelor.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.util.DensityUtil;

public class BlankDialog extends DialogFragment {
    private View contentView;
    private int contentHeight = 0;
    private Context context;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Leaves contentView null, so onCreateView returns no view.
     */
    public BlankDialog(){}

    public BlankDialog(View contentView, int contentHeight){
        this.contentView = contentView;
        this.contentHeight = contentHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // For example, if dpToPx returns 216 for 72, a screen 1080 px wide gives a dialog 864 px
        // wide.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 72f);
        if(contentHeight != 0){
            // contentHeight goes straight into the window attributes, so it is in pixels.
            lp.height = contentHeight;
        }else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Unlike commit(), commitAllowingStateLoss does not throw when the manager's state has
        // already been saved.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }
}
