/*
 * Fills the AppJoint provider table that links each service interface to its implementation class.
 * registerDefaults registers seven services. Some implementations are referenced directly by type;
 * the rest are named by fully qualified class name and looked up only at runtime.
 */
package com.galtenor.kxqp.router;

import com.galtenor.game.collection.router.impl.ICollectionRouterImpl;
import com.galtenor.kxqp.gs.router.impl.MainForAdImpl;
import com.galtenor.kxqp.gs.router.impl.MainRouterImpl;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.account.IAccountRouter;
import io.github.prototypez.service.adModule.IAdModule;
import io.github.prototypez.service.collection.ICollectionRouter;
import io.github.prototypez.service.main.IMainForSplashAd;
import io.github.prototypez.service.main.IMainRouter;
import io.github.prototypez.service.oaid.IOaidRouter;
import io.github.prototypez.service.outeraccelerator.IOuterAcceleratorRouter;

public class ServiceRegistry {
    public static void register(Class<?> service, Class<?> impl) {
        // Entries are keyed by the service interface.
        AppJoint.providers.put(service, impl);
    }

    public static void registerByName(Class<?> service, String implClassName) {
        // Class.forName also initializes the class. Any failure, including a missing class or a
        // linkage error, is caught as Throwable and printed. That service is left unregistered,
        // and the remaining registrations still run.
        try {
            register(service, Class.forName(implClassName));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void registerDefaults() {
        registerByName(IAccountRouter.class, "com.galtenor.user.account.router.impl.IAccountRouterImpl");
        registerByName(IAdModule.class, "com.android.admodule.impl.IAdModuleImpl");
        register(ICollectionRouter.class, ICollectionRouterImpl.class);
        register(IMainForSplashAd.class, MainForAdImpl.class);
        register(IMainRouter.class, MainRouterImpl.class);
        registerByName(IOaidRouter.class, "com.example.oaidsdk.router.impl.IOaidRouterImpl");
        registerByName(IOuterAcceleratorRouter.class, "com.github.shadowsocks.router.impl.OuterAcceleratorRouterImplOne");
    }
}
