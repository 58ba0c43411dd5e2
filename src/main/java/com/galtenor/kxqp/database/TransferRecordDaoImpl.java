/*
 * Stores game records and their file records in two SQLite tables through Room, and reads them
 * back with each game's files attached. The constructor builds the insert, update and delete
 * adapters and shared statements once, and each public method reuses them, mostly inside a
 * transaction of its own. A file is linked to its game through the `belongToGameRecordId` column.
 * `getGamesWithFiles` reads the games of one group and collects their ids, then loads the matching
 * files in batches and wraps each game with its list. The transfer status of a file is stored as
 * an int through the one shared converter on both the write and the read path.
 */
package com.galtenor.kxqp.database;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galtenor.kxqp.pc.bean.Trans2PCFileBean;
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean;
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles;
import com.galtenor.kxqp.pc.bean.TransferStatusConverter;

import java.util.ArrayList;
import java.util.List;

public final class TransferRecordDaoImpl implements Trans2PCDao {
  /**
   * Every adapter, shared statement and query below runs against this database, so all calls here
   * share its transactions and connection.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTrans2PCGameBean;

  private final EntityInsertionAdapter __insertionAdapterOfTrans2PCFileBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTrans2PCFileBean;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTrans2PCGameBean;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTrans2PCFileBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFiles;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGames;

  /**
   * The only converter used for `transferStatus`: `objToInt` on insert and update, `intToObj` when
   * files are read back, so both directions must stay in step.
   */
  private final TransferStatusConverter __transferStatusConverter = new TransferStatusConverter();

  public TransferRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrans2PCGameBean = new EntityInsertionAdapter<Trans2PCGameBean>(__db) {
      @Override
      public String createQuery() {
        // The id goes last through `nullif(?, 0)`, so a bean whose id is 0 is written with a NULL
        // id rather than 0; with OR REPLACE, a row that conflicts on a unique key is deleted and
        // replaced.
        return "INSERT OR REPLACE INTO `transfer_game_to_pc_record`(`packageName`,`versionCode`,`iconPath`,`gameName`,`group`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trans2PCGameBean value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        stmt.bindLong(2, value.getVersionCode());
        if (value.getIconPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIconPath());
        }
        if (value.getGameName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGameName());
        }
        stmt.bindLong(5, value.getGroup());
        // Parameter 6 feeds the `nullif` in the query, so an unsaved bean with id 0 never stores
        // the literal key 0.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__insertionAdapterOfTrans2PCFileBean = new EntityInsertionAdapter<Trans2PCFileBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `transfer_game_file_to_pc_record`(`fileSize`,`fileName`,`fileType`,`filePath`,`fileCount`,`transferStatus`,`belongToGameRecordId`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trans2PCFileBean value) {
        stmt.bindLong(1, value.getFileSize());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileType());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        stmt.bindLong(5, value.getFileCount());
        // The status object is stored as the int from the shared converter, not as the object
        // itself.
        stmt.bindLong(6, __transferStatusConverter.objToInt(value.getTransferStatus()));
        // This value goes into `belongToGameRecordId`, the column the relation query later filters
        // on to attach this file to its game.
        stmt.bindLong(7, value.getBelongToGame());
        // As with games, an id of 0 turns into NULL through the `nullif` in the query.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__deletionAdapterOfTrans2PCFileBean = new EntityDeletionOrUpdateAdapter<Trans2PCFileBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `transfer_game_file_to_pc_record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trans2PCFileBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTrans2PCGameBean = new EntityDeletionOrUpdateAdapter<Trans2PCGameBean>(__db) {
      @Override
      public String createQuery() {
        // The row is matched on its current id and `id` is set to the same value again, so an
        // update never moves a row to another key; OR REPLACE lets a conflicting row on another
        // unique constraint be replaced instead of failing.
        return "UPDATE OR REPLACE `transfer_game_to_pc_record` SET `packageName` = ?,`versionCode` = ?,`iconPath` = ?,`gameName` = ?,`group` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trans2PCGameBean value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        stmt.bindLong(2, value.getVersionCode());
        if (value.getIconPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIconPath());
        }
        if (value.getGameName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGameName());
        }
        stmt.bindLong(5, value.getGroup());
        stmt.bindLong(6, value.getId());
        // Parameter 6 is the SET value and parameter 7 the WHERE match; both take the bean's id.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__updateAdapterOfTrans2PCFileBean = new EntityDeletionOrUpdateAdapter<Trans2PCFileBean>(__db) {
      @Override
      public String createQuery() {
        // Same pattern as the game update: every column is rewritten and the row is found by its
        // unchanged id.
        return "UPDATE OR REPLACE `transfer_game_file_to_pc_record` SET `fileSize` = ?,`fileName` = ?,`fileType` = ?,`filePath` = ?,`fileCount` = ?,`transferStatus` = ?,`belongToGameRecordId` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trans2PCFileBean value) {
        stmt.bindLong(1, value.getFileSize());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileType());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        stmt.bindLong(5, value.getFileCount());
        stmt.bindLong(6, __transferStatusConverter.objToInt(value.getTransferStatus()));
        stmt.bindLong(7, value.getBelongToGame());
        stmt.bindLong(8, value.getId());
        // Parameters 8 and 9 both take the id, one for SET and one for WHERE.
        stmt.bindLong(9, value.getId());
      }
    };
    // Shared statements are compiled once and handed out through acquire/release, so each caller
    // must release the statement it acquired.
    this.__preparedStmtOfDeleteAllFiles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM transfer_game_file_to_pc_record";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllGames = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM transfer_game_to_pc_record";
        return _query;
      }
    };
  }

  @Override
  public long[] insertGames(final List<Trans2PCGameBean> games) {
    // Room's guard against running this blocking call inside a suspending transaction on this
    // thread; it runs before the transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per bean, in list order; the whole list goes in one transaction, so a
      // failure rolls back every insert.
      long[] _result = __insertionAdapterOfTrans2PCGameBean.insertAndReturnIdsArray(games);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFiles(final List<Trans2PCFileBean> files) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All files are written in one transaction; an exception skips `setTransactionSuccessful`,
      // so `endTransaction` rolls every row back.
      __insertionAdapterOfTrans2PCFileBean.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFile(final Trans2PCFileBean file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same insert-or-replace as the list form, wrapped in its own transaction.
      __insertionAdapterOfTrans2PCFileBean.insert(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGames(final List<Trans2PCGameBean> games) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once for each bean; a bean whose id matches no row changes nothing.
      __updateAdapterOfTrans2PCGameBean.handleMultiple(games);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFile(final Trans2PCFileBean file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the single row whose id equals the bean's id, rewriting every column.
      __updateAdapterOfTrans2PCFileBean.handle(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFiles(final List<Trans2PCFileBean> files) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each file is updated by its id within one transaction, so a failure part way leaves none
      // of them changed.
      __updateAdapterOfTrans2PCFileBean.handleMultiple(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllFiles() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block, so it
    // goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFiles.acquire();
    __db.beginTransaction();
    try {
      // Deletes every file row regardless of game; game rows are left untouched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFiles.release(_stmt);
    }
  }

  @Override
  public void deleteAllGames() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGames.acquire();
    __db.beginTransaction();
    try {
      // Deletes every game row; file rows are not removed by this statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGames.release(_stmt);
    }
  }

  @Override
  public List<Trans2PCGameWithFiles> getGamesWithFiles(final int group) {
    // Only games whose `group` equals the argument are returned; an unmatched group gives an empty
    // list.
    final String _sql = "SELECT * FROM transfer_game_to_pc_record where `group` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, group);
    __db.assertNotSuspendingTransaction();
    // One transaction covers both the game query and the file queries, so the files attached match
    // the games read.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true);
      try {
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
        final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
        final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
        final int _cursorIndexOfGameName = CursorUtil.getColumnIndexOrThrow(_cursor, "gameName");
        final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        // Maps each game id to the list its files will be added to; filled with empty lists in the
        // first pass, then by the relation fetch helper.
        final LongSparseArray<ArrayList<Trans2PCFileBean>> _collectionFiles = new LongSparseArray<ArrayList<Trans2PCFileBean>>();
        // First pass over the games: it only collects ids, adding one empty list per distinct id,
        // so a repeated id still yields one list.
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Trans2PCFileBean> _tmpFilesCollection = _collectionFiles.get(_tmpKey);
          if (_tmpFilesCollection == null) {
            _tmpFilesCollection = new ArrayList<Trans2PCFileBean>();
            _collectionFiles.put(_tmpKey, _tmpFilesCollection);
          }
        }
        // Rewinds to before the first row so the second pass can read the same games again after
        // their files are loaded.
        _cursor.moveToPosition(-1);
        // Fills the lists in place: for games with ids 3 and 7, the map {3:[], 7:[]} becomes, for
        // example, {3:[], 7:[fileA, fileB]} when both files have `belongToGameRecordId` 7.
        __fetchRelationshipGameTableTransfer2pcFileBeanAscomExcelliance1kxqpPcBeanTrans2pcFileBean(_collectionFiles);
        // Sized to the number of game rows; one wrapper is added per row in the second pass.
        final List<Trans2PCGameWithFiles> _result = new ArrayList<Trans2PCGameWithFiles>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final Trans2PCGameBean _item_1;
          // A game object is built only when at least one column is non-null; a row with every
          // column NULL gives a wrapper holding a null game.
          if (!(_cursor.isNull(_cursorIndexOfPackageName) && _cursor.isNull(_cursorIndexOfVersionCode) && _cursor.isNull(_cursorIndexOfIconPath) && _cursor.isNull(_cursorIndexOfGameName) && _cursor.isNull(_cursorIndexOfGroup) && _cursor.isNull(_cursorIndexOfId))) {
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item_1 = new Trans2PCGameBean(_tmpPackageName);
            final int _tmpVersionCode;
            _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
            _item_1.setVersionCode(_tmpVersionCode);
            final String _tmpIconPath;
            _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            _item_1.setIconPath(_tmpIconPath);
            final String _tmpGameName;
            _tmpGameName = _cursor.getString(_cursorIndexOfGameName);
            _item_1.setGameName(_tmpGameName);
            final int _tmpGroup;
            _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
            _item_1.setGroup(_tmpGroup);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
          } else {
            _item_1 = null;
          }
          // The file list is looked up by the same id column used in the first pass, so it is the
          // list the helper filled.
          ArrayList<Trans2PCFileBean> _tmpFilesCollection_1 = null;
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          _tmpFilesCollection_1 = _collectionFiles.get(_tmpKey_1);
          // Falls back to an empty list so every wrapper gets a non-null list, even for a game
          // with no files.
          if (_tmpFilesCollection_1 == null) {
            _tmpFilesCollection_1 = new ArrayList<Trans2PCFileBean>();
          }
          final Trans2PCGameWithFiles _item = new Trans2PCGameWithFiles(_item_1,_tmpFilesCollection_1);
          _result.add(_item);
        }
        // Marked successful only after every row is built; an exception while reading rolls the
        // read transaction back and the finally blocks close the cursor and release the query.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int count() {
    // Returns the largest `group` value, not a row count; on an empty table `max` yields NULL,
    // which `getInt` reads as 0, so callers get 0.
    final String _sql = "SELECT max(`group`) FROM transfer_game_to_pc_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // An aggregate query returns one row, so the else branch gives 0 only if the cursor has no
      // row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every file whose `belongToGameRecordId` is a key of the map and appends it to that key's
   * list; the map's lists are changed in place and nothing is returned.
   */
  private void __fetchRelationshipGameTableTransfer2pcFileBeanAscomExcelliance1kxqpPcBeanTrans2pcFileBean(
      final LongSparseArray<ArrayList<Trans2PCFileBean>> _map) {
    // No game ids means no query; the lists stay as they are.
    if (_map.isEmpty()) {
      return;
    }
    // A query can bind only `MAX_BIND_PARAMETER_CNT` values, so a larger map is split into chunks
    // of that size and each chunk recurses; with a limit of 999 and 2100 keys the calls get 999,
    // 999 and 102 keys.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<Trans2PCFileBean>> _tmpInnerMap = new LongSparseArray<ArrayList<Trans2PCFileBean>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk shares the same list objects as the full map, so files added through a chunk
        // land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is fetched at once and a fresh map is started for the next keys.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipGameTableTransfer2pcFileBeanAscomExcelliance1kxqpPcBeanTrans2pcFileBean(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Trans2PCFileBean>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last, partly filled chunk; the check skips an empty call when the key count is
      // an exact multiple of the limit.
      if(_tmpIndex > 0) {
        __fetchRelationshipGameTableTransfer2pcFileBeanAscomExcelliance1kxqpPcBeanTrans2pcFileBean(_tmpInnerMap);
      }
      // Every chunk has been handled by a recursive call, so the large map itself is never
      // queried.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `fileSize`,`fileName`,`fileType`,`filePath`,`fileCount`,`transferStatus`,`belongToGameRecordId`,`id` FROM `transfer_game_file_to_pc_record` WHERE `belongToGameRecordId` IN (");
    final int _inputSize = _map.size();
    // Appends one `?` per map key, comma separated, to build the IN list; two keys give `IN
    // (?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map order starting at parameter 1, matching the placeholders one for one.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // This cursor is read once, so, unlike the game query, it is opened with the copy flag false.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false);
    try {
      // The column is looked up without throwing; if it is missing, the lists are left unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "belongToGameRecordId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
      final int _cursorIndexOfTransferStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "transferStatus");
      final int _cursorIndexOfBelongToGame = CursorUtil.getColumnIndexOrThrow(_cursor, "belongToGameRecordId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Finds the list for this file's game; the IN clause limits rows to map keys, and the null
        // check skips any row without a list.
        final ArrayList<Trans2PCFileBean> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final Trans2PCFileBean _item_1;
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item_1 = new Trans2PCFileBean(_tmpFileSize);
          final String _tmpFileName;
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
          _item_1.setFileName(_tmpFileName);
          final String _tmpFileType;
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
          _item_1.setFileType(_tmpFileType);
          final String _tmpFilePath;
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          _item_1.setFilePath(_tmpFilePath);
          final int _tmpFileCount;
          _tmpFileCount = _cursor.getInt(_cursorIndexOfFileCount);
          _item_1.setFileCount(_tmpFileCount);
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfTransferStatus);
          // Turns the stored int back into the status object with the converter that stored it.
          _item_1.setTransferStatus(__transferStatusConverter.intToObj(_tmp));
          final long _tmpBelongToGame;
          _tmpBelongToGame = _cursor.getLong(_cursorIndexOfBelongToGame);
          _item_1.setBelongToGame(_tmpBelongToGame);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item_1.setId(_tmpId);
          // Files are appended in the order the query returns them; the query has no ORDER BY.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Only the cursor is closed here; the `RoomSQLiteQuery` acquired above is not released in
      // this method.
      _cursor.close();
    }
  }
}
