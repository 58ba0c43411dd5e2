/*
 * A view model that holds the Application from AppContext for its whole life. It holds an activity
 * reference only between attach and detach, and calls the onAttach and onDetach hooks for
 * subclasses.
 */
package com.zero.support.app;

import android.app.Application;

import com.zero.support.core.AppContext;

public class ContextViewModel extends LifecycleViewModel {
    private final Application application;
    private SupportActivity activity;
    private SupportFragment fragment;

    public ContextViewModel() {
        this.application = AppContext.getApplication();
    }

    void attach(SupportActivity activity) {
        this.activity = activity;
        onAttach(activity);
    }

    void detach() {
        // The hook runs before the references are cleared, so a subclass can still read
        // getActivity while detaching.
        onDetach();
        this.fragment = null;
        this.activity = null;
    }

    public Application getApplication() {
        return application;
    }

    public SupportActivity getActivity() {
        return activity;
    }

    /**
     * Unlike getActivity, this throws instead of returning null before the first attach or after a
     * detach.
     */
    public SupportActivity requireActivity() {
        SupportActivity activity = this.activity;
        if (activity == null) {
            throw new RuntimeException("activity is destroy");
        }
        return activity;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    protected void onDetach() {
    }

    protected void onAttach(SupportActivity activity) {

    }
}
