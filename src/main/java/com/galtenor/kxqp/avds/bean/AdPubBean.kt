/*
 * Holds parsed ad publish settings: a time value, a shake list and a per-day show list, all null
 * until set.
 */
package com.galtenor.kxqp.avds.bean

import com.galtenor.kxqp.splash.bean.NewShakeBean

class AdPubBean {
    var time: TimeDTO? = null
    var shake: List<NewShakeBean>? = null
    var show: List<AdShowDayBean>? = null

    override fun toString(): String {
        return "AdPubBean(time=$time, shake=$shake, show=$show)"
    }
}
