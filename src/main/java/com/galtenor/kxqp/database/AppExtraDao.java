/*
 * Declares access to per-package extra data: putExtra stores a data string under a package name,
 * with lookup, full read, insert, and deletes by entity, by package name or by a given list.
 */
package com.galtenor.kxqp.database;

import com.galtenor.kxqp.bean.AppExtraBean;

import java.util.List;

public interface AppExtraDao {
    void putExtra(String packageName, String data);

    AppExtraBean queryByPackageName(String packageName);

    List<AppExtraBean> queryAll();

    void insert(AppExtraBean... appExtraBeans);

    void insertAll(List<AppExtraBean> appExtraBeans);

    void delete(AppExtraBean... appExtraBeans);

    void deleteByPackageName(String packageName);

    void deleteAll(List<AppExtraBean> appExtraBeans);
}
