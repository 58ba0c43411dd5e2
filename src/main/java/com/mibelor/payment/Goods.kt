package com.mibelor.payment

interface Goods {
    //商品类型
    val type: Int

    //商品数量
    val count: Int

    //玩币数量
    val diamond: Int

    //商品id
    val id: String

    /**
     * Nested goods entries. This may be null, so check it before iterating.
     */
    val multiGoods: List<Goods>?
}
