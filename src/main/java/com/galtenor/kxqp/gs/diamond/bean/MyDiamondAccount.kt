/*
 * Holds a diamond account's remaining, used and total counts, each nullable.
 */
package com.galtenor.kxqp.gs.diamond.bean

data class MyDiamondAccount (val diamondRemainder: Int?) {
    var diamondUsed: Int? = 0
    var diamondSum: Int? = 0
}
