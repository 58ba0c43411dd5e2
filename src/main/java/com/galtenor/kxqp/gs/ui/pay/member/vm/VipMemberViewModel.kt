package com.galtenor.kxqp.gs.ui.pay.member.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.galtenor.kxqp.community.helper.ZmLiveData

import com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil as CouponManager

class VipMemberViewModel(application: Application) :
    AndroidViewModel(application) {
    private val messageData = ZmLiveData<String?>()

    fun showMessage(msg: String?) {
        if (msg.isNullOrEmpty()) {
            return
        }
        // A non-empty message is copied to the clipboard as well as posted. A null or empty one
        // does neither.
        CouponManager.copyToClipboard(getApplication(), msg)
        messageData.postValue(msg)
    }

    fun getMessageData(): LiveData<String?> {
        return messageData
    }

    /**
     * Id of the coupon a purchase has just used, for the member pages of this activity to drop it
     * from their selection.
     */
    private val couponUsed = ZmLiveData<String?>()

    fun setCouponUsed(couponId: String?) {
        couponUsed.postValue(couponId)
    }

    fun getCouponUsed(): LiveData<String?> {
        return couponUsed
    }
}
