/*
 * A pooled, chainable bag of tracking parameters: create() takes an instance from a static
 * linked-list pool or builds a new one, setters fill a string-keyed map, and release() clears it
 * and pushes it back. Setters either use put, which overwrites, or putIfAbsent, which keeps the
 * first non-null value, so the call order decides which value survives. Business-object ids from
 * addGame, addContent and addNode are grouped per BOItem class and reach the map under "__items"
 * only through convertBusinessObject(). FLAG_IN_USE is set while an instance is recycled, so a
 * second release() is refused until create() clears it.
 */
package com.mibelor.tracker

import android.util.Log

import com.mibelor.tracker.bo.BOContent
import com.mibelor.tracker.bo.BOGame
import com.mibelor.tracker.bo.BOItem
import com.mibelor.tracker.bo.BONode


/**
 * 数据上报的辅助类
 *
 */
class TrackParams private constructor() {
    /**
     * Links pooled instances into the sPool stack; reset to null when taken out by create().
     */
    private var next: TrackParams? = null
    /**
     * FLAG_IN_USE is set by clearForRecycle() during recycling and reset to 0 by create(), so an already
     * recycled object rejects a second release().
     */
    var flags: Int = 0
    /**
     * Values may be null; toHashMap and removeEmpty are where nulls are dropped.
     */
    private val params: HashMap<String, Any?> = HashMap()
    /**
     * Created on the first business object; holds at most one item per concrete BOItem class, and
     * each item collects its ids.
     */
    private var boList: MutableList<BOItem>? = null
    /**
     * Counts every id passed in, including ids merged into an existing item: three addGame calls
     * give 3 even though boList holds one BOGame.
     */
    private var boIdCount = 0
    private var skip = false

    /**
     * Returns the live map, not a copy, so edits through it change this object and are wiped by
     * clear or release.
     */
    val innerData: HashMap<String, Any?>
        get() = params

    /**
     * True only for a Boolean true, as set by notJointPageData; a string "true" under this key
     * reads as false.
     */
    val isNotJoinData: Boolean
        get() = params["joint_current_data"] == true

    /**
     * The map gets a reference to boList itself, so ids added after this call still appear under
     * "__items".
     */
    internal fun convertBusinessObject() {
        if (boList != null && !boList!!.isEmpty()) {
            params["__items"] = boList
        }
    }

    /**
     * 表示数据是否从服务器端获取
     */
    fun platformAd(ad: String?): TrackParams {
        return putIfAbsent("platform_ad", ad)
    }

    /**
     * 平台 ID
     */
    fun platformId(id: String?): TrackParams {
        return putIfAbsent("platform_id", id)
    }

    /**
     * 是否是首条私信
     */
    fun firstSend(isFirstSend: String?): TrackParams {
        return putIfAbsent("is_first_send", isFirstSend)
    }

    /**
     * 语音房间ID
     */
    fun voiceRoomId(id: String?): TrackParams {
        return putIfAbsent("room_id", id)
    }

    /**
     * 当前页面名平
     */
    fun pageName(page: String?): TrackParams {
        return putIfAbsent("current_page", page)
    }

    /**
     * Drops the page name and type, so the page of the view underneath fills them.
     */
    fun clearPage(): TrackParams {
        // With both keys gone, later pageName or pageType calls take effect; both use putIfAbsent
        // and would otherwise keep the old values.
        remove("current_page")
        remove("page_type")
        return this
    }

    /**
     * 主界面，例如 “首页”，“游戏圈”，“我的” 等
     */
    fun mainPage(pageName: String?): TrackParams {
        // Both steps use putIfAbsent, so an existing page name or type is kept, and the type
        // becomes "主页" only if none was set.
        return pageName(pageName).pageType("主页")
    }

    /**
     * 当前页面是否是对方的页面。对方用户的信息见 [othersNickname], [othersRid]
     */
    fun othersPage(othersPage: Boolean?): TrackParams {
        // Null and false both record "否".
        return put("is_elses_page", if (othersPage == true) "是" else "否")
    }

    /**
     * 设置查看对方页面的用户昵称
     */
    fun othersNickname(othersNickname: String?): TrackParams {
        return put("elses_name", othersNickname)
    }


    /**
     * 设置查看对方页面的用户数字 Rid
     */
    fun othersRid(othersRid: String?): TrackParams {
        return put("elses_page_ssid", othersRid)
    }

    /**
     * 设置当前页面的类型
     */
    fun pageType(type: String): TrackParams {
        return putIfAbsent("page_type", type)
    }

    /**
     * 设置当前游戏包名
     */
    fun gamePkgName(gamePkgName: String?): TrackParams {
        return put("game_packagename", gamePkgName)
    }

    /**
     * 设置当前游戏版本
     */
    fun gameVersion(gameVersion: String?): TrackParams {
        return put("game_version", gameVersion)
    }

    /**
     * 设置当前游戏更新时间
     */
    fun gameUpdateTime(gameUpdateTime: String?): TrackParams {
        return put("game_update_time", gameUpdateTime)
    }

    /**
     * 设置举报时选择的原因
     */
    fun complaintReason(reason: String?): TrackParams {
        return put("complaint_reason", reason)
    }

    /**
     * 设置连接名
     */
    fun linkName(name: String?): TrackParams {
        return putIfAbsent("link_name", name)
    }

    /**
     * 设置链接地址
     */
    fun linkAddress(address: String?): TrackParams {
        return putIfAbsent("link_address", address)
    }

    /**
     * 设置链接映射的代码名称
     */
    fun linkMapping(name: String?): TrackParams {
        return putIfAbsent("link_mapping_name", name)
    }

    /**
     * 是否允许接收消息通知
     */
    fun notification(type: String?): TrackParams {
        return putIfAbsent("message_notification", type)
    }


    /**
     * 设置点击数据的目的
     */
    fun reportingAim(aim: String?): TrackParams {
        return put("reporting_aim", aim)
    }

    /**
     * 运营 banner 的位置
     */
    fun order(order: Int): TrackParams {
        // The position is stored as text: order(3) stores "3", replacing any earlier value.
        return put("expose_banner_order", order.toString())
    }

    /**
     * 运营 banner 的区域
     */
    fun area(area: String?): TrackParams {
        // Null or empty leaves any existing area untouched, whereas put would overwrite it with
        // null.
        if (area.isNullOrEmpty()) {
            return this
        }
        return put("expose_banner_area", area)
    }

    /**
     * 数据上报至服务端 api 的时机：触发时
     */
    fun sendStart(): TrackParams {
        // sendStart and sendEnd share one key, so the later call wins.
        return put("current_situation", "调用发送api")
    }

    /**
     * 数据上报至服务端 api 的时机：成功回调时
     */
    fun sendEnd(): TrackParams {
        return put("current_situation", "收到服务端回调")
    }

    /**
     * 数据上报成功
     */
    fun sendSuccess(): TrackParams {
        // sendSuccess and sendFailure share "is_succeed", so the last call decides.
        return put("is_succeed", "成功")
    }

    /**
     * 数据上报失败
     */
    fun sendFailure(): TrackParams {
        return put("is_succeed", "失败")
    }

    /**
     * 上报失败的原因
     */
    fun failureReason(reason: String?): TrackParams {
        return put("failure_reason", reason)
    }

    /**
     * 后台自定义上报路径上报的 Toast 按钮的命名
     */
    fun toastName(page: String?): TrackParams {
        return putIfAbsent("toast_name", page)
    }

    /**
     * 后台自定义上报路径上报的 Dialog 按钮的命名
     */
    fun dialogName(page: String?): TrackParams {
        return putIfAbsent("dialog_name", page)
    }

    /**
     * 后台自定义上报路径上报的 Dialog 的内容
     */
    fun dialogContent(content: String?): TrackParams {
        return putIfAbsent("dialog_content", content)
    }

    /**
     * 上报的 dialog 类型
     */
    fun dialogType(type: String): TrackParams {
        return putIfAbsent("dialog_type", type)
    }

    /**
     * 上报的按钮功能
     */
    fun funcName(func: String?): TrackParams {
        return putIfAbsent("button_function", func)
    }

    /**
     * 上报数据的点击名称
     */
    fun btnName(name: String?): TrackParams {
        return putIfAbsent("button_name", name)
    }

    /**
     * Returns Unit, so it can't be chained, and keeps the Int as is, unlike pageViewDuration,
     * which stores text.
     */
    fun pageViewPage(i: Int) {
        putIfAbsent("pageview_page", i)
    }

    /**
     * 在停留的页面上，浏览器区域的顶部位置到滚动条的顶部的距离 / 在停留的页面上滚动条距离顶部的高度
     */
    fun pageViewPercent(f: Float) {
        putIfAbsent("pageview_percent", f)
    }

    /**
     * 页面从进入到离开所花的时间
     */
    fun pageViewDuration(duration: Long): TrackParams {
        // Stored as text: 1500 becomes "1500".
        return putIfAbsent("pageview_duration", duration.toString())
    }

    /**
     * 开启小窗
     */
    fun floating(floating: Boolean): TrackParams {
        return put("is_small_window", if (floating) "是" else "否")
    }

    /**
     * 图文详情的id
     */
    fun contentId(id: String?): TrackParams {
        return putIfAbsent("content_id", id)
    }

    /**
     * 图文详情的类型
     */
    fun contentType(type: String?): TrackParams {
        return putIfAbsent("content_type", type)
    }

    /**
     * 社区名
     */
    fun communityName(name: String?): TrackParams {
        return putIfAbsent("community_name", name)
    }

    /**
     * 设置 {@link TrackParams} 对象中的指定数据
     *
     * @param key   数据的 key
     * @param value 数据的值
     */
    fun put(key: String, value: Any?): TrackParams {
        // A null value is stored too, so the key stays present; hasPageName then reports true for
        // a null page.
        params[key] = value
        return this
    }


    /**
     * 设置 {@link TrackParams} 对象中的指定数据<br></br>
     * 不会替换已有数据
     * @param key   数据的 key
     * @param value 数据的值
     */
    fun putIfAbsent(key: String, value: Any?): TrackParams {
        // A key holding null counts as absent: after put("k", null), putIfAbsent("k", "a") stores
        // "a"; a non-null value is not replaced.
        if (null == params[key]) {
            params[key] = value
        }
        return this
    }

    operator fun get(key: String): String? {
        // Only String values come back; after pageViewPage(2), get("pageview_page") returns null
        // because the value is an Int.
        val `object` = params[key]
        return if (`object` is String) `object` else null
    }

    fun remove(key: String): Any? {
        return params.remove(key)
    }

    /**
     * 添加或替换业务相关数据
     *
     * @param businessObject 一般为业务的类名或者其所对应的数字 ID
     */
    private fun addBusinessObject(c: Class<out BOItem>, businessObject: String?) {
        // A null id adds nothing.
        if (businessObject == null) return
        // Counted before grouping, so merged ids still count towards exposureOverTimes.
        boIdCount++
        if (null == boList) {
            boList = ArrayList()
        }

        // Items match by exact class, so a subclass of c would get its own item.
        for (i in boList!!) {
            if (i.javaClass == c) {
                i.addId(businessObject)
                return
            }
        }

        val instance: BOItem
        // Class.newInstance needs an accessible no-argument constructor and throws reflection
        // exceptions otherwise.
        instance = c.newInstance()
        instance.addId(businessObject)
        boList!!.add(instance)

    }

    /**
     * 添加游戏实体的数据
     *
     * @param game 游戏实体
     */
    fun addGame(game: String?) {
        // Empty strings stop here; null would also be dropped inside addBusinessObject.
        if (game.isNullOrEmpty()) {
            return
        }
        addBusinessObject(BOGame::class.java, game)
    }

    /**
     * 添加图文详情的数据
     *
     * @param content 图文详情 id
     */
    fun addContent(content: String?) {
        if (content.isNullOrEmpty()) {
            return
        }
        addBusinessObject(BOContent::class.java, content)
    }

    /**
     * 添加资源位点击的数据
     *
     * @param node 资源位点击的次数
     */
    fun addNode(node: String?) {
        if (node.isNullOrEmpty()) {
            return
        }
        addBusinessObject(BONode::class.java, node)
    }

    /**
     * 表示是否只接受该条新数据并终止之前的队列（如果存在的话）
     */
    fun interrupt(): TrackParams {
        return put("interrupt", true)
    }

    /**
     * 当前数据是否已终止之前的数据
     */
    fun interrupted(): Boolean {
        // Only the Boolean true from interrupt() counts.
        return params["interrupt"] == true
    }

    /**
     * 如果事件触发需要将之前的页面数据丢弃，可调用该方法
     * @see isNotJoinData
     */
    fun notJointPageData(): TrackParams {
        return put("joint_current_data", true)
    }

    /**
     * 清空数据重用
     */
    private fun clearForRecycle() {
        // The flag is set before clearing and stays set even when a full pool leaves the object
        // out.
        flags = FLAG_IN_USE
        clear()
    }

    /**
     * Drops all values; the object stays usable and can still be released.
     */
    fun clear() {
        // Leaves flags and next alone, so after clear() alone the object can still be released.
        params.clear()
        // The list is emptied but kept, so a reused instance doesn't allocate again.
        if (null != boList) boList!!.clear()
        boIdCount = 0
        skip = false
    }

    /**
     * Marks the event these parameters belong to as not to be reported.
     */
    fun skip(): TrackParams {
        skip = true
        return this
    }

    fun skipped(): Boolean = skip

    private val isInUse: Boolean
        get() = flags and FLAG_IN_USE == FLAG_IN_USE

    /**
     * 回收
     */
    fun release() {
        // After one release the flag is set, so a second call stops here and the same object can't
        // be pushed twice, which would let create() hand it to two callers.
        if (isInUse) {
            Log.e(TAG, "This trackParams cannot be recycled because it is still in use.")
            return
        }

        recycleUnchecked()
    }

    /**
     * 不做检查直接回收
     */
    private fun recycleUnchecked() {
        // Clearing runs outside the lock; only the push is synchronized.
        clearForRecycle()
        synchronized(sPoolSync) {
            // With 50 instances already pooled, this one is not linked and is left for garbage
            // collection.
            if (sPoolSize < MAX_POOL_SIZE) {
                // Pushes onto the head of the singly linked stack that create() pops from.
                next = sPool
                sPool = this
                sPoolSize++
            }
        }
    }


    // region Setter names the callers use for the operations above

    fun setPageName(page: String?): TrackParams = pageName(page)

    /**
     * Like setPageName, this goes through putIfAbsent and keeps an existing page; aliases that
     * call put directly overwrite instead.
     */
    fun setPage(page: String?): TrackParams = pageName(page)

    fun setPageType(type: String): TrackParams = pageType(type)

    fun setRoomId(id: String?): TrackParams = voiceRoomId(id)

    fun setContentId(id: String?): TrackParams = contentId(id)

    fun setContentType(type: String?): TrackParams = contentType(type)

    fun setDialogName(name: String?): TrackParams = dialogName(name)

    fun setFailureReason(reason: String?): TrackParams = failureReason(reason)

    fun btnFunc(func: String?): TrackParams = funcName(func)

    fun setTabName(name: String?): TrackParams = put("tab_name", name)

    fun setCommunityKey(key: String?): TrackParams = put("community_key", key)

    /**
     * Same key as setCommunityKey.
     */
    fun setCommunity(key: String?): TrackParams = setCommunityKey(key)

    fun setSourceCommunityKey(key: String?): TrackParams = put("source_community_key", key)

    fun setType(type: String?): TrackParams = put("type", type)

    fun setTitle(title: String?): TrackParams = put("title", title)

    fun setName(name: String?): TrackParams = put("name", name)

    fun setDataType(type: String?): TrackParams = put("data_type", type)

    fun setContentKey(key: String?): TrackParams = put("content_key", key)

    fun setPostKey(key: String?): TrackParams = put("post_key", key)

    fun setPostsKey(key: String?): TrackParams = put("posts_key", key)

    fun setPageKey(key: String?): TrackParams = put("page_key", key)

    fun setBiContentId(id: String?): TrackParams = put("bi_content_id", id)

    fun setTargetId(id: String?): TrackParams = put("target_id", id)

    /**
     * Goes through order, so the position is stored as text under "expose_banner_order".
     */
    fun setPosition(position: Int): TrackParams = order(position)

    fun setJumpPage(page: String?): TrackParams = put("jump_page", page)

    fun setJumpLink(link: String?): TrackParams = put("jump_link", link)

    /**
     * Goes through area, so null or empty names are ignored.
     */
    fun setAreaName(name: String?): TrackParams = area(name)

    fun setAreaType(type: String?): TrackParams = put("area_type", type)

    fun setElementName(name: String?): TrackParams = put("element_name", name)

    fun setModuleName(name: String?): TrackParams = put("module_name", name)

    /**
     * Writes "message_notification" through notification and keeps any existing value.
     */
    fun setMessageType(type: String?): TrackParams = notification(type)

    fun setMappingName(name: String?): TrackParams = linkMapping(name)

    fun setExtraInfo(info: String?): TrackParams = put("extra_info", info)

    fun setPageSource(source: String?): TrackParams = put("page_source", source)

    fun setUserId(id: String?): TrackParams = put("user_id", id)

    fun setGamePackageName(pkg: String?): TrackParams = gamePkgName(pkg)

    fun setGamePackage(pkg: String?): TrackParams = gamePkgName(pkg)

    fun setPackageName(pkg: String?): TrackParams = gamePkgName(pkg)

    fun setAppPackageName(pkg: String?): TrackParams = gamePkgName(pkg)

    fun setVersionCode(version: String?): TrackParams = gameVersion(version)

    fun setAppVersionCode(version: String?): TrackParams = gameVersion(version)

    fun setUpdateTime(time: String?): TrackParams = gameUpdateTime(time)

    fun setAppUpdateTime(time: String?): TrackParams = gameUpdateTime(time)

    fun setComplainType(type: String?): TrackParams = complaintReason(type)

    fun setComplainDesc(desc: String?): TrackParams = put("complaint_desc", desc)

    /**
     * Inverted: setIsSelf(true) calls othersPage(false) and records "否".
     */
    fun setIsSelf(isSelf: Boolean): TrackParams = othersPage(!isSelf)

    fun setTargetRid(rid: String?): TrackParams = othersRid(rid)

    fun setTargetNickname(nickname: String?): TrackParams = othersNickname(nickname)

    fun setSendSuccess(): TrackParams = sendSuccess()

    fun setSendFailure(): TrackParams = sendFailure()

    fun setArticleFlag(flag: String?): TrackParams = put("article_flag", flag)

    /**
     * Kept as an Int, so get("scroll_y") returns null.
     */
    fun setScrollY(scrollY: Int): TrackParams = put("scroll_y", scrollY)

    fun setVisibleRatio(ratio: Float): TrackParams = put("visible_ratio", ratio)

    /**
     * Same as put.
     */
    fun putExtra(key: String, value: Any?): TrackParams = put(key, value)

    // endregion

    /**
     * Whether a provider has put any parameter.
     */
    fun isDefined(): Boolean = params.isNotEmpty()

    /**
     * An event that carries more business objects than [MAX_EXPOSURE_ITEMS] is not reported.
     */
    fun exposureOverTimes(): Boolean = boIdCount > MAX_EXPOSURE_ITEMS

    /**
     * A copy of the parameters without null values.
     */
    fun toHashMap(): HashMap<String, Any> {
        // Only the top level is copied; values such as the "__items" list are the same objects as
        // in params.
        val map = HashMap<String, Any>()
        for ((key, value) in params) {
            if (value != null) map[key] = value
        }
        return map
    }

    /**
     * Drops null and "" values through the iterator, which avoids a
     * ConcurrentModificationException; empty lists and other non-string values stay.
     */
    internal fun removeEmpty() {
        val ite = params.values.iterator()
        while (ite.hasNext()) {
            val value = ite.next()
            if (value == null || value is String && value.isEmpty()) {
                ite.remove()
            }
        }
    }

    override fun toString(): String {
        return params.toString()
    }

    /**
     * True even when the stored page name is null.
     */
    fun hasPageName(): Boolean {
        return params.containsKey("current_page")
    }

    companion object {

        private val TAG = "TrackParams"

        /**
         * Head of the pooled stack; read and written only under sPoolSync.
         */
        private var sPool: TrackParams? = null
        /**
         * Bit 0, value 1; set while the instance is recycled.
         */
        const val FLAG_IN_USE = 1 shl 0
        private var sPoolSize = 0
        /**
         * Caps the pool, so at most 50 idle instances are held.
         */
        private val MAX_POOL_SIZE = 50
        /**
         * exposureOverTimes turns true at 51 ids.
         */
        private const val MAX_EXPOSURE_ITEMS = 50
        private val sPoolSync = Any()

        @JvmStatic
        fun create(): TrackParams {
            // Pops the head if the pool has one; otherwise a new instance is built outside the
            // lock.
            synchronized(sPoolSync) {
                if (sPool != null) {
                    val m = sPool!!
                    sPool = m.next
                    m.next = null
                    // Clearing the flag lets this instance be released again.
                    m.flags = 0 // clear in-use flag
                    sPoolSize--
                    return m
                }
            }
            return TrackParams()
        }
    }
}
