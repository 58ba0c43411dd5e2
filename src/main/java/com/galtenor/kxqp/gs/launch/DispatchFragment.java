/*
 * A fragment added without a container view, once per activity under a fixed tag, relays its own
 * lifecycle callbacks to a set of listeners and reports resume, pause and visibility changes to
 * Tracker. currentEvent records the last create, start, stop or destroy event, so addListener can
 * replay start, stop or destroy to a listener registered late. onDestroy notifies listeners and
 * then empties the set.
 */
package com.galtenor.kxqp.gs.launch;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.bytedance.applog.tracker.Tracker;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment分发生命周期事件
 */
public class DispatchFragment extends Fragment {

    /**
     * Callbacks mirror the fragment's own; onRestoreState may receive null when no state was
     * saved.
     */
    interface LifecycleListener {

        void onCreate();

        void onSaveState(Bundle bundle);

        void onRestoreState(Bundle bundle);

        void onStart3();

        void onResume3();

        void onPause3();

        void onStop3();

        void onDestroy3();
    }

    /**
     * Reuses a fragment already under the tag, or otherwise adds a new one.
     * commitAllowingStateLoss lets this run after the activity has saved state. Because the commit
     * is asynchronous, findFragment sees the new fragment only after the transaction has executed.
     */
    public static DispatchFragment attach(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DispatchFragment fragment = (DispatchFragment) findFragment(activity);
        if (fragment == null) {
            fragment = new DispatchFragment();
            fm.beginTransaction().add(fragment, "excellance.lifecycle.LifecycleDispatcher.report_fragment_tag")
                    .commitAllowingStateLoss();
        }
        return fragment;
    }

    static DispatchFragment findFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("excellance.lifecycle.LifecycleDispatcher.report_fragment_tag");
        // The cast throws ClassCastException if a fragment of another type holds this tag.
        return (DispatchFragment) fragment;
    }

    /**
     * Because this is a set, adding the same listener twice keeps one entry and it is notified
     * once per event. HashSet gives no order between listeners.
     */
    private final Set<LifecycleListener> listeners = Collections.synchronizedSet(new HashSet<LifecycleListener>());

    /**
     * Only create, start, stop and destroy update this; resume and pause do not, so after onResume
     * it still reads ON_START.
     */
    private Lifecycle.Event currentEvent = Lifecycle.Event.ON_ANY;

    private void dispatchCreate() {
        for (LifecycleListener listener : listeners) {
            listener.onCreate();
        }
    }

    private void dispatchStart() {
        for (LifecycleListener listener : listeners) {
            listener.onStart3();
        }
    }

    private void dispatchStop() {
        for (LifecycleListener listener : listeners) {
            listener.onStop3();
        }
    }

    private void dispatchResume() {
        for (LifecycleListener listener : listeners) {
            listener.onResume3();
        }
    }

    private void dispatchPause() {
        for (LifecycleListener listener : listeners) {
            listener.onPause3();
        }
    }

    private void dispatchDestroy() {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy3();
        }
    }

    private void dispatchRestoreState(Bundle bundle) {
        for (LifecycleListener listener : listeners) {
            listener.onRestoreState(bundle);
        }
    }

    private void dispatchSaveState(Bundle bundle) {
        for (LifecycleListener listener : listeners) {
            listener.onSaveState(bundle);
        }
    }

    /**
     * onCreate is dispatched from onActivityCreated. addListener never replays it, so a listener
     * added afterwards gets no onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentEvent = Lifecycle.Event.ON_CREATE;
        dispatchCreate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatchSaveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        dispatchRestoreState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        currentEvent = Lifecycle.Event.ON_START;
        dispatchStart();
    }

    @Override
    public void onResume() {
        // Tracker is told before super.onResume runs; onPause follows the same order.
        Tracker.onResume(this);
        super.onResume();
        dispatchResume();
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
        dispatchPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        currentEvent = Lifecycle.Event.ON_STOP;
        dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentEvent = Lifecycle.Event.ON_DESTROY;
        dispatchDestroy();
        // Cleared after dispatch, so every listener gets onDestroy3 first and none is held past
        // destruction.
        listeners.clear();
    }

    /**
     * Example: a listener added while currentEvent is ON_START, including after onResume, gets
     * onStart3 at once. One added while the value is ON_ANY or ON_CREATE gets nothing until the
     * next dispatched event.
     */
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        if (currentEvent == Lifecycle.Event.ON_DESTROY) {
            listener.onDestroy3();
        } else if (currentEvent == Lifecycle.Event.ON_START) {
            listener.onStart3();
        } else if (currentEvent == Lifecycle.Event.ON_STOP) {
            listener.onStop3();
        }
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
