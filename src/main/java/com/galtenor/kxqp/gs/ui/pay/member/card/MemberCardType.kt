package com.galtenor.kxqp.gs.ui.pay.member.card

/**
 * Member kinds of the VIP package pages, as VipGoodsBean.memberType holds them.
 */
object MemberCardType {
    /** The all-platform ("gold") VIP packages, drawn in the gold colours. */
    const val goldType = "member-package_platform"
}
