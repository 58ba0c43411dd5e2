/*
 * Declares access to app-info records from the platforms package. It offers one-time reads and
 * LiveData forms of both the full list and the per-package lookup, plus single and bulk insert,
 * update, delete by package name, and a snapshot read.
 */
package com.galtenor.kxqp.database;

import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

public interface GaltenorAppInfoDao {
  List<GaltenorAppInfo> queryAll();

  void insert(GaltenorAppInfo info);

  void insertAll(List<GaltenorAppInfo> info);

  LiveData<List<GaltenorAppInfo>> queryAllLive();

  void update(GaltenorAppInfo info);

  void deleteByPackageName(String pkn);

  LiveData<GaltenorAppInfo> queryByPackageNameLive(String pkn);

  GaltenorAppInfo queryByPackageName(String pkn);

  List<GaltenorAppInfo> queryAllSnapshot();
}
