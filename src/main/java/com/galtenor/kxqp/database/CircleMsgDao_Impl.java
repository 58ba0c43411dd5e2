/*
 * Implements the circle-message DAO with Room's runtime helpers. The constructor builds an insert
 * adapter and an update adapter on one database. Each query method acquires a pooled statement,
 * binds its arguments, runs it and copies every cursor row into a CircleMsgBean column by column.
 * Inserts run inside a transaction, and every read frees its cursor and statement in a finally
 * block. The three list queries repeat one row-mapping sequence, so a column added to the entity
 * has to be added to all three loops and to both adapters.
 */
package com.galtenor.kxqp.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galtenor.kxqp.bean.CircleMsgBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CircleMsgDao_Impl implements CircleMsgDao {
  /**
   * Database that every statement and transaction in this class runs against; set once in the
   * constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes beans with the INSERT OR REPLACE statement; addMsgBeans goes through it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCircleMsgBean;

  /**
   * Rewrites all nineteen columns of the row whose id matches the bean's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCircleMsgBean;

  /**
   * Builds both adapters once, against the same database the query methods use.
   */
  public CircleMsgDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles the SQL from createQuery and calls bind once per bean, so the
    // placeholder order in the SQL and the bind indexes below must stay in step.
    this.__insertionAdapterOfCircleMsgBean = new EntityInsertionAdapter<CircleMsgBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite pick the key when id is the
        // integer primary key. OR REPLACE deletes any existing row that clashes on a unique key
        // before inserting, so re-adding a message with a known id overwrites it instead of
        // failing.
        return "INSERT OR REPLACE INTO `game_circle_msg`(`id`,`push_msgid`,`type`,`from_rid`,`from_nickname`,`from_headicon`,`content`,`blog_id`,`source_content`,`source_img`,`del_source`,`ctime`,`shown`,`read`,`deleted`,`app_id`,`comment_id`,`reply_id`,`msg_owner_rid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CircleMsgBean value) {
        // Indexes follow the column list in createQuery: 1 is id and 19 is msg_owner_rid.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.push_msgid);
        stmt.bindLong(3, value.type);
        stmt.bindLong(4, value.from_rid);
        // Each string field is checked for null and bound as SQL NULL instead of going through
        // bindString; numeric fields are bound directly.
        if (value.from_nickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.from_nickname);
        }
        if (value.from_headicon == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.from_headicon);
        }
        if (value.content == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.content);
        }
        stmt.bindLong(8, value.blog_id);
        if (value.source_content == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.source_content);
        }
        if (value.source_img == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.source_img);
        }
        stmt.bindLong(11, value.del_source);
        stmt.bindLong(12, value.ctime);
        stmt.bindLong(13, value.shown);
        stmt.bindLong(14, value.read);
        stmt.bindLong(15, value.deleted);
        stmt.bindLong(16, value.app_id);
        stmt.bindLong(17, value.comment_id);
        stmt.bindLong(18, value.reply_id);
        // msg_owner_rid is the column every read in this class filters on, so a bean saved under
        // the wrong owner will not appear in that owner's queries.
        stmt.bindLong(19, value.msg_owner_rid);
      }
    };
    // Update adapter: UPDATE OR ABORT fails the statement on a constraint violation instead of
    // replacing rows.
    this.__updateAdapterOfCircleMsgBean = new EntityDeletionOrUpdateAdapter<CircleMsgBean>(__db) {
      @Override
      public String createQuery() {
        // Twenty placeholders: nineteen SET values in the same column order as the insert, plus
        // the id in the WHERE clause.
        return "UPDATE OR ABORT `game_circle_msg` SET `id` = ?,`push_msgid` = ?,`type` = ?,`from_rid` = ?,`from_nickname` = ?,`from_headicon` = ?,`content` = ?,`blog_id` = ?,`source_content` = ?,`source_img` = ?,`del_source` = ?,`ctime` = ?,`shown` = ?,`read` = ?,`deleted` = ?,`app_id` = ?,`comment_id` = ?,`reply_id` = ?,`msg_owner_rid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CircleMsgBean value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.push_msgid);
        stmt.bindLong(3, value.type);
        stmt.bindLong(4, value.from_rid);
        if (value.from_nickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.from_nickname);
        }
        if (value.from_headicon == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.from_headicon);
        }
        if (value.content == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.content);
        }
        stmt.bindLong(8, value.blog_id);
        if (value.source_content == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.source_content);
        }
        if (value.source_img == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.source_img);
        }
        stmt.bindLong(11, value.del_source);
        stmt.bindLong(12, value.ctime);
        stmt.bindLong(13, value.shown);
        stmt.bindLong(14, value.read);
        stmt.bindLong(15, value.deleted);
        stmt.bindLong(16, value.app_id);
        stmt.bindLong(17, value.comment_id);
        stmt.bindLong(18, value.reply_id);
        stmt.bindLong(19, value.msg_owner_rid);
        // The WHERE id comes from the same field as the SET id at index 1. An update therefore
        // rewrites a row in place and never moves it to another id, and a bean whose id matches no
        // row changes nothing.
        stmt.bindLong(20, value.id);
      }
    };
  }

  /**
   * Writes the whole list in one transaction, so either every bean is stored or, if any insert
   * throws, none are. An empty list commits an empty transaction.
   */
  @Override
  public void addMsgBeans(List<CircleMsgBean> msgBeans) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Executes the REPLACE statement once per bean in list order, so a later bean with the same
      // id overwrites an earlier one from the same batch.
      __insertionAdapterOfCircleMsgBean.insert(msgBeans);
      // Only reached when every insert returned normally; without it endTransaction rolls
      // everything back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, so the transaction never stays open; it commits only if it
      // was marked successful above.
      __db.endTransaction();
    }
  }

  /**
   * Example: rid 7 has rows with ids 1 to 25 and the call passes id 16. Only rows 1 to 15 qualify,
   * and ten of them come back in descending push_msgid order, not id order.
   */
  @Override
  public List<CircleMsgBean> getMsgPages(long id, int rid) {
    // LIKE with a bound integer and no wildcard characters compares both sides as text, so it
    // matches the same rows as equality on msg_owner_rid.
    final String sql = "select * from game_circle_msg where id < ? and msg_owner_rid like ? order by push_msgid desc limit 10";
    // Takes a pooled statement with two argument slots; the finally block releases it back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
    int _argIndex = 1;
    // Arguments bind by 1-based position: this id fills the first ? and rid fills the second.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, rid);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread and returns a cursor that must be closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up by name, so the mapping does not depend on column order in select *.
      // A missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPushMsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "push_msgid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFromRid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_rid");
      final int _cursorIndexOfFromNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "from_nickname");
      final int _cursorIndexOfFromHeadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "from_headicon");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfBlogId = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_id");
      final int _cursorIndexOfSourceContent = CursorUtil.getColumnIndexOrThrow(_cursor, "source_content");
      final int _cursorIndexOfSourceImg = CursorUtil.getColumnIndexOrThrow(_cursor, "source_img");
      final int _cursorIndexOfDelSource = CursorUtil.getColumnIndexOrThrow(_cursor, "del_source");
      final int _cursorIndexOfCtime = CursorUtil.getColumnIndexOrThrow(_cursor, "ctime");
      final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final int _cursorIndexOfReplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_id");
      final int _cursorIndexOfMsgOwnerRid = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_owner_rid");
      // Sized to the row count, which the LIMIT caps at ten here.
      final List<CircleMsgBean> _result = new ArrayList<CircleMsgBean>(_cursor.getCount());
      // The cursor starts before the first row, so an empty result skips the loop and returns an
      // empty list, never null.
      while(_cursor.moveToNext()) {
        final CircleMsgBean _item;
        _item = new CircleMsgBean();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.push_msgid = _cursor.getLong(_cursorIndexOfPushMsgid);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.from_rid = _cursor.getInt(_cursorIndexOfFromRid);
        // getString returns null for NULL columns, so the nulls the insert adapter wrote come back
        // as null fields.
        _item.from_nickname = _cursor.getString(_cursorIndexOfFromNickname);
        _item.from_headicon = _cursor.getString(_cursorIndexOfFromHeadicon);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.blog_id = _cursor.getInt(_cursorIndexOfBlogId);
        _item.source_content = _cursor.getString(_cursorIndexOfSourceContent);
        _item.source_img = _cursor.getString(_cursorIndexOfSourceImg);
        _item.del_source = _cursor.getInt(_cursorIndexOfDelSource);
        _item.ctime = _cursor.getLong(_cursorIndexOfCtime);
        _item.shown = _cursor.getInt(_cursorIndexOfShown);
        _item.read = _cursor.getInt(_cursorIndexOfRead);
        _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item.app_id = _cursor.getInt(_cursorIndexOfAppId);
        _item.comment_id = _cursor.getInt(_cursorIndexOfCommentId);
        _item.reply_id = _cursor.getInt(_cursorIndexOfReplyId);
        _item.msg_owner_rid = _cursor.getInt(_cursorIndexOfMsgOwnerRid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so neither the cursor nor the pooled statement is left open;
      // the cursor is closed before the statement goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the owner's ten messages with the highest id, newest first. An owner with fewer rows
   * gets fewer, and an rid with no rows gets an empty list.
   */
  @Override
  public List<CircleMsgBean> getTopTenMsg(int rid) {
    // Sorts by id, while getMsgPages sorts by push_msgid.
    final String sql = "select * from game_circle_msg where msg_owner_rid like ? order by id desc limit 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPushMsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "push_msgid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFromRid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_rid");
      final int _cursorIndexOfFromNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "from_nickname");
      final int _cursorIndexOfFromHeadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "from_headicon");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfBlogId = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_id");
      final int _cursorIndexOfSourceContent = CursorUtil.getColumnIndexOrThrow(_cursor, "source_content");
      final int _cursorIndexOfSourceImg = CursorUtil.getColumnIndexOrThrow(_cursor, "source_img");
      final int _cursorIndexOfDelSource = CursorUtil.getColumnIndexOrThrow(_cursor, "del_source");
      final int _cursorIndexOfCtime = CursorUtil.getColumnIndexOrThrow(_cursor, "ctime");
      final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final int _cursorIndexOfReplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_id");
      final int _cursorIndexOfMsgOwnerRid = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_owner_rid");
      // Same column-to-field mapping as getMsgPages; all three copies must stay identical.
      final List<CircleMsgBean> _result = new ArrayList<CircleMsgBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CircleMsgBean _item;
        _item = new CircleMsgBean();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.push_msgid = _cursor.getLong(_cursorIndexOfPushMsgid);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.from_rid = _cursor.getInt(_cursorIndexOfFromRid);
        _item.from_nickname = _cursor.getString(_cursorIndexOfFromNickname);
        _item.from_headicon = _cursor.getString(_cursorIndexOfFromHeadicon);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.blog_id = _cursor.getInt(_cursorIndexOfBlogId);
        _item.source_content = _cursor.getString(_cursorIndexOfSourceContent);
        _item.source_img = _cursor.getString(_cursorIndexOfSourceImg);
        _item.del_source = _cursor.getInt(_cursorIndexOfDelSource);
        _item.ctime = _cursor.getLong(_cursorIndexOfCtime);
        _item.shown = _cursor.getInt(_cursorIndexOfShown);
        _item.read = _cursor.getInt(_cursorIndexOfRead);
        _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item.app_id = _cursor.getInt(_cursorIndexOfAppId);
        _item.comment_id = _cursor.getInt(_cursorIndexOfCommentId);
        _item.reply_id = _cursor.getInt(_cursorIndexOfReplyId);
        _item.msg_owner_rid = _cursor.getInt(_cursorIndexOfMsgOwnerRid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like getTopTenMsg but the caller sets the row cap. With limit 3 it returns the three
   * highest ids for rid, and with limit 0 an empty list. A negative limit lifts the cap in SQLite
   * and returns all of the owner's rows.
   */
  @Override
  public List<CircleMsgBean> getTopNewMsg(int rid, int limit) {
    final String sql = "select * from game_circle_msg where msg_owner_rid like ? order by id desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rid);
    _argIndex = 2;
    // LIMIT is bound as a parameter too, so one SQL string serves every limit value.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPushMsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "push_msgid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFromRid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_rid");
      final int _cursorIndexOfFromNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "from_nickname");
      final int _cursorIndexOfFromHeadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "from_headicon");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfBlogId = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_id");
      final int _cursorIndexOfSourceContent = CursorUtil.getColumnIndexOrThrow(_cursor, "source_content");
      final int _cursorIndexOfSourceImg = CursorUtil.getColumnIndexOrThrow(_cursor, "source_img");
      final int _cursorIndexOfDelSource = CursorUtil.getColumnIndexOrThrow(_cursor, "del_source");
      final int _cursorIndexOfCtime = CursorUtil.getColumnIndexOrThrow(_cursor, "ctime");
      final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_id");
      final int _cursorIndexOfReplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_id");
      final int _cursorIndexOfMsgOwnerRid = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_owner_rid");
      final List<CircleMsgBean> _result = new ArrayList<CircleMsgBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CircleMsgBean _item;
        _item = new CircleMsgBean();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.push_msgid = _cursor.getLong(_cursorIndexOfPushMsgid);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.from_rid = _cursor.getInt(_cursorIndexOfFromRid);
        _item.from_nickname = _cursor.getString(_cursorIndexOfFromNickname);
        _item.from_headicon = _cursor.getString(_cursorIndexOfFromHeadicon);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.blog_id = _cursor.getInt(_cursorIndexOfBlogId);
        _item.source_content = _cursor.getString(_cursorIndexOfSourceContent);
        _item.source_img = _cursor.getString(_cursorIndexOfSourceImg);
        _item.del_source = _cursor.getInt(_cursorIndexOfDelSource);
        _item.ctime = _cursor.getLong(_cursorIndexOfCtime);
        _item.shown = _cursor.getInt(_cursorIndexOfShown);
        _item.read = _cursor.getInt(_cursorIndexOfRead);
        _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item.app_id = _cursor.getInt(_cursorIndexOfAppId);
        _item.comment_id = _cursor.getInt(_cursorIndexOfCommentId);
        _item.reply_id = _cursor.getInt(_cursorIndexOfReplyId);
        _item.msg_owner_rid = _cursor.getInt(_cursorIndexOfMsgOwnerRid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest push_msgid stored for the owner, or 0 when the owner has no rows.
   */
  @Override
  public long getTopMsgPushId(int rid) {
    // Selects a single column, so the value is read from cursor index 0.
    final String sql = "select push_msgid from game_circle_msg where msg_owner_rid like ? order by push_msgid desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      // moveToFirst is false for an empty result. The fallback 0 then looks the same to a caller
      // as a stored push_msgid of 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      // Freed in finally, as in the list queries.
      _cursor.close();
      _statement.release();
    }
  }
}
