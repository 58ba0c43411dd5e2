/*
 * Groups an on/off switch and a tag with an optional list of per-button settings, and toString
 * prints all three fields.
 */
package com.galtenor.kxqp.avds.config

class AdToNoAdBean {

    var switch: Int = 0 //功能开关
    var tag: String = ""
    var info: MutableList<ToNoAdBtnBean>? = null


    override fun toString(): String {
        return StringBuilder().append("AdToNoAdBean(switch=").append(switch).append(", tag='").append(tag)
            .append("', info=").append(info).append(")").toString()
    }
}
