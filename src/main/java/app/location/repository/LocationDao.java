package app.location.repository;

import android.database.Cursor;

import app.calsatro.converter.CalsatroConverter;
import app.location.model.SelectedLocation;
import app.weather.model.PointCode;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes the selected_location table. The point code is stored as text made by
 * CalsatroConverter. add is not overridden: the base implementation runs on the queries below.
 */
public final class LocationDao extends LocationRepository {
   public final RoomDatabase database;

   public final EntityInsertionAdapter<SelectedLocation> insertAdapter;

   public final CalsatroConverter converters;

   public final SharedSQLiteStatement removeStatement;

   public LocationDao(RoomDatabase database) {
      this.converters = new CalsatroConverter();
      this.database = database;
      this.insertAdapter = new EntityInsertionAdapter<SelectedLocation>(database) {
         @Override
         protected String createQuery() {
            return "INSERT OR REPLACE INTO `selected_location` (`id`,`calsatroCode`,`reloadCalsatroDuration`,`reloadForecastDuration`) VALUES (?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, SelectedLocation value) {
            stmt.bindLong(1, value.getId());
            String tmp = LocationDao.this.converters.codeToText(value.getCalsatroCode());
            if (tmp == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, tmp);
            }

            stmt.bindLong(3, value.getReloadCalsatroDuration());
            stmt.bindLong(4, value.getReloadForecastDuration());
         }
      };
      this.removeStatement = new SharedSQLiteStatement(database) {

         @Override
         protected String createQuery() {
            return "DELETE FROM selected_location WHERE id = ?";
         }
      };
   }

   @Override
   public Object saveLocation(SelectedLocation selectedLocation, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            LocationDao.this.database.beginTransaction();

            Unit result;
            try {
               LocationDao.this.insertAdapter.insert(selectedLocation);
               LocationDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               LocationDao.this.database.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object remove(final int id, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement stmt = LocationDao.this.removeStatement.acquire();
            stmt.bindLong(1, id);
            LocationDao.this.database.beginTransaction();

            Unit result;
            try {
               stmt.executeUpdateDelete();
               LocationDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               LocationDao.this.database.endTransaction();
               LocationDao.this.removeStatement.release(stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * A null count (no row from the cursor) comes back as null.
    */
   @Override
   public Object count(Continuation<? super Integer> $completion) {
      final String _sql = "SELECT count(*) FROM selected_location";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      return CoroutinesRoom.execute(this.database, false, new Callable<Integer>() {
         @Override
         public Integer call() {
            final Cursor _cursor = DBUtil.query(LocationDao.this.database, _statement, false, null);

            try {
               Integer _result;
               if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                  _result = _cursor.getInt(0);
               } else {
                  _result = null;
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
   public Object findById(final int id, Continuation<? super SelectedLocation> $completion) {
      final String _sql = "SELECT * FROM selected_location WHERE id = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      _statement.bindLong(1, id);
      return CoroutinesRoom.execute(this.database, false, new Callable<SelectedLocation>() {
         @Override
         public SelectedLocation call() {
            final Cursor _cursor = DBUtil.query(LocationDao.this.database, _statement, false, null);

            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "calsatroCode");
               int _cursorIndexOfCalsatro = CursorUtil.getColumnIndexOrThrow(_cursor, "reloadCalsatroDuration");
               int _cursorIndexOfForecast = CursorUtil.getColumnIndexOrThrow(_cursor, "reloadForecastDuration");
               SelectedLocation _result;
               if (_cursor.moveToFirst()) {
                  PointCode _tmpCode = LocationDao.this.converters.toCode(_cursor.getString(_cursorIndexOfCode));
                  _result = new SelectedLocation(_cursor.getInt(_cursorIndexOfId), _tmpCode,
                        _cursor.getInt(_cursorIndexOfCalsatro), _cursor.getInt(_cursorIndexOfForecast));
               } else {
                  _result = null;
               }

               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }

   /**
    * Returns the row with the lowest id, or null when the table is empty.
    */
   @Override
   public Object getSelected(Continuation<? super SelectedLocation> $completion) {
      final String _sql = "SELECT * FROM selected_location ORDER BY id LIMIT 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      return CoroutinesRoom.execute(this.database, false, new Callable<SelectedLocation>() {
         @Override
         public SelectedLocation call() {
            final Cursor _cursor = DBUtil.query(LocationDao.this.database, _statement, false, null);

            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "calsatroCode");
               int _cursorIndexOfCalsatro = CursorUtil.getColumnIndexOrThrow(_cursor, "reloadCalsatroDuration");
               int _cursorIndexOfForecast = CursorUtil.getColumnIndexOrThrow(_cursor, "reloadForecastDuration");
               SelectedLocation _result;
               if (_cursor.moveToFirst()) {
                  PointCode _tmpCode = LocationDao.this.converters.toCode(_cursor.getString(_cursorIndexOfCode));
                  _result = new SelectedLocation(_cursor.getInt(_cursorIndexOfId), _tmpCode,
                        _cursor.getInt(_cursorIndexOfCalsatro), _cursor.getInt(_cursorIndexOfForecast));
               } else {
                  _result = null;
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
   public Object getAll(Continuation<? super List<SelectedLocation>> $completion) {
      final String _sql = "SELECT * FROM selected_location ORDER BY id";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      return CoroutinesRoom.execute(this.database, false, new Callable<List<SelectedLocation>>() {
         @Override
         public List<SelectedLocation> call() {
            final Cursor _cursor = DBUtil.query(LocationDao.this.database, _statement, false, null);

            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "calsatroCode");
               int _cursorIndexOfCalsatro = CursorUtil.getColumnIndexOrThrow(_cursor, "reloadCalsatroDuration");
               int _cursorIndexOfForecast = CursorUtil.getColumnIndexOrThrow(_cursor, "reloadForecastDuration");
               ArrayList<SelectedLocation> _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  PointCode _tmpCode = LocationDao.this.converters.toCode(_cursor.getString(_cursorIndexOfCode));
                  _result.add(new SelectedLocation(_cursor.getInt(_cursorIndexOfId), _tmpCode,
                        _cursor.getInt(_cursorIndexOfCalsatro), _cursor.getInt(_cursorIndexOfForecast)));
               }

               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }
}
