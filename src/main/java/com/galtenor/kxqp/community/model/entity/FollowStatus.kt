/*
 * Pairs an id with an integer state; both default to zero.
 */
package com.galtenor.kxqp.community.model.entity

data class FollowStatus(
    var id: Int = 0,
    var state: Int = 0
)
