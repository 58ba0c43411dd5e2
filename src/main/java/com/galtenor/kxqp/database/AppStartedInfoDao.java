/*
 * Declares the reads and writes on apps_started_info: replacing inserts, an update, a list with
 * the latest start first, and a lookup by package name.
 */
package com.galtenor.kxqp.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galtenor.kxqp.bean.AppStartedInfo;

import java.util.List;

@Dao
public interface AppStartedInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(AppStartedInfo ... startedInfos);

    @Update
    void update(AppStartedInfo app);

    @Query("select * from apps_started_info order by start_time desc")
    List<AppStartedInfo> getAll();

    /**
     * LIKE lets % and _ in the argument act as wildcards, yet only one record comes back even when
     * several match.
     */
    @Query("select * from apps_started_info where package_name like :packageName")
    AppStartedInfo findByPackageName(String packageName);
}
