/*
 * Identifies a created charge by its id and carries its amount.
 */
package com.mibelor.payment

interface Charge {
    val chargeId: String
    val amount: Float
}
