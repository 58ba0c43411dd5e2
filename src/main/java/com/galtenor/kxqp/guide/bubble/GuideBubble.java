package com.galtenor.kxqp.guide.bubble;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mibelor.ggspace.main.R;

/**
 * A guide view laid over a container next to an anchor view; a tap on it dismisses it. A bubble
 * with a key replaces an earlier bubble of the same key in the container.
 */
public class GuideBubble {
    private final FrameLayout container;
    private final View anchor;
    private final BubbleInfo info;
    private final String key;
    private final View view;

    GuideBubble(FrameLayout container, View anchor, BubbleInfo info, String key) {
        this.container = container;
        this.anchor = anchor;
        this.info = info;
        this.key = key;
        this.view = LayoutInflater.from(container.getContext()).inflate(info.layoutId, container, false);
        this.view.setTag(key);
        this.view.setOnClickListener(v -> dismiss());
    }

    public View getView() {
        return view;
    }

    void show() {
        if (key != null) {
            View old = container.findViewWithTag(key);
            if (old != null) {
                container.removeView(old);
            }
        }
        view.setVisibility(View.INVISIBLE);
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.post(this::place);
    }

    private void place() {
        int[] c = new int[2];
        int[] a = new int[2];
        container.getLocationInWindow(c);
        anchor.getLocationInWindow(a);
        int left = a[0] - c[0];
        int top = a[1] - c[1];
        int x;
        int y;
        switch (info.position) {
            case BubbleInfo.POSITION_LEFT:
                x = left - view.getWidth();
                y = top;
                break;
            case BubbleInfo.POSITION_RIGHT:
                x = left + anchor.getWidth();
                y = top;
                break;
            case BubbleInfo.POSITION_ABOVE:
                x = left;
                y = top - view.getHeight();
                break;
            case BubbleInfo.POSITION_BELOW_ALIGN_END:
                x = left + anchor.getWidth() - view.getWidth();
                y = top + anchor.getHeight();
                break;
            default:
                x = left;
                y = top + anchor.getHeight();
                break;
        }
        // Kept inside the container: a bubble that would run past its right (or left) edge is moved back in,
        // and its arrow (where the layout has one) moves the other way so it still points where it was meant to.
        int shown = Math.max(0, Math.min(x + info.offsetX, container.getWidth() - view.getWidth()));
        view.setTranslationX(shown);
        View arrow = view.findViewById(R.id.guide_arrow);
        if (arrow != null) {
            arrow.setTranslationX(Math.max(0, x + info.offsetX - shown - arrow.getWidth() / 2));
        }
        view.setTranslationY(y + info.offsetY);
        view.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return view.getParent() != null;
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
