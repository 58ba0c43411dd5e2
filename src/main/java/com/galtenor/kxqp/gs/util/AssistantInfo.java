package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * The app's and the assistant's version data under the name MoveResourceToAssistantFunction
 * imports; ApkVersionInfo holds it (MoveResourceToAssistantFuncKt reads it there).
 */
public class AssistantInfo {

    public static ApkVersionInfo getInstance(Context context) {
        return ApkVersionInfo.getInstance(context);
    }
}
