package manufacturer

import android.content.Context
import com.galtenor.kxqp.bean.GameTagContentBean
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository
import com.galtenor.kxqp.bitmap.ui.imp.rank.RankModel
import com.galtenor.kxqp.bitmap.ui.imp.rank.RankModel.ModelCallback
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.quick.sdk.passport.DeviceUserInterceptor
import com.zero.support.core.api.ApiInterceptors
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.observable.Observable
import com.zero.support.core.task.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The games of one developer (AppManufacturerFragment), a page of 20 at a time from the content
 * server, for the rank list's rows. Rows of games already in the space are built from the given
 * local list, so they show as installed.
 */
class AppRankAdapter(
    private val gameId: String,
    private val groupId: String,
    private val companyId: String,
    private val appList: List<GaltenorAppInfo>?,
    callback: ModelCallback
) : RankModel(companyId, callback) {

    interface DeveloperApi {
        @FormUrlEncoded
        @POST("game/list/developer")
        @ApiInterceptors(DeviceUserInterceptor::class)
        fun getDeveloperGames(
            @Field("gameid") gameId: String,
            @Field("groupId") groupId: String,
            @Field("developerId") developerId: String,
            @Field("page") page: String,
            @Field("pageSize") pageSize: String
        ): Observable<Response<GameTagContentBean>>
    }

    override fun fetchItems(context: Context?, page: Int, categoryId: String?): List<GaltenorAppInfo>? {
        if (context == null || companyId.isEmpty()) {
            return null
        }
        // Blocks: this runs on the model's worker thread.
        val response = ApiManager2.create(DeveloperApi::class.java)
            .getDeveloperGames(gameId, groupId, companyId, page.toString(), "20")
            .execute()
            .get()
        val items = response?.data?.items
        if (items.isNullOrEmpty()) {
            return null
        }
        val installed = HashMap<String, GaltenorAppInfo>()
        appList?.forEach { installed[it.appPackageName] = it }
        val repository = RankingRepository.getInstance(context)
        return items.map { item ->
            repository.convertAppInfo(installed, item).also {
                it.tag = item.tags
                it.country = item.country
            }
        }
    }
}
