/*
 * Carries one checked flag, exposed to Java as a field.
 */
package com.galtenor.kxqp.community.model.entity

data class HyperlinkCheckResult(@JvmField val checked:Boolean)
