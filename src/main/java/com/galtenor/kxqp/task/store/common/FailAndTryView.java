package com.galtenor.kxqp.task.store.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

/**
 * The load-state cover of a list page. States, as the pages set them: 1 loaded (hidden), 2 failed (a retry
 * text; a click on it calls the callback's onRetry), 3 loading (a progress wheel), 4 loaded but empty.
 */
public class FailAndTryView extends FrameLayout {

    public interface Callback {
        void onRetry();
    }

    public static final int STATE_LOADED = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_EMPTY = 4;

    private final ProgressBar progressBar;
    private final TextView messageView;
    private Callback callback;
    private int state;

    public FailAndTryView(Context context) {
        this(context, null);
    }

    public FailAndTryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_FAILED && callback != null) {
                    setState(STATE_LOADING);
                    callback.onRetry();
                }
            }
        });
        setState(STATE_LOADING);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADED:
                setVisibility(GONE);
                break;
            case STATE_FAILED:
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                messageView.setVisibility(VISIBLE);
                messageView.setText(R.string.fail_and_try_retry);
                break;
            case STATE_EMPTY:
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                messageView.setVisibility(VISIBLE);
                messageView.setText(R.string.fail_and_try_empty);
                break;
            default:
                setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                messageView.setVisibility(GONE);
                break;
        }
    }
}
