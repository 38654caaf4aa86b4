/*
 * Stores Holiday rows, each an id, a type text and a date text from CalsatroConverter, and keeps
 * rows typed 'auto' apart from rows typed 'custom'. Bulk inserts go through an adapter that
 * replaces on conflict. Single custom inserts and the type-scoped deletes use reused shared
 * statements, each run by CoroutinesRoom in its own transaction. replaceAllAutomatics runs the
 * base repository's logic inside one Room transaction. Reads return holidays from today's local
 * date on in ascending date text order, or the one holiday on a given date, or null when none
 * exists.
 */
package app.calsatro.dao;

import android.database.Cursor;

import app.calsatro.converter.CalsatroConverter;
import app.calsatro.model.Holiday;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class HolidayDao extends HolidayRepository {
   /**
    * Every statement and transaction of this DAO runs on this database.
    */
   public final RoomDatabase database;

   /**
    * Bulk insert adapter with REPLACE policy, used by insertAll.
    */
   public final EntityInsertionAdapter<Holiday> insertAdapter;

   /**
    * Converts LocalDate values to and from the date column text for writes and reads alike.
    */
   public final CalsatroConverter converters;

   /**
    * Adds one 'custom' row for a bound date, leaving the id column out.
    */
   public final SharedSQLiteStatement insertCustomStatement;

   /**
    * Deletes every 'auto' row and takes no arguments.
    */
   public final SharedSQLiteStatement deleteAutoStatement;

   /**
    * Deletes a row only when both its id and its 'custom' type match.
    */
   public final SharedSQLiteStatement deleteCustomByIdStatement;

   /**
    * Deletes every 'custom' row and leaves 'auto' rows in place.
    */
   public final SharedSQLiteStatement deleteCustomStatement;

   public HolidayDao(RoomDatabase database) {
      this.converters = new CalsatroConverter();
      this.database = database;
      this.insertAdapter = new EntityInsertionAdapter<Holiday>(database) {
         @Override
         protected String createQuery() {
            // nullif maps id 0 to NULL so the database supplies the key. A nonzero id is used as
            // given, and a duplicate replaces the stored row.
            return "INSERT OR REPLACE INTO `Holiday` (`id`,`type`,`date`) VALUES (nullif(?, 0),?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Holiday value) {
            // The id goes in unchanged; the SQL's nullif, not this code, turns 0 into NULL.
            stmt.bindLong(1, value.getId());
            // The type text is bound as the object holds it, so this path writes whatever string
            // it carries, and a null type becomes NULL.
            if (value.getType() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getType());
            }

            String tmp = HolidayDao.this.converters.localDateToText(value.getDate());
            if (tmp == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, tmp);
            }

         }
      };
      // Created but never stored or used.
      new EntityDeletionOrUpdateAdapter<Holiday>(database) {
         @Override
         protected String createQuery() {
            return "DELETE FROM `Holiday` WHERE `id` = ?";
         }

         @Override
         protected void bind(SupportSQLiteStatement stmt, Holiday value) {
            stmt.bindLong(1, value.getId());
         }
      };
      this.insertCustomStatement = new SharedSQLiteStatement(database) {

         @Override
         protected String createQuery() {
            // With id left out of the column list, SQLite gives it the table's default or
            // generated value; the 'custom' type is fixed in the SQL, so only the date is bound.
            return "INSERT INTO Holiday (`type`, `date`) VALUES ('custom', ?)";
         }
      };
      this.deleteAutoStatement = new SharedSQLiteStatement(database) {

         @Override
         protected String createQuery() {
            return "DELETE FROM Holiday WHERE `type` = 'auto'";
         }
      };
      this.deleteCustomByIdStatement = new SharedSQLiteStatement(database) {

         @Override
         protected String createQuery() {
            // An id that belongs to an 'auto' row matches nothing here, so deleteCustom cannot
            // remove automatic holidays.
            return "DELETE FROM Holiday WHERE id = ? AND `type` = 'custom'";
         }
      };
      // Created but never stored or used.
      new SharedSQLiteStatement(database) {

         @Override
         protected String createQuery() {
            return "DELETE FROM Holiday WHERE date = ? AND `type` = 'custom'";
         }
      };
      this.deleteCustomStatement = new SharedSQLiteStatement(database) {

         @Override
         protected String createQuery() {
            return "DELETE FROM Holiday WHERE `type` = 'custom'";
         }
      };
   }

   /**
    * Inserts all holidays in one transaction; under REPLACE an item whose id already exists
    * overwrites that row, and an exception rolls back the whole list.
    */
   @Override
   public Object insertAll(List<Holiday> items, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            HolidayDao.this.database.beginTransaction();

            Unit result;
            try {
               HolidayDao.this.insertAdapter.insert(items);
               HolidayDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               HolidayDao.this.database.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   // Runs the base implementation inside a single transaction.
   @Override
   public Object replaceAllAutomatics(
      final List<LocalDate> items,
      Continuation<? super Unit> $completion
   ) {
      // withTransaction keeps a single transaction open across the suspending base call, so its
      // database work on this database commits together or not at all.
      return RoomDatabaseKt.withTransaction(this.database, new Function1<Continuation<? super Unit>, Object>() {
         @Override
         public final Object invoke(
            Continuation<? super Unit> it
         ) {
            // HolidayDao.super calls the inherited method, not this override, which would
            // otherwise call itself without end.
            return HolidayDao.super.replaceAllAutomatics(items, it);
         }
      }, $completion);
   }

   // Inserts a custom holiday on the given date.
   @Override
   public Object insertCustom(final LocalDate date, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement stmt = HolidayDao.this.insertCustomStatement.acquire();
            // A null date binds NULL into the date column.
            String tmp = HolidayDao.this.converters.localDateToText(date);
            if (tmp == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, tmp);
            }

            HolidayDao.this.database.beginTransaction();

            Unit result;
            try {
               // The new row id from executeInsert is not used. With no OR clause a constraint
               // conflict throws, and the transaction then ends without being marked successful.
               stmt.executeInsert();
               HolidayDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               HolidayDao.this.database.endTransaction();
               HolidayDao.this.insertCustomStatement.release(stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteAllAutomatics(Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement stmt = HolidayDao.this.deleteAutoStatement.acquire();
            HolidayDao.this.database.beginTransaction();

            Unit result;
            try {
               // The deleted row count is ignored, and zero matching rows is not an error.
               stmt.executeUpdateDelete();
               HolidayDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               HolidayDao.this.database.endTransaction();
               HolidayDao.this.deleteAutoStatement.release(stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteAllCustoms(Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement stmt = HolidayDao.this.deleteCustomStatement.acquire();
            HolidayDao.this.database.beginTransaction();

            Unit result;
            try {
               // Same shape as deleteAllAutomatics, scoped to 'custom' rows.
               stmt.executeUpdateDelete();
               HolidayDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               HolidayDao.this.database.endTransaction();
               HolidayDao.this.deleteCustomStatement.release(stmt);
            }

            return result;
         }
      }, $completion);
   }

   // Deletes the custom holiday with the given id.
   @Override
   public Object deleteCustom(final long id, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement stmt = HolidayDao.this.deleteCustomByIdStatement.acquire();
            // The id is bound to the reused statement before the transaction starts.
            stmt.bindLong(1, id);
            HolidayDao.this.database.beginTransaction();

            Unit result;
            try {
               stmt.executeUpdateDelete();
               HolidayDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               HolidayDao.this.database.endTransaction();
               HolidayDao.this.deleteCustomByIdStatement.release(stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object getAllAfterToday(Continuation<? super List<Holiday>> $completion) {
      // DATE('NOW', 'LOCALTIME') gives today's date in the device's local time zone as
      // year-month-day text, and >= keeps today's holidays too. The comparison and ordering follow
      // calendar order only where localDateToText writes that same form.
      final String _sql = "SELECT * FROM Holiday WHERE date >= DATE('NOW', 'LOCALTIME') ORDER BY date ASC";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      return CoroutinesRoom.execute(this.database, false, new Callable<List<Holiday>>() {
         @Override
         public List<Holiday> call() {
            Cursor _cursor = DBUtil.query(HolidayDao.this.database, _statement, false, null);

            List<Holiday> result;
            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
               int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
               // The list is presized from the row count and stays empty, not null, when no
               // holiday qualifies.
               ArrayList<Holiday> _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  long _tmpId = _cursor.getLong(_cursorIndexOfId);
                  String _tmpType = _cursor.getString(_cursorIndexOfType);
                  // The date column's text is parsed back through the same converter that wrote
                  // it.
                  String _tmpType1 = _cursor.getString(_cursorIndexOfDate);
                  LocalDate _tmpType2 = HolidayDao.this.converters.parseLocalDate(_tmpType1);
                  _result.add(new Holiday(_tmpId, _tmpType, _tmpType2));
               }

               result = _result;
            } finally {
               _cursor.close();
               _statement.release();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object getByDate(LocalDate date, Continuation<? super Holiday> $completion) {
      // With no ORDER BY, when several rows share a date, such as an 'auto' and a 'custom' entry,
      // SQLite decides which one comes first.
      final String _sql = "SELECT * FROM Holiday WHERE date = ? LIMIT 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      // A null date binds NULL, and date = NULL matches nothing, so the result is then null.
      String tmp = this.converters.localDateToText(date);
      if (tmp == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, tmp);
      }

      return CoroutinesRoom.execute(this.database, false, new Callable<Holiday>() {
         @Override
         public Holiday call() {
            final Cursor _cursor = DBUtil.query(HolidayDao.this.database, _statement, false, null);

            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
               int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
               Holiday _result;
               if (_cursor.moveToFirst()) {
                  long _tmpId = _cursor.getLong(_cursorIndexOfId);
                  String _tmpType = _cursor.getString(_cursorIndexOfType);
                  String _tmpType1 = _cursor.getString(_cursorIndexOfDate);
                  LocalDate _tmpType2 = HolidayDao.this.converters.parseLocalDate(_tmpType1);
                  _result = new Holiday(_tmpId, _tmpType, _tmpType2);
               } else {
                  _result = null;
               }

               // Returning inside try still runs finally, which releases the cursor and query
               // first.
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }
}
