/*
 * Ties a view type to its layout, binder and owning MixAppBean.
 */
package com.galtenor.kxqp.gs.ui.abtestap.account

import com.galtenor.kxqp.gs.ui.abtestap.adapter.ItemBinder

data class MixAppBeanItem(val layout: Int, val itemType: Int, val data: MixAppBean, val binder: ItemBinder)
