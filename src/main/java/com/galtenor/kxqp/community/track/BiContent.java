package com.galtenor.kxqp.community.track;

/**
 * Function: content
 */
public interface BiContent {

    /**
     * 内容 id
     */
    String getBiContentId();

    /**
     * 内容类型
     */
    String getContentType();

    /**
     * 数据类型
     */
    String getDataType();

}
