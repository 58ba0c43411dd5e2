/*
 * Callback that reports a selected position as an integer index.
 */
package com.galtenor.kxqp.community.listerner

interface PickerSelectListener {
    fun onSelect(position: Int)
}
