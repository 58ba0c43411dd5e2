/*
 * Builds the click handler chains for push items, linking fresh handler instances with setNext and
 * returning the OpPreHandler at the head. The three chains differ only in whether
 * OpIntermediatePagesHandler follows the head and in which fallback step comes last.
 */
package com.android.spush.handle.click;

import android.content.Context;

import com.galtenor.kxqp.push.chain.ChainPushHandler;

public class PushItemClickFactory {
    private PushItemClickFactory() {
    }

    /**
     * The order here is pre, intermediate pages, activity route, http, mini program, deep link,
     * then OpDefaultHandler. BaseOpNotificationHandler uses this chain for simulated clicks.
     */
    public static ChainPushHandler createHandler(Context context) {
        ChainPushHandler preHandler = new OpPreHandler(context);
        ChainPushHandler intermediatePages = new OpIntermediatePagesHandler(context);
        ChainPushHandler opActivityHandler = new OpActivityHandler(context);
        ChainPushHandler opHttpHandler = new OpHttpHandler(context);
        ChainPushHandler opProgramHandler = new OpProgramHandler(context);
        ChainPushHandler opDeepLinkHandler = new OpDeepLinkHandler(context);
        ChainPushHandler DefaultHandler = new OpDefaultHandler(context);

        preHandler.setNext(intermediatePages).setNext(opActivityHandler).setNext(opHttpHandler).setNext(opProgramHandler).setNext(opDeepLinkHandler).setNext(DefaultHandler);
        return preHandler;
    }
    /**
     * Same order as createHandler, but the last step is OpDefaultForNotificationHandler, which
     * opens an information center tab for notify items.
     */
    public static ChainPushHandler createHandlerForOnlyNotification(Context context) {
        ChainPushHandler preHandler = new OpPreHandler(context);
        ChainPushHandler intermediatePages = new OpIntermediatePagesHandler(context);
        ChainPushHandler opActivityHandler = new OpActivityHandler(context);
        ChainPushHandler opHttpHandler = new OpHttpHandler(context);
        ChainPushHandler opProgramHandler = new OpProgramHandler(context);
        ChainPushHandler opDeepLinkHandler = new OpDeepLinkHandler(context);
        ChainPushHandler DefaultHandler = new OpDefaultForNotificationHandler(context);

        preHandler.setNext(intermediatePages).setNext(opActivityHandler).setNext(opHttpHandler).setNext(opProgramHandler).setNext(opDeepLinkHandler).setNext(DefaultHandler);
        return preHandler;
    }

    /**
     * 目标页面的处理链接，与{@link #createHandler}相比，不包含IntermediatePages的操作
     */
    public static ChainPushHandler targetPageHandler(Context context) {
        // Each call creates new handlers bound to the given context, so chains built by separate
        // calls share no handler objects.
        ChainPushHandler preHandler = new OpPreHandler(context);
        ChainPushHandler opActivityHandler = new OpActivityHandler(context);
        ChainPushHandler opHttpHandler = new OpHttpHandler(context);
        ChainPushHandler opProgramHandler = new OpProgramHandler(context);
        ChainPushHandler opDeepLinkHandler = new OpDeepLinkHandler(context);
        ChainPushHandler DefaultHandler = new OpDefaultHandler(context);

        preHandler.setNext(opActivityHandler).setNext(opHttpHandler).setNext(opProgramHandler).setNext(opDeepLinkHandler).setNext(DefaultHandler);
        return preHandler;
    }
}
