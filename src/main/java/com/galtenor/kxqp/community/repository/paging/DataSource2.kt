package com.galtenor.kxqp.community.repository.paging

interface DataSource2<T> {

    companion object

    // Maps the refresh flag, the more-data flag and the page to a load state code
    fun getLoadType(isRefresh: Boolean, hasMore: Boolean, page: Int): Int {
        // With more data: refresh on page > 0 is 1, otherwise 6. Load-more on page > 0 is 3,
        // otherwise 5.
        return if (hasMore) if (isRefresh) if (page > 0) {
            1
        } else {
            6
        } else if (page > 0) {
            3
        } else {
            5
        } else {
            // Without more data: 2 for refresh, 4 for load-more.
            if (isRefresh) 2 else 4
        }
    }

    suspend fun loadData(isRefresh: Boolean): List<T>?
}
