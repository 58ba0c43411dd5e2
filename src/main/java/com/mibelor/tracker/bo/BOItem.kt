/*
 * Declares the single addId operation that BOContent, BOGame and BONode implement.
 */
package com.mibelor.tracker.bo

interface BOItem {
    fun addId(id: String)
}
