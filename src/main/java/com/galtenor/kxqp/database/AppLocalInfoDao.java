/*
 * Declares reading, bulk inserting and clearing of AppLocalInfo records.
 */
package com.galtenor.kxqp.database;

import com.galtenor.kxqp.bean.AppLocalInfo;

import java.util.List;

public interface AppLocalInfoDao {

  List<AppLocalInfo> queryAll();

  void insertAll(List<AppLocalInfo> appInfal);

  void deleteAll();

}
