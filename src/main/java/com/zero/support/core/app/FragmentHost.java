/*
 * Connects an InjectFragment to a ModelManager: attach stores the fragment and hands it to the
 * manager, and detach tells the manager and then clears the fragment. Models are bound by setting
 * this host on them and then registering them with the matching part of the manager. Hosted models
 * go to modelAttacher and result models to resultDispatcher. RoomNameChecker tasks go to
 * manager.addTask.
 */
package com.zero.support.core.app;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;

import com.zero.support.core.AppContext;

public final class FragmentHost {

    private final ModelManager manager;
    private ActivityCallbacks component;
    private InjectFragment fragment;

    public final ActivityCallbacks getComponent() {
        return component;
    }

    public ModelManager getManager() {
        return manager;
    }

    public FragmentHost() {
        super();
        manager = new ModelManager(this);
    }

    final void attach(InjectFragment inject) {
        this.fragment = inject;
        this.manager.attach(this, inject);
    }

    public final InjectFragment getFragment() {
        return fragment;
    }


    public Application getApplication() {
        return AppContext.getApplication();
    }

    /**
     * The host is set on the model before the manager registers it, so the model already has its
     * host when registration runs.
     */
    public HostedModel attachModel(HostedModel model) {
        model.attach(this);
        manager.modelAttacher.attach(model);
        return model;
    }

    public final void addTask(RoomNameChecker<?> task) {
        manager.addTask(task);
    }

    public final ActivityResultModel attachModel(ActivityResultModel model) {
        model.attach(this);
        manager.resultDispatcher.attach(model);
        return model;
    }

    /**
     * Attaches a result model, whose observable then gets the activity result.
     */
    public final <T> ActivityResultModel<T> addTask(ActivityResultModel<T> model) {
        attachModel(model);
        return model;
    }

    /**
     * Throws when detached; Fragment.getActivity can still return null while the fragment is not
     * added.
     */
    public Activity getActivityOrThrow() {
        Fragment fragment = getFragment();
        if (fragment == null) {
            throw new RuntimeException("not attach");
        }
        return fragment.getActivity();
    }

    public final void detach() {
        manager.detach();
        fragment = null;
    }

    /**
     * Returns null instead of throwing when no fragment is attached.
     */
    public Activity getActivity() {
        Fragment fragment = getFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getActivity();
    }

    public interface Factory {
        Object handleCheck(RoomNameChecker<?> model, Activity activity);
    }

    public interface Filter {
        boolean handleResult(Object result);
    }


}
