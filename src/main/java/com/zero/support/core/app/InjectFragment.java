/*
 * Retained fragment that owns a FragmentHost and drives its own LifecycleRegistry from the
 * fragment callbacks. setRetainInstance keeps the instance across activity recreation, so the host
 * made in onCreate survives. It is attached again in onActivityCreated and detached in onDetach.
 * Permission and activity results with request code 100 go to the host's manager. Resume, pause,
 * hidden and visibility callbacks are reported to Tracker.
 */
package com.zero.support.core.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.bytedance.applog.tracker.Tracker;

public class InjectFragment extends Fragment implements LifecycleOwner {
    private FragmentHost fragmentHost;

    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);


    public FragmentHost getFragmentHost() {
        return fragmentHost;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment gets onCreate only once, so the FragmentHost created next lives as
        // long as the fragment.
        setRetainInstance(true);
        fragmentHost = new FragmentHost();
        lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
    }

    /**
     * A registry left in DESTROYED is replaced by a new one at INITIALIZED; observers added to the
     * old registry stay on it, while getLifecycle returns the new one.
     */
    public void resetLifecycle() {
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = new LifecycleRegistry(this);
            lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        // Attaching here, after the activity exists, lets host calls such as getActivityOrThrow
        // reach the current activity.
        fragmentHost.attach(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentHost.detach();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is forwarded; results for other codes stop here, and the
        // superclass method is not called.
        if (requestCode == 100) {
            FragmentHost model = fragmentHost;
            if (model != null) {
                model.getManager().dispatchPermissionsResult(permissions, grantResults);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            FragmentHost model = fragmentHost;
            if (model != null) {
                model.getManager().dispatchActivityResult(resultCode, data);
            }
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
