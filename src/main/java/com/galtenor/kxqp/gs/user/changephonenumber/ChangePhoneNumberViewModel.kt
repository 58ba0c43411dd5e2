/*
 * Runs the account requests for the phone-change flow. verifyOldPhone and bindNewPhone run on the
 * IO pool and publish their Response into separate LiveData that callers observe through the
 * getters. sendVerifyCode runs on the caller's thread and returns its Response directly. Each path
 * falls back to Response.error(-1) when its call throws.
 */
package com.galtenor.kxqp.gs.user.changephonenumber

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.RequestService
import com.zero.support.core.AppContext
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.zero.support.core.task.Response
import com.galtenor.user.account.binding.NetworkUtils
import com.zero.support.core.api.ApiManager2

class ChangePhoneNumberViewModel : ViewModel() {
    private val oldPhoneResult = MutableLiveData<Response<String>>()
    private val newPhoneResult = MutableLiveData<Response<String>>()
    /**
     * These are read-only views of the mutable fields, so observers can read the results but
     * cannot post to them.
     */
    private var oldPhoneResultLiveData: LiveData<Response<String>> = oldPhoneResult
    private var newPhoneResultLiveData: LiveData<Response<String>> = newPhoneResult

    fun requestVerifyOldPhone(code: String?, phone: String?, secret: String?) {
        // This is the result published when the network call throws; -1 is the error code passed
        // to Response.error.
        val initResp = Response.error<String>(-1)
        ThreadPool.io {
            var result = initResp
            try {
                result = ApiManager2.create(RequestService::class.java)
                    .verifyOldPhone(code, phone, secret).execute().result
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // postValue is used because this runs on a pool thread, and setValue requires the main
            // thread.
            oldPhoneResult.postValue(result)
        }
    }

    fun requestBindNewPhone(simCode: String?, newPhone: String?, secret: String?) {
        val initResp = Response.error<String>(-1)
        ThreadPool.io {
            var result = initResp
            try {
                result = ApiManager2.create(RequestService::class.java).bindNewPhone(simCode, newPhone, secret).execute().result
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // If several posts happen before the main thread runs, observers see only the latest
            // one.
            newPhoneResult.postValue(result)
        }
    }

    /**
     * This blocks on execute(), so it must not run on the main thread. Without a network
     * connection it returns error(-1) and makes no request.
     */
    @WorkerThread
    fun sendVerifyCode(phone: String): Response<String> {
        var res = Response.error<String>(-1)
        if (NetworkUtils.isNetworkConnected(AppContext.getContext())) {
            try {
                res = ApiManager2.create(RequestService::class.java)
                    .sendVerifyCode(phone).execute().result as Response<String>
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return res
        }

    fun getOldPhoneResult(): LiveData<Response<String>> {
        return oldPhoneResultLiveData
    }

    fun getNewPhoneResult(): LiveData<Response<String>> {
        return newPhoneResultLiveData
    }
}
