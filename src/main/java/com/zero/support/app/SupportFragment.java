/*
 * Base fragment that reports resume, pause, hidden and user-visible changes to the Tracker before
 * the framework handles each one. It gets its FragmentHost from the host activity in onCreate and
 * detaches any SupportViewModel held in its map on destroy. The ActivityCallbacks methods return
 * null and false.
 */
package com.zero.support.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.zero.support.core.app.ActivityHolder;
import com.zero.support.core.app.ActivityCallbacks;
import com.zero.support.core.app.FragmentHost;
import com.zero.support.core.app.RoomNameChecker;

import java.util.HashMap;
import java.util.Map;

public class SupportFragment extends Fragment implements ActivityCallbacks {
    private final Map<Class<?>, SupportViewModel> viewModels = new HashMap<>();
    private FragmentHost delegate;

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so requireActivity returns the host here
        // rather than throwing.
        this.delegate = ActivityHolder.getHost(requireActivity());
    }

    @Override
    public void onDestroy() {
        // Unlike in SupportActivity, models are detached after the superclass has run its own
        // destroy.
        super.onDestroy();
        for (SupportViewModel viewModel : viewModels.values()) {
            viewModel.detach();
        }
    }

    @Override
    public Object handleCheck(RoomNameChecker<?> checker, Activity activity) {
        return null;
    }

    @Override
    public boolean handleResult(Object nameBean) {
        return false;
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
