/*
 * Loads the team-requirement groups for one requirement type and keeps a per-group record of
 * selected children, keyed by child type. A comma-separated id string, set beforehand, marks
 * children to preselect. After a successful load, requestData seeds the record from the server's
 * checked flags and merges those preselected ids within each group's limit. toggleChild edits the
 * record, and syncGroupChildren publishes copied groups whose flags changed, while getSelectedIds
 * turns the record back into a string.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import android.util.Log
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.TeamRequirementChild
import com.galtenor.kxqp.community.model.entity.TeamRequirementGroup
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.repository.AppRepository

class TeamRequirementsViewModel(application: Application) :
    LoadStateViewModel<List<@JvmSuppressWildcards AdapterItem>>(application) {
    private var requirementType: Int = 0
    /**
     * Keeps the last parsed text so that setting the same string again does not reparse it.
     */
    private var selectedIdsText: String? = null
    private val selectedIds: LinkedHashSet<Int> = linkedSetOf()
    /**
     * Maps group id to child type to selected child ids, in insertion order, so each set's first
     * id is the oldest choice.
     */
    private val selectedByGroup = linkedMapOf<Int, MutableMap<String?, MutableSet<Int>>>()

    /**
     * The record is cleared only on a real change of type, so ids from the old type's groups are
     * not reported afterwards.
     */
    fun setRequirementType(value: Int) {
        if (requirementType != value) {
            requirementType = value
            selectedByGroup.clear()
        }
    }

    fun setSelectedIdsText(value: String?) {
        if (selectedIdsText != value) {
            selectedIdsText = value
            selectedIds.clear()
            // Splits on commas and keeps only whole integers, so "3,5,x,5" yields {3, 5}; a null
            // value just leaves the set empty.
            value?.split(",")?.forEach { raw ->
                raw.toIntOrNull()?.let { selectedIds.add(it) }
            }
        }
    }

    /**
     * Returns null rather than an empty string when nothing is selected; otherwise it joins all
     * ids in insertion order, e.g. "3,5,9".
     */
    fun getSelectedIds(): String? {
        if (selectedByGroup.isEmpty()) {
            return null
        }
        val set = linkedSetOf<Int>()
        for (entry in selectedByGroup.values) {
            for (child in entry.values) {
                set.addAll(child)
            }
        }
        return if (set.isEmpty()) null else set.joinToString(",")
    }

    /**
     * Each loaded group's entry is rebuilt from the server's checked flags, replacing any earlier
     * entry for that id.
     */
    private fun applySelection(groups: List<TeamRequirementGroup>?) {
        groups?.forEach { group ->
            val map = linkedMapOf<String?, MutableSet<Int>>()
            group.children.forEach { child ->
                if (child.checked) {
                    val set = map.getOrPut(child.type) { linkedSetOf() }
                    set.add(child.id)
                }
            }
            selectedByGroup[group.id] = map
        }
        reconcileSelection(groups)
    }

    // Checks the preselected ids, dropping the oldest choice once a group's limit is reached.
    private fun reconcileSelection(groups: List<TeamRequirementGroup>?) {
        if (groups.isNullOrEmpty() || selectedIds.isEmpty()) {
            return
        }
        var updated = false
        groups.forEach { group ->
            group.children.forEach { child ->
                val shouldSelect = selectedIds.contains(child.id) && !child.checked
                if (shouldSelect) {
                    val map = selectedByGroup.getOrPut(group.id) { linkedMapOf() }
                    val set = map.getOrPut(child.type) { linkedSetOf() }
                    // With maxCount 2 and {4, 6} already chosen, preselecting 8 drops 4 and leaves
                    // {6, 8}.
                    if (set.size >= group.maxCount) {
                        val first = set.first()
                        set.remove(first)
                    }
                    set.add(child.id)
                    // Only this child's type is kept, so merging a preselected id discards the
                    // group's other types.
                    map.clear()
                    map[child.type] = set
                    selectedByGroup[group.id] = map
                    updated = true
                }
            }
        }
        if (updated) {
            // Writes the result back into the loaded children in place, unchecking evicted ids,
            // before requestData wraps the list.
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
        // Fresh containers are used when nothing is stored yet; only the add branch attaches them
        // to selectedByGroup.
        val map = selectedByGroup[group.id] ?: linkedMapOf()
        val set = map[child.type] ?: linkedSetOf()
        var changed = false
        if (set.contains(child.id)) {
            // The last selected id in a group cannot be removed: with {"a": {3}}, tapping 3 again
            // does nothing.
            if (map.size > 1 || set.size > 1) {
                set.remove(child.id)
                Log.e("Ant", "onChildClick: remove ${group.id}-${child.id}")
                changed = true
            }
        } else {
            // Only ids of the same type count toward the limit, and reaching it shows a toast
            // instead of replacing an older choice.
            if (set.size >= group.maxCount) {
                ToastUtil.showToast(getApplication(), "最多只能选择${group.maxCount}个标签~")
                return
            }
            set.add(child.id)
            // Choosing a child of another type replaces the group's selection, e.g. {"a": {3}}
            // plus 7 of type "b" becomes {"b": {7}}.
            map.clear()
            map[child.type] = set
            selectedByGroup[group.id] = map
            Log.e("Ant", "onChildClick: add ${group.id}-${child.id}")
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
        // The list and each affected group are copied lazily, so groups with no mismatch keep
        // their instances.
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
                            // Parcel copies leave the already published group and child objects
                            // untouched.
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
        // A new list is assigned only when at least one flag changed.
        updatedList?.let { data.value = it }
    }

    override fun requestData(): ResponseData<List<AdapterItem>>? {
        val response = CommunitySource.fetchVoiceRoomTeamRequirements(getApplication(), requirementType)
        return response?.let {
            // A code of 1 is the only result that seeds the selection; seeding happens before
            // wrapping so the updated flags reach the parsed items.
            if (it.code == 1) {
                applySelection(it.data?.list)
            }
            ResponseData<List<AdapterItem>>().apply {
                code = it.code
                data = PreParseListHelper.preParseAll(it.data?.list)
            }
        }
    }
}
