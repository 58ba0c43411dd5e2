/*
 * Holds the FragmentHost a model is bound to between attach and detach. onAttach runs after the
 * host is set and onDetach before it is cleared, so both hooks can call getModel.
 */
package com.zero.support.core.app;

public class ModelBinder {
    private FragmentHost model;

    final void attach(FragmentHost model) {
        this.model = model;
        onAttach(model);
    }

    final void detach() {
        onDetach();
        this.model = null;
    }

    public final FragmentHost getModel() {
        if (model == null) {
            throw new RuntimeException("model is detach");
        }
        return model;
    }



    protected void onAttach(FragmentHost model) {
    }

    protected void onDetach() {
    }


}
