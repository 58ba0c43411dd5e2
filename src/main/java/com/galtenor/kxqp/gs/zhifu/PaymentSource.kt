/*
 * Asks the server for payment channel lists and creates SDK, H5 and applet orders through one
 * Retrofit service, returning the server's ResponseData. The service is built once behind a
 * double-checked lock and shared by every call. Each fetch method wraps its Retrofit call in a
 * ResponseCallExecutor and returns the result of execute2(). The three order methods share
 * buildRequestBody, which AES-encrypts the JSON request. The data of a successful order is run
 * through XorCodec.decryptPayload before it is returned.
 */
package com.galtenor.kxqp.gs.zhifu

import android.content.Context
import android.util.Log
import com.mibelor.payment.IRequest
import com.galtenor.kxqp.api.ResponseCallExecutor
import com.galtenor.kxqp.community.model.entity.ListResult
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.galtenor.kxqp.gs.util.AesUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.NetUtils
import com.galtenor.kxqp.task.store.XorCodec
import com.galtenor.kxqp.util.GsonHolder
import com.quick.sdk.passport.DeviceUserInterceptor
import com.quick.sdk.passport.domain.DomainInterceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PaymentSource {
    private fun getBaseUrl(): String = "https://api.service.example/apiservice/"

    /**
     * Volatile lets a reference written inside the lock be seen by a thread doing the first null
     * check outside the lock.
     */
    @Volatile
    private var cachedService: PaymentApi? = null

    private val service: PaymentApi
        get() {
            // The outer check skips locking once the service exists. The inner check stops two
            // threads that both saw null from each building a client. The interceptors are added
            // before build(), so they apply to every request.
            if (cachedService == null) {
                synchronized(PaymentSource::class.java) {
                    if (cachedService == null) {
                        val builder: OkHttpClient.Builder = NetUtils.newClientBuilder()
                        builder.addInterceptor(DeviceUserInterceptor())
                        builder.addInterceptor(DomainInterceptor.INSTANCE)
                        cachedService = Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .client(builder.build())
                            .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
                            .build()
                            .create(PaymentApi::class.java)
                    }
                }
            }
            return cachedService!!
        }

    @JvmStatic
    fun fetchPayList(context: Context, type: Int): ResponseData<ListResult<PaymentChannel>> {
        val rce = ResponseCallExecutor<ListResult<PaymentChannel>>(context)
        rce.setCall(service.fetchChannels(type))
        val result: ResponseData<ListResult<PaymentChannel>> = rce.execute2()
        LogUtil2.d("PaymentSource", "fetchPayList: $result")
        return result
    }

    @JvmStatic
    fun fetchSdkCharge(request: IRequest): ResponseData<String> {
        val rce = ResponseCallExecutor<String>(request.context)
        rce.setCall(service.createSdkOrder(buildRequestBody(request)))
        val result: ResponseData<String> = rce.execute2()
        // Only code 1 has its data decrypted. If decryption throws, the error is logged and the
        // result is returned with data still as the server sent it.
        if (result.code == 1) {
            try {
                result.data = XorCodec.decryptPayload(result.data)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("PaymentSource", "fetchSdkCharge: $e")
            }
        }
        LogUtil2.d("PaymentSource", "fetchSdkCharge: $result")
        return result
    }

    @JvmStatic
    fun fetchH5Charge(request: IRequest): ResponseData<String> {
        val rce = ResponseCallExecutor<String>(request.context)
        rce.setCall(service.createH5Order(buildRequestBody(request)))
        val result: ResponseData<String> = rce.execute2()
        if (result.code == 1) {
            try {
                result.data = XorCodec.decryptPayload(result.data)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("PaymentSource", "fetchH5Charge: $e")
            }
        }
        LogUtil2.d("PaymentSource", "fetchH5Charge: $result")
        return result
    }

    @JvmStatic
    fun fetchAppletCharge(request: IRequest): ResponseData<String> {
        val rce = ResponseCallExecutor<String>(request.context)
        rce.setCall(service.createWxProgramOrder(buildRequestBody(request)))
        val result: ResponseData<String> = rce.execute2()
        if (result.code == 1) {
            try {
                result.data = XorCodec.decryptPayload(result.data)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("PaymentSource", "fetchAppletCharge: $e")
            }
        }
        LogUtil2.d("PaymentSource", "fetchAppletCharge: $result")
        return result
    }

    private fun buildRequestBody(request: IRequest): RequestBody {
        val goods = request.goods
        // A null or empty source list and any null entries all end up as nothing added, so the
        // request always carries a list, possibly empty.
        val multiGoods: MutableList<com.galtenor.kxqp.gs.zhifu.Goods> = ArrayList()
        val srcList = goods.multiGoods
        if (!srcList.isNullOrEmpty()) {
            for (src in srcList) {
                if (src != null) {
                    // An id that is not integer text becomes 0 instead of failing the request:
                    // "42" gives 42, "12a" gives 0.
                    val id = src.id.toIntOrNull() ?: 0
                    multiGoods.add(com.galtenor.kxqp.gs.zhifu.Goods(id, src.type)
                    )
                }
            }
        }
        val oaid = RouterServices.oaidRouter.getOaid(request.context)
        val id = goods.id.toIntOrNull() ?: 0
        // A null or non-numeric orderId becomes null here, while a bad goods id becomes 0.
        val chargeRequest = ChargeRequest(
            oaid,
            id,
            goods.type,
            goods.count,
            request.payType,
            request.orderId?.toIntOrNull(),
            multiGoods
        )
        // The body is the Gson JSON of the ChargeRequest, encrypted by AesUtil and sent as
        // text/plain. The server therefore receives ciphertext, not readable JSON.
        return RequestBody.create(MediaType.parse("text/plain"), AesUtil.encryptString(GsonHolder.getGson().toJson(chargeRequest)))
    }
}
