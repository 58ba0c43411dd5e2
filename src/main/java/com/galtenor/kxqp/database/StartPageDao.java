package com.galtenor.kxqp.database;

import com.galtenor.kxqp.platforms.StartPageGame;

import java.util.List;

/**
 * 启动页原生游戏数据操作接口（实现见 StartPageNativeGameDao）
 */
public interface StartPageDao {

    void deleteByPackageName(String pkg);

    List<StartPageGame> getAll();

    StartPageGame getByPackageName(String pkg);
}
