/*
 * Resolves the IMainRouter service through AppJoint once, when the class loads, and shares it in a
 * static field read by the account screens.
 */
package com.galtenor.user.account.router.main;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainRouter;

public class MainRouterHolder {
    public static IMainRouter mainRouter;

    static {
        mainRouter = AppJoint.service(IMainRouter.class);
    }
}
