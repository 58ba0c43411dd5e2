/*
 * Lays a full-size loading and retry view over a parent and switches it through the UiCallback
 * methods: showToast shows the spinner, onSuccess hides the overlay and showError shows the retry
 * layout. attachView must run once before any of these, which otherwise throw RuntimeException.
 * The listener and style setters quietly do nothing until attachView has created the views.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;
import com.galtenor.kxqp.ui.util.TextViewUtils;

/**
 * 1.展示自定义loading图
 * 2.加载完成隐藏loading图
 * 3.加载失败 展示重试按钮
 */
public class ProgressLoadingHelper implements UiCallback {


    /**
     * Set once by attachView and never cleared, so one instance can attach to only one parent.
     */
    protected boolean attached = false;


    protected View rootView;

    protected Context context;
    protected ProgressWheel progressWheel;
    protected TextView retryText;
    protected View retryLayout;

    public ProgressLoadingHelper(Context context) {
        this.context = context;
    }
    @Override
    public void attachView(ViewGroup parent, View child) {

        if (parent == null) {

            // Throwing before inflating leaves the helper unattached, so attachView can still be
            // called later with a valid parent.
            throw new NullPointerException("ProgressLoadingHelper can not attach to a null View,See the method of attachTo.");
        }
        if (attached) {

            throw new RuntimeException("ProgressLoadingHelper Already attachTo，can not attach to "+parent+" again.");
        }

        // Inflated without a parent, so its size comes from the LayoutParams given in addView
        // below. The layout is looked up by name at runtime, and the views below by id name.
        rootView = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "view_progress_loading"), null);
        // Starts hidden, so attaching alone shows nothing until a state method is called.
        rootView.setVisibility(View.GONE);
        progressWheel = TextViewUtils.findView("progressWheel",rootView);
        retryText = TextViewUtils.findView("tv_retry",rootView);
        retryLayout = TextViewUtils.findView("rl_try",rootView);

        attached = true;

        // 消费点击事件，避免穿透到下层视图
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
            }
        });

        // Added last, which in a stacking parent puts it above the children already there, and
        // MATCH_PARENT covers the parent fully.
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void showToast(String msg) {
        if (!attached) {

            throw new RuntimeException("ProgressLoadingHelper have not attach a View,See the method of attachTo.");
        }
        // Despite the name, msg is ignored. The spinner is shown and the retry layout hidden,
        // undoing an earlier showError.
        rootView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        if (!attached) {

            throw new RuntimeException("ProgressLoadingHelper have not attach a View,See the method of attachTo.");
        }
        // Only the overlay is hidden. The spinner and retry visibility stay as they were until the
        // next showToast or showError sets them.
        rootView.setVisibility(View.GONE);
    }

    /**
     * 显示重试页
     * @param msg 重试提示文字，为空时保留原文字
     */
    @Override
    public void showError(String msg) {
        if (!attached) {

            throw new RuntimeException("ProgressLoadingHelper have not attach a View,See the method of attachTo.");
        }
        rootView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        // With null or "" the earlier text stays, either the layout's own text or the last
        // message.
        if (!TextUtils.isEmpty(msg)) {
            retryText.setText(msg);
        }
    }

    @Override
    public void setActionListener(View.OnClickListener l) {
        // retryText is null before attachView, so a listener set then is dropped, not saved. Call
        // this after attaching.
        if (retryText != null) {

            retryText.setOnClickListener(l);
        }

    }

    public void setRootBackgroundColor(int backgroundColor) {

        // Each setter below changes a view created by attachView and does nothing if called before
        // it.
        if (rootView != null) {
            rootView.setBackgroundColor(backgroundColor);
        }
    }
    public void setRetryLayoutBackgroundColor(int backgroundColor) {

        if (retryLayout != null) {
            retryLayout.setBackgroundColor(backgroundColor);
        }
    }

    public void setRetryTextSize(float textSize) {

        if (retryText != null) {

            retryText.setTextSize(textSize);
        }
    }

    public void setRetryTextColor(int color) {

        if (retryText != null) {

            retryText.setTextColor(color);
        }
    }
}
