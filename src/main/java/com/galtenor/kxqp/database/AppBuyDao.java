package com.galtenor.kxqp.database;

import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.bean.AppBuyBean;

import java.util.List;

/**
 * 已购应用数据操作接口（实现见 AppBuyDaoImpl）
 */
public interface AppBuyDao {

    void insert(AppBuyBean bean);

    void insertAll(List<AppBuyBean> beans);

    void update(AppBuyBean bean);

    void deleteAll();

    AppBuyBean queryByPackageName(String pkn);

    LiveData<List<AppBuyBean>> queryAllLive();

    LiveData<AppBuyBean> queryByPackageNameLive(String pkn);
}
