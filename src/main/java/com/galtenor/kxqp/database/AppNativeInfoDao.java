/*
 * Declares reading all AppNativeInfo records or one by package name, bulk inserting them, and
 * clearing them all.
 */
package com.galtenor.kxqp.database;

import com.galtenor.kxqp.bean.AppNativeInfo;

import java.util.List;

public interface AppNativeInfoDao {

  List<AppNativeInfo> queryAll();

  AppNativeInfo queryByPackageName(String packageName);

  void insertAll(List<AppNativeInfo> nativeInfo);

  void deleteAll();

}
