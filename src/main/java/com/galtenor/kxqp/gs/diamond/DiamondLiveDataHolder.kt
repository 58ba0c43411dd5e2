/*
 * Shares one diamond account and one boolean flag as process-wide LiveData that any observer can
 * watch.
 */
package com.galtenor.kxqp.gs.diamond

import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.gs.diamond.bean.MyDiamondAccount

object DiamondLiveDataHolder {

    val accountLiveData = MutableLiveData<MyDiamondAccount>()

    val flagLiveData = MutableLiveData<Boolean>()
}
