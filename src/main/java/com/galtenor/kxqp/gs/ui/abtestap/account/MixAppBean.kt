/*
 * Drives a sectioned list adapter: a run of header sections picked by the DI layout flag, then one
 * game-card row per server app pair, then a footer. getItemType maps a position to a view type,
 * and getBinder and getLayout resolve that type through itemsByType. refreshItems rebuilds the
 * section order from the current flag.
 */
package com.galtenor.kxqp.gs.ui.abtestap.account

import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.adapter.AccountFunctionBinder
import com.galtenor.kxqp.gs.ui.abtestap.adapter.BannerBinder
import com.galtenor.kxqp.gs.ui.abtestap.adapter.GameCardBinder
import com.galtenor.kxqp.gs.ui.abtestap.adapter.GameStoreController
import com.galtenor.kxqp.gs.ui.abtestap.adapter.GameToolHolder
import com.galtenor.kxqp.gs.ui.abtestap.adapter.GoogleLoginBinder
import com.galtenor.kxqp.gs.ui.abtestap.adapter.ItemBinder
import com.galtenor.kxqp.gs.ui.abtestap.adapter.ProgressFooterBinder
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean
import com.galtenor.kxqp.platforms.GaltenorAppInfo

data class MixAppBean(
    val serverAppList: MutableList<Pair<GaltenorAppInfo?, GaltenorAppInfo?>>,
    val localAppList: MutableList<GaltenorAppInfo>,
    var bannerBean: BannerBean?,
    var gameEx: AbTestGame,
    val accountFunList: MutableList<AccountFunctionItem>
) {

    /**
     * These items must be declared before itemsByType and items, because Kotlin runs initializers
     * in order and the builders read these fields.
     */
    private val game1Item = MixAppBeanItem(R.layout.ab_ap_game_layout_item1_v2, 1002, this, GameToolHolder())

    private val game2Item = MixAppBeanItem(R.layout.ab_ap_game_layout_item2_v2, 1003, this, GoogleLoginBinder())

    private val game3Item = MixAppBeanItem(R.layout.ab_ap_game_layout_item3_v2, 1004, this, AccountFunctionBinder())

    private val mixGameAppItem = MixAppBeanItem(R.layout.item_mix_game_app_v2, 1001, this, GameCardBinder())

    private val searchFooterItem = MixAppBeanItem(R.layout.search_footer, 1005, this, ProgressFooterBinder())

    private val diAppItem = MixAppBeanItem(R.layout.ab_di_app_item, 1006, this, GameStoreController())

    private val diBannerItem = MixAppBeanItem(R.layout.ab_di_banner, 1007, this, BannerBinder())

    private val itemsByType: Map<Int, MixAppBeanItem> = buildItemMap()

    private val items: MutableList<MixAppBeanItem> = buildItemList()

    fun getItemType(position: Int): Int {
        // The last two entries of items are the repeating card and footer templates, so only
        // earlier positions index items directly. For example, with the non-DI layout there are 4
        // headers, and 3 server pairs give positions 0–3 as headers, 4–6 as cards and 7 as the
        // footer.
        if (position < items.size - 2) {
            return items[position].itemType
        }
        return if (position == itemCount - 1) 1005 else 1001
    }

    fun getBinder(itemType: Int): ItemBinder? {
        // Returns null for an unmapped type.
        return itemsByType[itemType]?.let { itemsByType[itemType]?.binder }
    }

    fun getLayout(itemType: Int): Int {
        // Returns 0 for an unmapped type.
        return itemsByType[itemType]?.let { itemsByType[itemType]?.layout } ?: 0
    }

    fun buildItemMap(): Map<Int, MixAppBeanItem> = mutableMapOf<Int, MixAppBeanItem>().also {
        it.put(1002, game1Item)
        it.put(1003, game2Item)
        it.put(1004, game3Item)
        it.put(1001, mixGameAppItem)
        it.put(1005, searchFooterItem)
        it.put(1006, diAppItem)
        it.put(1007, diBannerItem)
    }

    fun buildItemList(): MutableList<MixAppBeanItem> = mutableListOf<MixAppBeanItem>().also {
        // The DI layout variant swaps the first header for the app item and adds a banner section
        if (!AbTestConfig.isDiLayout()) {
            it.add(game1Item)
        } else {
            it.add(diAppItem)
        }
        it.add(game2Item)
        it.add(game3Item)
        if (AbTestConfig.isDiLayout()) {
            it.add(diBannerItem)
        }
        // These two entries must stay last, because getItemType and itemCount exclude the final
        // two entries.
        it.add(mixGameAppItem)
        it.add(searchFooterItem)
    }

    /**
     * Re-reads the DI flag; itemsByType is left unchanged.
     */
    fun refreshItems() {
        items.clear()
        items.addAll(buildItemList())
    }

    val itemCount: Int
        get() = items.size - 2 + if (serverAppList.size > 0) serverAppList.size + 1 else 0

    val appItemCount: Int
        get() = items.size - 2

    companion object
}
