/*
 * Maps CircleMsgBean objects to rows of the game_circle_msg table through Room. The constructor
 * builds two statements bound to the given database: an insert-or-replace adapter and an update
 * adapter. Both bind the twenty columns in the same fixed order and send nullable strings as SQL
 * NULL. getIdAt runs a pooled one-argument query that returns the highest push_msgid stored for
 * one owner, reading at most one row and releasing cursor and query before it returns.
 */
package com.galtenor.kxqp.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galtenor.kxqp.bean.CircleMsgBean;

/**
 * Implements IdLookup through getIdAt, whose query runs blocking on the caller's thread.
 */
public final class CircleMsgDaoImpl implements IdLookup{
    /**
     * The database that every adapter and query below is bound to.
     */
    private final RoomDatabase __db;

    /**
     * Writes a whole bean; with INSERT OR REPLACE, a row that conflicts on a unique or primary key
     * is replaced instead of the insert failing.
     */
    private final EntityInsertionAdapter<CircleMsgBean> __insertionAdapterOfCircleMsgBean;

    /**
     * Rewrites all columns of the row whose id matches the bean's id.
     */
    private final EntityDeletionOrUpdateAdapter<CircleMsgBean> __updateAdapterOfCircleMsgBean;

    public CircleMsgDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCircleMsgBean = new EntityInsertionAdapter<CircleMsgBean>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a bean whose id is still 0 is
                // inserted without an explicit id; any other value, e.g. 42, is written as 42.
                return "INSERT OR REPLACE INTO `game_circle_msg`(`id`,`push_msgid`,`type`,`from_rid`,`from_nickname`,`from_headicon`,`content`,`blog_id`,`source_content`,`source_img`,`del_source`,`ctime`,`shown`,`read`,`deleted`,`app_id`,`comment_id`,`reply_id`,`msg_owner_rid`,`avatar_frame`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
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
                if (value.avatarFrame == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.avatarFrame);
                }
            }
        };
        this.__updateAdapterOfCircleMsgBean = new EntityDeletionOrUpdateAdapter<CircleMsgBean>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement with an exception
                // instead of replacing another row.
                return "UPDATE OR ABORT `game_circle_msg` SET `id` = ?,`push_msgid` = ?,`type` = ?,`from_rid` = ?,`from_nickname` = ?,`from_headicon` = ?,`content` = ?,`blog_id` = ?,`source_content` = ?,`source_img` = ?,`del_source` = ?,`ctime` = ?,`shown` = ?,`read` = ?,`deleted` = ?,`app_id` = ?,`comment_id` = ?,`reply_id` = ?,`msg_owner_rid` = ?,`avatar_frame` = ? WHERE `id` = ?";
            }

            // Binds the same twenty values as the insert, then the id again as parameter 21 for
            // the WHERE clause. Because id is set to that same value, this update never moves a
            // row to another id.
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
                if (value.avatarFrame == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.avatarFrame);
                }
                stmt.bindLong(21, value.id);
            }
        };
    }

    // 返回该用户最大的 push_msgid，没有记录时返回 0
    @Override
    public long getIdAt(int ownerRid) {
        // Sorting descending with LIMIT 1 yields the largest value: stored push_msgid values 5, 9
        // and 7 for the owner give 9. LIKE compares against the bound integer as given, with no
        // wildcards added.
        final String _sql = "select push_msgid from game_circle_msg where msg_owner_rid like ? order by push_msgid desc limit 1";
        // Pooled query with one argument slot; it must be released in the finally block so the
        // pool can hand it out again.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, ownerRid);
        // Room's check that this blocking query is not run while a suspending transaction is
        // active.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final long _result;
            // An owner with no rows leaves the cursor empty and the result falls back to 0, so a
            // stored push_msgid of 0 cannot be told apart from no messages.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Both run even when reading throws, so the cursor never stays open and the query
            // always returns to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
