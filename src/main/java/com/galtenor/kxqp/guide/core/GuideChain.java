package com.galtenor.kxqp.guide.core;

import android.view.View;

import com.galtenor.kxqp.guide.record.GuideRecordStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows guide steps one after another: a click on a step's "next" view moves to the following
 * step. The chain is recorded as shown under its key when it ends or is dismissed.
 */
public class GuideChain implements GuideController {

    public interface StepListener {
        /** Called with the 1-based number of the step that was left by its "next" view. */
        void onStepChanged(int step);
    }

    private final String key;
    private final List<GuideStep> steps = new ArrayList<>();
    private final List<Integer> nextIds = new ArrayList<>();
    private StepListener stepListener;
    private int current = -1;

    public GuideChain(String key) {
        this.key = key;
    }

    public GuideChain addStep(GuideStep step, int nextViewId) {
        steps.add(step);
        nextIds.add(nextViewId);
        return this;
    }

    public GuideChain setStepListener(StepListener listener) {
        this.stepListener = listener;
        return this;
    }

    public void start() {
        if (steps.isEmpty()) {
            return;
        }
        showStep(0);
    }

    private void showStep(final int index) {
        if (current >= 0) {
            steps.get(current).hide();
        }
        if (index >= steps.size()) {
            current = -1;
            finish();
            return;
        }
        current = index;
        View layer = steps.get(index).show(this);
        if (layer == null) {
            current = -1;
            return;
        }
        View next = layer.findViewById(nextIds.get(index));
        if (next != null) {
            next.setOnClickListener(v -> {
                if (stepListener != null) {
                    stepListener.onStepChanged(index + 1);
                }
                showStep(index + 1);
            });
        }
    }

    private void finish() {
        if (key != null && !steps.isEmpty() && steps.get(0).getActivity() != null) {
            GuideRecordStore.markShown(steps.get(0).getActivity(), key);
        }
    }

    @Override
    public void dismiss() {
        if (current >= 0) {
            steps.get(current).hide();
            current = -1;
            finish();
        }
    }
}
