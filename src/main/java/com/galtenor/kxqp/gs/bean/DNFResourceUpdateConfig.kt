/*
 * Resource update descriptor; only link counts in data-class equality.
 */
package com.galtenor.kxqp.gs.bean

data class DNFResourceUpdateConfig(val link: String) {
    var size: Long = 0
    var md5: String? = null
    var vc: Int = 0
}
