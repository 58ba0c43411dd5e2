package com.mibelor.bytedancebi.bean

/**
 * AB实验获取
 */
class BiEventAbObtain {
    /**
     * 当前用户所有AB
     */
    var ab_info: String = ""
}
