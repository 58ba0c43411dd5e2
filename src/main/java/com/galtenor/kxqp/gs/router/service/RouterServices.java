/*
 * Resolves optional module routers once through AppJoint and exposes them as shared static fields.
 * The static block runs when the class is first used, so each field is assigned before any caller
 * can read it.
 */
package com.galtenor.kxqp.gs.router.service;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.account.IAccountRouter;
import io.github.prototypez.service.adModule.IAdModule;
import io.github.prototypez.service.collection.ICollectionRouter;
import io.github.prototypez.service.douyinchannelsdk.IDouYinChannelSdk;
import io.github.prototypez.service.oaid.IOaidRouter;
import io.github.prototypez.service.outeraccelerator.IOuterAcceleratorRouter;

public class RouterServices {

    public static IAccountRouter accountRouter;
    public static ICollectionRouter collectionRouter;
    public static IOuterAcceleratorRouter outerAcceleratorRouter;
    public static IAdModule adModule;

    public static IOaidRouter oaidRouter;

    public static IDouYinChannelSdk douYinChannelSdk;

    static {
        accountRouter = AppJoint.service(IAccountRouter.class);
        collectionRouter = AppJoint.service(ICollectionRouter.class);
        outerAcceleratorRouter = AppJoint.service(IOuterAcceleratorRouter.class);
        adModule  =AppJoint.service(IAdModule.class);
        oaidRouter = AppJoint.service(IOaidRouter.class);
        // This router is not looked up and stays null, so callers must check it before use.
        douYinChannelSdk = null;
    }
}
