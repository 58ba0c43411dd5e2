/*
 * Holds a list of BOId entries built on the first addId call, ignoring ids already stored;
 * toString is empty while no id exists.
 */
package com.mibelor.tracker.bo

class BONode:BOItem {
    private var node:MutableList<BOId>? = null

    override fun addId(id: String) {
        if (node == null){
            node = arrayListOf()
        }
        node?.let {
            for (boid in it) {
                if (boid.id == id){
                    return
                }
            }
            it.add(BOId(id))
        }
    }

    override fun toString(): String {
        return node?.toString()?:""
    }
}
