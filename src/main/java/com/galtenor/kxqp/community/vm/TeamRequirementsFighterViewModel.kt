/*
 * Loads the team-requirement groups for one fighter type and keeps a per-group record of which
 * children are selected, grouped by child type. After a successful load, requestData seeds that
 * record from the server's checked flags, then reconciles it with preselected ids. Each
 * toggleChild applies the group's limit and type rules to the record, and syncGroupChildren then
 * publishes copied groups whose checked flags disagree with it. Children that have a number and
 * price are also reported through selectedChildLiveData. Call setFighterType before loading,
 * because changing it discards the current selection.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import android.util.Log
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.TeamRequirementChild
import com.galtenor.kxqp.community.model.entity.TeamRequirementGroup
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.repository.AppRepository

class TeamRequirementsFighterViewModel(application: Application) :
    LoadStateViewModel<List<AdapterItem>>(application) {
    private var fighterType: Int = 0

    @JvmField
    val selectedChildLiveData = ZmLiveData<TeamRequirementChild>()

    private val selectedChildIds: LinkedHashSet<Int> = linkedSetOf()
    /**
     * Maps group id to child type to selected child ids, all in insertion order, so the first id
     * in a set is the oldest choice and is the one evicted when a limit is hit.
     */
    private val selectedByGroup = linkedMapOf<Int, MutableMap<String?, MutableSet<Int>>>()

    /**
     * The selection is cleared only when the type really changes, so ids from the previous type's
     * groups cannot leak into getSelectedIds.
     */
    fun setFighterType(value: Int) {
        if (fighterType != value) {
            fighterType = value
            selectedByGroup.clear()
        }
    }

    /**
     * Unions every group's ids in insertion order, collapsing duplicates; e.g. {1: {"a": {3, 5}},
     * 2: {null: {9}}} gives "3,5,9", and no selection gives "".
     */
    fun getSelectedIds(): String {
        if (selectedByGroup.isEmpty()) {
            return ""
        }
        val set = linkedSetOf<Int>()
        for (entry in selectedByGroup.values) {
            for (child in entry.values) {
                set.addAll(child)
            }
        }
        return if (set.isEmpty()) "" else set.joinToString(",")
    }

    /**
     * Reads the checked flags of the published list rather than selectedByGroup, so the names
     * reflect the selection only after syncGroupChildren has published it; null names are skipped
     * and repeated names appear once.
     */
    fun getSelectedNames(): String {
        if (selectedByGroup.isEmpty()) {
            return ""
        }

        val adapterItem = data.value ?: return ""
        if (adapterItem.isEmpty()) {
            return ""
        }

        val set = linkedSetOf<String>()
        for (adapter in adapterItem) {
            if (adapter !is TeamRequirementGroup) {
                continue
            }

            for (child in adapter.children) {
                if (child.checked) {
                    child.name?.let { set.add(it) }
                }
            }
        }
        return if (set.isEmpty()) "" else set.joinToString(",")
    }

    /**
     * Replaces the entry of each loaded group with the ids the server marked checked; entries for
     * groups missing from the response are left as they were.
     */
    private fun applySelection(groups: List<TeamRequirementGroup>?) {
        groups?.forEach { group ->
            val map = linkedMapOf<String?, MutableSet<Int>>()
            group.children.forEach { child ->
                if (child.checked) {
                    val set = map.getOrPut(child.type) { linkedSetOf() }
                    set.add(child.id)

                    if (child.hasNumberAndPrice()) {
                        // One post is made per checked priced child, and postValue may pass on
                        // only the last of several quick posts.
                        selectedChildLiveData.postValue(child)
                    }
                }
            }
            selectedByGroup[group.id] = map
        }
        reconcileSelection(groups)
    }

    // Checks the preselected ids, dropping the oldest choice once a group's limit is reached.
    private fun reconcileSelection(groups: List<TeamRequirementGroup>?) {
        if (groups.isNullOrEmpty() || selectedChildIds.isEmpty()) {
            return
        }
        var updated = false
        groups.forEach { group ->
            group.children.forEach { child ->
                val shouldSelect = selectedChildIds.contains(child.id) && !child.checked
                if (shouldSelect) {
                    val map = selectedByGroup.getOrPut(group.id) { linkedMapOf() }
                    val set = map.getOrPut(child.type) { linkedSetOf() }
                    // With maxCount 2 and set {4, 6}, preselecting 8 evicts 4 and leaves {6, 8}.
                    if (set.size >= group.maxCount) {
                        val first = set.first()
                        set.remove(first)
                    }
                    set.add(child.id)
                    // Keeping only this child's type means that one selection in a group drops the
                    // ids of every other type in it.
                    map.clear()
                    map[child.type] = set
                    selectedByGroup[group.id] = map
                    updated = true
                }
            }
        }
        if (updated) {
            // Writes the reconciled state back into the loaded children in place, which also
            // unchecks evicted ids, before requestData wraps the list.
            groups.forEach { group ->
                val map = selectedByGroup[group.id]
                group.children.forEach { child ->
                    val expected = map?.get(child.type)?.contains(child.id) == true
                    if (child.checked != expected) {
                        child.checked = expected
                    }
                }
            }
        }
    }

    fun toggleChild(group: TeamRequirementGroup?, child: TeamRequirementChild?) {
        group ?: return
        child ?: return
        // When the group or type has no entry yet, these are fresh, unattached containers; only
        // the add branch stores them.
        val map = selectedByGroup[group.id] ?: linkedMapOf()
        val set = map[child.type] ?: linkedSetOf()
        var changed = false
        if (set.contains(child.id)) {
            // Refuses to remove the last selected id in a group: with {"a": {3}}, tapping 3 again
            // changes nothing, while with {"a": {3, 5}} it removes 3.
            if (map.size > 1 || set.size > 1) {
                set.remove(child.id)
                Log.e("Ant", "onChildClick-: remove ${group.id}-${child.id}")

                if (child.hasNumberAndPrice()) {
                    selectedChildLiveData.postValue(null)
                }

                changed = true
            }
        } else {
            // The limit counts only ids of this child's type, and a toast naming the limit is
            // shown instead of evicting.
            if (set.size >= group.maxCount) {
                ToastUtil.showToast(getApplication(), "最多只能选择${group.maxCount}个标签~")
                return
            }
            set.add(child.id)
            Log.e("Ant", "onChildClick-: add ${group.id}-${child.id}")

            if (child.hasNumberAndPrice()) {
                selectedChildLiveData.postValue(child)
            }
            // Selecting a child of another type replaces the group's selection; e.g. {"a": {3}}
            // plus child 7 of type "b" becomes {"b": {7}}.
            map.clear()
            map[child.type] = set
            selectedByGroup[group.id] = map
            changed = true
        }
        if (changed) {
            syncGroupChildren()
        }
    }

    // Publishes copies of the groups whose checked state no longer matches the selection.
    private fun syncGroupChildren() {
        val currentList = data.value ?: return
        if (currentList.isEmpty()) {
            return
        }
        // The list is copied only on the first mismatch and each group at most once, so unchanged
        // groups keep their original instances.
        var updatedList: ArrayList<AdapterItem>? = null
        currentList.forEachIndexed { index, item ->
            if (item is TeamRequirementGroup) {
                val map = selectedByGroup[item.id]
                var updatedGroup: TeamRequirementGroup? = null
                item.children.forEachIndexed { childIndex, child ->
                    val expected = map?.get(child.type)?.contains(child.id) == true
                    if (child.checked != expected) {
                        if (updatedList == null) {
                            updatedList = ArrayList(currentList)
                        }
                        if (updatedGroup == null) {
                            // Parcel copies keep the currently published group and child objects
                            // unmodified.
                            updatedGroup = AppRepository.copyParcelable(item)
                            updatedList!![index] = updatedGroup!!
                        }
                        val newChildren = updatedGroup!!.children as MutableList<TeamRequirementChild>
                        val newChild = AppRepository.copyParcelable(child)
                        newChild.checked = expected
                        newChildren[childIndex] = newChild
                    }
                }
            }
        }
        // Nothing is published when every checked flag already matches.
        updatedList?.let { data.value = it }
    }

    override fun requestData(): ResponseData<List<AdapterItem>>? {
        val response = CommunitySource.fetchVoiceRoomTeamRequirementsForFighter(getApplication(), fighterType)
        return response?.let {
            // Only code 1 seeds the selection, and it runs before the list is wrapped so the
            // reconciled flags reach the items.
            if (it.code == 1) {
                applySelection(it.data?.list)
            }
            ResponseData<List<AdapterItem>>().apply {
                code = it.code
                data = PreParseListHelper.prepareWithViewType(it.data?.list, 44)
            }
        }
    }
}
