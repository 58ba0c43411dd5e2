package com.zero.support.core.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a FragmentHost's models: hosted models, activity-result models and dialog tasks. Tasks
 * added before the host's fragment is attached are shown once it is.
 */
public class ModelManager {
    private final FragmentHost host;
    private InjectFragment fragment;
    private final List<RoomNameChecker<?>> tasks = new ArrayList<>();
    final Attacher<HostedModel> modelAttacher = new Attacher<>();
    final ResultDispatcher resultDispatcher = new ResultDispatcher();

    ModelManager(FragmentHost host) {
        this.host = host;
    }

    void attach(FragmentHost host, InjectFragment fragment) {
        this.fragment = fragment;
        Activity activity = fragment.getActivity();
        for (RoomNameChecker<?> task : new ArrayList<>(tasks)) {
            if (task.getDialog() == null && activity != null) {
                task.show(activity);
            }
        }
        resultDispatcher.startPending();
    }

    void addTask(RoomNameChecker<?> task) {
        task.attach(host);
        tasks.add(task);
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity != null) {
            task.show(activity);
        }
    }

    void detach() {
        for (RoomNameChecker<?> task : tasks) {
            task.dismiss();
            task.detach();
        }
        tasks.clear();
        modelAttacher.detachAll();
        resultDispatcher.detachAll();
        fragment = null;
    }

    public void dispatchActivityResult(int resultCode, Intent data) {
        resultDispatcher.dispatch(resultCode, data);
    }

    /**
     * No model of this host asks for permissions, so the result needs no delivery.
     */
    public void dispatchPermissionsResult(String[] permissions, int[] grantResults) {
    }

    static class Attacher<M extends ModelBinder> {
        final List<M> models = new ArrayList<>();

        void attach(M model) {
            models.add(model);
        }

        void detachAll() {
            for (M model : models) {
                model.detach();
            }
            models.clear();
        }
    }

    /**
     * Result models wait for the next activity result of the host (request code 100). A model
     * not yet handled has its intent started from the host's fragment.
     */
    class ResultDispatcher extends Attacher<ActivityResultModel> {

        @Override
        void attach(ActivityResultModel model) {
            super.attach(model);
            start(model);
        }

        void startPending() {
            for (ActivityResultModel model : models) {
                start(model);
            }
        }

        private void start(ActivityResultModel model) {
            if (fragment != null && !model.getHandled() && model.getIntent() != null) {
                model.setHandled(true);
                fragment.startActivityForResult(model.getIntent(), 100);
            }
        }

        void dispatch(int resultCode, Intent data) {
            List<ActivityResultModel> waiting = new ArrayList<>(models);
            models.clear();
            for (ActivityResultModel model : waiting) {
                model.dispatchResult(resultCode, data);
                model.detach();
            }
        }
    }
}
