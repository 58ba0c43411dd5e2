package com.mibelor.uuid.interfaces

import com.mibelor.uuid.http.request.UUIDRequest

/**
 * Desc 生成UUID请求参数
 */
interface IUUIDRequestBuilder {

    /**
     * 添加必要的参数
     */
    fun buildUUIDRequest(requestBuilder: UUIDRequest.Builder): UUIDRequest
}
