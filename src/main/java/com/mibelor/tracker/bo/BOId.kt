/*
 * Wraps one id string; as a data class, instances compare by value.
 */
package com.mibelor.tracker.bo

data class BOId (
        var id:String
)
