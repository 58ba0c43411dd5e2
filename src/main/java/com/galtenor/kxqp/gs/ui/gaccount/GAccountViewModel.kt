/*
 * Builds a list of package names and sends it as one comma-separated string to
 * `ApiService.requestGameName`, then publishes the returned name through `getGameName()`.
 * Installed packages that appear in the game order list come first, in that list's order, followed
 * by every other installed package. The work runs on the IO dispatcher, and `postValue` hands the
 * result to observers on the main thread.
 */
package com.galtenor.kxqp.gs.ui.gaccount

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.galtenor.kxqp.api.ApiService
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo as GameOrderManager

class GAccountViewModel(application: Application) : AndroidViewModel(application) {
    private val gameName = MutableLiveData<String>()

    fun getGameName(): LiveData<String> = gameName

    /**
     * Each call starts a separate coroutine, so overlapping calls post their names in whichever
     * order they finish.
     */
    fun loadGameName() {
        viewModelScope.launch(Dispatchers.IO) {
            val gameOrders = GameOrderManager.instance.loadGameOrders()
            val installedMap = AppRepository.getInstance(getApplication()).getAppMap()
            val gamePackages = ArrayList<String>()
            // Ordered games that are installed come first
            if (gameOrders.isNotEmpty() && !installedMap.isNullOrEmpty()) {
                gameOrders.forEach {
                    val pkg = it.packageName
                    // Skips blank, duplicate and uninstalled entries; for example, orders [b, x]
                    // with installed {a, b} keep only b here.
                    if (!pkg.isNullOrEmpty() && !gamePackages.contains(pkg) && installedMap[pkg] != null) {
                        gamePackages.add(pkg)
                    }
                }
            }
            // Appends the remaining installed packages, so the example above sends "b,a".
            if (!installedMap.isNullOrEmpty()) {
                installedMap.keys.forEach {
                    if (!it.isNullOrEmpty() && !gamePackages.contains(it)) {
                        gamePackages.add(it)
                    }
                }
            }
            val result = ApiService.requestGameName(getApplication(), gamePackages.joinToString(","))
            // A null result or any code other than 1 posts an empty string, so observers still
            // receive a value.
            val name = if (result == null || result.code != 1) {
                ""
            } else {
                (result.data as GameName?)?.getName() ?: ""
            }
            gameName.postValue(name)
        }
    }

    /**
     * Gson fills `name` from the JSON field "pkgname".
     */
    data class GameName(@SerializedName("pkgname") private val name: String?) {
        fun getName() = name
    }
}
