package com.galtenor.kxqp.avds;

/**
 * A native ad that must be told when its screen comes back to the front, e.g. to restart its
 * video or refresh its exposure state.
 */
public abstract class NativeAvdChild extends NativeAvd {

    public NativeAvdChild(AvdsFactory root) {
        super(root);
    }

    public void onResume() {
    }
}
