/*
 * Declares Room access to language-package records keyed by package name. It offers
 * insert-or-replace, a direct read, a LiveData read that re-emits when the table changes, an
 * update matched on the entity's primary key, and a delete. Every query matches packageName with
 * LIKE, so % or _ in the argument act as wildcards and ASCII case is ignored.
 */
package com.galtenor.kxqp.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galtenor.kxqp.bean.LanguagePackageInfo;

@Dao
public interface LanguagePackageInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addLanguagePackageInfo(LanguagePackageInfo info);

    @Query("select * from apps_language_package_info where packageName like :packageName")
    LanguagePackageInfo getLanguagePackageInfo(String packageName);

    @Query("select * from apps_language_package_info where packageName like :packageName")
    LiveData<LanguagePackageInfo> getLanguagePackageInfoData(String packageName);
    @Update
    void updateLanguagePackageInfo(LanguagePackageInfo info);

    @Query("delete from apps_language_package_info where packageName like :packageName")
    void removeLanguagePackageInfo(String packageName);

}
