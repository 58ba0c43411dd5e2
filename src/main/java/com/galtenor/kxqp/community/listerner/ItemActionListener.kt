/*
 * Callback that receives an action as a string key plus an integer value.
 */
package com.galtenor.kxqp.community.listerner

interface ItemActionListener {
    fun onAction(key: String, data: Int)
}
