/*
 * Mutable holder for a tip text and an int progress, which defaults to 0.
 */
package com.galtenor.kxqp.community.model.entity

data class PublishVideoTip(@JvmField var tip: String? = null, @JvmField var progress: Int = 0) {
}
