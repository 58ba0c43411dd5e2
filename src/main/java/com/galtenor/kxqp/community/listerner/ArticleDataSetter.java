package com.galtenor.kxqp.community.listerner;

import com.galtenor.kxqp.community.model.entity.IArticleHeader;

/**
 * 自由选择文章类型
 */
public interface ArticleDataSetter {

    <T extends IArticleHeader> void setData(T headerInfo);

}
