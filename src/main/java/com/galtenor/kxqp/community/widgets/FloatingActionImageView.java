/*
 * Image view that shifts itself vertically as an AppBarLayout collapses, staying in line with a
 * collapsing toolbar container. It looks up R.id.appbar and R.id.ctl_toolbar in the root view.
 * onSizeChanged stores the container's collapsible distance as a negative toolbarOffset, and the
 * app bar listener stores scroll progress as offsetFraction. Layout, size, attach and offset
 * events all reapply the translation from those two fields. The listener is added on attach and
 * removed on detach, so the app bar must be in the same view tree at both points.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.mibelor.ggspace.main.R;
import com.google.android.material.appbar.AppBarLayout;

public class FloatingActionImageView extends AppCompatImageView implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Negative distance the toolbar container can collapse. It is 0 until a container is found,
     * and 0 turns translation off.
     */
    private float toolbarOffset;
    /**
     * Collapse progress, from 0 when expanded to -1 when fully collapsed.
     */
    private float offsetFraction;

    public FloatingActionImageView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingActionImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyScrollOffset(offsetFraction, top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateToolbarOffset();
    }

    public void updateToolbarOffset() {
        View toolbarContainer = getRootView().findViewById(R.id.ctl_toolbar);
        if (toolbarContainer != null) {
            // Example: a measured height of 300 and a minimum height of 100 give -200.
            toolbarOffset = -(toolbarContainer.getMeasuredHeight() - ViewCompat.getMinimumHeight(toolbarContainer));
        }
        applyScrollOffset(offsetFraction, getTop());
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppBarLayout appbar = getRootView().findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(this);
        applyScrollOffset(offsetFraction, getTop());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppBarLayout appBarLayout = getRootView().findViewById(R.id.appbar);
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 to minus the total scroll range, so the quotient runs from 0
        // to -1; the zero check returns 0 when expanded without dividing.
        offsetFraction = verticalOffset == 0 ? 0f : (float) verticalOffset / appBarLayout.getTotalScrollRange();
        applyScrollOffset(offsetFraction, getTop());
    }

    private void applyScrollOffset(float offsetFraction, int visibleOffsetBounds) {
        // skip no toolbar
        if (toolbarOffset == 0) return;
        // The translation moves from the full toolbarOffset when expanded to 0 when collapsed.
        // With -200 and a fraction of -0.25 it is 0.75 * -200 = -150.
        float offset = (1f + offsetFraction) * toolbarOffset;
        // skip invisible stage
        if (Math.abs(offset) > visibleOffsetBounds) return;
        setTranslationY(offset);
    }
}
