/*
 * Picker entry that may hold child entries, which allows nested picker lists.
 */
package com.galtenor.kxqp.community.listerner

interface PickerGroup : PickerItem {
    val pickerChildren: List<PickerItem>?
}
