package com.galtenor.kxqp.gs.launch.function;

/**
 * Base of a launch step that runs on the thread its onApply asks for (see ThreadDispatchFunction)
 * and logs under its class name.
 */
public abstract class LaunchFunction extends ThreadDispatchFunction {

    public String getTag() {
        return getClass().getSimpleName();
    }
}
