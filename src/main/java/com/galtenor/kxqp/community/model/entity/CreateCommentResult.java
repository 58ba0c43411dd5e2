package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 发表评价的结果：本次获得的奖品、可能获得的奖品与是否已报名
 */
public class CreateCommentResult {
    public PrizeInfo getPrize;
    public List<PrizeInfo> willGetPrize;
    public boolean hasSignUp;
    /** 评价的游戏包名，由请求方写入 */
    public String pkgName;
}
