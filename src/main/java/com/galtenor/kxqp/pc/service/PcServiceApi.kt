/*
 * Retrofit POST endpoints resolved against PcServiceClient's current base URL. connect sends no
 * body, and the two uploads send multipart forms. Each returns an Observable whose result the
 * client reads through future.value.
 */
package com.galtenor.kxqp.pc.service

import com.galtenor.kxqp.pc.bean.RangeBean
import com.zero.support.core.observable.Observable
import com.zero.support.core.task.Response
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PcServiceApi {

    @POST("init")
    fun connect(): Observable<Response<String>>

    @POST("json")
    fun uploadRanges(@Body requestBody: MultipartBody): Observable<Response<List<RangeBean>>>

    @POST("file")
    fun uploadFile(@Body body: MultipartBody): Observable<Response<String>>
}
