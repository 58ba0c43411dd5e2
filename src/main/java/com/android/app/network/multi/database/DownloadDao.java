/*
 * Keeps one row per download target path in the table from DownInfoHelper, holding the url and the
 * record's JSON. A single shared instance wraps one helper. update and deleteStale both go through
 * query, which hands a cursor over the path's rows to a callback synchronously and closes it once
 * the callback returns. update inserts or updates depending on whether a row for the path already
 * exists. delete removes a row by path, and deleteStale removes a row whose stored url matches but
 * whose stored JSON the record rejects.
 */
package com.android.app.network.multi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.network.multi.down.bean.DownloadInfo;

public class DownloadDao {


    private static DownloadDao instance;
    private DownInfoHelper dbHelper;

    /**
     * Only the application context is kept, so the instance holds no reference to the caller's
     * context.
     */
    private DownloadDao(Context context) {
        // 创建下载信息的维护对象
        // DownInfoHelper => SQLiteOpenHelper => create the database by the specified parameters
        dbHelper = new DownInfoHelper(context.getApplicationContext(), "file_download.db");
    }

    /**
     * Only the first call's context builds the instance; later calls ignore their argument and
     * return the same object.
     */
    public static DownloadDao getInstance(Context context) {
        // 单例，保证只创建一个 DownloadDao
        if (instance == null) {
            // 调用构造方法
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /**
     * 插入或更新数据
     * */
    public void update(DownloadInfo info){
        // 查询到一个 cursor 对象， 然后调用回调函数
        // cursor 中包含可以读取到的所有的结果
        query(info.info.filePath, new CursorCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                // 创建可以更新的数据库对象
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // 构建 某个字段 = ?
                String where = String.format("%s=?", DownInfoHelper.COLUMN_PATH);
                // 将 后面相符的 填入其中，构成 第二列 参数
                String[] args = {info.info.filePath};
                // 移动 cursor 之后， 查看结果
                boolean valid = cursor.moveToNext();
                // 关闭 cursor 对象
                cursor.close();

                // A record marked deleted is only logged and no row is written. A late progress
                // save from a running task therefore cannot bring back a row that remove has just
                // deleted.
                if (info.deleted) {
                    Log.d("DownDao", "exec: " + info.getKey() + "\t"+info.deleted);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(DownInfoHelper.COLUMN_INFO, info.toJson().toString());
                    values.put(DownInfoHelper.COLUMN_URL, info.info.url);

                    // valid is true when the query for this path returned a row. Since path is the
                    // primary key, the update hits exactly that row, and only the insert needs
                    // path among the values.
                    if (valid) {
                        // 数据库中存在对应的值，更新
                        db.update(DownInfoHelper.TB_NAME, values, where, args);
                    } else {
                        // 不存在插入一个数据
                        values.put(DownInfoHelper.COLUMN_PATH, info.info.filePath);
                        db.insert(DownInfoHelper.TB_NAME, null, values);
                    }
                }
            }
        });
    }

    /**
     * 删除以 path 字段值为 path 的行, 删除的本地文件的信息
     * */
    public void delete(String path){
        Log.d("DownDao", "delete: ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = String.format("%s=?", DownInfoHelper.COLUMN_PATH);
        String[] args = {path};
        db.delete(DownInfoHelper.TB_NAME, where, args);
    }

    /**
     * 数据库中 path 和传入值一样 的数组
     * */
    public void query(String path, CursorCallback callback){
        // The cursor is closed right after the callback returns, so a callback must read
        // everything it needs inside onCursor and must not keep the cursor.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = String.format("%s=?", DownInfoHelper.COLUMN_PATH);
        String[] args = {path};
        Cursor cursor = db.query(DownInfoHelper.TB_NAME, null, where, args, null, null, null);
        callback.onCursor(cursor);
        cursor.close();
    }

    /**
     * 删除过期的记录: url 相同但信息不匹配时, 删除该 path 的行
     * */
    public void deleteStale(DownloadInfo info){
        query(info.info.filePath, new CursorCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                // Only the first row is read; because path is the primary key there is at most
                // one.
                if(cursor.moveToNext()){
                    String localPath = cursor.getString(cursor.getColumnIndex(DownInfoHelper.COLUMN_PATH));
                    String url = cursor.getString(cursor.getColumnIndex(DownInfoHelper.COLUMN_URL));
                    String json = cursor.getString(cursor.getColumnIndex(DownInfoHelper.COLUMN_INFO));
                    // Example: if the stored url equals the record's url and matchesInfo rejects
                    // the stored JSON, the row is deleted. If the urls differ, the row is kept.
                    if(TextUtils.equals(info.info.url, url) && !info.matchesInfo(json)){
                        delete(localPath);
                    }
                }
            }
        });
    }

    /**
     * 派生接口类 : 传入数据库索引后处理的接口
     * */
    public interface CursorCallback {
        void onCursor(Cursor cursor);
    }
}
