/*
 * Holds one menu entry parsed from the JSON config, along with its selectable sub-items. The
 * checked flags are runtime UI state, set by the presenter rather than the JSON.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.bean

import com.galtenor.kxqp.gs.appstore.recommend.base.Checkable2

class DisplayEnhanceItemBean {

    //Serializable的对象存虚拟内存时，会默认忽略掉@Transient注解的成员属性，以减轻存储的负担
    @Transient
    var checked = false

    var title: String = ""
    var group: String = ""
    var subItems: MutableList<SubItem> = arrayListOf()
    var tag: String = ""

    //归属哪个主开关的标识
    @Transient
    var belongMainSwitchIdentifier = ""

    class SubItem: Checkable2 {
        @Transient
        var checked = false
        /**
         * Stays 0 when no display mode matched. The presenter only treats positive ids as a chosen
         * mode.
         */
        var modeId: Int = 0
        var belongTag: String = ""
        var txt: String = ""

        override fun isChecked(): Boolean {
            return checked
        }

        override fun check(isCheck: Boolean) {
            checked = isCheck
        }
    }
}
