/*
 * Contract each push integration implements so PushManager can select, check and register it by
 * name.
 */
package com.android.push.core

import android.content.Context

interface PlatformProvider {

    fun getPlatformName(): String

    fun register(context: Context, type: PushType)

    fun isSupported(context: Context): Boolean

    fun isPassThroughSupported(context: Context): Boolean

}
