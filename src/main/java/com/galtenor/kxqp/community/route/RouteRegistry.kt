/*
 * Keeps a set of destination keys filled by subclasses, and finds the list position that serves a
 * given key.
 */
package com.galtenor.kxqp.community.route

/**
 * 路由注册表基类
 *
 * 提供通用的路由查找能力，具体注册由子类实现
 */
abstract class RouteRegistry {

    @JvmField
    protected val destinationKeys = mutableSetOf<String>()

    init {
        registerRoutes()
    }

    abstract fun registerRoutes()

    fun hasDestination(destinationKey: String): Boolean {
        return destinationKey in destinationKeys
    }

    companion object {
        @JvmStatic
        fun findRouteIndex(
            destinationKey: String,
            list: List<Any?>?
        ): Int {
            // Returns the first index whose item either provides a key equal to destinationKey or
            // is a handler that accepts it. A handler gets dispatchRoute with needScroll true
            // before its index is returned. A null list or no match gives -1. For key "y" over
            // [provider "x", handler accepting "y"], dispatch runs and 1 is returned.
            list?.let {
                list.forEachIndexed { index, any ->
                    if (any is DestinationKeyProvider && any.getDestinationKey() == destinationKey) {
                        return index
                    }

                    if (any is RouteHandler) {
                        val handled = any.canHandle(destinationKey)
                        if (handled) {
                            any.dispatchRoute(destinationKey)
                            return index
                        }
                    }
                }
            }
            return -1
        }
    }
}
