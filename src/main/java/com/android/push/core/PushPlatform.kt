/*
 * Registration outcome: platform name, token, failure reason and version.
 */
package com.android.push.core

data class PushPlatform(
    val name: String,
    val token: String?,
    val reason: String?,
    val version: String
)
