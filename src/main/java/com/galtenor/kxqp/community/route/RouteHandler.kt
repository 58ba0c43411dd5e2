/*
 * Items that decide whether a destination key is theirs and then dispatch it.
 */
package com.galtenor.kxqp.community.route

interface RouteHandler {
    fun canHandle(destinationKey: String): Boolean
    fun dispatchRoute(destinationKey: String, needScroll : Boolean =true)
}
