/*
 * Groups a nullable list of Diamond packages with one explanatory text.
 */
package com.galtenor.kxqp.gs.diamond.bean

class DiamondWrapper {
    var list: List<Diamond>? = null
    var explain: String = ""
}
