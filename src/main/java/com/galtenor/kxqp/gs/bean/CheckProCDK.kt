/*
 * Pairs an optional ProCDKGood with a nullable checked flag in one immutable value.
 */
package com.galtenor.kxqp.gs.bean

data class CheckProCDK(val proGoods: ProCDKGood?, val checked: Boolean?)
