package com.galtenor.kxqp.community.repository.paging;

import android.app.Application;

import java.util.List;

/**
 * 分页仓库：子类在 loadItems 中按 page/pageSize 请求一页，load 负责翻页
 */
public abstract class PageRepository<T> {
    private static final int DEFAULT_PAGE_SIZE = 20;

    protected final Application application;
    protected int page;
    protected int pageSize;
    /** 本页之前已加载的条数 */
    protected int offset;
    private int total;

    public PageRepository(Application application) {
        this(application, DEFAULT_PAGE_SIZE);
    }

    public PageRepository(Application application, int pageSize) {
        this.application = application;
        this.pageSize = pageSize;
    }

    /**
     * 请求当前页，失败返回 null
     */
    protected abstract List<T> loadItems();

    /**
     * 刷新时先回到首页；成功后页码和已加载条数前进，失败时下次仍请求同一页
     */
    public List<T> load(boolean refresh) {
        if (refresh) {
            resetPage();
        }
        List<T> list = loadItems();
        if (list != null) {
            page++;
            offset += list.size();
            total = offset;
        }
        return list;
    }

    public void resetPage() {
        page = 0;
        offset = 0;
        total = 0;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** 已加载的总条数 */
    public int getTotal() {
        return total;
    }

    /**
     * 加载状态：刷新成功有数据 1、刷新成功无数据 6、刷新失败 2；
     * 加载更多成功有数据 3、没有更多 5、加载更多失败 4
     */
    public int resolveState(boolean refresh, boolean success, int size) {
        if (success) {
            if (refresh) {
                return size > 0 ? 1 : 6;
            }
            return size > 0 ? 3 : 5;
        }
        return refresh ? 2 : 4;
    }
}
