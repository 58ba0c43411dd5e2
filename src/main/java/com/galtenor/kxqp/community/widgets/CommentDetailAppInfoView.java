/*
 * Switches between three mutually exclusive states (loading, app info and failure), each shown by
 * one child of an inflated layout. showLoading enters the first state, and setData moves to app
 * info or, for null, to failure. Taps on the failure and app info views go through one handler
 * that tracks them, filters fast repeats and forwards them to OnClickCallback. Download state and
 * download clicks are passed straight to AppInfoView.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * @des 评论详情-App信息，支持加载和失败
 **/
public class CommentDetailAppInfoView extends ExFrameLayout implements View.OnClickListener {

    /**
     * Exposed as a public field, so callers can reach the AppInfoView directly.
     */
    public AppInfoView appInfoView;
    private View loadingView;
    private View failureView;

    /**
     * Last value given to setData; it is null after a failed load, which blocks onAppClick.
     */
    private GaltenorAppInfo appInfo;

    private OnClickCallback onClickCallback;

    public CommentDetailAppInfoView(@NonNull Context context) {
        this(context, null);
    }

    public CommentDetailAppInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentDetailAppInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_app_comment_detail_app_info, this, true);
        appInfoView = findViewById(R.id.rl_app_info);
        loadingView = findViewById(R.id.tv_loading);
        failureView = findViewById(R.id.tv_failure);

        failureView.setOnClickListener(this);
        appInfoView.setOnClickListener(this);
    }

    public void showLoading() {
        failureView.setVisibility(GONE);
        appInfoView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void setData(@Nullable GaltenorAppInfo info) {
        this.appInfo = info;
        loadingView.setVisibility(GONE);
        // Null means the load failed: the failure view is shown and app info is hidden.
        if (info == null) {
            appInfoView.setVisibility(GONE);
            failureView.setVisibility(VISIBLE);
        } else {
            appInfoView.setData(info);
            failureView.setVisibility(GONE);
            appInfoView.setVisibility(VISIBLE);
        }
    }

    public void setupDownloadState(GaltenorAppInfo info) {
        // Null is ignored, leaving the current download state as it is.
        if (info == null) {
            return;
        }
        appInfoView.setupDownloadState(info);
    }

    public void setDownLoadWrapperClickListener(AppInfoView.DownloadClickListener listener) {
        appInfoView.setDownLoadWrapperClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Without a callback, taps are tracked but nothing else happens, and ClickGuard is not
        // consulted.
        if (onClickCallback == null) {
            return;
        }
        if (ClickGuard.isFastDoubleClick(v)) {
            return;
        }
        if (v == failureView) {
            onClickCallback.onFailureClick();
        } else if (v == appInfoView) {
            if (appInfo != null) {
                onClickCallback.onAppClick(appInfo);
            }
        }
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public interface OnClickCallback {
        void onFailureClick();

        void onAppClick(GaltenorAppInfo info);
    }
}
