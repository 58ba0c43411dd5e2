/*
 * Holds a screen's sort state as LiveData. Subclasses fill the option names and labels, change one
 * shared SortType for the current choice and publish it. Views observe only the sort type and the
 * labels, and call selectSort with a chosen index.
 */
package com.galtenor.kxqp.community.vm

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * 排序基类
 * */
@SuppressLint("NullSafeMutableLiveData")
abstract class AbsSortViewModel(app: Application) : AndroidViewModel(app) {

    private val sortTypeLive = MutableLiveData<SortType>()
    private val sortNamesLive = MutableLiveData<List<String>>()
    private val sortLabelsLive = MutableLiveData<List<String>>()
    /**
     * Subclasses change this single SortType in place and re-post it; index -1 means nothing is
     * chosen yet.
     */
    private val currentSort = SortType()

    fun getSortType(): LiveData<SortType> = sortTypeLive

    fun getSortLabels(): LiveData<List<String>> = sortLabelsLive

    abstract fun selectSort(index: Int)

    protected fun getMutableSortType(): MutableLiveData<SortType> = sortTypeLive

    protected fun getMutableSortNames(): MutableLiveData<List<String>> = sortNamesLive

    protected fun getMutableSortLabels(): MutableLiveData<List<String>> = sortLabelsLive

    protected fun getCurrentSortType(): SortType = currentSort

    data class SortType(var sort: String = "", var index: Int = -1, var name: String = "")
}
