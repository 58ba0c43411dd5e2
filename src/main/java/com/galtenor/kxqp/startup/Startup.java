package com.galtenor.kxqp.startup;

import com.galtenor.kxqp.router.ServiceRegistry;

/**
 * First step of every process start, before the process handler is picked: fills the AppJoint
 * registry, since the handlers look their routers up in their constructors.
 */
public class Startup {

    public static void init() {
        ServiceRegistry.registerDefaults();
    }
}
