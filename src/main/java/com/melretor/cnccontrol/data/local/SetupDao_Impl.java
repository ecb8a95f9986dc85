/*
 * Stores and reads rows of the setups table through Room, each public method being the Java form
 * of a suspend function that returns either its result or a suspension marker and finishes through
 * the given Continuation. Writes share one insertion adapter and run inside an explicit
 * transaction. Reads take a pooled RoomSQLiteQuery, bind their arguments, run off the caller's
 * thread with a cancellation signal, and map each cursor row to SetupEntity or SetupWithNames.
 * Every read releases its cursor and statement in a finally block, and every list comes back
 * newest first by createdAt.
 */
package com.melretor.cnccontrol.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SetupDao_Impl implements SetupDao {
  // The one database that every query and transaction in this class runs against.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by both insert and upsertAll, so single and batch
  // writes share the same SQL and binding order.
  private final EntityInsertionAdapter<SetupEntity> __insertionAdapterOfSetupEntity;

  public SetupDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetupEntity = new EntityInsertionAdapter<SetupEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE makes SQLite delete a row whose key conflicts and insert the new one,
        // so writes overwrite instead of failing; inserting id 5 twice leaves one row holding the
        // second call's values.
        return "INSERT OR REPLACE INTO `setups` (`id`,`setupUserId`,`machineId`,`partId`,`operationName`,`shiftId`,`standardSeconds`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SetupEntity entity) {
        // Bind positions are 1-based and must follow the column list in createQuery: position 1 is
        // id and position 5 is operationName, so reordering the columns means changing both places
        // together.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSetupUserId());
        statement.bindLong(3, entity.getMachineId());
        statement.bindLong(4, entity.getPartId());
        statement.bindString(5, entity.getOperationName());
        statement.bindLong(6, entity.getShiftId());
        // standardSeconds is written with bindLong, and the readers below read it back with
        // getInt.
        statement.bindLong(7, entity.getStandardSeconds());
        statement.bindLong(8, entity.getCreatedAt());
      }
    };
  }

  @Override
  public Object insert(final SetupEntity setup, final Continuation<? super Unit> $completion) {
    // The true flag tells CoroutinesRoom to run the callable as a transaction on Room's own
    // executor, so the write never runs on the calling thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction opens before the insert, and it is marked successful only after the
        // insert returns; if insert throws, endTransaction in finally rolls it back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSetupEntity.insert(setup);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<SetupEntity> items,
      final Continuation<? super Unit> $completion) {
    // Same path as insert, but the whole list is written under one transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The list is written all or nothing: a failure on any item rolls back the items before
          // it, and an empty list commits no rows.
          __insertionAdapterOfSetupEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<SetupEntity>> $completion) {
    // The query has no placeholders, so the statement is acquired with zero arguments.
    final String _sql = "SELECT * FROM setups ORDER BY createdAt DESC";
    // acquire hands out a pooled statement, which release() in the finally block gives back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute together with the read, so cancelling the
    // calling coroutine can stop the read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SetupEntity>>() {
      @Override
      @NonNull
      public List<SetupEntity> call() throws Exception {
        // The false argument means the cursor is used as it stands rather than copied into memory
        // first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name once per query, so the column order of SELECT * does not
          // matter; a missing column throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSetupUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "setupUserId");
          final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machineId");
          final int _cursorIndexOfPartId = CursorUtil.getColumnIndexOrThrow(_cursor, "partId");
          final int _cursorIndexOfOperationName = CursorUtil.getColumnIndexOrThrow(_cursor, "operationName");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final int _cursorIndexOfStandardSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "standardSeconds");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Capacity is preset from the row count; an empty table gives an empty list, never null.
          final List<SetupEntity> _result = new ArrayList<SetupEntity>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext both advances and ends the
          // loop after the last row.
          while (_cursor.moveToNext()) {
            final SetupEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSetupUserId;
            _tmpSetupUserId = _cursor.getLong(_cursorIndexOfSetupUserId);
            final long _tmpMachineId;
            _tmpMachineId = _cursor.getLong(_cursorIndexOfMachineId);
            final long _tmpPartId;
            _tmpPartId = _cursor.getLong(_cursorIndexOfPartId);
            final String _tmpOperationName;
            _tmpOperationName = _cursor.getString(_cursorIndexOfOperationName);
            final long _tmpShiftId;
            _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            final int _tmpStandardSeconds;
            // standardSeconds is read as an int, matching the int slot in the SetupEntity
            // constructor.
            _tmpStandardSeconds = _cursor.getInt(_cursorIndexOfStandardSeconds);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new SetupEntity(_tmpId,_tmpSetupUserId,_tmpMachineId,_tmpPartId,_tmpOperationName,_tmpShiftId,_tmpStandardSeconds,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement sit in finally so both happen even when
          // mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getBetween(final long from, final long to,
      final Continuation<? super List<SetupEntity>> $completion) {
    // BETWEEN includes both ends: with from 1000 and to 2000, rows created at 1000 and at 2000 are
    // both returned. When from is greater than to, the list is empty.
    final String _sql = "SELECT * FROM setups WHERE createdAt BETWEEN ? AND ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Argument positions 1 and 2 match the two placeholders in order, from first and then to.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SetupEntity>>() {
      @Override
      @NonNull
      public List<SetupEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The row mapping is the same as in getAll, just over the filtered rows.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSetupUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "setupUserId");
          final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machineId");
          final int _cursorIndexOfPartId = CursorUtil.getColumnIndexOrThrow(_cursor, "partId");
          final int _cursorIndexOfOperationName = CursorUtil.getColumnIndexOrThrow(_cursor, "operationName");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final int _cursorIndexOfStandardSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "standardSeconds");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final List<SetupEntity> _result = new ArrayList<SetupEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SetupEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSetupUserId;
            _tmpSetupUserId = _cursor.getLong(_cursorIndexOfSetupUserId);
            final long _tmpMachineId;
            _tmpMachineId = _cursor.getLong(_cursorIndexOfMachineId);
            final long _tmpPartId;
            _tmpPartId = _cursor.getLong(_cursorIndexOfPartId);
            final String _tmpOperationName;
            _tmpOperationName = _cursor.getString(_cursorIndexOfOperationName);
            final long _tmpShiftId;
            _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            final int _tmpStandardSeconds;
            _tmpStandardSeconds = _cursor.getInt(_cursorIndexOfStandardSeconds);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new SetupEntity(_tmpId,_tmpSetupUserId,_tmpMachineId,_tmpPartId,_tmpOperationName,_tmpShiftId,_tmpStandardSeconds,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object maxId(final Continuation<? super Long> $completion) {
    // MAX over an empty table yields NULL, and COALESCE turns it into 0: ids 3 and 7 give 7, while
    // no rows at all give 0.
    final String _sql = "SELECT COALESCE(MAX(id), 0) FROM setups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // An aggregate query always returns exactly one row; the 0L branch only covers a cursor
          // that has none.
          if (_cursor.moveToFirst()) {
            _result = _cursor.getLong(0);
          } else {
            _result = 0L;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object withNamesBetween(final long from, final long to,
      final Continuation<? super List<SetupWithNames>> $completion) {
    // LEFT JOIN keeps a setup even when its user, machine or part row is missing; the matching
    // name column is then NULL. The select list is written out so that positions 0 to 10 stay
    // fixed.
    final String _sql = "\n        SELECT s.id, s.setupUserId, s.machineId, s.partId, s.operationName, s.shiftId,\n               s.standardSeconds, s.createdAt,\n               u.fullName AS setupUserName,\n               m.name AS machineName,\n               p.name AS partName\n        FROM setups s\n        LEFT JOIN users u ON u.id = s.setupUserId\n        LEFT JOIN machines m ON m.id = s.machineId\n        LEFT JOIN parts p ON p.id = s.partId\n        WHERE s.createdAt BETWEEN ? AND ?\n        ORDER BY s.createdAt DESC\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SetupWithNames>>() {
      @Override
      @NonNull
      public List<SetupWithNames> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Unlike getAll, columns are not looked up by name here; the mapping depends on the
          // order of the SELECT list.
          final List<SetupWithNames> _result = new ArrayList<SetupWithNames>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SetupWithNames _item;
            final long _tmpId;
            // Positions 0 to 7 are the setup's own columns in SELECT order, so reordering that
            // list changes which field gets which value.
            _tmpId = _cursor.getLong(0);
            final long _tmpSetupUserId;
            _tmpSetupUserId = _cursor.getLong(1);
            final long _tmpMachineId;
            _tmpMachineId = _cursor.getLong(2);
            final long _tmpPartId;
            _tmpPartId = _cursor.getLong(3);
            final String _tmpOperationName;
            _tmpOperationName = _cursor.getString(4);
            final long _tmpShiftId;
            _tmpShiftId = _cursor.getLong(5);
            final int _tmpStandardSeconds;
            _tmpStandardSeconds = _cursor.getInt(6);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(7);
            final String _tmpSetupUserName;
            // Each joined name is checked for NULL and kept as null, which is what a missing user,
            // machine or part produces through the LEFT JOIN.
            if (_cursor.isNull(8)) {
              _tmpSetupUserName = null;
            } else {
              _tmpSetupUserName = _cursor.getString(8);
            }
            final String _tmpMachineName;
            if (_cursor.isNull(9)) {
              _tmpMachineName = null;
            } else {
              _tmpMachineName = _cursor.getString(9);
            }
            final String _tmpPartName;
            if (_cursor.isNull(10)) {
              _tmpPartName = null;
            } else {
              _tmpPartName = _cursor.getString(10);
            }
            // SetupWithNames takes the eight setup fields followed by the three joined names, in
            // the same order as the SELECT list.
            _item = new SetupWithNames(_tmpId,_tmpSetupUserId,_tmpMachineId,_tmpPartId,_tmpOperationName,_tmpShiftId,_tmpStandardSeconds,_tmpCreatedAt,_tmpSetupUserName,_tmpMachineName,_tmpPartName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object withNamesForUser(final long userId, final long from, final long to,
      final Continuation<? super List<SetupWithNames>> $completion) {
    // Same join and ordering as withNamesBetween, narrowed to one setupUserId. A user with no
    // setups in the range gives an empty list.
    final String _sql = "\n        SELECT s.id, s.setupUserId, s.machineId, s.partId, s.operationName, s.shiftId,\n               s.standardSeconds, s.createdAt,\n               u.fullName AS setupUserName,\n               m.name AS machineName,\n               p.name AS partName\n        FROM setups s\n        LEFT JOIN users u ON u.id = s.setupUserId\n        LEFT JOIN machines m ON m.id = s.machineId\n        LEFT JOIN parts p ON p.id = s.partId\n        WHERE s.setupUserId = ? AND s.createdAt BETWEEN ? AND ?\n        ORDER BY s.createdAt DESC\n        ";
    // Three placeholders: the user id first, then the inclusive time range.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // userId must take position 1 because the setupUserId test comes before BETWEEN in the WHERE
    // clause.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    _argIndex = 3;
    _statement.bindLong(_argIndex, to);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SetupWithNames>>() {
      @Override
      @NonNull
      public List<SetupWithNames> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SetupWithNames> _result = new ArrayList<SetupWithNames>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SetupWithNames _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            final long _tmpSetupUserId;
            _tmpSetupUserId = _cursor.getLong(1);
            final long _tmpMachineId;
            _tmpMachineId = _cursor.getLong(2);
            final long _tmpPartId;
            _tmpPartId = _cursor.getLong(3);
            final String _tmpOperationName;
            _tmpOperationName = _cursor.getString(4);
            final long _tmpShiftId;
            _tmpShiftId = _cursor.getLong(5);
            final int _tmpStandardSeconds;
            _tmpStandardSeconds = _cursor.getInt(6);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(7);
            final String _tmpSetupUserName;
            // Joined names are null-checked the same way as in withNamesBetween; setupUserName is
            // NULL when the users table has no row for this id.
            if (_cursor.isNull(8)) {
              _tmpSetupUserName = null;
            } else {
              _tmpSetupUserName = _cursor.getString(8);
            }
            final String _tmpMachineName;
            if (_cursor.isNull(9)) {
              _tmpMachineName = null;
            } else {
              _tmpMachineName = _cursor.getString(9);
            }
            final String _tmpPartName;
            if (_cursor.isNull(10)) {
              _tmpPartName = null;
            } else {
              _tmpPartName = _cursor.getString(10);
            }
            _item = new SetupWithNames(_tmpId,_tmpSetupUserId,_tmpMachineId,_tmpPartId,_tmpOperationName,_tmpShiftId,_tmpStandardSeconds,_tmpCreatedAt,_tmpSetupUserName,_tmpMachineName,_tmpPartName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because the mapping above reads only numbers and strings straight from
  // the cursor and needs no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
