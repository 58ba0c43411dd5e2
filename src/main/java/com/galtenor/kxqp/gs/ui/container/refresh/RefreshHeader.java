/*
 * Header view shown above the pull-refresh list, holding a title and a CustomProgressBar inflated
 * from a layout. PullRefreshLayout drives it by resizing it, passing each offset to setPullOffset
 * and moving it through the RefreshState values. Title text and progress-bar calls happen only
 * when the state actually changes.
 */
package com.galtenor.kxqp.gs.ui.container.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

public class RefreshHeader extends FrameLayout {

    private TextView titleView;
    private CustomProgressBar progressBar;

    private RefreshState refreshState = RefreshState.NONE;

    public enum RefreshState {
        NONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public void setPullDownDistance(int pullDownDistance) {
        progressBar.setPullDownDistance(pullDownDistance);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshHeader(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.op_container_refresh_header, this);
        titleView = findViewById(R.id.pull_refresh_title);
        progressBar = findViewById(R.id.load_more_progress_bar);
        // Starts stopped, with a default pull distance of 300 until setPullDownDistance replaces
        // it.
        progressBar.stopLoading();
        progressBar.setPullDownDistance(300);
    }

    public void setLoadingColor(int color) {
        // One color is applied to both the title and the progress bar.
        titleView.setTextColor(color);
        progressBar.setLoadingColor(color);
    }

    public RefreshState getRefreshState() {
        return refreshState;
    }

    public void setRefreshState(RefreshState refreshState) {
        // handlePullTouch sets the state on every move, so an unchanged state returns here and
        // does not reapply text or restart the progress bar.
        if (this.refreshState == refreshState) {
            return;
        }
        this.refreshState = refreshState;
        switch (this.refreshState) {
            case NONE:
                // NONE only stops the progress bar and leaves the last title text in place.
                progressBar.stopLoading();
                break;
            case PULL_TO_REFRESH:
                titleView.setText("下拉刷新");
                // flipped is false while still below the threshold and true once a release would
                // refresh.
                progressBar.flipped = false;
                break;
            case RELEASE_TO_REFRESH: {
                titleView.setText("松开刷新");
                progressBar.flipped = true;
                break;
            }
            case REFRESHING: {
                titleView.setText("正在刷新");
                progressBar.startLoading();
                break;
            }
        }
    }

    public void setPullOffset(int pullOffset) {
        // Called on every pull step with the header's new height.
        progressBar.onPull(pullOffset);
    }
}
