package com.galtenor.kxqp.guide.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtenor.kxqp.guide.highlight.GuideRoundedHighlight;

/**
 * One page of a guide: a dimmed layer over the activity with the target view left clear, and a
 * layout of hints on it.
 */
public class GuideStep {
    private final Activity activity;
    private View target;
    private GuideRoundedHighlight highlight;
    private int layoutId;
    private final SparseArray<GuideClickListener<GuideController>> clickListeners = new SparseArray<>();
    private FrameLayout layer;

    public GuideStep(Activity activity) {
        this.activity = activity;
    }

    public GuideStep setTarget(View target) {
        this.target = target;
        return this;
    }

    public GuideStep setTargetWithHighlight(View target, GuideRoundedHighlight highlight) {
        this.target = target;
        this.highlight = highlight;
        return this;
    }

    public GuideStep setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public GuideStep setClickListener(int viewId, GuideClickListener<GuideController> listener) {
        clickListeners.put(viewId, listener);
        return this;
    }

    Activity getActivity() {
        return activity;
    }

    /** Shows the step; returns the layer that holds the hint layout, or null when it cannot show. */
    View show(final GuideController controller) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        layer = new HighlightLayer(activity, target, highlight == null ? 0 : highlight.getRadius());
        layer.setClickable(true);
        if (layoutId != 0) {
            LayoutInflater.from(activity).inflate(layoutId, layer, true);
        }
        for (int i = 0; i < clickListeners.size(); i++) {
            View v = layer.findViewById(clickListeners.keyAt(i));
            final GuideClickListener<GuideController> listener = clickListeners.valueAt(i);
            if (v != null) {
                v.setOnClickListener(view -> listener.onClick(view, controller));
            }
        }
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    void hide() {
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }

    private static class HighlightLayer extends FrameLayout {
        private final View target;
        private final int radius;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        HighlightLayer(Context context, View target, int radius) {
            super(context);
            this.target = target;
            this.radius = radius;
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            if (target != null && target.isShown()) {
                int[] me = new int[2];
                int[] t = new int[2];
                getLocationInWindow(me);
                target.getLocationInWindow(t);
                float left = t[0] - me[0];
                float top = t[1] - me[1];
                RectF rect = new RectF(left, top, left + target.getWidth(), top + target.getHeight());
                canvas.drawRoundRect(rect, radius, radius, clear);
            }
            super.onDraw(canvas);
        }
    }
}
