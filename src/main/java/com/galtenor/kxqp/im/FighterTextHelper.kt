/*
 * Chooses the title and unit labels by a feature flag that is hard-coded to return true.
 */
package com.galtenor.kxqp.im

object FighterTextHelper {
    @JvmStatic
    fun getFighterTitle(): String = if (isFighterFeatureEnabled()) "大神带打(内测)" else "找队友"

    @JvmStatic
    fun getFighterUnit(): String = if (isFighterFeatureEnabled()) "号" else "麦"

    @JvmStatic
    fun isFighterFeatureEnabled(): Boolean = true
}
