package com.zero.support.core.task;

/**
 * How far a task has come: its stage, bytes (or units) handled of the total, the current speed
 * per second, and which step of how many it is on.
 */
public class Progress {

    public static final Progress EMPTY_PROGRESS = new Progress();

    public int stage;
    public long handled;
    public long total;
    public long speed;
    public int step;
    public int steps;

    public Progress update(int stage, long handled, long total, long speed, int step, int steps) {
        this.stage = stage;
        this.handled = handled;
        this.total = total;
        this.speed = speed;
        this.step = step;
        this.steps = steps;
        return this;
    }

    public Progress update(long handled, long total) {
        this.handled = handled;
        this.total = total;
        return this;
    }

    public Progress setHandled(long handled) {
        this.handled = handled;
        return this;
    }

    @Override
    public String toString() {
        return "Progress{stage=" + stage + ", handled=" + handled + ", total=" + total + ", speed=" + speed
                + ", step=" + step + "/" + steps + "}";
    }
}
