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

    /**
     * 加载状态：刷新成功满页 1、刷新成功不足一页 7、刷新成功无数据 6、刷新失败 2；
     * 加载更多成功 3、没有更多 5、加载更多失败 4
     */
    public int buildLoadState(boolean refresh, boolean success, int size) {
        if (!success) {
            return refresh ? 2 : 4;
        }
        if (refresh) {
            if (size <= 0) {
                return 6;
            }
            return size < pageSize ? 7 : 1;
        }
        return size > 0 && size >= pageSize ? 3 : 5;
    }
}
