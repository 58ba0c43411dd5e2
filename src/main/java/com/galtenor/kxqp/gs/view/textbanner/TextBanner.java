package com.galtenor.kxqp.gs.view.textbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

/**
 * Vertical text carousel: one view per adapter item, flipped to the next every few seconds while
 * the banner's page is in front.
 */
public class TextBanner extends ViewFlipper {
    private static final int FLIP_INTERVAL = 3000;
    private Adapter adapter;
    private boolean frontPage = false;

    public TextBanner(Context context) {
        this(context, null);
    }

    public TextBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.banner = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.banner = this;
        }
        rebuild();
    }

    /**
     * The banner flips only while its page is in front.
     */
    public void setFrontPage(boolean frontPage) {
        this.frontPage = frontPage;
        updateFlipping();
    }

    private void rebuild() {
        stopFlipping();
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.createView(this);
                adapter.bindView(view, i);
                addView(view);
            }
        }
        updateFlipping();
    }

    private void updateFlipping() {
        if (frontPage && getChildCount() > 1) {
            startFlipping();
        } else {
            stopFlipping();
        }
    }

    /**
     * Supplies the banner's views.
     */
    public abstract static class Adapter {
        private TextBanner banner;

        public abstract int getCount();

        public abstract View createView(ViewGroup parent);

        public abstract void bindView(View bindView, int position);

        public void notifyDataSetChanged() {
            if (banner != null) {
                banner.rebuild();
            }
        }
    }
}
