/*
 * Loads and caches the plates, role groups and article tags used by article operations, and
 * exposes them as LiveData. Role groups and tags are fetched on the I/O pool only when no
 * non-empty list is cached; otherwise the cached list is set again so observers receive it once
 * more. Changing the plate id clears the cached plates and role groups, and the role group fetch
 * uses plateId.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.entity.ArticleTag;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.repository.CommunityListFetcher;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class ArticleOperateViewModel extends AndroidViewModel {

    private final ZmLiveData<List<Plate>> plates = new ZmLiveData<>();

    private final ZmLiveData<List<CommunityRoleGroup>> roleGroups = new ZmLiveData<>();

    private final ZmLiveData<List<ArticleTag>> articleTags = new ZmLiveData<>();

    /**
     * Starts at 0 until setPlateId is called, and is read on the worker thread by loadRoleGroups.
     */
    private int plateId;

    public ArticleOperateViewModel(Application application) {
        super(application);
    }

    /**
     * Clears the cached plates and role groups with setValue only when the id changes, so it must
     * run on the main thread. Article tags are kept, since loadArticleTags takes no plate id.
     */
    public void setPlateId(int newId) {
        if (plateId != newId) {
            plates.setValue(null);
            roleGroups.setValue(null);
        }
        plateId = newId;
    }

    public LiveData<List<Plate>> getPlates() {
        return plates;
    }

    public LiveData<List<CommunityRoleGroup>> getRoleGroups() {
        return roleGroups;
    }

    public LiveData<List<ArticleTag>> getArticleTags() {
        return articleTags;
    }
    public void loadRoleGroups() {
        // A non-empty cached list is set again instead of being fetched anew; a null or empty one
        // triggers a fetch.
        List<CommunityRoleGroup> value = roleGroups.getValue();
        if (value != null && !value.isEmpty()) {
            roleGroups.setValue(value);
        } else {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // 查询身份组
                    List<CommunityRoleGroup> list = CommunityListFetcher.loadRoleGroups(getApplication(), plateId);
                    // A null list shows the server busy text and an empty list shows a no-results
                    // toast, but the list is posted in both cases, so observers see null or empty.
                    if (null == list) {
                        ToastUtil.showToast(getApplication(), ResourceUtil2.getString(getApplication(), "server_busy"));
                    } else if(list.isEmpty()) {
                        ToastUtil.showToast(getApplication(), "未查询到任何身份组信息~");
                    }
                    roleGroups.postValue(list);
                }
            });
        }
    }

    /**
     * Follows the same caching rule as loadRoleGroups, without a plate id.
     */
    public void loadArticleTags() {
        List<ArticleTag> value = articleTags.getValue();
        if (value != null && !value.isEmpty()) {
            articleTags.setValue(value);
        } else {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // 置顶标签
                    List<ArticleTag> list = CommunityListFetcher.loadArticleTags(getApplication());
                    if (null == list) {
                        ToastUtil.showToast(getApplication(), ResourceUtil2.getString(getApplication(), "server_busy"));
                    } else if(list.isEmpty()) {
                        // 没有查询到任何信息
                        ToastUtil.showToast(getApplication(), "未查询到任何置顶标签信息~");
                    }
                    articleTags.postValue(list);
                }
            });
        }
    }

}
