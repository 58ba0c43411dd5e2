/*
 * Holds the main router service, looked up once through AppJoint when the class is first
 * initialised.
 */
package com.galtenor.game.collection.router.main;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.main.IMainRouter;

public class MainRouterHolder {
    public static IMainRouter mainRouter = AppJoint.service(IMainRouter.class);
}
