/*
 * Saves, lists and removes article drafts in the article_draft table through the RoomDatabase
 * passed to the constructor. Inserts return the row id and replace conflicting rows. Deletes go by
 * id, one or many at a time, and clearDrafts empties the table, each inside its own transaction.
 * The two reads return LiveData tied to the article_draft table, so they run their query again
 * whenever a write through this database touches that table. Their pooled query objects are held
 * as long as the callable lives and are given back only when it is finalized.
 */
package com.galtenor.kxqp.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galtenor.kxqp.community.model.entity.ArticleDraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ArticleDraftDaoImpl implements ArticleDraftDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfArticleDraft;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfArticleDraft;

  private final SharedSQLiteStatement __preparedStmtOfClearDrafts;

  public ArticleDraftDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticleDraft = new EntityInsertionAdapter<ArticleDraft>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which lets the database pick a new key when id is an
        // integer primary key. A draft with id 0 gets a fresh id, while one with id 7 replaces the
        // existing row 7 through OR REPLACE.
        return "INSERT OR REPLACE INTO `article_draft`(`id`,`article_id`,`title`,`html`,`is_self_recommend`,`video`,`topics`,`datetime`,`intro`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArticleDraft value) {
        stmt.bindLong(1, value.getId());
        if (value.getArticleId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getArticleId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getHtml() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHtml());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; getDrafts reads any non-zero value back as true.
        _tmp = value.isSelfRecommend() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getVideo() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVideo());
        }
        if (value.getTopics() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTopics());
        }
        stmt.bindLong(8, value.getDatetime());
        if (value.getIntro() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIntro());
        }
      }
    };
    this.__deletionAdapterOfArticleDraft = new EntityDeletionOrUpdateAdapter<ArticleDraft>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so of the objects passed to delete only getId matters.
        return "DELETE FROM `article_draft` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArticleDraft value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfClearDrafts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM article_draft";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ArticleDraft draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the row id SQLite used, which is how a caller learns the id
      // given to a draft inserted with id 0.
      long _result = __insertionAdapterOfArticleDraft.insertAndReturnId(draft);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ArticleDraft draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a draft whose id has no row changes nothing and raises no error.
      __deletionAdapterOfArticleDraft.handle(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<ArticleDraft> drafts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is deleted in one transaction, so a failure partway rolls back the deletes
      // that already ran.
      __deletionAdapterOfArticleDraft.handleMultiple(drafts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearDrafts() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE is acquired before the transaction and released after it ends, even on
    // failure, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDrafts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDrafts.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ArticleDraft>> getDrafts() {
    final String _sql = "SELECT * FROM article_draft ORDER BY datetime DESC";
    // The query object is acquired once here and not on each run, because the callable below may
    // run many times as the table changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table names tell the invalidation tracker which writes should run the callable again;
    // false means the callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"article_draft"}, false, new Callable<List<ArticleDraft>>() {
      @Override
      public List<ArticleDraft> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "article_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfHtml = CursorUtil.getColumnIndexOrThrow(_cursor, "html");
          final int _cursorIndexOfIsSelfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_recommend");
          final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
          final int _cursorIndexOfTopics = CursorUtil.getColumnIndexOrThrow(_cursor, "topics");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
          // A new list is built on every run, so observers receive a fresh object for each change.
          final List<ArticleDraft> _result = new ArrayList<ArticleDraft>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ArticleDraft _item;
            _item = new ArticleDraft();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpArticleId;
            _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
            _item.setArticleId(_tmpArticleId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpHtml;
            _tmpHtml = _cursor.getString(_cursorIndexOfHtml);
            _item.setHtml(_tmpHtml);
            final boolean _tmpIsSelfRecommend;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelfRecommend);
            _tmpIsSelfRecommend = _tmp != 0;
            _item.setSelfRecommend(_tmpIsSelfRecommend);
            final String _tmpVideo;
            _tmpVideo = _cursor.getString(_cursorIndexOfVideo);
            _item.setVideo(_tmpVideo);
            final String _tmpTopics;
            _tmpTopics = _cursor.getString(_cursorIndexOfTopics);
            _item.setTopics(_tmpTopics);
            final long _tmpDatetime;
            _tmpDatetime = _cursor.getLong(_cursorIndexOfDatetime);
            _item.setDatetime(_tmpDatetime);
            final String _tmpIntro;
            _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
            _item.setIntro(_tmpIntro);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned only when the callable is garbage collected, since every
      // refresh of the LiveData needs it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getDraftCount() {
    // COUNT(*) always yields one non-null row, giving 0 on an empty table, so the null branches
    // below are only defensive.
    final String _sql = "SELECT COUNT(*) FROM article_draft";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"article_draft"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
