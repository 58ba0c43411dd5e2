package com.galtenor.kxqp.util.master;

import android.content.Context;

/**
 * The assistant checks under the name RankingDetailActivity and MoveResourceToAssistantFunction
 * import; GamePluginUtils holds them (MoveResourceToAssistantFuncKt calls them there).
 */
public class AssistantStateChecker {

    public static boolean isInstalled(Context context) {
        return GamePluginUtils.isAssistantInstalled(context);
    }

    /** Whether the game is installed in the assistant (its install position is external). */
    public static boolean isInAssistance(Context context, String packageName, int currentPos) {
        return GamePluginUtils.isInstallPositionExternal(context, packageName, currentPos);
    }
}
