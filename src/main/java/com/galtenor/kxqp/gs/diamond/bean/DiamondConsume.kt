/*
 * Carries the result of a diamond spend, with named result codes and two nullable diamond amounts.
 */
package com.galtenor.kxqp.gs.diamond.bean

data class DiamondConsume(var resultCode: Int?) {

    /**
     * 返回码
     */
    companion object{
        const val RESULT_CODE_SUCCESS = 1
        const val RESULT_CODE_USER_ERROR = 2
        const val RESULT_CODE_INFO_ERROR = 3
        const val RESULT_CODE_DIAMOND_NOT_ENOUGH = 10
        const val RESULT_CODE_ERROR = 11
    }

    var diffDiamond: Int? = 0

    var goodsUsedDiamond: Int? = 0

    /**
     * True only when resultCode equals RESULT_CODE_SUCCESS. A null code counts as failure.
     */
    val isSucceed: Boolean
        get() {
            return resultCode != null && resultCode == RESULT_CODE_SUCCESS
        }

}
