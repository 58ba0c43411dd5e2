/*
 * Loads a community's welcome and design settings in parallel and exposes them for editing in
 * place. updateWelcome and the rule and vision properties write straight into the loaded objects,
 * and they do nothing until the matching fetch has finished.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.CommunityDesign
import com.galtenor.kxqp.community.model.entity.CommunityWelcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CommunitySettingViewModel(app: Application) : AndroidViewModel(app) {
    var welcome: CommunityWelcome? = null
        private set
    private var design: CommunityDesign? = null

    fun loadCommunitySettings(communityId: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            val welcomeDeferred = async(Dispatchers.IO) {
                CommunitySource.fetchCommunityWelcome(getApplication(), communityId)
            }
            val designDeferred = async(Dispatchers.IO) {
                CommunitySource.fetchCommunityDesign(getApplication(), communityId)
            }
            // Both requests are already running, so awaiting welcome first only orders the
            // assignments; its plateList is cleared before design is stored.
            val welcomeData = welcomeDeferred.await()
            welcome = welcomeData?.data
            welcome?.plateList = null
            val designData = designDeferred.await()
            design = designData?.data
        }
    }

    fun updateWelcome(name: String?, intro: String?) {
        welcome?.name = name
        welcome?.intro = intro
    }

    /**
     * Reads give null and writes are dropped while design is null.
     */
    var rule: String?
        get() = design?.rule
        set(value) {
            design?.rule = value
        }
    var vision: String?
        get() = design?.vision
        set(value) {
            design?.vision = value
        }
}
