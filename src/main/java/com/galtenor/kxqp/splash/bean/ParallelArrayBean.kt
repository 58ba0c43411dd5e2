/*
 * Groups the items of type T that share one arrayIndex.
 */
package com.galtenor.kxqp.splash.bean

/**
 * Description: 并行竞价第二步的数组的bean类，包括项目中使用的平台id，以及下面的所有配置
 */
class ParallelArrayBean<T> {
    /**
     * Stays -1 until a caller assigns a group.
     */
    var arrayIndex = -1 //平台统一维度
    var beanList: List<T> = ArrayList()
    override fun toString(): String {
        return "ParallelArrayBean{" +
                "arrayIndex=" + arrayIndex +
                ", beanList=" + beanList +
                '}'
    }

}
