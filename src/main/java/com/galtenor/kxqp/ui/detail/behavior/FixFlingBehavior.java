/*
 * AppBarLayout behavior that lets a new touch stop an app bar fling, and also a nested child's
 * ongoing fling. It reaches the superclass's private OverScroller through reflection, using the
 * field named scroller on the first superclass whose simple name contains HeaderBehavior. If that
 * field is still null, it creates and installs a scroller. The lookup happens on the first
 * ACTION_DOWN. onNestedPreFling remembers the scrolling child. The next ACTION_DOWN either aborts
 * a running app bar fling or, if none is running, sends that child a cancel and stops its
 * non-touch nested scroll.
 */
package com.galtenor.kxqp.ui.detail.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class FixFlingBehavior extends AppBarLayout.Behavior {

    private OverScroller overScroller;
    private final Context context;
    /**
     * The view from the latest nested pre-fling; cleared after it has been sent a cancel.
     */
    private View nestedTarget;

    private Field scrollerField;

    /**
     * Set after the first lookup attempt, whether or not it succeeded, so reflection is not
     * retried.
     */
    private boolean scrollerReady;

    public FixFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Allows dragging the app bar itself in every state.
        setDragCallback(
                new DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return true;
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return handleTouchIntercept(parent, child, ev);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                    View target, float velocityX, float velocityY) {
        return nestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    public boolean nestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, float velocityX, float velocityY) {
        // Remembered before delegating, so a later ACTION_DOWN can stop this child's fling.
        nestedTarget = target;
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    public boolean handleTouchIntercept(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ensureScroller();
            if (overScroller != null) {
                // A running app bar fling is stopped by this touch, and in that case the nested
                // child is left alone.
                if (!overScroller.isFinished()) {
                    overScroller.abortAnimation();
                } else {
                    if (nestedTarget instanceof ViewGroup) {
                        // The same event object becomes a cancel for the child's intercept logic
                        // and is restored to ACTION_DOWN before the superclass sees it; without
                        // the restore the superclass would receive a cancel.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        ((ViewGroup) nestedTarget).onInterceptTouchEvent(ev);
                        if (nestedTarget instanceof NestedScrollingChild2) {
                            ((NestedScrollingChild2) nestedTarget).stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                        }
                        nestedTarget = null;
                        ev.setAction(MotionEvent.ACTION_DOWN);
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    private void ensureScroller() {
        if (scrollerReady) {
            return;
        }
        if (overScroller == null) {
            reflectOverScroller();

            // If the field exists but the superclass has not created its scroller yet, a new
            // OverScroller is written into it, so this class and the superclass share one
            // instance.
            if (scrollerField != null && overScroller == null) {
                overScroller = new OverScroller(context);
                try {
                    scrollerField.set(this, overScroller);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // If the field was not found, overScroller stays null for good and touch handling
            // falls through to the superclass only.
            scrollerReady = true;
        }
    }

    private void reflectOverScroller() {
        Log.e("FixFlingBehavior", "reflectOverScroller: " + overScroller);
        if (overScroller == null) {
            findScrollerField();
            if (scrollerField != null) {
                try {
                    overScroller = (OverScroller) scrollerField.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Looks up the private "scroller" field of the HeaderBehavior superclass.
    private void findScrollerField() {
        if (scrollerField == null) {
            // Walks up from the runtime class and matches on a simple name containing
            // HeaderBehavior.
            Class<?> superClass = getClass().getSuperclass();
            while (superClass != null) {
                if (superClass.getSimpleName().contains("HeaderBehavior")) {
                    break;
                }
                superClass = superClass.getSuperclass();
            }
            if (superClass != null) {
                try {
                    // If no such field exists, scrollerField stays null and the scroller handling
                    // is skipped.
                    Field filed = superClass.getDeclaredField("scroller");
                    Log.e("FixFlingBehavior", "reflectHeaderBehaviorScrollerField: " + filed);
                    filed.setAccessible(true);
                    scrollerField = filed;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
