/*
 * Loads a planet page: its detail through LoadStateViewModel.requestData and the classify tabs
 * shown under it. loadClassifyList builds the tab list on Dispatchers.IO with a recommend tab
 * first, appends the server's classifies and marks red points from the newest content ids.
 * clearRedPoint and indexOfPageType read that posted list, so they return false or -1 until it has
 * arrived. The planetId field must be set before data is requested, and it also filters which red
 * point messages apply. sendPlanetRequest reports success through toastLiveData and failure
 * through a direct toast.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.RedPointHelper
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.CommunityDetail
import com.galtenor.kxqp.community.model.entity.PlanetClassify
import com.galtenor.kxqp.community.repository.CommunityListFetcher
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.user.NewUserPrefs
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlanetDetailViewModel(application: Application) : LoadStateViewModel<CommunityDetail>(application) {

    // 圈子的分类列表
    private val classifyLiveData = MutableLiveData<List<PlanetClassify>>()
    private val toastLiveData = ZmLiveData<String>()
    
    @JvmField
    var planetId: Int = 0

    fun getClassifies(): LiveData<List<PlanetClassify>> {
        return classifyLiveData
    }

    fun getToast(): LiveData<String> {
        return toastLiveData
    }

    override fun requestData(): ResponseData<CommunityDetail>? {
        val responseData = CommunitySource.fetchCommunityDetail(getApplication(), planetId)
        // Only a response with code 1 and non-null data is examined; the response is returned as
        // is in every case, so the base class sees failures too.
        if (responseData?.code == 1 && responseData.data != null) {
            val detail = responseData.data as CommunityDetail
            // 游戏圈子时记录圈子 id
            if (detail.isGame) {
                NewUserPrefs.saveLastVisitPlanetId(getApplication(), detail.id)
            }
        }
        return responseData
    }

    /**
     * 加载分类列表
     * @param planetId 圈子 ID
     */
    fun loadClassifyList(planetId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // The parameter planetId shadows the field, so the tabs are loaded for the id passed
            // in.
            val classifyList = arrayListOf<PlanetClassify>()

            // 添加推荐 tab
            classifyList.add(PlanetClassify.newRecommend())

            // 从接口获取分类列表
            val classifies = CommunityListFetcher.loadPlanetClassifies(
                getApplication(),
                planetId,
                CommunityListFetcher.getListType()
            )
            if (!classifies.isNullOrEmpty()) {
                classifyList.addAll(classifies)
            }

            // 处理红点数据
            val checkIds = RedPointHelper.collectCheckIds(classifyList)
            // Skips the second request when no tab needs checking; a null or empty max id result
            // leaves every red point unset.
            if (checkIds.isNotEmpty()) {
                val maxIds = CommunityListFetcher.loadContentMaxIds(
                    getApplication(),
                    planetId,
                    checkIds
                )
                if (!maxIds.isNullOrEmpty()) {
                    RedPointHelper.markRedPoints(planetId, classifyList, maxIds)
                }
            }

            // Posted once after all requests finish, so observers never see tabs before their red
            // points are marked.
            classifyLiveData.postValue(classifyList)
        }
    }

    /**
     * 清除红点
     *
     * @param type_secondaryType 格式 "圈子ID_分类ID"
     * @return 红点是否被清除
     */
    fun clearRedPoint(type_secondaryType: String?): Boolean {
        if (type_secondaryType == null) {
            return false
        }

        // "12_5" yields planet 12 and classify 5; "12_5_1", "12" or "a_5" return false.
        val parts = type_secondaryType.split("_")
        if (parts.size != 2) {
            return false
        }

        // 解析 planetId
        val msgPlanetId = parts[0].toIntOrNull() ?: return false
        // 解析分类 id
        val msgSortOrder = parts[1].toIntOrNull() ?: return false

        // 只有当前圈子才清除红点
        if (planetId != msgPlanetId) {
            return false
        }

        val items = classifyLiveData.value ?: return false
        val target = items.find { it.id == msgSortOrder } ?: return false

        // Changes the flag on the stored item without posting the list again, so a true result is
        // the caller's cue to redraw.
        if (target.redPoint) {
            target.redPoint = false
            return true
        }
        return false
    }

    /**
     * 查找指定 pageType 的索引
     * @param pageTypeCode pageType 的 code（如 "voiceroom"）
     * @return 索引，未找到返回 -1
     */
    fun indexOfPageType(pageTypeCode: String?): Int {
        val targetPageType = when {
            // Only "voiceroom" has a mapping, to pageType 2; any other code, null included,
            // returns -1.
            TextUtils.equals(pageTypeCode, "voiceroom") -> 2
            else -> -1
        }
        if (targetPageType < 0) {
            return -1
        }
        val items = classifyLiveData.value ?: return -1
        // indexOfFirst also gives -1 when no tab has that pageType.
        return items.indexOfFirst { it.pageType == targetPageType }
    }

    fun sendPlanetRequest(roleId: Int, successToast: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommunitySource.attachIdentityGroup(
                getApplication(),
                planetId,
                roleId
            )
            // successToast is posted even when it is null.
            if (result != null && result.code == 1) {
                toastLiveData.postValue(successToast)
            } else {
                ToastUtil.showToast(getApplication(), ResourceUtil2.getString(getApplication(), "server_busy"))
            }
        }
    }

}
