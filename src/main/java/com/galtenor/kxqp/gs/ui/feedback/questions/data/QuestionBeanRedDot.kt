/*
 * Keeps, for each game package, at most one pending question bubble shown as a red dot, plus a set
 * of question ids the user has closed, and stores both as JSON in the "sp_config" preferences.
 * findLatestQuestion is the main path. It loads the stored state once, turns the server list into
 * a map keyed by questionId, drops expired or withdrawn entries, collects the package's server
 * questions that are neither closed nor already grouped, merges them in and saves. removePkgRedDot
 * moves a package's grouped ids into closeList, so getLatestServerMsg skips them later. Every step
 * reads and writes the shared map and closeList of one loaded instance.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions.data

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.AppContext

/**
 * Gson serializes the instance state (map and closeList); the companion holds only logic and the
 * tag.
 */
class QuestionBeanRedDot {
    companion object {
        val TAG = "QuestionBeanRedDot"

        /**
         * 是否有该游戏的特别问题
         * @param serverList
         */
        fun hasGameQuestion(pkg: String?, serverList: List<QuestionCategoryBean.QuestionBean>): Boolean{
            // A null or empty package, or an empty server list, means no match.
            if (pkg.isNullOrEmpty() || serverList.isNullOrEmpty()) {
                return false
            }
            for (serverMsg in serverList) {
                if (serverMsg != null && !TextUtils.isEmpty(serverMsg.pkg)) {
                    // The server pkg field may list several packages separated by commas, each
                    // compared exactly with no trimming. For example, "a.b,c.d" matches "c.d", but
                    // "a.b, c.d" yields the token " c.d", which does not.
                    val batchPkg = serverMsg.pkg.split(",")
                    for (split in batchPkg) {
                        if (TextUtils.equals(split, pkg)) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         *  此 pkg 游戏已读取，去掉 UI 红点
         */
        fun removePkgRedDot(pkg: String?) {
            // Nothing is loaded or saved for an empty package.
            if(TextUtils.isEmpty(pkg)){ return }
            val localRedDotBean = getQuestionBeanRedDot()
            // Only a package that has a cached wrapper changes state, and only then is the state
            // saved.
            if (localRedDotBean != null && localRedDotBean.map[pkg] != null) {
                //加到已关闭列表里
                val questionIdGroup = localRedDotBean.map[pkg]!!.questionIdGroup
                // Closing the whole group, not just the displayed bean, stops every id gathered
                // for this package from being offered again while the server still lists it.
                if (questionIdGroup?.isNotEmpty() == true) {
                    localRedDotBean.closeList.addAll(questionIdGroup)
                }
                //map 里去掉对应问题。
                localRedDotBean.map[pkg] = null
                //更新本地保存
                saveQuestionBean(localRedDotBean)
            }
        }

        /**
         * 列表转 MAP
         */
        fun serverListToMap(serverList: List<QuestionCategoryBean.QuestionBean>): MutableMap<Int, QuestionCategoryBean.QuestionBean> {
            // Always returns a mutable map, empty for an empty list.
            val serverMap = mutableMapOf<Int, QuestionCategoryBean.QuestionBean>()
            if (serverList.isNullOrEmpty()) {
                return serverMap
            }
            for (serverMsg in serverList) {
                // With duplicate questionIds, the later list entry overwrites the earlier one.
                serverMap[serverMsg.questionId] = serverMsg
            }
            return serverMap
        }

        /**
         * 查找最新的为已处理问题气泡: 已忽略问题要忽略，问题的时间也要判断。
         * @param pkg PKG
         * @param serverList 服务器消息
         */
        fun findLatestQuestion(pkg: String?, serverList: List<QuestionCategoryBean.QuestionBean>): QuestionCategoryBean.QuestionBean? {
            // This one instance is changed by the pruning, filtering and merging below, and
            // updateLocalNewMsg persists it. Pruning must come first, so an expired bubble's ids
            // are already in closeList and are not picked up again as new.
            val getQuestionBeanRed = getQuestionBeanRedDot()

            val serverMap = serverListToMap(serverList) //列表转 MAP
            //处理服务器把问题从线上拿下或有效期到时，清理本地数据
            //当然也检测当前问题已有效期，过期时同步一份再接着走流程
            handleOfflineByServerMsgAndCheckTime(serverMap, getQuestionBeanRed, pkg) //检查是否离线
            LogUtil2.d(TAG, "BD_2 getQuestionBeanRedDot serverMap  $serverMap" +
                    "  localConfig  $getQuestionBeanRed pkg $pkg")
            //获取最新即未离线，也未本地已缓存的服务器消息
            val serverNewList = getLatestServerMsg(serverMap, getQuestionBeanRed, pkg)
            LogUtil2.d(TAG, "BD_2 getQuestionBeanRedDot serverNewList  serverPkgNewList size " +
                    "${serverNewList?.size}  currentPoint =   ${if (getQuestionBeanRed != null) getQuestionBeanRed.map[pkg]?.bean else ""}")
            //本地缓存更新
            updateLocalNewMsg(serverNewList, getQuestionBeanRed, pkg)

            // Returns the package's cached bean after the merge, or null when nothing is pending.
            return getQuestionBeanRed?.map?.get(pkg)?.bean
        }

        /**
         * 获取本地缓存
         */
        fun getQuestionBeanRedDot(): QuestionBeanRedDot? {
            // Any read or parse error yields a fresh empty instance. Unreadable stored JSON
            // therefore starts the state over and is overwritten on the next save.
            try {
                val context = AppContext.getApplication()
                val sp = SharedPrefsHelper.open(context, "sp_config")
                val content = sp.getString("sp_key_red_dot_game_question_data", "")
                LogUtil2.i(TAG, ":BD_2  getQuestionBeanRedDot content $content")
                // An absent key reads as the default, which also gives a fresh instance.
                if (!TextUtils.isEmpty(content)) {
                    // JSON 转对象
                    val gson = Gson()
                    val typeToken = object : TypeToken<QuestionBeanRedDot>() {}.type
                    return gson.fromJson<QuestionBeanRedDot?>(content, typeToken)
                }
                return QuestionBeanRedDot()
            } catch (e: Exception) {
                e.printStackTrace()
                return QuestionBeanRedDot()
            }
        }

        /**
         * 处理服务器代码把问题从线上拿下或有效期到把本地数据干掉
         */
        fun handleOfflineByServerMsgAndCheckTime(
            serverMap: Map<Int, QuestionCategoryBean.QuestionBean>,
            localRedDotBean: QuestionBeanRedDot?,
            pkg: String?
        ) {
            LogUtil2.d(
                TAG, "BD_2 handleOfflineByServerMsgAndCheckTime serverMap $serverMap pkg $pkg"
            )
            // With an empty server map or no package, nothing is pruned, not even an expired
            // bubble.
            if (serverMap.isEmpty() || TextUtils.isEmpty(pkg)) {
                return
            }
            //当前本地缓存中存在的对应问题,但根据时间处理
            //1. 如果问题已过期则清理本地缓存
            handleLocalTime(localRedDotBean, pkg)
            //2. 服务器已没有的问题，从已关闭列表中移除。
            if (localRedDotBean != null) {
                // Closed ids the server no longer lists are forgotten. If such an id appears on
                // the server again and is not in the package's group, getLatestServerMsg offers it
                // again.
                val iterator = localRedDotBean.closeList.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (serverMap[key] == null) {
                        iterator.remove()
                    }
                }
            }
            //3. 对选择忽略问题的处理
            if (localRedDotBean != null && localRedDotBean.map[pkg] != null) {
                val question = localRedDotBean.map[pkg]
                question?.let {
                    // Group ids missing from the server are dropped. If a dropped id is the
                    // displayed bean, the whole wrapper is cleared, so the next merge can pick a
                    // new bubble.
                    val iterator = question.questionIdGroup.iterator()
                    while (iterator.hasNext()) {
                        val questionId = iterator.next()
                        if (serverMap[questionId] == null) {
                            iterator.remove()
                            //同时试情况清理已缓存数据
                            if (localRedDotBean.map[pkg] != null &&
                                localRedDotBean.map[pkg]!!.bean != null &&
                                localRedDotBean.map[pkg]!!.bean.questionId == questionId) {
                                localRedDotBean.map[pkg] = null
                            }
                        }
                    }
                }
            }
        }

        /**
         * 对当前展示问题的时间检查
         */
        fun handleLocalTime(localRedDot: QuestionBeanRedDot?, pkg: String?) {
            //1.如果问题已过期则清理本地缓存。
            if (localRedDot != null && localRedDot.map[pkg] != null) {
                val question = localRedDot.map[pkg]
                // An exposureEndTime of -1 is skipped, so such a bubble never expires here. Other
                // values are compared with epoch milliseconds.
                if (question?.bean != null && question.bean.exposureEndTime != -1L) {
                    LogUtil2.d(
                        TAG, "BD_2 handleLocalTime endTime  ${question.bean.exposureEndTime}" +
                                "  currentTime   ${System.currentTimeMillis()} " +
                                "export time -----> ${question.bean.exposureEndTime!! < System.currentTimeMillis()}"
                    )
                    //处理：请求时遇到过期问题时对该问题单独执行一次，移除 问题 所有关联的缓存。
                    if (question.bean.exposureEndTime!! < System.currentTimeMillis()) {
                        localRedDot.closeList.addAll(question.questionIdGroup)
                        localRedDot.map[pkg] = null
                        LogUtil2.d(
                            TAG,
                            "BD_2 handleLocalTime overTime clear =>   ${localRedDot.map[pkg]}" +
                                    "question?.bean  ${question.bean}"
                        )
                    }
                }
            }
        }

        /**
         * 已无效的不要。
         * 服务器最新的消息。
         * 此方法执行，以真实得到线上有效的数据。但有些不显示的数据将不在返回！
         */
        fun getLatestServerMsg(
            serverMap: Map<Int, QuestionCategoryBean.QuestionBean>,
            localRedDotBean: QuestionBeanRedDot?,
            pkg: String?
        ): MutableList<QuestionCategoryBean.QuestionBean> {
            val result = mutableListOf<QuestionCategoryBean.QuestionBean>()
            //没有 pkg 时返回全部服务器消息
            if (TextUtils.isEmpty(pkg)) {
                // With no package, every server question is returned without checking closeList or
                // any group.
                return serverMap.values.toMutableList()
            }

            // Empty defaults let a missing local state or wrapper filter nothing.
            var hasClosedIdGroup = mutableSetOf<Int>()
            var questionIdGroup = mutableSetOf<Int>()
            if (localRedDotBean != null) {
                // These are the live sets of the stored state, and they are only read here.
                hasClosedIdGroup = localRedDotBean.closeList
                if (localRedDotBean.map[pkg] != null) {
                    questionIdGroup = localRedDotBean.map[pkg]!!.questionIdGroup
                }
            }

            // The result follows the map's value order. updateLocalNewMsg sorts it anyway.
            serverMap.values.forEach { bean ->
                if (bean != null && !TextUtils.isEmpty(bean.pkg)) {
                    val split = bean.pkg.split(",")
                    for (s in split) {
                        // A question qualifies if one comma token equals the package and its id is
                        // neither closed nor already in this package's group.
                        if (TextUtils.equals(pkg, s) && !hasClosedIdGroup.contains(bean.questionId) &&
                            !questionIdGroup.contains(bean.questionId)) {
                            LogUtil2.d(TAG, "BD_2 getLatestServerMsg new msg is $bean")
                            result.add(bean)
                            // The break keeps a bean from being added twice when its pkg lists the
                            // same package more than once.
                            break
                        }
                    }
                }
            }
            LogUtil2.d(TAG, "BD_2 getLatestServerMsg new msg size ${result.size}")
            return result
        }

        /**
         * 更新本地缓存
         * 同样，最终会保存同问题的批量ID
         */
        fun updateLocalNewMsg(
            serverPkgList: List<QuestionCategoryBean.QuestionBean>?,
            localBean: QuestionBeanRedDot?,
            pkg: String?
        ) {
            //同一游戏多个问题，去最新的时间
            if (serverPkgList != null && serverPkgList.size > 0 &&
                localBean != null) {
                // Sorting is by createTime in ascending order, so last() is the newest. For
                // example, times 5, 9 and 7 sort to 5, 7, 9, and the bean created at 9 becomes the
                // bubble.
                val sortedList = serverPkgList.sortedWith { o1, o2 ->
                    o1.createTime.compareTo(o2.createTime)
                }
                val questionIdGroup = sortedList.map { it.questionId }
                LogUtil2.d(TAG, "BD_2 updateLocalNewMsg questionId sameGroup ==>  $questionIdGroup")
                //当前本地无该 pkg 的缓存时，直接新建
                if (localBean.map[pkg] == null) {
                    //已排过序
                    val element: QuestionCategoryBean.QuestionBean = sortedList.last()
                    // Only a bean that is about to become the package's new bubble is passed to
                    // applyExposureEndTime.
                    element.applyExposureEndTime()
                    //构建新应用问题缓存
                    localBean.map[pkg] =
                        QuestionBeanRedDot.QuestionBeanWrapper(element, questionIdGroup.toMutableSet())
                } else {
                    // This guards against a null group, which Gson can produce through reflection
                    // despite the non-null Kotlin type.
                    if (localBean.map[pkg]!!.questionIdGroup == null) {
                        localBean.map[pkg]!!.questionIdGroup = mutableSetOf()
                    }
                    // When a bubble already exists, newer questions only join its group. The
                    // displayed bean stays the same, so closing it later also closes them.
                    questionIdGroup.forEach { id ->
                        //根据当前问题对应IDGroup查缓存，如果没有再缓存
                        if (!localBean.map[pkg]!!.questionIdGroup.contains(id)) {
                            localBean.map[pkg]!!.questionIdGroup.add(id)
                        }
                    }
                    //查看缓存问题组ID情况
                    LogUtil2.d(
                        TAG, "BD_2 updateLocalNewMsg questionId addGroup ==>  " +
                                "${localBean.map[pkg]!!.questionIdGroup}"
                    )
                }
                //更新本地缓存
                LogUtil2.d(TAG, "BD_2 updateLocalNewMsg cache localBean $localBean")
                // Saving happens in both branches, so the pruning done earlier in
                // findLatestQuestion is kept even when nothing new arrived.
                saveQuestionBean(localBean)
            } else if (localBean != null){
                //即是无最新同包下服务器消息也保存，再上层缓存已动。
                saveQuestionBean(localBean)
            }
        }


        /**
         * 保存本地缓存到 SP
         */
        private fun saveQuestionBean(qbDot: QuestionBeanRedDot?) {
            // A null state is never written, so the stored JSON stays as it was.
            if (qbDot == null) {
                return
            }
            val saveContent: String
            try {
                // Writing uses ApiManager2's Gson, while getQuestionBeanRedDot reads back with a
                // plain Gson instance.
                val gson = ApiManager2.getGson()
                saveContent = gson.toJson(qbDot)
                //保存更新
                Log.i(TAG, "BD_2 : saveContent ==>  $saveContent")
                val context: Context = AppContext.getApplication()
                val spConfig = SharedPrefsHelper.open(context, "sp_config")
                // This uses the same file and key that getQuestionBeanRedDot reads. Any exception
                // is printed and the previous stored value remains.
                spConfig.putString("sp_key_red_dot_game_question_data", saveContent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only the counts appear here, which keeps the log lines that print the state short.
     */
    override fun toString(): String {
        return "BD_2   QuestionBeanRedDot  ${closeList.size}    map.size()   ${map.size}"
    }

    /**
     *  <PKG应用包, 本PKG只现新本一条问题气泡> 消息， 当后上的消息会更新。
     */
    var map = HashMap<String?, QuestionBeanWrapper?>()
    /**
     * 本地已关闭 问题ID集合.
     */
    var closeList: MutableSet<Int> = mutableSetOf()

    /**
     * bean is the question shown for the package, and questionIdGroup holds every id merged for
     * it. removePkgRedDot and an expiry close all of those ids together.
     */
    data class QuestionBeanWrapper(var bean: QuestionCategoryBean.QuestionBean, var questionIdGroup: MutableSet<Int>)
}
