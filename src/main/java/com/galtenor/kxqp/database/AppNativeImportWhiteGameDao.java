/*
 * Declares access to AppNativeImportWhiteGame records: full and observable reads, lookups by
 * package name or by the boolean flag, inserts, per-package status and level updates, and deletes
 * by entity, by package name or by flag value.
 */
package com.galtenor.kxqp.database;

import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.bean.AppNativeImportWhiteGame;

import java.util.List;

public interface AppNativeImportWhiteGameDao {

    List<AppNativeImportWhiteGame> queryAll();

    List<AppNativeImportWhiteGame> queryByFlag(boolean isInner);

    AppNativeImportWhiteGame queryByPackageName(String packageName);

    void insertAll(List<AppNativeImportWhiteGame> nativeImportWhiteGames);

    void insert(AppNativeImportWhiteGame... games);

    void delete(AppNativeImportWhiteGame... games);

    LiveData<List<AppNativeImportWhiteGame>> queryAllLive();

    void deleteByPackageName(String packageName);

    void updateStatus(String packageName, int status);

    void updateLevel(String packageName, int level);

    void deleteByFlag(boolean isInner);

    /**
     * Sets the is_recommend flag of every row.
     */
    void setAllFlags(boolean isInner);
}
