/*
 * Pairs a text string with an integer color, both set through the only constructor.
 */
package com.galtenor.kxqp.gs.bean

class TextConfig {
    var text = ""
    var color = 0

    constructor(name: String, color: Int) {
        text = name
        this.color = color
    }
}
