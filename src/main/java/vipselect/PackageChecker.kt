package vipselect

import com.galtenor.kxqp.gs.bean.VipGoodsBean

/**
 * Picks a VIP package from a package list (VipPackageAdapter's rows); ExportPurchaseVipViewModel
 * implements it.
 */
interface PackageChecker {
    fun selectVip(vip: VipGoodsBean)
}
