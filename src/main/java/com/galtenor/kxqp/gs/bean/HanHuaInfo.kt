/*
 * Data holder for a package, title and content, with vc and showTime defaulting to 0.
 */
package com.galtenor.kxqp.gs.bean

data class HanHuaInfo(var pkg: String?, var title: String?, var content: String?, var vc: Int = 0, var showTime: Int = 0)
