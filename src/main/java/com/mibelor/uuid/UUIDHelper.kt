/*
 * Returns a user UUID that is cached in SharedPreferences, and tells the server about device
 * fields that were missing earlier. getUUID reads the cached UUID and the stored missing-field
 * flag, and lets checkRequestParams fill andId and save a new flag. When the cache is empty or the
 * stored flag is zero, it fetches a UUID synchronously. Otherwise it returns the cached UUID at
 * once, after sending an asynchronous update for fields that were missing before and are present
 * now. The flag is a bitmask read by getFlag and written by saveFlag and by the update callback.
 */
package com.mibelor.uuid

import android.content.Context
import android.util.Log
import com.mibelor.uuid.bean.ResponseData
import com.mibelor.uuid.bean.UUIDBean
import com.mibelor.uuid.http.HttpClient
import com.mibelor.uuid.http.api.ApiServices
import com.mibelor.uuid.http.request.UUIDRequest
import com.mibelor.uuid.interfaces.IUUIDRequestBuilder
import java.io.IOException
import kotlin.random.Random
import retrofit2.Callback
import retrofit2.Response

class UUIDHelper {

    companion object {
        private const val TAG = "UUID"
        /**
         * Bits of the stored flag, one per request field found blank, combined with or; for
         * example 0b0101 means oaid and andId were missing.
         */
        private const val FLAG_NEED_OAID = 0b0001
        private const val FLAG_NEED_IMEI = 0b0010
        private const val FLAG_NEED_AID = 0b0100

        @Synchronized
        @JvmStatic
        @Throws(IOException::class)
        fun getUUID(context: Context, builderIml: IUUIDRequestBuilder): UUIDBean {
            val uuid = readUUIDFromCache(context)
            val request = builderIml.buildUUIDRequest(UUIDRequest.Builder())
            // The stored flag is read first, before checkRequestParams saves the flag for this
            // request.
            val flag = getFlag(context)
            // This must run before any request is sent: it may replace andId, and it saves the
            // flag for the fields missing from this request.
            checkRequestParams(context, request)

            // A builder that leaves baseUrl null or empty falls back to Constants.BASE_URL.
            if (request.baseUrl.isNullOrEmpty()) {
                request.baseUrl = Constants.BASE_URL
            }

            val response: Response<ResponseData<UUIDBean>>
            // A zero flag means the previous call found every field present. In that case, or with
            // an empty cache, this path fetches a fresh UUID and blocks the calling thread until
            // the response arrives.
            if (uuid.isEmpty() || flag == 0) {
                response = HttpClient.create(
                    ApiServices::class.java,
                    request.baseUrl
                ).getUUID(request).execute()
                Log.d(
                    TAG,
                    "UUID/getUUID()," +
                            "request = 【$request】," +
                            "httpResponse = 【$response】," +
                            "serverResponse = 【${response.body()}】," +
                            "thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
                )
                val serverResponse = response.body()
                // Only an HTTP success with a body whose code is 1 counts. Any other outcome
                // returns UUIDBean("") and leaves the cache untouched.
                if (response.isSuccessful && serverResponse != null) {
                    if (serverResponse.code == 1) {
                        // A null userId is passed on as an empty string, which saveUUidToCache
                        // skips. Nothing is cached then, while the server's bean is still
                        // returned.
                        val usrid = serverResponse.data?.userId ?: ""
                        saveUUidToCache(context, usrid)
                        return response.body()?.data ?: UUIDBean("")
                    }
                }
                return UUIDBean("")
            }

            //这里填充空的字段
            var needUpdateField = 0b0000
            // Collects the bits that were missing last time and are present now. Example: a stored
            // flag of 0b0011, with this request carrying oaid but a blank imei, gives
            // needUpdateField 0b0001. checkRequestParams has already filled a blank andId, so the
            // AID bit is set here whenever the stored flag has it.
            if (flag and FLAG_NEED_OAID == FLAG_NEED_OAID) {
                if (request.oaid.trim().isNotEmpty()) {
                    needUpdateField = needUpdateField or FLAG_NEED_OAID
                }
            }
            if (flag and FLAG_NEED_IMEI == FLAG_NEED_IMEI) {
                if (request.imei.trim().isNotEmpty()) {
                    needUpdateField = needUpdateField or FLAG_NEED_IMEI
                }
            }
            if (flag and FLAG_NEED_AID == FLAG_NEED_AID) {
                if (request.andId.trim().isNotEmpty()) {
                    needUpdateField = needUpdateField or FLAG_NEED_AID
                }
            }

            Log.d(
                TAG,
                "UUID/getUUID,final need update field = 【$needUpdateField】," +
                        "thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
            )

            // The update is not awaited; the cached UUID is returned below whatever its outcome.
            if (needUpdateField != 0) {
                HttpClient.create(
                    ApiServices::class.java,
                    request.baseUrl
                ).updateUUIDInfo(request).enqueue(object : Callback<ResponseData<*>> {
                    override fun onResponse(
                        call: retrofit2.Call<ResponseData<*>>,
                        response: retrofit2.Response<ResponseData<*>>
                    ) {
                        if (response.isSuccessful) {
                            // A missing body counts as code 0, so only an explicit code of 1
                            // clears bits.
                            if (response.body()?.code?:0 == 1){
                                //更新成功,删除对应的flag
                                val deleteBit = flag and needUpdateField.inv()
                                saveFlag(context,deleteBit)
                            }
                        }
                    }

                    // On failure nothing is written, so the flag saved by checkRequestParams stays
                    // in place.
                    override fun onFailure(call: retrofit2.Call<ResponseData<*>>, t: Throwable) {

                    }

                })
            }


            return UUIDBean(uuid)
        }

        @JvmStatic
        private fun saveUUidToCache(context: Context, uuid: String) {
            // Skips empty ids, so an empty string from readUUIDFromCache keeps meaning that no
            // UUID was saved, and the next getUUID call fetches again.
            if (uuid.isNotEmpty()) {
                Log.d(
                    TAG,
                    "UUID/getUUID,saveUUid=【$uuid】 to cache," +
                            "thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
                )
                val sharedPreferences =
                    context.getSharedPreferences(Constants.UUID_CACHE_FILE, Context.MODE_PRIVATE)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process sees the new value.
                sharedPreferences.edit().putString(Constants.UUID_CACHE_KEY, uuid).apply()
            }
        }

        @JvmStatic
        private fun checkRequestParams(context: Context, request: UUIDRequest) {
            // Builds the flag from scratch for this request; a blank or whitespace-only field sets
            // its bit.
            var imperfectInfo = 0
            if (request.oaid.trim().isEmpty()) {
                imperfectInfo = imperfectInfo or FLAG_NEED_OAID
            }
            if (request.imei.trim().isEmpty()) {
                imperfectInfo = imperfectInfo or FLAG_NEED_IMEI
            }
            //AndroidId为空或全为0时,改用本地生成并缓存的id
            if (request.andId.trim().isEmpty() || request.andId.trim().replace("0", "")
                    .isEmpty()
            ) {
                // The AID bit is set even though a local id is then substituted. The saved flag
                // therefore records that the device value was missing while the request carries a
                // local id.
                imperfectInfo = imperfectInfo or FLAG_NEED_AID
                val sharedPreferences =
                    context.getSharedPreferences(Constants.UUID_CACHE_FILE, Context.MODE_PRIVATE)
                val aId =
                    sharedPreferences.getString(Constants.UUID_CACHE_AID_KEY, "") ?: ""
                if (aId.isEmpty()) {
                    // The local id is the current time in milliseconds, padded with a random
                    // number when it is shorter than 16 characters. Example: a 13-digit time gives
                    // Random.nextInt(30), which appends 0 to 29, so the id has 14 or 15 digits.
                    var aIdForNow = System.currentTimeMillis().toString()
                    if (16 - aIdForNow.length > 0) {
                        aIdForNow += Random.nextInt((16 - aIdForNow.length) * 10).toString()
                    }
                    // Stored so that later calls reuse the same local id instead of generating a
                    // new one.
                    sharedPreferences.edit()
                        .putString(Constants.UUID_CACHE_AID_KEY, aIdForNow).apply()
                    request.andId = aIdForNow
                } else {
                    request.andId = aId
                }
            }

            // Saved even when zero, so if every field was present this time, the next getUUID call
            // takes the fetch branch.
            saveFlag(context,imperfectInfo)
        }

        @JvmStatic
        private fun readUUIDFromCache(context: Context): String {
            val sharedPreferences =
                context.getSharedPreferences(Constants.UUID_CACHE_FILE, Context.MODE_PRIVATE)
            val uuid =
                sharedPreferences.getString(Constants.UUID_CACHE_KEY, "") ?: ""
            Log.d(
                TAG,
                "UUID/getUUID,read uuid=【$uuid】 from cache," +
                        "thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
            )
            return uuid
        }

        @JvmStatic
        private fun getFlag(context: Context): Int {
            val sharedPreferences =
                context.getSharedPreferences(Constants.UUID_CACHE_FILE, Context.MODE_PRIVATE)
            // With no stored value, the default has all three bits set (0b0111), so the first call
            // treats every field as previously missing.
            val flag =
                sharedPreferences.getInt(
                    Constants.UUID_CACHE_FLAG,
                    FLAG_NEED_OAID or FLAG_NEED_IMEI or FLAG_NEED_AID
                )
            Log.d(
                TAG,
                "UUID/getFlag, flag=【$flag】," +
                        "thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
            )
            return flag
        }

        @JvmStatic
        private fun saveFlag(context: Context,flag:Int) {
            val sharedPreferences =
                context.getSharedPreferences(Constants.UUID_CACHE_FILE, Context.MODE_PRIVATE)
            sharedPreferences.edit().putInt(Constants.UUID_CACHE_FLAG,flag).apply()
            Log.d(
                TAG,
                "UUID/saveFlag, flag=【$flag】," +
                        "thread = 【${Thread.currentThread().name}|${Thread.currentThread().id}】"
            )
        }
    }

}
