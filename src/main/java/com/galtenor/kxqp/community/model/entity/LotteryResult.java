package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 抽奖结果的三组奖品
 */
public class LotteryResult extends LotteryCoupon {
    public List<PrizeInfo> collection;
    public List<PrizeInfo> inherit;
    public List<PrizeInfo> excellent;
}
