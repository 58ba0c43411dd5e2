package io.github.prototypez.service.outeraccelerator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Router of the outer accelerator (VPN) module.
 */
public interface IOuterAcceleratorRouter {
    void init(Application application);

    void startAccelerator(Context context, Intent intent);
}
