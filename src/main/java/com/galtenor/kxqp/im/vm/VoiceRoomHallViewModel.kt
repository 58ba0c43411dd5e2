/*
 * Supplies the voice hall's tab list to LoadStateViewModel. It copies code, msg and the inner list
 * from the network response, and puts a default Community in front of that list.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData

/**
 * 语聊大厅ViewModel
 */
class VoiceRoomHallViewModel(application: Application) : LoadStateViewModel<List<Community>>(application){

    override fun requestData(): ResponseData<List<Community>>? {
        val dataFromNet = CommunitySource.fetchVoiceRoomTabs(getApplication())
        var dataFromDisk: ResponseData<List<Community>>? = null
        if (dataFromNet != null) {
            dataFromDisk = ResponseData()
            dataFromDisk.code = dataFromNet.code
            dataFromDisk.msg = dataFromNet.msg
            // The default entry (id 0) is added only when the list has items. For example, tabs
            // [A, B] become [default, A, B], while an empty or null list stays as it is.
            dataFromDisk.data =
                dataFromNet.data?.list
            //添加一个默认项
            if (!dataFromDisk.data.isNullOrEmpty()) {
                (dataFromDisk.data as MutableList<Community>?)?.add(0,  run {
                    val community = Community()
                    community.id = 0
                    community.name = ""
                    community
                })
            }
        }
        return dataFromDisk
    }
}
