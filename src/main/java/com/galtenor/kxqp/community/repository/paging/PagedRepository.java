package com.galtenor.kxqp.community.repository.paging;

/**
 * 只保存页码与每页条数的分页状态，子类自行请求并在成功后递增 page
 */
public class PagedRepository {
    protected int page;
    protected int pageSize;

    public PagedRepository(int pageSize) {
        this.pageSize = pageSize;
    }

    public void resetPage() {
        page = 0;
    }

    public int getPage() {
        return page;
    }
}
