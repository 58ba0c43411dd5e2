/*
 * Tracks whether a view is actually visible on screen and reports each change. Attach,
 * layout-change and global-layout events all lead to check, which recomputes visibility and calls
 * the callback only when the result differs from lastVisible. Each attach moves the global-layout
 * listener to the current ViewTreeObserver. Call release to unregister everything.
 */
package com.galtenor.kxqp.avds;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewVisibilityMonitor {

    private static final String TAG = "ViewVisibilityMonitor";
    private final CallBackForView callBackForView;
    /**
     * Starts false and the constructor runs no check, so the first callback comes only once an
     * event finds the view visible.
     */
    private boolean lastVisible = false;

    private View view;

    private View.OnAttachStateChangeListener attachStateChangeListener;
    private View.OnLayoutChangeListener layoutChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public interface CallBackForView{
        /**
         * view 可见状态变化时回调
         * @param visible 可见不可见
         */
        void viewShownChange(boolean visible);
    }

    public ViewVisibilityMonitor(View view,CallBackForView callBackForView) {
        this.view = view;
        this.callBackForView = callBackForView;
        // The anonymous listener reads globalLayoutListener only when an event arrives, so
        // assigning that field a few lines later is fine.
        attachStateChangeListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                final ViewTreeObserver observer = v.getViewTreeObserver();
                // Removing first keeps the listener from being registered twice on the same
                // observer.
                observer.removeOnGlobalLayoutListener(globalLayoutListener);
                observer.addOnGlobalLayoutListener(globalLayoutListener);
                check();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        };
        layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> check();
        globalLayoutListener = ViewVisibilityMonitor.this::check;

        view.addOnAttachStateChangeListener(attachStateChangeListener);
        view.addOnLayoutChangeListener(layoutChangeListener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void check() {
        Rect rect = new Rect();
        // A view counts as visible only if it and its ancestors are shown and its on-screen
        // rectangle is non-empty. A view clipped to zero width or height counts as hidden.
        boolean visible = view.isShown() && view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
        if(visible != lastVisible){
            lastVisible = visible;
            callBackForView.viewShownChange(visible);
        }
    }

    public void release(){
        view.removeOnAttachStateChangeListener(attachStateChangeListener);
        view.removeOnLayoutChangeListener(layoutChangeListener);
        // 观察者已失效时无需再移除监听
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }
}
