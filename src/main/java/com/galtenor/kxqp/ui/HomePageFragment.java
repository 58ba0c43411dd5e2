/*
 * Hosts a home page screen whose view is inflated from the layout named ly_homepage. It forwards
 * its lifecycle and visibility callbacks to the Tracker hook before the framework's own handling.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;

public class HomePageFragment extends Fragment {
    private Context context;
    private Resources resources;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        resources = activity.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        int layout_homepage = resources.getIdentifier("ly_homepage", "layout", context.getPackageName());

        // Inflated with a null root, so nothing is attached here; the fragment manager adds the
        // returned view to its container.
        View v = layoutInflater.inflate(layout_homepage,null);


        return v;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each override below calls Tracker first and then super.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
