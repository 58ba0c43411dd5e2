package com.mibelor.uuid.http.api

import com.mibelor.uuid.bean.ResponseData
import com.mibelor.uuid.bean.UUIDBean
import com.mibelor.uuid.http.request.UUIDRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiServices {
    @POST("uuid")
    fun getUUID(@Body request: UUIDRequest): Call<ResponseData<UUIDBean>>

    @POST("uuid/update")
    fun updateUUIDInfo(@Body request: UUIDRequest): Call<ResponseData<*>>
}
