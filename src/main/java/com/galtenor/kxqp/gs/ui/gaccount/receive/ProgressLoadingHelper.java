/*
 * Overlays a loading and retry layout on a content view and switches between loading, content and
 * error states. attachView must run once first: it inflates layout_progress_loading, finds the
 * wheel, retry text and retry layout by name, and adds the layout full-size to the given root.
 * showToast shows the spinner, onSuccess reveals the content, and showError shows the retry area
 * with an optional message; each of these three throws if nothing is attached.
 */
package com.galtenor.kxqp.gs.ui.gaccount.receive;

import com.android.app.util.resource.ViewUtils;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;

public class ProgressLoadingHelper implements UiCallback {

    protected Context context;
    protected ProgressWheel progressWheel;
    protected TextView retryText;
    protected View retryLayout;
    protected View contentView;
    protected View rootView;
    protected boolean attached = false;



    public ProgressLoadingHelper(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(ViewGroup root, View view) {
        if(root == null){
            throw new NullPointerException("ProgressLoadingHelper can not attach to a null View,See the method of attachTo.");
        }
        if(attached){
            // A second attach is refused, so the overlay is never added twice.
            throw new RuntimeException("ProgressLoadingHelper Already attachTo，can not attach to " + root + " again.");
        }
        int layoutId = ResourceUtil2.getLayoutId(context, "layout_progress_loading");
        // Inflated with a null parent, so the layout's own root params are dropped; addView below
        // supplies MATCH_PARENT for width and height.
        rootView = LayoutInflater.from(context).inflate(layoutId, null);

        progressWheel  = (ProgressWheel) ViewUtils.findView(
                "progressWheel", rootView);
        retryText  = (TextView) ViewUtils.findView("tv_retry", rootView);
        retryLayout  = ViewUtils.findView("rl_try", rootView);
        attached = true;
        contentView = view;
        root.addView(rootView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showToast(String s) {
        if(!attached){
            throw new RuntimeException("ProgressLoadingHelper have not attach a View,See the method of attachTo.");
        }
        contentView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        if(!attached){
            throw new RuntimeException("ProgressLoadingHelper have not attach a View,See the method of attachTo.");
        }
        contentView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String tips) {
        if(!attached){
            throw new RuntimeException("ProgressLoadingHelper have not attach a View,See the method of attachTo.");
        }
        contentView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        // A null or empty tips keeps the text already shown, such as one set earlier by
        // setRetryText.
        if(!TextUtils.isEmpty(tips)){
            retryText.setText(tips);
        }
    }

    @Override
    public void setActionListener(View.OnClickListener listener) {
        // Before attachView, retryText is null and the listener is silently dropped, so this must
        // be called after attaching.
        if(retryText != null)
        {
            retryText.setOnClickListener(listener);
        }
    }

    public void setRetryText(String tips) {
        if(tips != null && retryText != null)
        {
            retryText.setText(tips);
        }
    }
}
