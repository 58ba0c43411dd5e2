/*
 * Immutable pair of an integer load state and its covariant payload.
 */
package com.galtenor.kxqp.community.model.entity

data class LoadResult<out T>(val state: Int, val data: T)
