package api

import com.quick.sdk.passport.TokenInterceptor
import com.zero.support.core.api.ApiInterceptors
import com.zero.support.core.observable.Observable
import com.zero.support.core.task.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The change-phone requests of the signed-in user (ChangePhoneNumberViewModel), on the account
 * server with the user's token. Code 1 is success; verifyOldPhone's data is a JSON text holding
 * the "secret" that bindNewPhone sends back.
 */
interface RequestService {

    /** Sends an SMS code to phone. */
    @ApiInterceptors(TokenInterceptor::class)
    @FormUrlEncoded
    @POST("user/sendsmscode")
    fun sendVerifyCode(@Field("phone") phone: String?): Observable<Response<String>>

    /**
     * Confirms the old account: by the code sent to the bound phone, or (code empty) by the real
     * name in phone and the ID number in secret.
     */
    @ApiInterceptors(TokenInterceptor::class)
    @FormUrlEncoded
    @POST("user/verifyoldphone")
    fun verifyOldPhone(
        @Field("code") code: String?,
        @Field("phone") phone: String?,
        @Field("secret") secret: String?
    ): Observable<Response<String>>

    /** Binds newPhone (confirmed by the SMS code) with the secret of the old-account check. */
    @ApiInterceptors(TokenInterceptor::class)
    @FormUrlEncoded
    @POST("user/modify-phone")
    fun bindNewPhone(
        @Field("code") simCode: String?,
        @Field("phone") newPhone: String?,
        @Field("secret") secret: String?
    ): Observable<Response<String>>
}
