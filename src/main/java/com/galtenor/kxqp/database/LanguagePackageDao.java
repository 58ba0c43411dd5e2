package com.galtenor.kxqp.database;

import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.bean.LanguagePackageInfo;

/**
 * 语言包数据访问接口
 */
public interface LanguagePackageDao {
    /**
     * 插入语言包信息
     * @param languagePackageInfo 语言包信息
     */
    void insertLanguagePackage(LanguagePackageInfo languagePackageInfo);

    /**
     * 更新语言包信息
     * @param languagePackageInfo 语言包信息
     */
    void updateLanguagePackage(LanguagePackageInfo languagePackageInfo);

    /**
     * 删除语言包信息
     * @param packageName 包名
     */
    void deleteLanguagePackage(String packageName);

    /**
     * 根据包名查找语言包信息
     * @param packageName 包名
     * @return 语言包信息
     */
    LanguagePackageInfo findLanguagePackage(String packageName);

    /**
     * 观察语言包信息
     * @param packageName 包名
     * @return LiveData包装的语言包信息
     */
    LiveData<LanguagePackageInfo> observeLanguagePackage(String packageName);
}
