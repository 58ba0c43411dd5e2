/*
 * Loads the city list for GameOrderRepo's current package on an IO thread and publishes it through
 * countryData with one entry checked. When acceleration is not disabled and the current city is
 * missing from the fetched list, the first VIP or common entry is checked instead and the stored
 * choice is dropped. If the package has acceleration info, the running proxy is switched as well.
 * Each load that reaches the fetch ends by posting select_country_change on RxBus.
 */
package com.galtenor.kxqp.gs.acc

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateManager
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.zero.support.core.AppContext

class OptCityDialogViewModel(context: Application) : AndroidViewModel(context) {

    private val mutableCountryData = MutableLiveData<CityBeanList>()

    val countryData: LiveData<CityBeanList> = mutableCountryData

    fun loadCountryAsync() {
        val selectPkg = GameOrderRepo.instance.selectPkg
        if (TextUtils.isEmpty(selectPkg)) {
            return
        }
        // The work runs off the main thread, so results reach the LiveData through postValue, not
        // setValue.
        ThreadPool.io(Runnable { applyCountrySelection(selectPkg, this) })
    }

    private fun applyCountrySelection(pkg: String?, viewModel: OptCityDialogViewModel) {
        if (pkg == null) return
        val fetchedCountry = AccNodeStore.getCountry(pkg)
        fetchedCountry.setSelectedId(pkg)
        val isDisAcc = AccNodeStore.isDisAccGame(pkg)
        // For a disabled package this is the no-connection node, so nodeInList is computed against
        // that.
        val currentNode = AccNodeStore.getSelectedCity(pkg)
        val nodeInList = AccNodeStore.containsCity(currentNode, fetchedCountry)
        val selectedCountry = fetchedCountry.selectItem(currentNode, isDisAcc)
        // For a disabled package all checks are cleared after selectItem, and no fallback entry is
        // checked.
        if (isDisAcc) {
            fetchedCountry.clearChecked()
        } else {
            if (nodeInList) {
                // When the current node is listed, the list is posted here and again after the
                // branches.
                viewModel.mutableCountryData.postValue(selectedCountry)
            } else if (UserInfoHelper.getInstance().isVip(AppContext.application)) {
                selectedCountry.vipList?.let {
                    if (it.isNotEmpty()) {
                        it[0].isChecked = true
                        AccNodeStore.removeSelectedCity(pkg)
                        if (AccelerateManager.getInstance()
                                .hasAccelerateInfo(AppContext.application, pkg)
                        ) {
                            ProxyConfigHelper.switchProxy(AppContext.application, "", true, pkg)
                        }
                    }
                }
            } else {
                selectedCountry.commonList?.let {
                    if (it.isNotEmpty()) {
                        it[0].isChecked = true
                        AccNodeStore.removeSelectedCity(pkg)
                        if (AccelerateManager.getInstance()
                                .hasAccelerateInfo(AppContext.application, pkg)
                        ) {
                            ProxyConfigHelper.switchProxy(AppContext.application, "", true, pkg)
                        }
                    }
                }
            }
        }
        // Posted in every branch, including the disabled case, after the check marks above are
        // set.
        viewModel.mutableCountryData.postValue(selectedCountry)
        RxBus.getInstance().post("select_country_change")
    }
}
