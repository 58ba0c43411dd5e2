/*
 * Extends AppBaseInfo with a duration defaulting to 0 and an empty button_function.
 */
package com.mibelor.bytedancebi.bean

import com.mibelor.bytedancebi.base.AppBaseInfo

class BiEventButtonShow: AppBaseInfo() {
    var duration: Long = 0
    var button_function: String = ""
}
