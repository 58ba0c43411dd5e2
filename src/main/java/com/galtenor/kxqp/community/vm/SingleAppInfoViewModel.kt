/*
 * Shows one app's info by combining detail fetched over the network with the locally stored app
 * record, exposed as a single LiveData. loadAppInfo switches the repository observation to the
 * requested package and then fetches the detail. The fetched info lands in sourceAppInfo, which
 * the mediator merges with the stored record before publishing. Later repository updates are
 * merged with that same source object.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.DownloadStateMerger
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingleAppInfoViewModel(application: Application) : AndroidViewModel(application) {
    private val appInfoMerger = DownloadStateMerger()
    private val mergedAppInfo = MediatorLiveData<GaltenorAppInfo>()
    private val sourceAppInfo = MutableLiveData<GaltenorAppInfo>()
    /**
     * Repository stream for currentPackage, kept so it can be removed from the mediator when the
     * package changes.
     */
    private var appLiveData: LiveData<GaltenorAppInfo>? = null
    private var currentPackage: String? = null

    init {
        mergedAppInfo.addSource(sourceAppInfo) {
            if (it != null) {
                onSourceChanged(it)
            }
        }
    }

    fun getAppInfo(): LiveData<GaltenorAppInfo> {
        return mergedAppInfo
    }

    /**
     * For the same package, the existing observation is kept. Otherwise the old repository source
     * is detached and the previous package's detail is cleared, so it is not merged with the new
     * package's updates.
     */
    private fun updateSource(packageName: String?) {
        if (currentPackage == packageName) return
        appLiveData?.let {
            mergedAppInfo.removeSource(it)
        }
        if (sourceAppInfo.value != null) {
            sourceAppInfo.value = null
        }
        if (packageName != null) {
            // observeApp may return null, and then no repository source is attached for this
            // package.
            appLiveData = AppRepository.getInstance(getApplication())
                .observeApp(packageName)?.also {
                mergedAppInfo.addSource(it) {
                    onRepositoryUpdate(it)
                }
            }
        }
        currentPackage = packageName
    }

    fun loadAppInfo(packageName: String?) {
        updateSource(packageName)
        packageName ?: return
        viewModelScope.launch {
            val detailInfo = withContext(Dispatchers.IO) {
                CommunitySource.fetchAppDetail(getApplication(), packageName)?.let {
                    // Only a response with code 1 and non-null data is used, and anything else
                    // leaves sourceAppInfo untouched.
                    if (it.code == 1) {
                        val info = it.data
                        info?.let {
                            AppDetailViewModel.mergeAppInfo(getApplication(), info)
                            info
                        }
                    } else {
                        null
                    }
                }
            }
            if (detailInfo != null) {
                sourceAppInfo.value = detailInfo.appInfo
            }
        }
    }

    private fun onRepositoryUpdate(new: GaltenorAppInfo) {
        // Repository updates are dropped until detail has arrived, since there is nothing yet to
        // merge them with.
        sourceAppInfo.value?.let {
            appInfoMerger.mergeInfo(it, new)
            mergedAppInfo.value = it
        }
    }

    private fun onSourceChanged(new: GaltenorAppInfo) {
        val packageName = currentPackage
        // With no package set, the detail is published as is, without a stored record to merge.
        if (packageName.isNullOrEmpty()) {
            mergedAppInfo.value = new
        } else {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    AppRepository.getInstance(getApplication())
                        .getAppByPackage(packageName)?.let {
                            appInfoMerger.mergeInfo(new, it)
                        }
                }
                // Published on viewModelScope's main dispatcher after the IO lookup returns. If no
                // stored record exists, the detail goes out unmerged.
                mergedAppInfo.value = new
            }
        }
    }
}
