/*
 * Maps Calsatro observations and CalsatroUpdateLog entries between model objects and SQLite rows,
 * converting every typed value through one CalsatroConverter in both directions. Writes go through
 * insert adapters or shared delete statements. CoroutinesRoom runs each of them inside its own
 * explicit transaction, while addAll runs the base repository's addAll inside one enclosing Room
 * transaction. Reads bind the point code on the calling thread and run the query in a Callable
 * handed to CoroutinesRoom. Each read returns the row with the highest date or time text, or null
 * when none matches. Cutoff deletes drop rows whose stored text sorts below the converted cutoff
 * date.
 */
package app.calsatro.dao;

import android.database.Cursor;

import app.calsatro.converter.CalsatroConverter;
import app.calsatro.model.Calsatro;
import app.calsatro.model.CalsatroUpdateLog;
import app.calsatro.model.Wind;
import app.weather.model.Humidity;
import app.weather.model.PointCode;
import app.weather.model.Precipitation;
import app.weather.model.Pressure;
import app.weather.model.Snow;
import app.weather.model.SunDuration;
import app.weather.model.Temperature;
import app.weather.model.WindDirection;

import androidx.room.CoroutinesRoom;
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
import org.threeten.bp.LocalDateTime;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores observations in the Calsatro table and per-point update records in CalsatroUpdateLog through
 * the given RoomDatabase. Dates and point codes are kept as text made by CalsatroConverter. Every
 * ordering and cutoff in the SQL below is therefore a text comparison, and it follows time order
 * only as far as that text sorts chronologically.
 */
public final class CalsatroDao extends CalsatroRepository {
   /**
    * Every adapter and statement below is built on this database, and every transaction and query
    * of this DAO is opened on it.
    */
   public final RoomDatabase database;

   /**
    * Inserts Calsatro rows with conflict policy IGNORE; saveAll hands it a whole list per
    * transaction.
    */
   public final EntityInsertionAdapter<Calsatro> calsatroInsertAdapter;

   /**
    * Inserts single CalsatroUpdateLog rows for saveMeasurement, failing on a constraint conflict.
    */
   public final EntityInsertionAdapter<CalsatroUpdateLog> updateLogInsertAdapter;

   /**
    * Used for writing and reading alike, so stored columns are always produced and parsed by the
    * same set of conversions.
    */
   public final CalsatroConverter converters;

   /**
    * Compiled on demand and reused by trimBefore through acquire and release.
    */
   public final SharedSQLiteStatement deleteUpdateLogStatement;

   /**
    * Compiled on demand and reused by removeBefore through acquire and release.
    */
   public final SharedSQLiteStatement deleteCalsatroStatement;

   /**
    * The anonymous adapters capture this instance and read converters only when a bind runs, which
    * is always after construction has assigned the field.
    */
   public CalsatroDao(RoomDatabase database) {
      this.converters = new CalsatroConverter();
      this.database = database;
      this.calsatroInsertAdapter = new EntityInsertionAdapter<Calsatro>(database) {
         @Override
         protected String createQuery() {
            // OR IGNORE makes SQLite skip a row that would break a primary key or unique
            // constraint and keep the stored row, so saving an observation again raises no error.
            // The 19 placeholders follow the column list order, which bind below must match index
            // by index.
            return "INSERT OR IGNORE INTO `Calsatro` (`code`,`date`,`pressure`,`normalPressure`,`temperature`,`humidity`,`snow`,`snow1h`,`snow6h`,`snow12h`,`snow24h`,`sun10m`,`sun1h`,`precipitation10m`,`precipitation1h`,`precipitation3h`,`precipitation24h`,`wind`,`wind_direction`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Calsatro value) {
            // The converters may return null, and such positions are bound with bindNull so the
            // column holds SQL NULL; the same null-or-value pattern repeats for every field below.
            String tmp = CalsatroDao.this.converters.codeToText(value.getCode());
            if (tmp == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, tmp);
            }

            String tmp1 = CalsatroDao.this.converters.localDateTimeToText(value.getDate());
            if (tmp1 == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, tmp1);
            }

            // Pressure and normal pressure go through the same conversion, so both columns hold
            // numbers in the single form pressureToDouble produces.
            Double tmp2 = CalsatroDao.this.converters.pressureToDouble(value.getPressure());
            if (tmp2 == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindDouble(3, tmp2.doubleValue());
            }

            Double tmp3 = CalsatroDao.this.converters.pressureToDouble(value.getNormalPressure());
            if (tmp3 == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindDouble(4, tmp3.doubleValue());
            }

            Double tmp4 = CalsatroDao.this.converters.temperatureToDouble(value.getTemperature());
            if (tmp4 == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindDouble(5, tmp4.doubleValue());
            }

            Double tmp5 = CalsatroDao.this.converters.humidityToDouble(value.getHumidity());
            if (tmp5 == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindDouble(6, tmp5.doubleValue());
            }

            // The four period snow fields reuse snowToDouble, so all five snow columns share one
            // numeric form.
            Double tmp6 = CalsatroDao.this.converters.snowToDouble(value.getSnow());
            if (tmp6 == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindDouble(7, tmp6.doubleValue());
            }

            Double tmp7 = CalsatroDao.this.converters.snowToDouble(value.getSnow1h());
            if (tmp7 == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindDouble(8, tmp7.doubleValue());
            }

            Double tmp8 = CalsatroDao.this.converters.snowToDouble(value.getSnow6h());
            if (tmp8 == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindDouble(9, tmp8.doubleValue());
            }

            Double tmp9 = CalsatroDao.this.converters.snowToDouble(value.getSnow12h());
            if (tmp9 == null) {
               stmt.bindNull(10);
            } else {
               stmt.bindDouble(10, tmp9.doubleValue());
            }

            Double tmp10 = CalsatroDao.this.converters.snowToDouble(value.getSnow24h());
            if (tmp10 == null) {
               stmt.bindNull(11);
            } else {
               stmt.bindDouble(11, tmp10.doubleValue());
            }

            // Sunshine and precipitation follow the same null-or-double pattern with their own
            // conversions, filling placeholders 12 through 17.
            Double tmp11 = CalsatroDao.this.converters.sunDurationToDouble(value.getSun10m());
            if (tmp11 == null) {
               stmt.bindNull(12);
            } else {
               stmt.bindDouble(12, tmp11.doubleValue());
            }

            Double tmp12 = CalsatroDao.this.converters.sunDurationToDouble(value.getSun1h());
            if (tmp12 == null) {
               stmt.bindNull(13);
            } else {
               stmt.bindDouble(13, tmp12.doubleValue());
            }

            Double tmp13 = CalsatroDao.this.converters.precipitationToDouble(value.getPrecipitation10m());
            if (tmp13 == null) {
               stmt.bindNull(14);
            } else {
               stmt.bindDouble(14, tmp13.doubleValue());
            }

            Double tmp14 = CalsatroDao.this.converters.precipitationToDouble(value.getPrecipitation1h());
            if (tmp14 == null) {
               stmt.bindNull(15);
            } else {
               stmt.bindDouble(15, tmp14.doubleValue());
            }

            Double tmp15 = CalsatroDao.this.converters.precipitationToDouble(value.getPrecipitation3h());
            if (tmp15 == null) {
               stmt.bindNull(16);
            } else {
               stmt.bindDouble(16, tmp15.doubleValue());
            }

            Double tmp16 = CalsatroDao.this.converters.precipitationToDouble(value.getPrecipitation24h());
            if (tmp16 == null) {
               stmt.bindNull(17);
            } else {
               stmt.bindDouble(17, tmp16.doubleValue());
            }

            // Wind is flattened into the wind and wind_direction columns. A null wind writes NULL
            // to both, the case the reader treats as no wind; a present wind always writes its
            // value, and only the direction text may still be NULL.
            Wind tmp17 = value.getWind();
            if (tmp17 != null) {
               stmt.bindDouble(18, tmp17.getValue());
               String tmp18 = CalsatroDao.this.converters.windDirectionToText(tmp17.getDirection());
               if (tmp18 == null) {
                  stmt.bindNull(19);
               } else {
                  stmt.bindString(19, tmp18);
               }
            } else {
               stmt.bindNull(18);
               stmt.bindNull(19);
            }

         }
      };
      this.updateLogInsertAdapter = new EntityInsertionAdapter<CalsatroUpdateLog>(database) {
         @Override
         protected String createQuery() {
            // OR ABORT makes a constraint conflict fail this insert with an exception instead of
            // skipping it. nullif turns a bound id of 0 into NULL, while a nonzero id is written
            // as given.
            return "INSERT OR ABORT INTO `CalsatroUpdateLog` (`id`,`code`,`time`) VALUES (nullif(?, 0),?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, CalsatroUpdateLog value) {
            // The id is bound as a plain long with no null check; 0 is the value nullif treats as
            // unset.
            stmt.bindLong(1, value.getId());
            String tmp = CalsatroDao.this.converters.codeToText(value.getCode());
            if (tmp == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, tmp);
            }

            String tmp1 = CalsatroDao.this.converters.localDateTimeToText(value.getTime());
            if (tmp1 == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, tmp1);
            }

         }
      };


      this.deleteUpdateLogStatement = new SharedSQLiteStatement(database) {

         @Override
         protected String createQuery() {
            // The bound cutoff comes from localDateToText while time holds text from
            // localDateTimeToText, so two conversions meet in one text comparison; a cutoff text
            // that is a prefix of a stored text sorts before it, so that row is kept.
            return "DELETE FROM CalsatroUpdateLog WHERE time < ?";
         }
      };

      this.deleteCalsatroStatement = new SharedSQLiteStatement(database) {

         @Override
         protected String createQuery() {
            // As in the log delete, the cutoff comes from localDateToText while date holds text
            // from localDateTimeToText, compared as text.
            return "DELETE FROM Calsatro WHERE date < ?";
         }
      };

   }

   /**
    * Inserts the whole list in one transaction, so a failure on any row undoes the rows already
    * inserted in this call; rows skipped by OR IGNORE do not count as failures.
    */
   @Override
   public Object saveAll(List<Calsatro> items, Continuation<? super Unit> $completion) {
      // The true flag tells Room that the callable runs a transaction; the caller suspends until
      // the callable has run and then resumes with Unit.
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            CalsatroDao.this.database.beginTransaction();

            Unit result;
            try {
               CalsatroDao.this.calsatroInsertAdapter.insert(items);
               // Reached only after the insert returns. If the insert throws, endTransaction in
               // finally ends the transaction without it being marked successful, so it rolls back
               // and the exception reaches the caller.
               CalsatroDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               CalsatroDao.this.database.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   // Runs the base implementation inside a single transaction.
   @Override
   public Object addAll(
      final PointCode code,
      final List<Calsatro> items,
      Continuation<? super Unit> $completion
   ) {
      // withTransaction keeps one transaction open across the suspending base call, so database
      // work it does on this database nests inside it and commits or rolls back together; an
      // exception from the base call rolls everything back.
      return RoomDatabaseKt.withTransaction(this.database, new Function1<Continuation<? super Unit>, Object>() {
         @Override
         public final Object invoke(
            Continuation<? super Unit> it
         ) {
            // CalsatroDao.super reaches the inherited addAll rather than this override, which
            // would otherwise call itself without end.
            return CalsatroDao.super.addAll(code, items, it);
         }
      }, $completion);
   }

   @Override
   public Object saveMeasurement(CalsatroUpdateLog updateLog, Continuation<? super Unit> $completion) {
      // Same transaction pattern as saveAll for one update log; a conflict under OR ABORT throws
      // inside the try, so the transaction ends without being marked successful.
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            CalsatroDao.this.database.beginTransaction();

            Unit result;
            try {
               CalsatroDao.this.updateLogInsertAdapter.insert(updateLog);
               CalsatroDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               CalsatroDao.this.database.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object removeBefore(final LocalDate time, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // The shared statement is acquired before binding and released in finally after
            // endTransaction, so the next call can reuse it even when the delete throws.
            SupportSQLiteStatement stmt = CalsatroDao.this.deleteCalsatroStatement.acquire();
            // A null cutoff binds NULL; date < NULL is never true in SQL, so the delete then
            // removes no rows.
            String tmp = CalsatroDao.this.converters.localDateToText(time);
            if (tmp == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, tmp);
            }

            CalsatroDao.this.database.beginTransaction();

            Unit result;
            try {
               // The count of deleted rows returned here is dropped; the method only signals
               // completion.
               stmt.executeUpdateDelete();
               CalsatroDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               CalsatroDao.this.database.endTransaction();
               CalsatroDao.this.deleteCalsatroStatement.release(stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * Works like removeBefore, but on CalsatroUpdateLog rows by their time column. A null cutoff
    * deletes nothing here as well.
    */
   @Override
   public Object trimBefore(final LocalDate time, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            // Acquire, bind, transaction and release follow the same order as removeBefore, using
            // the log table's own shared statement.
            SupportSQLiteStatement stmt = CalsatroDao.this.deleteUpdateLogStatement.acquire();
            String tmp = CalsatroDao.this.converters.localDateToText(time);
            if (tmp == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, tmp);
            }

            CalsatroDao.this.database.beginTransaction();

            Unit result;
            try {
               // Deletes log rows whose time text sorts below the cutoff text; the row count is
               // ignored.
               stmt.executeUpdateDelete();
               CalsatroDao.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               CalsatroDao.this.database.endTransaction();
               CalsatroDao.this.deleteUpdateLogStatement.release(stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object loadObservation(PointCode code, Continuation<? super Calsatro> $completion) {
      // The highest date text for one point wins: rows are sorted by date descending and only the
      // first is read.
      final String _sql = "SELECT * FROM Calsatro WHERE code = ? ORDER BY date DESC LIMIT 1";
      // The query holds one argument; it is acquired and bound here and released only in the
      // callable's finally, so it stays valid until the query has run.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      // A null point code binds NULL, and code = NULL matches no row, so the result is then null.
      String tmp = this.converters.codeToText(code);
      if (tmp == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, tmp);
      }

      // The false flag runs this single read without a transaction.
      return CoroutinesRoom.execute(this.database, false, new Callable<Calsatro>() {
         @Override
         public Calsatro call() {
            // The trailing arguments ask for no cursor copy and no cancellation signal.
            final Cursor _cursor = DBUtil.query(CalsatroDao.this.database, _statement, false, null);

            Calsatro _result;
            try {
               // Column indexes are looked up by name once per query; getColumnIndexOrThrow throws
               // when SELECT * no longer returns a column of that name.
               int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
               int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
               int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
               int _cursorIndexOfNormalPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "normalPressure");
               int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
               int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
               int _cursorIndexOfSnow = CursorUtil.getColumnIndexOrThrow(_cursor, "snow");
               int _cursorIndexOfSnow1h = CursorUtil.getColumnIndexOrThrow(_cursor, "snow1h");
               int _cursorIndexOfSnow6h = CursorUtil.getColumnIndexOrThrow(_cursor, "snow6h");
               int _cursorIndexOfSnow12h = CursorUtil.getColumnIndexOrThrow(_cursor, "snow12h");
               int _cursorIndexOfSnow24h = CursorUtil.getColumnIndexOrThrow(_cursor, "snow24h");
               int _cursorIndexOfSun10m = CursorUtil.getColumnIndexOrThrow(_cursor, "sun10m");
               int _cursorIndexOfSun1h = CursorUtil.getColumnIndexOrThrow(_cursor, "sun1h");
               int _cursorIndexOfPrecipitation10m = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation10m");
               int _cursorIndexOfPrecipitation1h = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation1h");
               int _cursorIndexOfPrecipitation3h = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation3h");
               int _cursorIndexOfPrecipitation24h = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation24h");
               int _cursorIndexOfWind = CursorUtil.getColumnIndexOrThrow(_cursor, "wind");
               int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_direction");
               // moveToFirst is false on an empty result, which leads to the null return below.
               if (_cursor.moveToFirst()) {
                  String _tmpCode = _cursor.getString(_cursorIndexOfCode);
                  PointCode _tmpCode1 = CalsatroDao.this.converters.toCode(_tmpCode);
                  String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                  LocalDateTime _tmpDate1 = CalsatroDao.this.converters.parseLocalDateTime(_tmpDate);
                  // Cursor.getDouble cannot report NULL, so isNull is checked first and a null
                  // Double is handed to the converter; every numeric column below repeats this.
                  Double _tmpPressure;
                  if (_cursor.isNull(_cursorIndexOfPressure)) {
                     _tmpPressure = null;
                  } else {
                     _tmpPressure = _cursor.getDouble(_cursorIndexOfPressure);
                  }

                  Pressure _tmpPressure1 = CalsatroDao.this.converters.doubleToPressure(_tmpPressure);
                  Double _tmpNormalPressure;
                  if (_cursor.isNull(_cursorIndexOfNormalPressure)) {
                     _tmpNormalPressure = null;
                  } else {
                     _tmpNormalPressure = _cursor.getDouble(_cursorIndexOfNormalPressure);
                  }

                  Pressure _tmpNormalPressure1 = CalsatroDao.this.converters.doubleToPressure(_tmpNormalPressure);
                  Double _tmpTemperature;
                  if (_cursor.isNull(_cursorIndexOfTemperature)) {
                     _tmpTemperature = null;
                  } else {
                     _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
                  }

                  Temperature _tmpTemperature1 = CalsatroDao.this.converters.doubleToTemperature(_tmpTemperature);
                  Double _tmpHumidity;
                  if (_cursor.isNull(_cursorIndexOfHumidity)) {
                     _tmpHumidity = null;
                  } else {
                     _tmpHumidity = _cursor.getDouble(_cursorIndexOfHumidity);
                  }

                  Humidity _tmpHumidity1 = CalsatroDao.this.converters.doubleToHumidity(_tmpHumidity);
                  Double _tmpSnow;
                  if (_cursor.isNull(_cursorIndexOfSnow)) {
                     _tmpSnow = null;
                  } else {
                     _tmpSnow = _cursor.getDouble(_cursorIndexOfSnow);
                  }

                  Snow _tmpSnow1 = CalsatroDao.this.converters.doubleToSnow(_tmpSnow);
                  Double _tmpSnow1h;
                  if (_cursor.isNull(_cursorIndexOfSnow1h)) {
                     _tmpSnow1h = null;
                  } else {
                     _tmpSnow1h = _cursor.getDouble(_cursorIndexOfSnow1h);
                  }

                  Snow _tmpSnow1h1 = CalsatroDao.this.converters.doubleToSnow(_tmpSnow1h);
                  Double _tmpSnow6h;
                  if (_cursor.isNull(_cursorIndexOfSnow6h)) {
                     _tmpSnow6h = null;
                  } else {
                     _tmpSnow6h = _cursor.getDouble(_cursorIndexOfSnow6h);
                  }

                  Snow _tmpSnow6h1 = CalsatroDao.this.converters.doubleToSnow(_tmpSnow6h);
                  Double _tmpSnow12h;
                  if (_cursor.isNull(_cursorIndexOfSnow12h)) {
                     _tmpSnow12h = null;
                  } else {
                     _tmpSnow12h = _cursor.getDouble(_cursorIndexOfSnow12h);
                  }

                  Snow _tmpSnow12h1 = CalsatroDao.this.converters.doubleToSnow(_tmpSnow12h);
                  Double _tmpSnow24h;
                  if (_cursor.isNull(_cursorIndexOfSnow24h)) {
                     _tmpSnow24h = null;
                  } else {
                     _tmpSnow24h = _cursor.getDouble(_cursorIndexOfSnow24h);
                  }

                  Snow _tmpSnow24h1 = CalsatroDao.this.converters.doubleToSnow(_tmpSnow24h);
                  Double _tmpSun10m;
                  if (_cursor.isNull(_cursorIndexOfSun10m)) {
                     _tmpSun10m = null;
                  } else {
                     _tmpSun10m = _cursor.getDouble(_cursorIndexOfSun10m);
                  }

                  SunDuration _tmpSun10m1 = CalsatroDao.this.converters.doubleToSunDuration(_tmpSun10m);
                  Double _tmpSun1h;
                  if (_cursor.isNull(_cursorIndexOfSun1h)) {
                     _tmpSun1h = null;
                  } else {
                     _tmpSun1h = _cursor.getDouble(_cursorIndexOfSun1h);
                  }

                  SunDuration _tmpSun1h1 = CalsatroDao.this.converters.doubleToSunDuration(_tmpSun1h);
                  Double _tmpPrecipitation10m;
                  if (_cursor.isNull(_cursorIndexOfPrecipitation10m)) {
                     _tmpPrecipitation10m = null;
                  } else {
                     _tmpPrecipitation10m = _cursor.getDouble(_cursorIndexOfPrecipitation10m);
                  }

                  Precipitation _tmpPrecipitation10m1 = CalsatroDao.this.converters.doubleToPrecipitation(_tmpPrecipitation10m);
                  Double _tmpPrecipitation1h;
                  if (_cursor.isNull(_cursorIndexOfPrecipitation1h)) {
                     _tmpPrecipitation1h = null;
                  } else {
                     _tmpPrecipitation1h = _cursor.getDouble(_cursorIndexOfPrecipitation1h);
                  }

                  Precipitation _tmpPrecipitation1h1 = CalsatroDao.this.converters.doubleToPrecipitation(_tmpPrecipitation1h);
                  Double _tmpPrecipitation3h;
                  if (_cursor.isNull(_cursorIndexOfPrecipitation3h)) {
                     _tmpPrecipitation3h = null;
                  } else {
                     _tmpPrecipitation3h = _cursor.getDouble(_cursorIndexOfPrecipitation3h);
                  }

                  Precipitation _tmpPrecipitation3h1 = CalsatroDao.this.converters.doubleToPrecipitation(_tmpPrecipitation3h);
                  Double _tmpPrecipitation24h;
                  if (_cursor.isNull(_cursorIndexOfPrecipitation24h)) {
                     _tmpPrecipitation24h = null;
                  } else {
                     _tmpPrecipitation24h = _cursor.getDouble(_cursorIndexOfPrecipitation24h);
                  }

                  Precipitation _tmpPrecipitation24h1 = CalsatroDao.this.converters.doubleToPrecipitation(_tmpPrecipitation24h);
                  // The embedded wind is absent only when both of its columns are null.
                  Wind _tmpWind;
                  if (!_cursor.isNull(_cursorIndexOfWind) || !_cursor.isNull(_cursorIndexOfWindDirection)) {
                     // Both columns are read once either is non-null, so the direction text can be
                     // null when only the value was stored, and toWindDirection receives it
                     // unchanged.
                     double _tmpWindValue = _cursor.getDouble(_cursorIndexOfWind);
                     String _tmpWindDirection = _cursor.getString(_cursorIndexOfWindDirection);
                     WindDirection _tmpWindDirection1 = CalsatroDao.this.converters.toWindDirection(_tmpWindDirection);
                     _tmpWind = new Wind(_tmpWindValue, _tmpWindDirection1);
                  } else {
                     _tmpWind = null;
                  }

                  // Arguments follow the constructor's parameter order, which matches the insert
                  // column order except that the two wind columns become one Wind.
                  _result = new Calsatro(
                     _tmpCode1,
                     _tmpDate1,
                     _tmpPressure1,
                     _tmpNormalPressure1,
                     _tmpTemperature1,
                     _tmpHumidity1,
                     _tmpSnow1,
                     _tmpSnow1h1,
                     _tmpSnow6h1,
                     _tmpSnow12h1,
                     _tmpSnow24h1,
                     _tmpSun10m1,
                     _tmpSun1h1,
                     _tmpPrecipitation10m1,
                     _tmpPrecipitation1h1,
                     _tmpPrecipitation3h1,
                     _tmpPrecipitation24h1,
                     _tmpWind
                  );
               } else {
                  _result = null;
               }
            } finally {
               // Closing the cursor and releasing the query in finally frees both even when a
               // conversion throws while reading the row.
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, $completion);
   }

   @Override
   public Object loadMeasurement(PointCode code, Continuation<? super CalsatroUpdateLog> $completion) {
      // The highest time text for one point wins, read the same way as loadObservation.
      final String _sql = "SELECT * FROM CalsatroUpdateLog WHERE code = ? ORDER BY time DESC LIMIT 1";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      // A null code binds NULL and yields a null result, as in loadObservation.
      String tmp = this.converters.codeToText(code);
      if (tmp == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, tmp);
      }

      return CoroutinesRoom.execute(this.database, false, new Callable<CalsatroUpdateLog>() {
         @Override
         public CalsatroUpdateLog call() {
            final Cursor _cursor = DBUtil.query(CalsatroDao.this.database, _statement, false, null);

            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
               int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
               CalsatroUpdateLog _result;
               if (_cursor.moveToFirst()) {
                  long _tmpId = _cursor.getLong(_cursorIndexOfId);
                  String _tmpCode = _cursor.getString(_cursorIndexOfCode);
                  PointCode _tmpCode1 = CalsatroDao.this.converters.toCode(_tmpCode);
                  String _tmpTime = _cursor.getString(_cursorIndexOfTime);
                  LocalDateTime _tmpTime1 = CalsatroDao.this.converters.parseLocalDateTime(_tmpTime);
                  _result = new CalsatroUpdateLog(_tmpId, _tmpCode1, _tmpTime1);
               } else {
                  _result = null;
               }

               // Returning inside try still runs the finally block, so the cursor and query are
               // released before the value reaches the caller.
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }
}
