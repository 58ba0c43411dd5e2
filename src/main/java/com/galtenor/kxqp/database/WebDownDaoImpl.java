/*
 * Keeps WebDownBean records in the `web_downbeans_info` table, keyed in its queries by
 * `download_id`, using Room adapters and statements built once in the constructor. Inserts and
 * deletes run in their own transactions, while reads copy cursor rows straight into the bean's
 * public fields. A lookup by id returns null when no row matches, and listing an empty table
 * returns an empty list.
 */
package com.galtenor.kxqp.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galtenor.kxqp.bean.WebDownBean;

import java.util.ArrayList;
import java.util.List;

public final class WebDownDaoImpl implements WebDownDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfWebDownBean;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWebDownBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public WebDownDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWebDownBean = new EntityInsertionAdapter<WebDownBean>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a bean that conflicts on a unique key, such as an existing
        // `download_id` if that is the key, deletes the old row and writes this one.
        return "INSERT OR REPLACE INTO `web_downbeans_info`(`download_id`,`size`,`url`,`from_server_download_pkg`,`banner_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebDownBean value) {
        // The id and size are bound as plain longs with no null check; only the three string
        // fields can be stored as NULL.
        stmt.bindLong(1, value.downloadId);
        stmt.bindLong(2, value.size);
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
        if (value.fromServerDownloadPkg == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fromServerDownloadPkg);
        }
        if (value.bannerId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bannerId);
        }
      }
    };
    this.__updateAdapterOfWebDownBean = new EntityDeletionOrUpdateAdapter<WebDownBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `web_downbeans_info` SET `download_id` = ?,`size` = ?,`url` = ?,`from_server_download_pkg` = ?,`banner_id` = ? WHERE `download_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebDownBean value) {
        stmt.bindLong(1, value.downloadId);
        stmt.bindLong(2, value.size);
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
        if (value.fromServerDownloadPkg == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fromServerDownloadPkg);
        }
        if (value.bannerId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bannerId);
        }
        stmt.bindLong(6, value.downloadId);
      }
    };
    // One compiled delete statement is shared across calls; each call must bind its id, run it and
    // release it.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from web_downbeans_info where download_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final WebDownBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWebDownBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long downloadId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and its id bound before the transaction begins, and it is released
    // in the finally block even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, downloadId);
    __db.beginTransaction();
    try {
      // Deleting an id that matches no row changes nothing and does not throw.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<WebDownBean> getAll() {
    // Reads every row with no filter or ORDER BY, so list order is whatever SQLite returns.
    final String _sql = "select * from web_downbeans_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up once by name, so the bean mapping does not depend on column
      // order; a missing column throws.
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFromServerDownloadPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server_download_pkg");
      final int _cursorIndexOfBannerId = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_id");
      // One bean is added per row; an empty table yields an empty list, never null.
      final List<WebDownBean> _result = new ArrayList<WebDownBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WebDownBean _item;
        _item = new WebDownBean();
        _item.downloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.fromServerDownloadPkg = _cursor.getString(_cursorIndexOfFromServerDownloadPkg);
        _item.bannerId = _cursor.getString(_cursorIndexOfBannerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WebDownBean getById(final long downloadId) {
    // Looks up a single download by id; only the first matching row is read.
    final String _sql = "select * from web_downbeans_info where download_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfFromServerDownloadPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server_download_pkg");
      final int _cursorIndexOfBannerId = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_id");
      final WebDownBean _result;
      // `moveToFirst` fails on an empty result, which the else branch turns into a null return
      // instead of an exception.
      if(_cursor.moveToFirst()) {
        _result = new WebDownBean();
        _result.downloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.size = _cursor.getLong(_cursorIndexOfSize);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        _result.fromServerDownloadPkg = _cursor.getString(_cursorIndexOfFromServerDownloadPkg);
        _result.bannerId = _cursor.getString(_cursorIndexOfBannerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
