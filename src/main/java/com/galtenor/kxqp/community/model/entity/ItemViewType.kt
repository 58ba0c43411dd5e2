/*
 * Contract for objects that take an integer view type assigned by the caller.
 */
package com.galtenor.kxqp.community.model.entity

interface ItemViewType {
    fun setItemViewType(viewType: Int)
}
