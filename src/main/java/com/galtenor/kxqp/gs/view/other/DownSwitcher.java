/*
 * Stacks a Switcher button and a small ProgressBar in the same spot, centering both and showing
 * one at a time according to a download state. onMeasure measures the switcher within the parent's
 * bounds and the bar within 16dp, and takes the larger width. onLayout centers both using the size
 * captured in onSizeChanged, and on the first layout it applies state 1. setDownState switches
 * visibility, passes the state to the switcher's image and saves it in the "global_config"
 * preferences.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 实现下载按钮在下载中切换到进度展示。
 *
 * ProgressBar居中处理
 * onMeasure先度量switcher。
 */
public class DownSwitcher extends ViewGroup {
    private float density;

    public Switcher switcher;

    public ProgressBar progressBar;
    private int state = 0;
    /**
     * Captured in onSizeChanged and used by onLayout for centering. Both are 0 until the first
     * size change.
     */
    private int height, width;

    /**
     * Every constructor creates switcher and progressBar.
     */
    public DownSwitcher(Context context) {
        super(context);
        initViews(context);
    }

    public DownSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DownSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        density = getContext().getResources().getDisplayMetrics().density;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switcher = (Switcher) layoutInflater.inflate(R.layout.switcher_down, null, false);
        addView(switcher);
        progressBar = (ProgressBar) layoutInflater.inflate(R.layout.install_progress_v2, null, false);
        addView(progressBar);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached from the measured size so onLayout can center the children without recomputing.
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(parentWidthSize, MeasureSpec.AT_MOST);
        int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        switcher.measure(widthMeasureSpec1, heightMeasureSpec1);
        // This first measurement of the bar is overwritten by the 16dp measurement below; only the
        // switcher's result from these bounds is used.
        progressBar.measure(widthMeasureSpec1, heightMeasureSpec1);
        int height = switcher.getMeasuredHeight();
        int width1 = switcher.getMeasuredWidth();
        int dp16 = DensityUtil.dip2px(getContext(), 16);
        int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(dp16, MeasureSpec.AT_MOST);
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(dp16, MeasureSpec.AT_MOST);
        progressBar.measure(widthMeasureSpec2, heightMeasureSpec2);
        int height2 = progressBar.getMeasuredHeight();
        int width2 = progressBar.getMeasuredWidth();

        //宽度取两者的最大值
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(width1, width2), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height2 = progressBar.getMeasuredHeight();
        int width2 = progressBar.getMeasuredWidth();
        // The bar's offset is floored at 0. For a 120px width and a 48px bar, left is 36.
        int left = (int) ((width - width2 > 0 ? width - width2 : 0) / 2f);
        int top = (int) ((height - height2 > 0 ? height - height2 : 0) / 2f);
        progressBar.layout(left, top, left + width2, top + height2);

        int height1 = switcher.getMeasuredHeight();
        int width1 = switcher.getMeasuredWidth();
        // The switcher's offset is not floored: a switcher wider than the box gets a negative left
        // and overflows equally on both sides.
        left = (int) ((width - width1) / 2f);
        top = (int) ((height - height1) / 2f);
        switcher.layout(left, top, left + width1, top + height1);

        // The first layout forces state 1, replacing any state set earlier, unless setFirst(false)
        // was called before.
        if (isFirst) {
            setDownState(1);
            isFirst = false;
        }
    }

    private boolean isFirst = true;

    public void setDownState(int state) {
        // -1 is treated as state 1.
        if (state == -1) {
            state = 1;
        }
        this.state = state;
        // States 4 and 9 show the bar and hide the switcher. States 1, 2, 6, 7, 8, 10 and 11 show
        // the switcher with the image for that state. Any other value leaves visibility as it was
        // but is still stored and saved.
        switch (state) {
            case 1:
            case 2:
            case 6:
                switcher.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                switcher.updateImage(state);
                break;
            case 7:
            case 8:
            case 10:
                switcher.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                switcher.updateImage(state);
                break;
            case 4:
            case 9:
                switcher.setVisibility(GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 11:
                switcher.setVisibility(View.VISIBLE);
                progressBar.setVisibility(GONE);
                switcher.updateImage(state);
                break;
        }
        // Saved on every call, including the automatic one on first layout.
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(getContext(), "global_config");
        sharedPrefsHelper.putInt2("sp_key_plugin_download_switch_state", state);
    }

    public int getState() {
        return state;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }
}
