/*
 * Pairs a content id with a max value; equality covers both.
 */
package com.galtenor.kxqp.community.model.entity

data class ContentMaxId(val id: Int, val max: Int)
