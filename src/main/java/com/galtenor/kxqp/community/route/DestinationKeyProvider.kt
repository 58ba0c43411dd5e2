/*
 * Lets a list item expose the destination key that RouteRegistry.findRouteIndex matches exactly.
 */
package com.galtenor.kxqp.community.route

interface DestinationKeyProvider {
    fun getDestinationKey(): String
}
