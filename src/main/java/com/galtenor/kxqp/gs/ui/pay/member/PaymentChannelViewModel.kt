/*
 * Loads the payment channels for a goods type and an optional periodical on a background thread,
 * and exposes them as LiveData. loadPaymentChannels turns a goods bean into arguments for
 * loadChannels. loadChannels records the latest request in fields that its coroutine checks before
 * publishing.
 */
package com.galtenor.kxqp.gs.ui.pay.member

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.gs.bean.GoodsBean
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.zhifu.PaymentChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 付款渠道vm
 */
class PaymentChannelViewModel(application: Application) : AndroidViewModel(application) {

    private val channels = MutableLiveData<List<PaymentChannel>>()
    /**
     * -1 until the first load; compared with each coroutine's own arguments.
     */
    private var goodsType: Int = -1
    private var periodical: String? = null

    fun getChannels(): LiveData<List<PaymentChannel>> {
        return channels
    }

    fun loadPaymentChannels(bagBean: GoodsBean?) {
        // A null bean gives type 1, and the periodical is taken only from a VipGoodsBean,
        // otherwise null.
        loadChannels(bagBean?.type ?: 1, (bagBean as? VipGoodsBean)?.periodical)
    }

    fun loadChannels(type: Int, periodical: String? = null) {
        this.goodsType = type
        this.periodical = periodical
        viewModelScope.launch(Dispatchers.IO) {
            val application = getApplication<Application>()
            val list = PayChannelList2.getChannels(application, type, periodical)
            // 只发布最近一次请求的结果
            if (goodsType == type && this@PaymentChannelViewModel.periodical == periodical) {
                // postValue is used because this runs on an IO thread, not the main thread.
                channels.postValue(list)
            }
        }
    }
}
