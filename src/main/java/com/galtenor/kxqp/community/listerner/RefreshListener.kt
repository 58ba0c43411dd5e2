/*
 * Declares a single no-argument refresh callback for implementers to supply.
 */
package com.galtenor.kxqp.community.listerner

interface RefreshListener {

    fun onRefresh2()
}
