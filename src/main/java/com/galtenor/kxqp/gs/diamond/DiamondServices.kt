/*
 * Retrofit endpoint declarations for the diamond backend, each returning an Observable of a
 * Response that may be null. The two GET properties fetch the pack list and the user's diamond
 * info and go through DeviceUserInterceptor. The form POST that spends diamonds on goods goes
 * through TokenInterceptor.
 */
package com.galtenor.kxqp.gs.diamond

import com.galtenor.kxqp.gs.diamond.bean.DiamondConsume
import com.galtenor.kxqp.gs.diamond.bean.DiamondWrapper
import com.galtenor.kxqp.gs.diamond.bean.MyDiamondAccount
import com.quick.sdk.passport.DeviceUserInterceptor
import com.quick.sdk.passport.TokenInterceptor
import com.zero.support.core.api.ApiInterceptors
import com.zero.support.core.observable.Observable
import com.zero.support.core.task.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface DiamondServices {
    @get:ApiInterceptors(DeviceUserInterceptor::class)
    @get:GET("diamond/get-config-list")
    val diamondConfigList: Observable<Response<DiamondWrapper?>?>

    @ApiInterceptors(TokenInterceptor::class)
    @FormUrlEncoded
    @POST("diamond/exchange-goods")
    fun buyGoodsUseDiamonds(
        @Field("goodsId") orderId: String,
        @Field("goodsType") type: Int, @Field("num") total: Int,
        @Field("isAct") isAct: String,
        @Field("couponId") couponId: Int = 0
    ): Observable<Response<DiamondConsume?>?>

    @get:ApiInterceptors(DeviceUserInterceptor::class)
    @get:GET("diamond/userdiamondinfo")
    val userDiamondInfo: Observable<Response<MyDiamondAccount?>?>
}
