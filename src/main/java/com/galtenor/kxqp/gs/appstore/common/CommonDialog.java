/*
 * Shows a two-button dialog whose texts and callback are set through chained setters before it is
 * displayed. onCreateDialog keeps the created Dialog, and onCreateView then removes the window
 * title and background, inflates the layout, copies the stored strings into the views and wires
 * both buttons. The strings are read only once, in bindViews, so setter calls made after the view
 * exists do not change what is shown. Button clicks are debounced and passed to the callback along
 * with the stored dialog.
 */
package com.galtenor.kxqp.gs.appstore.common;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.store.common.DebouncedClickListener;
import com.android.app.util.resource.ViewUtils;

public class CommonDialog extends DialogFragment {

    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnPositive;
    private Button btnNegative;
    private String title;
    private String message;
    private String subMessage;
    private String positiveText;
    private String negativeText;

    private Callback callback;
    private TextView tvMessageSub;
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the window content is set, which happens
        // after this method returns the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The layout id is resolved by name at runtime, and with a null parent the root's XML
        // layout parameters are not applied against any container.
        View viewRoot = getActivity().getLayoutInflater().inflate(SwipeResourceUtil.getResourceId(getActivity(), "dialog_common"), null);

        bindViews(viewRoot);
        bindClickListeners();
        return viewRoot;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept so both button callbacks receive this same Dialog; it stays null until the
        // framework calls this method.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void bindViews(View viewRoot){
        tvTitle = (TextView) ViewUtils.findView("tv_title", viewRoot);
        tvMessage = (TextView) ViewUtils.findView("tv_message", viewRoot);
        btnPositive = (Button) ViewUtils.findView("btn_positive", viewRoot);
        btnNegative = (Button) ViewUtils.findView("btn_negative", viewRoot);
        tvMessageSub = (TextView) ViewUtils.findView("tv_message_sub", viewRoot);

        tvTitle.setText(title);
        tvMessage.setText(message);
        tvMessageSub.setText(subMessage);
        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);

        // Empty or null text hides the line with GONE, so it takes no space instead of leaving a
        // blank gap.
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(subMessage)) {
            tvMessageSub.setVisibility(View.GONE);
        } else {
            tvMessageSub.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners(){
        btnPositive.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Without a callback a click does nothing, and the dialog is not dismissed here,
                // so closing it is up to the callback.
                if(callback != null) {
                    callback.onPositive(dialog);
                }
            }
        });
        btnNegative.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if(callback != null) {
                    callback.onNegative(dialog);
                }
            }
        });
    }

    public CommonDialog setTitle(String title){
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message){
        this.message = message;
        return this;
    }

    public CommonDialog setPositiveText(String text){
        positiveText = text;
        return this;
    }

    public CommonDialog setNegativeText(String text){
        negativeText = text;
        return this;
    }

    public CommonDialog setCallback(Callback callback){
        this.callback = callback;
        return this;
    }

    public interface Callback{
        void onPositive(Dialog dialog);
        void onNegative(Dialog dialog);
    }
}
