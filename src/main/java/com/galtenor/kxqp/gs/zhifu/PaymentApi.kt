/*
 * Retrofit endpoints for payment. One GET lists the channels offered for a goods type. Three POSTs
 * create an order for the H5, SDK or apptowxprogram route from a prebuilt request body, each
 * returning its payload as a string.
 */
package com.galtenor.kxqp.gs.zhifu

import com.galtenor.kxqp.community.model.entity.ListResult
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PaymentApi {

    @GET("pay/config/forgoods")
    fun fetchChannels(@Query("goodsType") goodsType: Int): Call<ResponseData<ListResult<PaymentChannel>>>

    @POST("pay/apptoh5/createorder")
    fun createH5Order(@Body params: RequestBody): Call<ResponseData<String>>


    @POST("pay/apptosdk/createorder")
    fun createSdkOrder(@Body body: RequestBody): Call<ResponseData<String>>

    @POST("pay/apptowxprogram/createorder")
    fun createWxProgramOrder(@Body body: RequestBody): Call<ResponseData<String>>
}
