package com.galtenor.kxqp.database;

import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.bean.DeleteAppInfo;

import java.util.List;

/**
 * 删除应用数据操作接口
 */
public interface DeleteAppDao {
    /**
     * 插入或更新删除应用信息
     * @param apps 要插入或更新的应用信息
     */
    void insertApps(DeleteAppInfo... apps);

    /**
     * 更新删除应用信息
     * @param apps 要更新的应用信息
     */
    void updateApps(DeleteAppInfo... apps);

    /**
     * 根据包名删除应用信息
     * @param packageName 要删除的应用包名
     */
    void deleteByPackageName(String packageName);

    /**
     * 根据包名查询应用信息
     * @param packageName 应用包名
     * @return 返回应用信息，如果没有则返回null
     */
    DeleteAppInfo findByPackageName(String packageName);

    /**
     * 获取删除应用表中所有的应用信息
     * @return 返回所有删除应用集合
     */
    List<DeleteAppInfo> getAllApps();

    /**
     * 获取指定推荐状态的应用列表
     * @param isRecommend 是否为推荐应用
     * @return 返回符合条件的应用列表
     */
    List<DeleteAppInfo> getRecommendApps(boolean isRecommend);

    /**
     * 根据类型获取应用列表
     * @param type 应用类型
     * @return 返回指定类型的应用列表
     */
    List<DeleteAppInfo> getAppsByType(int type);

    /**
     * 观察指定类型的应用列表变化
     * 当数据变化时会自动响应
     * @param type 应用类型
     * @return LiveData包装的应用列表
     */
    LiveData<List<DeleteAppInfo>> observeAppsByType(int type);
}
