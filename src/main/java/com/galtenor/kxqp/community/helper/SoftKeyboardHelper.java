/*
 * Reports soft-keyboard show, hide and height changes for an activity by measuring its decor view
 * on each global layout. attach builds a helper that observes the activity lifecycle. Between
 * ON_START and ON_STOP it listens to global layouts and window insets, and on ON_DESTROY it
 * unregisters itself. The insets listener records the stable bottom inset. onGlobalLayout
 * subtracts that inset and the visible frame's bottom from the view height to get the keyboard
 * height. Static helpers show or hide the keyboard through InputMethodManager.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * 监听虚拟键盘的占用高度
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener, LifecycleObserver {

    private static final String TAG = "SoftKeyboard";

    private LifecycleOwner lifecycleOwner;
    private View contentView;
    private final Rect visibleFrame = new Rect();
    private KeyboardListener callback;

    private View decorView;

    private static final int KEYBOARD_HIDDEN = 0;
    private static final int KEYBOARD_SHOWN = 1;
    /**
     * -1 matches neither state, so the first layout always reports either shown or hidden.
     */
    private int keyboardState = -1;
    /**
     * Remembered so a keyboard that is already shown reports again when its height changes.
     */
    private int lastKeyboardHeight;

    /**
     * If the owner is already destroyed, nothing is stored or registered and the helper never
     * receives callbacks.
     */
    private SoftKeyboardHelper(LifecycleOwner lifecycleOwner, View contentView, View decorView, KeyboardListener callback) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        this.lifecycleOwner = lifecycleOwner;
        this.contentView = contentView;
        this.decorView = decorView;
        this.callback = callback;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(visibleFrame);

        int contentHeight = contentView.getHeight();
        // Example: a view height of 2400, a visible bottom of 1500 and a stable inset of 120 give
        // 2400 - 1500 - 120 = 780, reported as shown. With the keyboard closed and a visible
        // bottom of 2280, the result is 0, reported as hidden.
        int keyboardHeight = contentHeight - visibleFrame.bottom - stableBottomInset;
        Log.e(TAG, "onGlobalLayout: " + keyboardHeight + "-" + contentHeight + " - " + stableBottomInset + " - " + visibleFrame);
        // Any height at or below 180 pixels counts as hidden.
        if (keyboardHeight > 180) {
            // Another layout with the same height while shown is suppressed; a different height is
            // reported again.
            if (keyboardState == KEYBOARD_SHOWN && (lastKeyboardHeight == keyboardHeight)) {
                Log.e(TAG, "onGlobalLayout: already shown.");
                return;
            }
            keyboardState = KEYBOARD_SHOWN;
            lastKeyboardHeight = keyboardHeight;
            callback.onKeyboardShown(keyboardHeight);
        } else {
            if (keyboardState == KEYBOARD_HIDDEN) {
                Log.e(TAG, "onGlobalLayout: already hidden.");
                return;
            }
            keyboardState = KEYBOARD_HIDDEN;
            callback.onKeyboardHidden();
        }
    }

    /**
     * Listeners are attached only between ON_START and ON_STOP, so callbacks arrive only while the
     * activity is started.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void addObserver() {
        decorView.getViewTreeObserver().
                addOnGlobalLayoutListener(this);
        // This replaces any insets listener already set on the decor view; removeObserver then
        // clears it to null.
        decorView.setOnApplyWindowInsetsListener(insetsListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void removeObserver() {
        decorView.getViewTreeObserver().
                removeOnGlobalLayoutListener(this);
        decorView.setOnApplyWindowInsetsListener(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Removing itself on destroy drops the lifecycle's reference to this helper.
        lifecycleOwner.getLifecycle().removeObserver(this);
    }

    /**
     * Stays 0 until an insets dispatch arrives with a non-zero stable top or bottom.
     */
    private int stableBottomInset;
    private final View.OnApplyWindowInsetsListener insetsListener = new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            int top = insets.getStableInsetTop();
            int bottom = insets.getStableInsetBottom();
            Log.e("SoftKeyboard", "onApplyWindowInsets: " + top + " - " + bottom);
            // 有效触发
            if (top > 0 || bottom > 0) {
                // A dispatch with all-zero stable insets is ignored and keeps the previous value.
                stableBottomInset = bottom;
            }
            // Passing on to the decor view's own handler keeps the default inset processing that a
            // listener would otherwise replace.
            return decorView.onApplyWindowInsets(insets);
        }
    };

    public static SoftKeyboardHelper attach(ComponentActivity activity,
            SoftKeyboardHelper.KeyboardListener listener) {
        View rootDecorView = activity.getWindow().getDecorView();
        // The decor view serves both as the measured view and as the source of the visible frame.
        return new SoftKeyboardHelper(activity, rootDecorView, rootDecorView, listener);
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing for a null activity or window; otherwise it hides using the decor view's
        // window token.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.
                hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                        0);
    }

    public static void showKeyboard(View et) {
        if (et == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) et.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    public static void hideKeyboardForView(View view) {
        if (view == null) {
            return;
        }
        // A detached view has no window token, so nothing is hidden.
        if (view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Callback for keyboard visibility events.
     */
    public static class KeyboardListener {

        /**
         * Invoked when the keyboard becomes visible or its height changes while visible.
         *
         * @param height keyboard height
         */
        public void onKeyboardShown(int height) {
        }

        /**
         * Invoked when the keyboard becomes hidden.
         */
        public void onKeyboardHidden() {
        }
    }
}
