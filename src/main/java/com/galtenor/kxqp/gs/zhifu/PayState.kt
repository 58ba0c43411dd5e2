/*
 * Lifecycle of a GoodsOrder, from IDLE through PAY_ING to SUCCESS or CANCEL_OR_FAIL.
 */
package com.galtenor.kxqp.gs.zhifu

enum class PayState {
    IDLE,
    PAY_ING,
    SUCCESS,
    CANCEL_OR_FAIL
}
