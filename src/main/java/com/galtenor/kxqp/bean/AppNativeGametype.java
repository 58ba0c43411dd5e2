package com.galtenor.kxqp.bean;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One row of apps_native_game_type: the game type and attributes the server gave a natively
 * installed game.
 */
@Entity(tableName = "apps_native_game_type")
public class AppNativeGametype {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    public String packageName = "";

    @ColumnInfo(name = "gameType")
    public int gameType;

    @ColumnInfo(name = "attr")
    public int attr;

    @ColumnInfo(name = "attr2")
    public String attr2;

    @ColumnInfo(name = "accelerate")
    public int accelerate;

    public AppNativeGametype() {
    }

    @Ignore
    public AppNativeGametype(@NonNull String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "AppNativeGametype{packageName='" + packageName + "', gameType=" + gameType + ", attr=" + attr
                + ", attr2='" + attr2 + "', accelerate=" + accelerate + "}";
    }
}
