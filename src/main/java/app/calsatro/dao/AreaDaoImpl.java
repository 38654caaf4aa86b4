/*
 * Answers read-only lookups over area tables, weather station rows and forecast link tables held
 * in one Room database; every query here is a SELECT. Each method turns its typed code arguments
 * into text through the shared CalsatroConverter, binds them into a pooled RoomSQLiteQuery, and
 * passes a Callable to CoroutinesRoom.execute, whose result reaches the caller through the
 * continuation. The Callable finds columns by name, rebuilds each row into a model object with
 * codes converted back by the same converter, then closes the cursor and releases the statement.
 * List methods give an empty list when nothing matches; single-row methods give null.
 */
package app.calsatro.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import app.calsatro.converter.CalsatroConverter;
import app.calsatro.model.AreaCenter;
import app.calsatro.model.AreaClass10;
import app.calsatro.model.AreaForecastCalsatro;
import app.calsatro.model.AreaForecastWeek;
import app.calsatro.model.AreaForecastWeekRelation;
import app.calsatro.model.AreaOffice;
import app.calsatro.model.AreaUpdateLog;
import app.calsatro.model.PointCalsatro;
import app.calsatro.model.PointCalsatroFeature;
import app.weather.model.AreaCode;
import app.weather.model.Class10Code;
import app.weather.model.Class20Code;
import app.weather.model.OfficeCode;
import app.weather.model.PointCode;
import app.weather.model.WeekCode;

import kotlin.coroutines.Continuation;
import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements CalsatroDataSource over one RoomDatabase. Each method binds its arguments on the
 * calling thread, then reads and maps the rows inside a Callable run by Room's coroutine helper.
 */
@SuppressWarnings("unchecked")
public final class AreaDaoImpl extends CalsatroDataSource {
  /**
   * Database given to every DBUtil.query and CoroutinesRoom.execute call below. It is fixed at
   * construction, so one instance always queries the same database.
   */
  public final RoomDatabase __db;

  /**
   * One converter instance serves every method, both when binding arguments on the calling thread
   * and when mapping rows inside the Callables. Each code type has a to-text method for binding
   * and a from-text method for reading, for example officeCodeToText and toOfficeCode, and a
   * stored code only matches a bound one when both directions agree on the same text form.
   */
  public final CalsatroConverter converters = new CalsatroConverter();

  /**
   * Only stores the database; nothing is read until one of the query methods is called.
   */
  public AreaDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Lists the AreaClass10 rows whose parentCode equals the given office code, sorted by code. The
   * value matched here against AreaClass10.parentCode is built by the same officeCodeToText that
   * getOffice compares with AreaOffice.code, so one OfficeCode reaches both an office and its
   * class10 children.
   */
  @Override
  public Object getClass10s(final OfficeCode parent,
      final Continuation<? super List<AreaClass10>> continuation) {
    // ORDER BY code sorts on the stored column values inside SQLite, before any conversion, so the
    // list follows that stored order and not any order the Class10Code type itself may define.
    final String _sql = "SELECT * FROM AreaClass10 WHERE parentCode = ? ORDER BY code ASC";
    // acquire takes a statement object with one argument slot from Room's shared pool; this call
    // owns it until the release in the Callable's finally block hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // If the converter gives null, NULL is bound instead. In SQL a comparison with NULL using = is
    // never true, so parentCode = NULL matches no row and the method returns an empty list.
    String _result = converters.officeCodeToText(parent);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    // The false argument runs the Callable without wrapping it in a transaction, which a single
    // SELECT does not need. The statement bound above on the calling thread is read here, possibly
    // on another thread, so it is not changed after this point.
    return CoroutinesRoom.execute(__db, false, new Callable<List<AreaClass10>>() {
      @Override
      public List<AreaClass10> call() throws Exception {
        // The false asks DBUtil.query for the cursor as SQLite returns it, without copying it, and
        // the null means no cancellation signal is attached.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per query, not once per row. If a name is absent
          // from the result, getColumnIndexOrThrow throws, the call fails with that exception, and
          // the finally block below still closes the cursor and releases the statement.
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCode");
          // getCount only sets the starting capacity. With zero rows the loop body never runs and
          // the empty list is returned as is.
          final List<AreaClass10> _result = new ArrayList<AreaClass10>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Class10Code _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            // Text from the cursor goes through the converter in the direction opposite to
            // binding; a NULL column arrives as a null String, and whatever the converter returns
            // for it is what the model holds.
            _tmpCode = converters.toClass10Code(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final OfficeCode _tmpParentCode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfParentCode);
            _tmpParentCode = converters.toOfficeCode(_tmp_1);
            _result.add(new AreaClass10(_tmpCode,_tmpName,_tmpNameEn,_tmpParentCode));
          }
          return _result;
        } finally {
          // The finally block runs on success and on any exception from the lookups or converters,
          // so the cursor is closed and the statement returned to Room's pool in every case; after
          // release the statement may be handed to another query and is not used again here.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists the AreaForecastCalsatro rows for one class10Code. With no ORDER BY, the row order is not
   * defined.
   */
  @Override
  public Object getForecastCalsatros(final Class10Code class10Code,
      final Continuation<? super List<AreaForecastCalsatro>> continuation) {
    final String _sql = "SELECT * FROM AreaForecastCalsatro WHERE class10Code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null from class10CodeToText binds NULL, and class10Code = NULL matches nothing, so the
    // list comes back empty.
    String _result = converters.class10CodeToText(class10Code);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<AreaForecastCalsatro>>() {
      @Override
      public List<AreaForecastCalsatro> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOfficeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "officeCode");
          final int _cursorIndexOfClass10Code = CursorUtil.getColumnIndexOrThrow(_cursor, "class10Code");
          final int _cursorIndexOfPointCalsatroCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCalsatroCode");
          final List<AreaForecastCalsatro> _result = new ArrayList<AreaForecastCalsatro>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final OfficeCode _tmpOfficeCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfOfficeCode);
            _tmpOfficeCode = converters.toOfficeCode(_tmp);
            final Class10Code _tmpClass10Code;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfClass10Code);
            _tmpClass10Code = converters.toClass10Code(_tmp_1);
            final PointCode _tmpPointCalsatroCode;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPointCalsatroCode);
            // pointCalsatroCode is read as a PointCode through toCode, the same conversion used
            // for PointCalsatro.code in the station queries, so the value has the type
            // getStationInfo takes as its stationCode.
            _tmpPointCalsatroCode = converters.toCode(_tmp_2);
            _result.add(new AreaForecastCalsatro(_tmpId,_tmpOfficeCode,_tmpClass10Code,_tmpPointCalsatroCode));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists AreaForecastWeek rows for one office whose weekCode is any of the given codes. The SQL
   * text is built per call because the number of placeholders depends on the list size. There is
   * no ORDER BY, so row order is not defined, and a null list fails at size() before any query
   * runs.
   */
  @Override
  public Object getForecastWeeks(final OfficeCode officeCode, final List<WeekCode> weekCode,
      final Continuation<? super List<AreaForecastWeek>> continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM AreaForecastWeek WHERE officeCode = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND  weekCode IN (");
    final int _inputSize = weekCode.size();
    // appendPlaceholders writes one ? per element, comma separated: three codes give ?,?,? and the
    // clause reads IN (?,?,?). With an empty list nothing is written, the clause reads IN (),
    // which SQLite accepts as matching nothing, and the result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for officeCode plus one per list element: three week codes give 4 arguments,
    // officeCode at index 1 and the codes at 2, 3 and 4. acquire is given this exact count so
    // every ? has a slot to bind.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    String _result = converters.officeCodeToText(officeCode);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    // Binding restarts at 2 because index 1 holds officeCode; the loop advances the index after
    // each element, so list order matches placeholder order.
    _argIndex = 2;
    for (WeekCode _item : weekCode) {
      String _result_1 = converters.weekCodeToText(_item);
      // A null from weekCodeToText binds NULL. In SQL, weekCode IN (a, NULL) is still true when
      // weekCode equals a, so that element just matches nothing while the other codes still match.
      // Duplicate codes in the list do not duplicate rows.
      if (_result_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _result_1);
      }
      _argIndex ++;
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<AreaForecastWeek>>() {
      @Override
      public List<AreaForecastWeek> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOfficeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "officeCode");
          final int _cursorIndexOfSrfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "srfCode");
          final int _cursorIndexOfWeekCode = CursorUtil.getColumnIndexOrThrow(_cursor, "weekCode");
          final int _cursorIndexOfPointCalsatroCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCalsatroCode");
          final List<AreaForecastWeek> _result = new ArrayList<AreaForecastWeek>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final OfficeCode _tmpOfficeCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfOfficeCode);
            _tmpOfficeCode = converters.toOfficeCode(_tmp);
            final Class10Code _tmpSrfCode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSrfCode);
            // The srfCode column is read as a Class10Code through toClass10Code, the same
            // conversion used for AreaClass10.code.
            _tmpSrfCode = converters.toClass10Code(_tmp_1);
            final WeekCode _tmpWeekCode;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfWeekCode);
            _tmpWeekCode = converters.toWeekCode(_tmp_2);
            final PointCode _tmpPointCalsatroCode;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfPointCalsatroCode);
            _tmpPointCalsatroCode = converters.toCode(_tmp_3);
            _result.add(new AreaForecastWeek(_tmpId,_tmpOfficeCode,_tmpSrfCode,_tmpWeekCode,_tmpPointCalsatroCode));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the AreaUpdateLog row with the greatest time value, or null when the table is empty.
   */
  @Override
  public Object getLatestUpdate(final Continuation<? super AreaUpdateLog> continuation) {
    // SQLite sorts the stored time values before parseLocalDateTime ever runs, so the row picked
    // is the newest one only if the stored form sorts in time order. Rows with equal time values
    // leave the choice among them undefined.
    final String _sql = "SELECT * FROM AreaUpdateLog ORDER BY time DESC LIMIT 1";
    // The query has no placeholders, so acquire gets 0; the statement still comes from the pool
    // and is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<AreaUpdateLog>() {
      @Override
      public AreaUpdateLog call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final AreaUpdateLog _result;
          // moveToFirst is false when LIMIT 1 produced no row, which is how an empty table becomes
          // a null result.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final LocalDateTime _tmpTime;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTime);
            // parseLocalDateTime receives the raw text, including null for a NULL time column, and
            // the AreaUpdateLog holds whatever it returns.
            _tmpTime = converters.parseLocalDateTime(_tmp);
            _result = new AreaUpdateLog(_tmpId,_tmpTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Finds, among the PointCalsatro rows whose code is in allowedCodes, the one with the smallest
   * squared difference in latitude and longitude degrees from the given point; null when no code
   * exists or the list is empty. Unlike getNearestStation it does not filter on
   * feature_temperature. Example: querying 35.5, 139.5, a station at 36.0, 139.5 scores 0.25 + 0 =
   * 0.25 and is picked over one at 35.0, 139.0, which scores 0.25 + 0.25 = 0.5.
   */
  @Override
  public Object getNearestStationAmong(final double latitude, final double longitude,
      final List<PointCode> allowedCodes, final Continuation<? super PointCalsatro> continuation) {
    // Squared coordinate distance, only used for ordering
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The newlines and spaces only lay out the SQL text; SQLite ignores them.
    _stringBuilder.append("\n");
    _stringBuilder.append("SELECT");
    _stringBuilder.append("\n");
    _stringBuilder.append("  ");
    _stringBuilder.append("*");
    _stringBuilder.append(",");
    _stringBuilder.append("\n");
    _stringBuilder.append("  (latitude - ");
    _stringBuilder.append("?");
    _stringBuilder.append(") * (latitude - ");
    _stringBuilder.append("?");
    _stringBuilder.append(") + (longitude - ");
    _stringBuilder.append("?");
    _stringBuilder.append(") * (longitude - ");
    _stringBuilder.append("?");
    _stringBuilder.append(") AS distance");
    _stringBuilder.append("\n");
    _stringBuilder.append("FROM PointCalsatro");
    _stringBuilder.append("\n");
    _stringBuilder.append("WHERE code IN (");
    // The IN list takes one placeholder per allowed code, after the four coordinate slots. With an
    // empty list the clause reads IN (), no row qualifies, and the result is null.
    final int _inputSize = allowedCodes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("ORDER BY distance ASC");
    _stringBuilder.append("\n");
    _stringBuilder.append("LIMIT 1");
    final String _sql = _stringBuilder.toString();
    // Four coordinate slots plus one per code: two allowed codes give 6 arguments, with the codes
    // at indexes 5 and 6.
    final int _argCount = 4 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // latitude is bound twice and longitude twice because each appears in both factors of its
    // squared term; the four ? occur in the order latitude, latitude, longitude, longitude,
    // matching indexes 1 to 4.
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, longitude);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, longitude);
    _argIndex = 5;
    // Codes start at index 5, right after the coordinates. A code that converts to null binds NULL
    // and never matches, so it simply drops out of the candidate set.
    for (PointCode _item : allowedCodes) {
      String _result = converters.codeToText(_item);
      if (_result == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _result);
      }
      _argIndex ++;
    }
    return CoroutinesRoom.execute(__db, false, new Callable<PointCalsatro>() {
      @Override
      public PointCalsatro call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The result rows also carry the computed distance column, which is never looked up, so
          // it is dropped during mapping.
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfClass20Code = CursorUtil.getColumnIndexOrThrow(_cursor, "class20Code");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfElements = CursorUtil.getColumnIndexOrThrow(_cursor, "elements");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameKana = CursorUtil.getColumnIndexOrThrow(_cursor, "nameKana");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_temperature");
          final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_precipitation");
          final int _cursorIndexOfWind = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_wind");
          final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_windDirection");
          final int _cursorIndexOfSunDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_sunDuration");
          final int _cursorIndexOfSnow = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_snow");
          final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_humidity");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_pressure");
          final PointCalsatro _result;
          // Only the first row is read; ORDER BY distance ASC with LIMIT 1 makes it the closest.
          // Stations at exactly the same distance leave the choice among them undefined.
          if(_cursor.moveToFirst()) {
            final PointCode _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toCode(_tmp);
            final Class20Code _tmpClass20Code;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfClass20Code);
            _tmpClass20Code = converters.toClass20Code(_tmp_1);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpElements;
            _tmpElements = _cursor.getString(_cursorIndexOfElements);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameKana;
            _tmpNameKana = _cursor.getString(_cursorIndexOfNameKana);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final int _tmpAltitude;
            // Android's cursor returns 0 from getDouble and getInt on a NULL column, so a station
            // with NULL latitude, longitude or altitude maps to 0 in those fields instead of
            // failing.
            _tmpAltitude = _cursor.getInt(_cursorIndexOfAltitude);
            final PointCalsatroFeature _tmpFeature;
            // The eight feature_ columns are folded into one PointCalsatroFeature, which is null
            // only when all eight are NULL. If just some are NULL, the other branch still runs,
            // and getInt on a NULL column of Android's SQLite cursor gives 0, so that flag reads
            // as false.
            if (_cursor.isNull(_cursorIndexOfTemperature) && _cursor.isNull(_cursorIndexOfPrecipitation) && _cursor.isNull(_cursorIndexOfWind) && _cursor.isNull(_cursorIndexOfWindDirection) && _cursor.isNull(_cursorIndexOfSunDuration) && _cursor.isNull(_cursorIndexOfSnow) && _cursor.isNull(_cursorIndexOfHumidity) && _cursor.isNull(_cursorIndexOfPressure)) {
              _tmpFeature = null;
            } else {
              final boolean _tmpTemperature;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfTemperature);
              // Any nonzero stored value counts as true, so 1 and 2 both give true, and only 0
              // gives false.
              _tmpTemperature = _tmp_2 != 0;
              final boolean _tmpPrecipitation;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfPrecipitation);
              _tmpPrecipitation = _tmp_3 != 0;
              final boolean _tmpWind;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfWind);
              _tmpWind = _tmp_4 != 0;
              final boolean _tmpWindDirection;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfWindDirection);
              _tmpWindDirection = _tmp_5 != 0;
              final boolean _tmpSunDuration;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfSunDuration);
              _tmpSunDuration = _tmp_6 != 0;
              final boolean _tmpSnow;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfSnow);
              _tmpSnow = _tmp_7 != 0;
              final boolean _tmpHumidity;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfHumidity);
              _tmpHumidity = _tmp_8 != 0;
              final boolean _tmpPressure;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfPressure);
              _tmpPressure = _tmp_9 != 0;
              _tmpFeature = new PointCalsatroFeature(_tmpTemperature,_tmpPrecipitation,_tmpWind,_tmpWindDirection,_tmpSunDuration,_tmpSnow,_tmpHumidity,_tmpPressure);
            }
            _result = new PointCalsatro(_tmpCode,_tmpClass20Code,_tmpType,_tmpElements,_tmpName,_tmpNameKana,_tmpNameEn,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpFeature);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Runs the same nearest search as getNearestStationAmong over every station instead of a code
   * list, but keeps only rows whose feature_temperature is exactly 1; rows where it is NULL or 0
   * are excluded. Returns null when no such station exists.
   */
  @Override
  public Object getNearestStation(final double latitude, final double longitude,
      final Continuation<? super PointCalsatro> continuation) {
    // Squared coordinate distance, only used for ordering
    final String _sql = "\nSELECT\n  *,\n  (latitude - ?) * (latitude - ?) + (longitude - ?) * (longitude - ?) AS distance\nFROM PointCalsatro\nWHERE\n  feature_temperature = 1\nORDER BY distance ASC\nLIMIT 1";
    // Four slots, one per ? in the distance expression, bound as latitude, latitude, longitude,
    // longitude.
    final int _argCount = 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, longitude);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, longitude);
    return CoroutinesRoom.execute(__db, false, new Callable<PointCalsatro>() {
      @Override
      public PointCalsatro call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfClass20Code = CursorUtil.getColumnIndexOrThrow(_cursor, "class20Code");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfElements = CursorUtil.getColumnIndexOrThrow(_cursor, "elements");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameKana = CursorUtil.getColumnIndexOrThrow(_cursor, "nameKana");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_temperature");
          final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_precipitation");
          final int _cursorIndexOfWind = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_wind");
          final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_windDirection");
          final int _cursorIndexOfSunDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_sunDuration");
          final int _cursorIndexOfSnow = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_snow");
          final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_humidity");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_pressure");
          final PointCalsatro _result;
          if(_cursor.moveToFirst()) {
            final PointCode _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toCode(_tmp);
            final Class20Code _tmpClass20Code;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfClass20Code);
            _tmpClass20Code = converters.toClass20Code(_tmp_1);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpElements;
            _tmpElements = _cursor.getString(_cursorIndexOfElements);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameKana;
            _tmpNameKana = _cursor.getString(_cursorIndexOfNameKana);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final int _tmpAltitude;
            _tmpAltitude = _cursor.getInt(_cursorIndexOfAltitude);
            final PointCalsatroFeature _tmpFeature;
            // Because WHERE feature_temperature = 1 removes every row where that column is NULL,
            // this all-NULL test is never true here, so the returned station always has a
            // PointCalsatroFeature whose temperature flag is true.
            if (_cursor.isNull(_cursorIndexOfTemperature) && _cursor.isNull(_cursorIndexOfPrecipitation) && _cursor.isNull(_cursorIndexOfWind) && _cursor.isNull(_cursorIndexOfWindDirection) && _cursor.isNull(_cursorIndexOfSunDuration) && _cursor.isNull(_cursorIndexOfSnow) && _cursor.isNull(_cursorIndexOfHumidity) && _cursor.isNull(_cursorIndexOfPressure)) {
              _tmpFeature = null;
            } else {
              final boolean _tmpTemperature;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfTemperature);
              _tmpTemperature = _tmp_2 != 0;
              final boolean _tmpPrecipitation;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfPrecipitation);
              _tmpPrecipitation = _tmp_3 != 0;
              final boolean _tmpWind;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfWind);
              _tmpWind = _tmp_4 != 0;
              final boolean _tmpWindDirection;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfWindDirection);
              _tmpWindDirection = _tmp_5 != 0;
              final boolean _tmpSunDuration;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfSunDuration);
              _tmpSunDuration = _tmp_6 != 0;
              final boolean _tmpSnow;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfSnow);
              _tmpSnow = _tmp_7 != 0;
              final boolean _tmpHumidity;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfHumidity);
              _tmpHumidity = _tmp_8 != 0;
              final boolean _tmpPressure;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfPressure);
              _tmpPressure = _tmp_9 != 0;
              _tmpFeature = new PointCalsatroFeature(_tmpTemperature,_tmpPrecipitation,_tmpWind,_tmpWindDirection,_tmpSunDuration,_tmpSnow,_tmpHumidity,_tmpPressure);
            }
            _result = new PointCalsatro(_tmpCode,_tmpClass20Code,_tmpType,_tmpElements,_tmpName,_tmpNameKana,_tmpNameEn,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpFeature);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists AreaOffice rows whose parentCode equals the given area code, sorted by the stored code.
   * The parent is matched against the same text form that getCenter compares with AreaCenter.code,
   * since both go through areaCodeToText.
   */
  @Override
  public Object getOffices(final AreaCode parent,
      final Continuation<? super List<AreaOffice>> continuation) {
    final String _sql = "SELECT * FROM AreaOffice WHERE parentCode = ? ORDER BY code ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null from areaCodeToText binds NULL, and parentCode = NULL matches nothing, so the list
    // comes back empty.
    String _result = converters.areaCodeToText(parent);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<AreaOffice>>() {
      @Override
      public List<AreaOffice> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCode");
          final List<AreaOffice> _result = new ArrayList<AreaOffice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfficeCode _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toOfficeCode(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final AreaCode _tmpParentCode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfParentCode);
            // parentCode is read back as an AreaCode, the type getCenter takes, so each office
            // leads back to its parent center row.
            _tmpParentCode = converters.toAreaCode(_tmp_1);
            _result.add(new AreaOffice(_tmpCode,_tmpName,_tmpNameEn,_tmpParentCode));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Looks up one AreaCenter by code, or null when no row has it. If a code were stored more than
   * once, LIMIT 1 would return just one of those rows, with no defined choice.
   */
  @Override
  public Object getCenter(final AreaCode areaCode,
      final Continuation<? super AreaCenter> continuation) {
    final String _sql = "SELECT * FROM AreaCenter WHERE code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    String _result = converters.areaCodeToText(areaCode);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<AreaCenter>() {
      @Override
      public AreaCenter call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final AreaCenter _result;
          if(_cursor.moveToFirst()) {
            final AreaCode _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toAreaCode(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            _result = new AreaCenter(_tmpCode,_tmpName,_tmpNameEn);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists every AreaCenter row. With no WHERE and no ORDER BY the result holds the whole table in
   * an order SQLite does not define; an empty table gives an empty list.
   */
  @Override
  public Object getCenters(final Continuation<? super List<AreaCenter>> continuation) {
    final String _sql = "SELECT * FROM AreaCenter";
    // No arguments, so acquire is given 0 and nothing is bound before execution.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<AreaCenter>>() {
      @Override
      public List<AreaCenter> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final List<AreaCenter> _result = new ArrayList<AreaCenter>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AreaCode _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toAreaCode(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            _result.add(new AreaCenter(_tmpCode,_tmpName,_tmpNameEn));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Looks up one AreaClass10 by its own code, or null when none matches; getClass10s filters on
   * parentCode instead and returns all matches.
   */
  @Override
  public Object getClass10(final Class10Code class10Code,
      final Continuation<? super AreaClass10> continuation) {
    // LIMIT 1 caps the read at one row, so moveToFirst below decides between a result and null.
    final String _sql = "SELECT * FROM AreaClass10 WHERE code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    String _result = converters.class10CodeToText(class10Code);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<AreaClass10>() {
      @Override
      public AreaClass10 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCode");
          final AreaClass10 _result;
          if(_cursor.moveToFirst()) {
            final Class10Code _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toClass10Code(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final OfficeCode _tmpParentCode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfParentCode);
            _tmpParentCode = converters.toOfficeCode(_tmp_1);
            _result = new AreaClass10(_tmpCode,_tmpName,_tmpNameEn,_tmpParentCode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Gives the same kind of row as getClass10, but keyed by a station's code instead of a class10
   * code.
   */
  @Override
  public Object getClass10OfStation(final PointCode stationCode,
      final Continuation<? super AreaClass10> continuation) {
    // Selecting only c10.* keeps the result to AreaClass10's own columns. With a bare *, the
    // joined tables would add more columns named code and parentCode, and the column lookups below
    // could read the wrong table's value. The join walks PointCalsatro to AreaClass20 to AreaClass15
    // to AreaClass10, so a station missing a link at any level gives no row and the method returns
    // null. If the chain ever yields several AreaClass10 rows, LIMIT 1 keeps one with no defined
    // order.
    final String _sql = "\nSELECT\n  c10.*\nFROM\n  AreaClass10 c10\n  INNER JOIN AreaClass15 c15 ON c15.parentCode = c10.code\n  INNER JOIN AreaClass20 c20 ON c20.parentCode = c15.code\n  INNER JOIN PointCalsatro a ON a.class20Code = c20.code AND a.code = ?\nLIMIT 1\n    ";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A station code that converts to null binds NULL, a.code = NULL matches no station, and the
    // method returns null.
    String _result = converters.codeToText(stationCode);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<AreaClass10>() {
      @Override
      public AreaClass10 call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // These lookups land on AreaClass10's own columns only because the select list is c10.*;
          // the row mapping below matches getClass10.
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCode");
          final AreaClass10 _result;
          if(_cursor.moveToFirst()) {
            final Class10Code _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toClass10Code(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final OfficeCode _tmpParentCode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfParentCode);
            _tmpParentCode = converters.toOfficeCode(_tmp_1);
            _result = new AreaClass10(_tmpCode,_tmpName,_tmpNameEn,_tmpParentCode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Looks up the AreaForecastWeekRelation row for a class10Code and returns its three week codes
   * together, or null when the area has no row. The week codes it yields have the WeekCode type
   * that getForecastWeeks accepts in its list.
   */
  @Override
  public Object getForecastWeekRelation(final Class10Code class10Code,
      final Continuation<? super AreaForecastWeekRelation> continuation) {
    // LIMIT 1 reads one row even if a class10Code had several; which one would be returned is not
    // defined.
    final String _sql = "SELECT * FROM AreaForecastWeekRelation WHERE class10Code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    String _result = converters.class10CodeToText(class10Code);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<AreaForecastWeekRelation>() {
      @Override
      public AreaForecastWeekRelation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfClass10Code = CursorUtil.getColumnIndexOrThrow(_cursor, "class10Code");
          final int _cursorIndexOfWeekCode0 = CursorUtil.getColumnIndexOrThrow(_cursor, "weekCode0");
          final int _cursorIndexOfWeekCode1 = CursorUtil.getColumnIndexOrThrow(_cursor, "weekCode1");
          final int _cursorIndexOfWeekCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "weekCode2");
          final AreaForecastWeekRelation _result;
          if(_cursor.moveToFirst()) {
            final Class10Code _tmpClass10Code;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfClass10Code);
            _tmpClass10Code = converters.toClass10Code(_tmp);
            final WeekCode _tmpWeekCode0;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfWeekCode0);
            // Each of the three week code columns is converted on its own, so a NULL in one column
            // yields whatever toWeekCode returns for null while the other two are unaffected.
            _tmpWeekCode0 = converters.toWeekCode(_tmp_1);
            final WeekCode _tmpWeekCode1;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfWeekCode1);
            _tmpWeekCode1 = converters.toWeekCode(_tmp_2);
            final WeekCode _tmpWeekCode2;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfWeekCode2);
            _tmpWeekCode2 = converters.toWeekCode(_tmp_3);
            _result = new AreaForecastWeekRelation(_tmpClass10Code,_tmpWeekCode0,_tmpWeekCode1,_tmpWeekCode2);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Looks up one AreaOffice by its own code, or null when none matches.
   */
  @Override
  public Object getOffice(final OfficeCode officeCode,
      final Continuation<? super AreaOffice> continuation) {
    final String _sql = "SELECT * FROM AreaOffice WHERE code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // officeCodeToText is the same conversion getClass10s uses for its parent filter, so an office
    // and its class10 children are found with the same OfficeCode value.
    String _result = converters.officeCodeToText(officeCode);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<AreaOffice>() {
      @Override
      public AreaOffice call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCode");
          final AreaOffice _result;
          if(_cursor.moveToFirst()) {
            final OfficeCode _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toOfficeCode(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final AreaCode _tmpParentCode;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfParentCode);
            _tmpParentCode = converters.toAreaCode(_tmp_1);
            _result = new AreaOffice(_tmpCode,_tmpName,_tmpNameEn,_tmpParentCode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Looks up one PointCalsatro by station code, or returns null when the code is unknown or converts
   * to null.
   */
  @Override
  public Object getStationInfo(final PointCode stationCode,
      final Continuation<? super PointCalsatro> continuation) {
    final String _sql = "SELECT * FROM PointCalsatro WHERE code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    String _result = converters.codeToText(stationCode);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<PointCalsatro>() {
      @Override
      public PointCalsatro call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfClass20Code = CursorUtil.getColumnIndexOrThrow(_cursor, "class20Code");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfElements = CursorUtil.getColumnIndexOrThrow(_cursor, "elements");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameKana = CursorUtil.getColumnIndexOrThrow(_cursor, "nameKana");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_temperature");
          final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_precipitation");
          final int _cursorIndexOfWind = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_wind");
          final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_windDirection");
          final int _cursorIndexOfSunDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_sunDuration");
          final int _cursorIndexOfSnow = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_snow");
          final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_humidity");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_pressure");
          final PointCalsatro _result;
          if(_cursor.moveToFirst()) {
            final PointCode _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toCode(_tmp);
            final Class20Code _tmpClass20Code;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfClass20Code);
            _tmpClass20Code = converters.toClass20Code(_tmp_1);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpElements;
            _tmpElements = _cursor.getString(_cursorIndexOfElements);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameKana;
            _tmpNameKana = _cursor.getString(_cursorIndexOfNameKana);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final int _tmpAltitude;
            _tmpAltitude = _cursor.getInt(_cursorIndexOfAltitude);
            final PointCalsatroFeature _tmpFeature;
            // No filter here keeps feature_temperature non-NULL, unlike getNearestStation and
            // getPointCalsatros, so a station whose eight feature columns are all NULL comes back
            // with a null feature, and callers of this method have to allow for that.
            if (_cursor.isNull(_cursorIndexOfTemperature) && _cursor.isNull(_cursorIndexOfPrecipitation) && _cursor.isNull(_cursorIndexOfWind) && _cursor.isNull(_cursorIndexOfWindDirection) && _cursor.isNull(_cursorIndexOfSunDuration) && _cursor.isNull(_cursorIndexOfSnow) && _cursor.isNull(_cursorIndexOfHumidity) && _cursor.isNull(_cursorIndexOfPressure)) {
              _tmpFeature = null;
            } else {
              final boolean _tmpTemperature;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfTemperature);
              _tmpTemperature = _tmp_2 != 0;
              final boolean _tmpPrecipitation;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfPrecipitation);
              _tmpPrecipitation = _tmp_3 != 0;
              final boolean _tmpWind;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfWind);
              _tmpWind = _tmp_4 != 0;
              final boolean _tmpWindDirection;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfWindDirection);
              _tmpWindDirection = _tmp_5 != 0;
              final boolean _tmpSunDuration;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfSunDuration);
              _tmpSunDuration = _tmp_6 != 0;
              final boolean _tmpSnow;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfSnow);
              _tmpSnow = _tmp_7 != 0;
              final boolean _tmpHumidity;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfHumidity);
              _tmpHumidity = _tmp_8 != 0;
              final boolean _tmpPressure;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfPressure);
              _tmpPressure = _tmp_9 != 0;
              _tmpFeature = new PointCalsatroFeature(_tmpTemperature,_tmpPrecipitation,_tmpWind,_tmpWindDirection,_tmpSunDuration,_tmpSnow,_tmpHumidity,_tmpPressure);
            }
            _result = new PointCalsatro(_tmpCode,_tmpClass20Code,_tmpType,_tmpElements,_tmpName,_tmpNameKana,_tmpNameEn,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpFeature);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists the stations that belong to one class10 area by walking from each station up through
   * AreaClass20 and AreaClass15 to AreaClass10. A station missing any link in that chain is left
   * out, and an unknown class10 code gives an empty list.
   */
  @Override
  public Object getPointCalsatros(final Class10Code class10Code,
      final Continuation<? super List<PointCalsatro>> continuation) {
    // Selecting only a.* keeps the mapped columns to PointCalsatro, so code and class20Code are the
    // station's own and not the area tables' code and parentCode. The area filter sits in the last
    // join's ON clause. For an inner join that behaves the same as a WHERE condition. Only
    // stations whose feature_temperature is exactly 1 are kept, and the ORDER BY gives a stable
    // order by station code.
    final String _sql = "\nSELECT\n  a.*\nFROM\n  PointCalsatro a\n  INNER JOIN AreaClass20 c20 ON c20.code = a.class20Code\n  INNER JOIN AreaClass15 c15 ON c15.code = c20.parentCode\n  INNER JOIN AreaClass10 c10 ON c10.code = c15.parentCode AND c10.code = ?\nWHERE\n  a.feature_temperature = 1\nORDER BY\n  a.code ASC\n    ";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A class10 code that converts to null binds NULL, c10.code = NULL joins nothing, and the list
    // is empty.
    String _result = converters.class10CodeToText(class10Code);
    if (_result == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _result);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<PointCalsatro>>() {
      @Override
      public List<PointCalsatro> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfClass20Code = CursorUtil.getColumnIndexOrThrow(_cursor, "class20Code");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfElements = CursorUtil.getColumnIndexOrThrow(_cursor, "elements");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameKana = CursorUtil.getColumnIndexOrThrow(_cursor, "nameKana");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "nameEn");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_temperature");
          final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_precipitation");
          final int _cursorIndexOfWind = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_wind");
          final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_windDirection");
          final int _cursorIndexOfSunDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_sunDuration");
          final int _cursorIndexOfSnow = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_snow");
          final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_humidity");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "feature_pressure");
          // Several stations can share one class20 area, so this list can hold many rows; each
          // station appears once for each matching combination of AreaClass20, AreaClass15 and
          // AreaClass10 rows.
          final List<PointCalsatro> _result = new ArrayList<PointCalsatro>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PointCode _tmpCode;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCode);
            _tmpCode = converters.toCode(_tmp);
            final Class20Code _tmpClass20Code;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfClass20Code);
            _tmpClass20Code = converters.toClass20Code(_tmp_1);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpElements;
            _tmpElements = _cursor.getString(_cursorIndexOfElements);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNameKana;
            _tmpNameKana = _cursor.getString(_cursorIndexOfNameKana);
            final String _tmpNameEn;
            _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final int _tmpAltitude;
            _tmpAltitude = _cursor.getInt(_cursorIndexOfAltitude);
            final PointCalsatroFeature _tmpFeature;
            // feature_temperature is 1 for every row that passes the WHERE, so this test is never
            // true and each listed station carries a feature whose temperature flag is true.
            if (_cursor.isNull(_cursorIndexOfTemperature) && _cursor.isNull(_cursorIndexOfPrecipitation) && _cursor.isNull(_cursorIndexOfWind) && _cursor.isNull(_cursorIndexOfWindDirection) && _cursor.isNull(_cursorIndexOfSunDuration) && _cursor.isNull(_cursorIndexOfSnow) && _cursor.isNull(_cursorIndexOfHumidity) && _cursor.isNull(_cursorIndexOfPressure)) {
              _tmpFeature = null;
            } else {
              final boolean _tmpTemperature;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfTemperature);
              _tmpTemperature = _tmp_2 != 0;
              final boolean _tmpPrecipitation;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfPrecipitation);
              _tmpPrecipitation = _tmp_3 != 0;
              final boolean _tmpWind;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfWind);
              _tmpWind = _tmp_4 != 0;
              final boolean _tmpWindDirection;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfWindDirection);
              _tmpWindDirection = _tmp_5 != 0;
              final boolean _tmpSunDuration;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfSunDuration);
              _tmpSunDuration = _tmp_6 != 0;
              final boolean _tmpSnow;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfSnow);
              _tmpSnow = _tmp_7 != 0;
              final boolean _tmpHumidity;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfHumidity);
              _tmpHumidity = _tmp_8 != 0;
              final boolean _tmpPressure;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfPressure);
              _tmpPressure = _tmp_9 != 0;
              _tmpFeature = new PointCalsatroFeature(_tmpTemperature,_tmpPrecipitation,_tmpWind,_tmpWindDirection,_tmpSunDuration,_tmpSnow,_tmpHumidity,_tmpPressure);
            }
            final PointCalsatro _tmpItem;
            _tmpItem = new PointCalsatro(_tmpCode,_tmpClass20Code,_tmpType,_tmpElements,_tmpName,_tmpNameKana,_tmpNameEn,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpFeature);
            // Items are added in cursor order, which ORDER BY a.code makes the stored code order.
            _result.add(_tmpItem);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
