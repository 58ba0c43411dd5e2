/*
 * Singleton that shows floating views in the host activity's WindowManager and swaps the visible
 * one. startRequest resolves a view by class name, creating and caching it on first use, and can
 * keep it in a back stack. attachView binds the view to the host, and addToWindow adds it; the
 * previous view is then removed in a posted callback. currentView and windowManager carry over
 * between calls: detach removes the shown view and drops the window manager, clear also forgets
 * currentView, and showNext steps down the stack.
 */
package com.zm.floating.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class FloatingViewManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile FloatingViewManager instance;

    /**
     * Holds views shown with addToStack; the head, used by push, pop, peek and poll, is the top of
     * the stack.
     */
    private final ArrayDeque<AbsFloatingView> backStack = new ArrayDeque<>(8);
    /**
     * Holds one instance per class name, so performCreate runs once per class; no method here
     * removes entries.
     */
    private final Map<String, AbsFloatingView> viewCache = new HashMap<>(8);

    private WindowManager windowManager;//用于显示的管理者
    /**
     * The view last resumed by addToWindow; detachView removes this one, and showNext borrows its
     * host.
     */
    private AbsFloatingView currentView;

    public static FloatingViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatingViewManager.class) {
                if (instance == null) {
                    instance = new FloatingViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * No Intent is set here, so setParams is not called for views started this way.
     */
    public void start(Activity host, String className, boolean addToStack) {
        FloatingRequest request = new FloatingRequest();
        request.host = host;
        request.className = className;
        request.addToStack = addToStack;
        startRequest(request);
    }

    /**
     * Returns silently for a null request, a null host or an empty class name. Any exception, such
     * as an unknown class or one without a public no-arg constructor, is caught and logged, so the
     * caller gets no failure signal.
     */
    public void startRequest(FloatingRequest request) {
        if (request == null || request.host == null || TextUtils.isEmpty(request.className)) {
            return;
        }
        try {
            AbsFloatingView floatView = viewCache.get(request.className);
            boolean notInCache = floatView == null;
            // Counts as off-stack when the view is not cached, or cached but no longer in
            // backStack (a one-time view, or one popped by an earlier request or by showNext).
            boolean notInBackStack = notInCache || !backStack.contains(floatView);
            Log.e("FloatingViewManager", "start: notInCache = "
                    + notInCache + " notInBackStack = " + notInBackStack);
            if (notInCache) {
                // Reflection needs a public no-arg constructor; performCreate runs once, with the
                // Application context, before the view is cached.
                Class<?> aClass = Class.forName(request.className);
                Object newInstance = aClass.newInstance();
                if (newInstance instanceof AbsFloatingView) {
                    floatView = (AbsFloatingView) newInstance;
                    floatView.performCreate(request.host.getApplication());
                    viewCache.put(request.className, floatView);
                } else {
                    // A class that is not an AbsFloatingView is neither cached nor shown, so the
                    // next request instantiates it again.
                    floatView = null;
                }
            }
            if (floatView == null) {
                return;
            }
            // Returns when the view is still attached, so the same view is never added to a window
            // twice.
            if (floatView.getView().getParent() != null) {
                Log.e("FloatingViewManager", "start: already has parent.");
                return;
            }
            // The view stays cached but is not pushed, so a later stacked request for this class
            // counts as notInBackStack and pushes it then.
            if (!request.addToStack) {
                //不在栈里面，一次性View
                attachView(request.host, floatView, request.intent);
                return;
            }
            if (notInBackStack) {
                backStack.push(floatView);
                attachView(request.host, floatView, request.intent);
            } else {
                AbsFloatingView topView = null;
                // Example with stack head-to-tail [A, B, C]: requesting A or C shows currentView
                // if set, otherwise A. Requesting B pops A and then B, and pushes B back, which
                // leaves [B, C] and shows B.
                if (floatView == backStack.peekLast() || floatView == backStack.peek()) {
                    //在栈顶或栈底，显示当前View
                    if (currentView != null) {
                        topView = currentView;
                    } else {
                        topView = backStack.peek();
                    }
                } else {
                    //弹出它上面的View，使它回到栈顶
                    while (topView != floatView) {
                        topView = backStack.pop();
                    }
                    backStack.push(topView);
                }
                if (topView != null) {
                    attachView(request.host, topView, request.intent);
                }
            }
        } catch (Exception e) {
            Log.e("FloatingViewManager", "start ----------------: " + e);
            e.printStackTrace();
            Log.e("FloatingViewManager", "start ----------------: " + e.getMessage());
        }
    }

    /**
     * Each call stores the new host's window manager, which addToWindow, detachView and
     * getWindowManager then use.
     */
    private void attachView(Activity host, AbsFloatingView floatingView, Intent intent) {
        windowManager = host.getWindowManager();
        floatingView.setHost(host);
        if (intent != null) {
            floatingView.setParams(intent);
        }
        addToWindow(floatingView);
    }

    private void addToWindow(AbsFloatingView view) {
        if (windowManager == null) {
            return;
        }
        View focusView = view.getView();
        if (focusView.getParent() != null) {
            Log.e("FloatingViewManager", "addView has parent: " + focusView.getParent());
            return;
        }
        // showBack is called when backStack holds more than one view, and hideBack otherwise;
        // one-time views follow the same rule.
        if (backStack.size() > 1) {
            view.showBack();
        } else {
            view.hideBack();
        }
        windowManager.addView(focusView, view.getLayoutParams());
        Log.e("FloatingViewManager", "addViewInner: " + view);
        // When the view changes, the new view is added first, and the old currentView is removed
        // and paused in a posted callback. The new view is resumed and becomes currentView only
        // inside that callback, so until it runs currentView still names the old view.
        if (view != currentView) {
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    detachView();
                    view.onResume();
                    currentView = view;
                }
            });
        } else {
            // Re-adding the current view, for example after detach, resumes it at once because
            // there is no other view to remove.
            view.onResume();
            currentView = view;
        }
    }

    /**
     * currentView is kept, so a later re-add of that same view takes the direct resume path in
     * addToWindow.
     */
    public void detach() {
        detachView();
        windowManager = null;
    }

    private void detachView() {
        // Does nothing without a window manager, without a current view, or when that view is not
        // in a window.
        if (windowManager == null || currentView == null || currentView.getView().getParent() == null) {
            return;
        }
        Log.e("FloatingViewManager", "detachInner: " + currentView);
        // The host is cleared before removal, and onPause runs once the view is out of the window.
        currentView.setHost(null);
        windowManager.removeView(currentView.getView());
        currentView.onPause();
    }

    /**
     * Unlike detach, this also forgets currentView, so the next view added takes the posted path,
     * whose detachView then does nothing.
     */
    public void clear() {
        detach();
        currentView = null;
    }

    /**
     * Example with stack [A, B, C] and A current: A is polled and dropped, then B is polled,
     * pushed back and shown, which leaves [B, C]. If the top is not currentView, that top is
     * pushed back and shown.
     */
    public void showNext() {
        if (currentView == null || backStack.isEmpty()) {
            return;
        }
        AbsFloatingView floatView = backStack.poll();
        if (floatView == currentView) {
            floatView = backStack.poll();
        }
        if (floatView != null) {
            backStack.push(floatView);
            // The next view reuses the current view's host because no activity is passed in.
            floatView.setHost(currentView.getHost());
            addToWindow(floatView);
        }
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }
}
