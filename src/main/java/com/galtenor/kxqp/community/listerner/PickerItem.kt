/*
 * Contract for picker entries, each of which exposes a name string.
 */
package com.galtenor.kxqp.community.listerner

interface PickerItem {
    val pickerName: String
}
