/*
 * Sits between the dialog and a per-package DisplayEnhanceConfig. Items come from the model, their
 * checked state is restored from the config, and each click is written back to the config. Checked
 * state lives on the view's item objects, which the presenter reads back through getAllItems.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance

import android.app.Activity
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.bean.DisplayEnhanceItemBean

class DisplayEnhancePresenter(private val view: DisplayEnhanceDialog, private val mPkg:String) {

    private var model: DisplayEnhanceModel = DisplayEnhanceModel()
    private val config : DisplayEnhanceConfig = DisplayEnhanceConfig(view.requireContext(), mPkg)

    fun loadItems(activity: Activity) {
        model.loadItems(activity) { onLoadData(it) }
    }

    /**
     * The items are handed to the view before refreshChecked, because refreshChecked reads them
     * back from the view.
     */
    fun onLoadData(items: List<DisplayEnhanceItemBean>?) {
        view.loadData(items)
        val isChecked = config.isSwitchOn()
        view.setSwitchChecked(isChecked)
        refreshChecked(isChecked)
    }

    fun setMainSwitch(isChecked: Boolean) {
        config.setSwitchOn(isChecked)
    }

    fun reset() {
        config.saveConfig()
    }

    fun isEnabled(): Boolean {
        return config.hasChanged()
    }

    fun refreshChecked(isChecked: Boolean) {
        val list = view.getAllItems()
        // With the switch on, an item without sub-items takes its own stored selection. An item
        // with sub-items becomes checked if any sub-item is selected; this branch only ever sets
        // it to true.
        if (isChecked) {
            list.forEach { item ->
                if (item.subItems.isEmpty()) {
                    item.checked = config.isItemSelected(item)
                } else {
                    item.subItems.forEach { subItem ->
                        subItem.check(config.isSubItemSelected(subItem))
                        if (subItem.checked) {
                            item.checked = true
                        }
                    }
                }
            }
        } else {
            // Turning the switch off clears the view state only; the config is left untouched.
            list.forEach { item ->
                item.checked = false
                item.subItems.forEach { subItem ->
                    subItem.check(false)
                }
            }
        }
        if (list.isNotEmpty()) {
            view.loadData(list)
        }
    }

    /**
     * Unchecking an item keeps the main switch on only while another item is still checked.
     * Checking an item always turns the switch on.
     */
    fun onItemClicked(item: DisplayEnhanceItemBean?) {
        item?.run {
            if (!checked) {
                config.setItemSelected(item, false)
                view.setSwitchChecked(view.getAllItems().any { it.checked })
            } else {
                config.setItemSelected(item, true)
                view.setSwitchChecked(true)
            }
        }
    }

    fun onSubItemClicked(item: DisplayEnhanceItemBean?, subItem: DisplayEnhanceItemBean.SubItem?) {
        subItem?.run {
            config.setSubItemSelected(subItem, this.isChecked())
            // Items A (checked sub-item with id 3) and B (checked sub-item with id 7) give 7.
            // Later items override earlier ones, the first qualifying sub-item counts within an
            // item, and 0 means none is selected.
            var id = 0
            view.getAllItems().forEach {
                it.subItems.find { it.checked && it.modeId > 0 }?.let { subItem ->
                    id = subItem.modeId
                }
            }
            config.setSelectedId(id)
            // The parent mirrors the sub-item's state. A null item passes through onItemClicked
            // without effect.
            if (item == null || item.checked != this.isChecked()) {
                item?.checked = this.isChecked()
                onItemClicked(item)
            }
            view.refreshItem(item)
        }
    }

    companion object
}
