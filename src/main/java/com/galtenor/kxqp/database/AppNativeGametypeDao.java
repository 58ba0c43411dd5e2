/*
 * Declares insert and update by varargs, exact lookup by package name and a full read of
 * AppNativeGametype records.
 */
package com.galtenor.kxqp.database;

import com.galtenor.kxqp.bean.AppNativeGametype;

import java.util.List;

public interface AppNativeGametypeDao {
    void insert(AppNativeGametype ... gametype);

    void update(AppNativeGametype ... gametype);

    AppNativeGametype queryByPackageName(String packageName);

    List<AppNativeGametype> queryAll();
}
