/*
 * Keeps a list of BOId entries, created on the first addId call, that skips any id already
 * present; toString gives an empty string before that.
 */
package com.mibelor.tracker.bo

class BOContent:BOItem {
    private var content:MutableList<BOId>? = null

    override fun addId(id:String) {
        if (content == null){
            content = arrayListOf()
        }
        content?.let {
            for (boid in it) {
                if (boid.id == id){
                    return
                }
            }
            it.add(BOId(id))
        }
    }

    override fun toString(): String {
        return content?.toString()?:""
    }
}
