/*
 * Collects BOId entries in a list made on first use, adding each id at most once; toString returns
 * an empty string until an id arrives.
 */
package com.mibelor.tracker.bo

class BOGame:BOItem {
    private var game:MutableList<BOId>? = null

    override fun addId(id: String) {
        if (game == null){
            game = arrayListOf()
        }
        game?.let {
            for (boid in it) {
                if (boid.id == id){
                    return
                }
            }
            it.add(BOId(id))
        }
    }

    override fun toString(): String {
        return game?.toString()?:""
    }
}
