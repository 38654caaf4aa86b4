/*
 * Stores and reads weather forecast rows in a SQLite database through Room, one table per model
 * type plus an update log table. Each model value is turned into column text, integers or doubles
 * by the shared converter before binding, and turned back from cursor columns after a query. Every
 * write runs as a suspend call through CoroutinesRoom and wraps its statement in begin,
 * mark-successful and end, so a thrown error rolls that write back. Reads build their SQL and bind
 * arguments before the suspend work starts, then run on the query path and release the pooled
 * query when done. The addAll override wraps the inherited version in withTransaction so its
 * writes commit together.
 */
package app.calsatro.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.calsatro.converter.CalsatroConverter;
import app.calsatro.model.WeatherForecastSrf;
import app.calsatro.model.WeatherForecastTemperature;
import app.calsatro.model.WeatherForecastUpdateLog;
import app.calsatro.model.WeatherForecastWeek;
import app.calsatro.model.WeatherForecastWeekTemperature;
import app.weather.model.Class10Code;
import app.weather.model.NullableInt;
import app.weather.model.OfficeCode;
import app.weather.model.PointCode;
import app.weather.model.ReportCode;
import app.weather.model.Temperature;
import app.weather.model.WeekCode;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the repository's suspend methods with Room; each override returns Object because a
 * Kotlin suspend call returns either its result or a suspension marker through that slot.
 */
public final class WeatherForecastDao extends WeatherForecastRepository {
    /**
     * One converter instance serves every bind and every cursor read below, mapping each model
     * type to and from the text, integer or double stored in the columns.
     */
    public final CalsatroConverter converter = new CalsatroConverter();
    /**
     * The database that every adapter, shared statement and query runs against, and the source of
     * the transaction each write opens.
     */
    public final RoomDatabase __db;
    /**
     * Insert adapters, one per table; each compiles its INSERT once and reuses it for every row of
     * its entity type.
     */
    public final EntityInsertionAdapter<WeatherForecastSrf> __insertionAdapterOfWeatherForecastSrf;
    public final EntityInsertionAdapter<WeatherForecastTemperature> __insertionAdapterOfWeatherForecastTemperature;
    public final EntityInsertionAdapter<WeatherForecastWeek> __insertionAdapterOfWeatherForecastWeek;
    public final EntityInsertionAdapter<WeatherForecastWeekTemperature> __insertionAdapterOfWeatherForecastWeekTemperature;
    public final EntityInsertionAdapter<WeatherForecastUpdateLog> __insertionAdapterOfWeatherForecastUpdateLog;
    /**
     * Reusable delete statements, each keyed on one cutoff argument; every delete method acquires
     * one, binds the cutoff, runs it and releases it in a finally block so the next call can reuse
     * it.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteSrfQuery;
    public final SharedSQLiteStatement __preparedStmtOfDeleteTemperatureQuery;
    public final SharedSQLiteStatement __preparedStmtOfDeleteWeekQuery;
    public final SharedSQLiteStatement __preparedStmtOfDeleteWeekTemperatureQuery;
    public final SharedSQLiteStatement __preparedStmtOfDeleteUpdateLogQuery;

    /**
     * Builds every adapter and shared statement up front against the given database; none of them
     * runs any SQL until a method below uses it.
     */
    public WeatherForecastDao(RoomDatabase __db) {
        this.__db = __db;
        // Binds a WeatherForecastSrf to seven placeholders in the order code, date, weatherCode,
        // then the four precipitation probabilities; the bind indexes must stay aligned with the
        // column list in createQuery.
        __insertionAdapterOfWeatherForecastSrf = new EntityInsertionAdapter<WeatherForecastSrf>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherForecastSrf value) {
                // A null converter result is bound as SQL NULL rather than passed to bindString,
                // because Android's statement binding rejects a null string.
                String _tmpCode = WeatherForecastDao.this.converter.class10CodeToText(value.getCode());
                if (_tmpCode == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmpCode);
                }
                String _tmpDate = WeatherForecastDao.this.converter.localDateToText(value.getDate());
                if (_tmpDate == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmpDate);
                }
                String _tmpWeatherCode = WeatherForecastDao.this.converter.reportCodeToText(value.getWeatherCode());
                if (_tmpWeatherCode == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmpWeatherCode);
                }
                // Each probability passes through nullableIntToInt; a null Integer becomes NULL in
                // the column, otherwise the value is bound as a long, e.g. 30 is bound as 30L at
                // index 4.
                Integer _tmpPrecipitationProbability0 = WeatherForecastDao.this.converter.nullableIntToInt(value.getPrecipitationProbability0());
                if (_tmpPrecipitationProbability0 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmpPrecipitationProbability0.intValue());
                }
                Integer _tmpPrecipitationProbability1 = WeatherForecastDao.this.converter.nullableIntToInt(value.getPrecipitationProbability1());
                if (_tmpPrecipitationProbability1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmpPrecipitationProbability1.intValue());
                }
                Integer _tmpPrecipitationProbability2 = WeatherForecastDao.this.converter.nullableIntToInt(value.getPrecipitationProbability2());
                if (_tmpPrecipitationProbability2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmpPrecipitationProbability2.intValue());
                }
                Integer _tmpPrecipitationProbability3 = WeatherForecastDao.this.converter.nullableIntToInt(value.getPrecipitationProbability3());
                if (_tmpPrecipitationProbability3 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmpPrecipitationProbability3.intValue());
                }
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, an incoming row that clashes with an existing row on a primary
                // or unique key replaces that row, so storing the same forecast again overwrites
                // it instead of failing.
                return "INSERT OR REPLACE INTO `WeatherForecastSrf` (`code`,`date`,`weatherCode`,`precipitationProbability0`,`precipitationProbability1`,`precipitationProbability2`,`precipitationProbability3`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        // Binds code, date, min and max; the code goes through codeToText, the same converter the
        // reads below use for PointCode arguments.
        __insertionAdapterOfWeatherForecastTemperature = new EntityInsertionAdapter<WeatherForecastTemperature>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherForecastTemperature value) {
                String _tmpCode = WeatherForecastDao.this.converter.codeToText(value.getCode());
                if (_tmpCode == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmpCode);
                }
                String _tmpDate = WeatherForecastDao.this.converter.localDateToText(value.getDate());
                if (_tmpDate == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmpDate);
                }
                // Temperatures become Doubles through the converter; a null result leaves min or
                // max as NULL, so a missing value reads back as null and not as 0.0.
                Double _tmpMin = WeatherForecastDao.this.converter.temperatureToDouble(value.getMin());
                if (_tmpMin == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, _tmpMin.doubleValue());
                }
                Double _tmpMax = WeatherForecastDao.this.converter.temperatureToDouble(value.getMax());
                if (_tmpMax == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, _tmpMax.doubleValue());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `WeatherForecastTemperature` (`code`,`date`,`min`,`max`) VALUES (?,?,?,?)";
            }
        };
        // Same shape as the Srf adapter but with a single precipitation probability, bound at
        // index 4.
        __insertionAdapterOfWeatherForecastWeek = new EntityInsertionAdapter<WeatherForecastWeek>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherForecastWeek value) {
                String _tmpCode = WeatherForecastDao.this.converter.weekCodeToText(value.getCode());
                if (_tmpCode == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmpCode);
                }
                String _tmpDate = WeatherForecastDao.this.converter.localDateToText(value.getDate());
                if (_tmpDate == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmpDate);
                }
                String _tmpWeatherCode = WeatherForecastDao.this.converter.reportCodeToText(value.getWeatherCode());
                if (_tmpWeatherCode == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmpWeatherCode);
                }
                // A null probability is stored as NULL; any other value is bound as a long.
                Integer _tmpPrecipitationProbability = WeatherForecastDao.this.converter.nullableIntToInt(value.getPrecipitationProbability());
                if (_tmpPrecipitationProbability == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmpPrecipitationProbability.intValue());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `WeatherForecastWeek` (`code`,`date`,`weatherCode`,`precipitationProbability`) VALUES (?,?,?,?)";
            }
        };
        // Same bindings as the temperature adapter, aimed at the WeatherForecastWeekTemperature
        // table.
        __insertionAdapterOfWeatherForecastWeekTemperature = new EntityInsertionAdapter<WeatherForecastWeekTemperature>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherForecastWeekTemperature value) {
                String _tmpCode = WeatherForecastDao.this.converter.codeToText(value.getCode());
                if (_tmpCode == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmpCode);
                }
                String _tmpDate = WeatherForecastDao.this.converter.localDateToText(value.getDate());
                if (_tmpDate == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmpDate);
                }
                Double _tmpMin = WeatherForecastDao.this.converter.temperatureToDouble(value.getMin());
                if (_tmpMin == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, _tmpMin.doubleValue());
                }
                Double _tmpMax = WeatherForecastDao.this.converter.temperatureToDouble(value.getMax());
                if (_tmpMax == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, _tmpMax.doubleValue());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `WeatherForecastWeekTemperature` (`code`,`date`,`min`,`max`) VALUES (?,?,?,?)";
            }
        };
        __insertionAdapterOfWeatherForecastUpdateLog = new EntityInsertionAdapter<WeatherForecastUpdateLog>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherForecastUpdateLog value) {
                // The id is a primitive long here, so it is never bound as NULL; the SQL itself
                // turns 0 into NULL.
                stmt.bindLong(1, value.getId());
                String _tmpCode = WeatherForecastDao.this.converter.officeCodeToText(value.getCode());
                if (_tmpCode == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmpCode);
                }
                // The time is stored as localDateTimeToText output; deleteOutdatedUpdates compares
                // this column as text against the cutoff it binds.
                String _tmpTime = WeatherForecastDao.this.converter.localDateTimeToText(value.getTime());
                if (_tmpTime == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmpTime);
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL whenever the bound id is 0, so a log built with id 0
                // does not write a literal 0 into the id column; OR ABORT makes a key clash throw
                // instead of replacing the existing row.
                return "INSERT OR ABORT INTO `WeatherForecastUpdateLog` (`id`,`code`,`time`) VALUES (nullif(?, 0),?,?)";
            }
        };
        // The cutoff is bound as text, so rows are chosen by string comparison; rows before the
        // cutoff date are removed only as far as the converter's date text sorts in calendar
        // order.
        __preparedStmtOfDeleteSrfQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WeatherForecastSrf WHERE date < ?";
                return _query;
            }
        };
        __preparedStmtOfDeleteTemperatureQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WeatherForecastTemperature WHERE date < ?";
                return _query;
            }
        };
        __preparedStmtOfDeleteWeekQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WeatherForecastWeek WHERE date < ?";
                return _query;
            }
        };
        __preparedStmtOfDeleteWeekTemperatureQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WeatherForecastWeekTemperature WHERE date < ?";
                return _query;
            }
        };
        // This statement compares the time column, not a date column, against the bound cutoff
        // text.
        __preparedStmtOfDeleteUpdateLogQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM WeatherForecastUpdateLog WHERE time < ?";
                return _query;
            }
        };
    }

    // Runs the inherited addAll inside a single database transaction.
    @Override
    public Object addAll(final OfficeCode code, final List<WeatherForecastSrf> srfs, final List<WeatherForecastTemperature> temperatures, final List<WeatherForecastWeek> weeks, final List<WeatherForecastWeekTemperature> temperatures2, Continuation<? super Unit> continuation) {
        // withTransaction opens a transaction, runs the block and commits when it returns
        // normally; a thrown exception rolls back every write made through this database inside
        // the block.
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(Continuation<? super Unit> __cont) {
                // WeatherForecastDao.super reaches the repository's own addAll; calling addAll on
                // this object here would dispatch back into this override and recurse without end.
                return WeatherForecastDao.super.addAll(code, srfs, temperatures, weeks, temperatures2, __cont);
            }
        }, continuation);
    }

    /**
     * Writes the whole list in one transaction, so a failure on any row leaves none of the list
     * stored; an empty list commits with nothing written.
     */
    @Override
    public Object insertAreas(final List<WeatherForecastSrf> srfs, Continuation<? super Unit> continuation) {
        // The true flag runs the callable as a transaction-bound write on Room's transaction
        // executor instead of the query executor.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Order matters: if insert throws, setTransactionSuccessful is skipped and
                // endTransaction in the finally block rolls the transaction back instead of
                // committing.
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    WeatherForecastDao.this.__insertionAdapterOfWeatherForecastSrf.insert(srfs);
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Stores WeatherForecastTemperature rows through their adapter, replacing any row that clashes
     * on a key, all inside one transaction.
     */
    @Override
    public Object insertForecasts(final List<WeatherForecastTemperature> temperatures, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    WeatherForecastDao.this.__insertionAdapterOfWeatherForecastTemperature.insert(temperatures);
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Writes the given WeatherForecastWeek list through the week adapter, as one transaction.
     */
    @Override
    public Object insertTemperatures(final List<WeatherForecastWeek> weeks, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    WeatherForecastDao.this.__insertionAdapterOfWeatherForecastWeek.insert(weeks);
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Writes the given WeatherForecastWeekTemperature list through that table's adapter, as one
     * transaction.
     */
    @Override
    public Object insertPrecipitations(final List<WeatherForecastWeekTemperature> temperatures, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    WeatherForecastDao.this.__insertionAdapterOfWeatherForecastWeekTemperature.insert(temperatures);
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Inserts a single log row; under OR ABORT a key clash throws out of call, which rolls the
     * transaction back and passes the error to the calling coroutine.
     */
    @Override
    public Object insertUpdate(final WeatherForecastUpdateLog update, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    WeatherForecastDao.this.__insertionAdapterOfWeatherForecastUpdateLog.insert(update);
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Removes WeatherForecastSrf rows dated before the given day; rows on the day itself stay
     * because the comparison is strict.
     */
    @Override
    public Object deleteOutdatedAreas(final LocalDate date, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                String _tmp;
                // acquire hands out the shared compiled statement, or a separate one while the
                // shared one is in use; it is bound before the transaction opens, and release in
                // finally returns it however the delete ends.
                SupportSQLiteStatement _stmt = WeatherForecastDao.this.__preparedStmtOfDeleteSrfQuery.acquire();
                _tmp = WeatherForecastDao.this.converter.localDateToText(date);
                // If the converter yields null, the cutoff is NULL; date < NULL is never true in
                // SQL, so such a call deletes nothing.
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, _tmp);
                }
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed; that count is
                    // dropped and the method reports only Unit.
                    _stmt.executeUpdateDelete();
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                    WeatherForecastDao.this.__preparedStmtOfDeleteSrfQuery.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Same steps as deleteOutdatedAreas, applied to the WeatherForecastTemperature table through
     * its own shared statement.
     */
    @Override
    public Object deleteOutdatedForecasts(final LocalDate date, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                String _tmp;
                SupportSQLiteStatement _stmt = WeatherForecastDao.this.__preparedStmtOfDeleteTemperatureQuery.acquire();
                _tmp = WeatherForecastDao.this.converter.localDateToText(date);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, _tmp);
                }
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                    WeatherForecastDao.this.__preparedStmtOfDeleteTemperatureQuery.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Uses the week temperature delete statement, so it prunes WeatherForecastWeekTemperature rows
     * dated before the cutoff.
     */
    @Override
    public Object deleteOutdatedTemperatures(final LocalDate date, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                String _tmp;
                SupportSQLiteStatement _stmt = WeatherForecastDao.this.__preparedStmtOfDeleteWeekTemperatureQuery.acquire();
                _tmp = WeatherForecastDao.this.converter.localDateToText(date);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, _tmp);
                }
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                    WeatherForecastDao.this.__preparedStmtOfDeleteWeekTemperatureQuery.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Uses the week delete statement, so it prunes WeatherForecastWeek rows dated before the
     * cutoff.
     */
    @Override
    public Object deleteOutdatedPrecipitations(final LocalDate date, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                String _tmp;
                SupportSQLiteStatement _stmt = WeatherForecastDao.this.__preparedStmtOfDeleteWeekQuery.acquire();
                _tmp = WeatherForecastDao.this.converter.localDateToText(date);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, _tmp);
                }
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                    WeatherForecastDao.this.__preparedStmtOfDeleteWeekQuery.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Binds the LocalDate through localDateToText and compares it with the time column, which
     * inserts fill from localDateTimeToText; the outcome is a plain string comparison between
     * those two texts.
     */
    @Override
    public Object deleteOutdatedUpdates(final LocalDate date, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                String _tmp;
                SupportSQLiteStatement _stmt = WeatherForecastDao.this.__preparedStmtOfDeleteUpdateLogQuery.acquire();
                _tmp = WeatherForecastDao.this.converter.localDateToText(date);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, _tmp);
                }
                WeatherForecastDao.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    WeatherForecastDao.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    WeatherForecastDao.this.__db.endTransaction();
                    WeatherForecastDao.this.__preparedStmtOfDeleteUpdateLogQuery.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Reads the newest update log row for the given office code, or null when that code has no
     * row.
     */
    @Override
    public Object createUpdate(final OfficeCode code, Continuation<? super WeatherForecastUpdateLog> continuation) {
        // ORDER BY time DESC LIMIT 1 picks the row with the greatest time text; the query comes
        // from Room's pool sized for one argument and is bound here, before the suspend work
        // starts.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WeatherForecastUpdateLog WHERE code = ? ORDER BY time DESC LIMIT 1", 1);
        String _tmp = this.converter.officeCodeToText(code);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        // false means a plain read: it runs on the query executor without opening a transaction.
        return CoroutinesRoom.execute(__db, false, new Callable<WeatherForecastUpdateLog>() {
            @Override
            public WeatherForecastUpdateLog call() {
                WeatherForecastUpdateLog _result = null;
                // The false and null arguments ask Room for no cursor copy and no cancellation
                // signal.
                Cursor _cursor = DBUtil.query(WeatherForecastDao.this.__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before the row is read;
                    // getColumnIndexOrThrow throws if a column is absent instead of reading a
                    // wrong index.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    // With no matching row, moveToFirst is false and _result stays null, which is
                    // what the caller receives.
                    if (_cursor.moveToFirst()) {
                        long _tmpId = _cursor.getLong(_cursorIndexOfId);
                        String _tmp = _cursor.getString(_cursorIndexOfCode);
                        OfficeCode _tmpCode = WeatherForecastDao.this.converter.toOfficeCode(_tmp);
                        String _tmp2 = _cursor.getString(_cursorIndexOfTime);
                        LocalDateTime _tmpTime = WeatherForecastDao.this.converter.parseLocalDateTime(_tmp2);
                        _result = new WeatherForecastUpdateLog(_tmpId, _tmpCode, _tmpTime);
                    }
                    return _result;
                } finally {
                    // The cursor is closed and the query released even when conversion throws;
                    // after release the pooled query may be handed out again, so this callable
                    // must not run twice.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Loads the Srf rows for one Class10Code whose date is any of the given dates, in ascending
     * date text order; dates with no stored row are simply absent from the result.
     */
    @Override
    public Object fetchAreas(final Class10Code code, final List<LocalDate> dates, Continuation<? super List<WeatherForecastSrf>> continuation) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM WeatherForecastSrf WHERE code = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND date IN (");
        // The IN list is sized at call time: e.g. three dates give "code = ? AND date IN (?,?,?)"
        // and an argument count of 4, so the SQL text differs for each list size.
        int _inputSize = dates.size();
        // With an empty list no placeholders are written; SQLite accepts an empty IN list and it
        // matches nothing, so the result is empty.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY date ASC");
        String _sql = _stringBuilder.toString();
        int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        String _tmp = this.converter.class10CodeToText(code);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        // Index 1 holds the code, so dates bind from index 2 in list order; dates [d1, d2, d3]
        // land at 2, 3 and 4, matching the placeholders.
        int _argIndex = 2;
        for (LocalDate _item : dates) {
            String _tmp2 = this.converter.localDateToText(_item);
            if (_tmp2 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _tmp2);
            }
            _argIndex++;
        }
        return CoroutinesRoom.execute(__db, false, new Callable<List<WeatherForecastSrf>>() {
            @Override
            public List<WeatherForecastSrf> call() {
                Cursor _cursor = DBUtil.query(WeatherForecastDao.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    int _cursorIndexOfWeatherCode = CursorUtil.getColumnIndexOrThrow(_cursor, "weatherCode");
                    int _cursorIndexOfPrecipitationProbability0 = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitationProbability0");
                    int _cursorIndexOfPrecipitationProbability1 = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitationProbability1");
                    int _cursorIndexOfPrecipitationProbability2 = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitationProbability2");
                    int _cursorIndexOfPrecipitationProbability3 = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitationProbability3");
                    // getCount presizes the result list to the number of returned rows.
                    List<WeatherForecastSrf> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmp = _cursor.getString(_cursorIndexOfCode);
                        Class10Code _tmpCode = WeatherForecastDao.this.converter.toClass10Code(_tmp);
                        String _tmp2 = _cursor.getString(_cursorIndexOfDate);
                        LocalDate _tmpDate2 = WeatherForecastDao.this.converter.parseLocalDate(_tmp2);
                        String _tmp3 = _cursor.getString(_cursorIndexOfWeatherCode);
                        ReportCode _tmpWeatherCode2 = WeatherForecastDao.this.converter.toReportCode(_tmp3);
                        // isNull is checked before getInt because getInt cannot report NULL;
                        // without the check a missing probability would read back as a number
                        // instead of null.
                        Integer _tmpPrecipitationProbability02 = _cursor.isNull(_cursorIndexOfPrecipitationProbability0) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPrecipitationProbability0));
                        NullableInt _tmpPrecipitationProbability03 = WeatherForecastDao.this.converter.intToNullableInt(_tmpPrecipitationProbability02);
                        Integer _tmpPrecipitationProbability12 = _cursor.isNull(_cursorIndexOfPrecipitationProbability1) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPrecipitationProbability1));
                        NullableInt _tmpPrecipitationProbability13 = WeatherForecastDao.this.converter.intToNullableInt(_tmpPrecipitationProbability12);
                        Integer _tmpPrecipitationProbability22 = _cursor.isNull(_cursorIndexOfPrecipitationProbability2) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPrecipitationProbability2));
                        NullableInt _tmpPrecipitationProbability23 = WeatherForecastDao.this.converter.intToNullableInt(_tmpPrecipitationProbability22);
                        Integer _tmpPrecipitationProbability32 = _cursor.isNull(_cursorIndexOfPrecipitationProbability3) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPrecipitationProbability3));
                        NullableInt _tmpPrecipitationProbability33 = WeatherForecastDao.this.converter.intToNullableInt(_tmpPrecipitationProbability32);
                        // Arguments follow the column order: code, date, weatherCode, then
                        // probabilities 0 through 3.
                        WeatherForecastSrf _item = new WeatherForecastSrf(_tmpCode, _tmpDate2, _tmpWeatherCode2, _tmpPrecipitationProbability03, _tmpPrecipitationProbability13, _tmpPrecipitationProbability23, _tmpPrecipitationProbability33);
                        _result.add(_item);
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
     * Same query shape as fetchAreas over WeatherForecastTemperature, keyed by a PointCode
     * converted with codeToText.
     */
    @Override
    public Object fetchForecasts(final PointCode code, final List<LocalDate> dates, Continuation<? super List<WeatherForecastTemperature>> continuation) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM WeatherForecastTemperature WHERE code = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND date IN (");
        int _inputSize = dates.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY date ASC");
        String _sql = _stringBuilder.toString();
        int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        String _tmp = this.converter.codeToText(code);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        int _argIndex = 2;
        for (LocalDate _item : dates) {
            String _tmp2 = this.converter.localDateToText(_item);
            if (_tmp2 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _tmp2);
            }
            _argIndex++;
        }
        return CoroutinesRoom.execute(__db, false, new Callable<List<WeatherForecastTemperature>>() {
            @Override
            public List<WeatherForecastTemperature> call() {
                Cursor _cursor = DBUtil.query(WeatherForecastDao.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    int _cursorIndexOfMin = CursorUtil.getColumnIndexOrThrow(_cursor, "min");
                    int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "max");
                    List<WeatherForecastTemperature> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmp = _cursor.getString(_cursorIndexOfCode);
                        PointCode _tmpCode = WeatherForecastDao.this.converter.toCode(_tmp);
                        String _tmp2 = _cursor.getString(_cursorIndexOfDate);
                        LocalDate _tmpDate2 = WeatherForecastDao.this.converter.parseLocalDate(_tmp2);
                        // min and max are read as Double only when not NULL, so
                        // doubleToTemperature receives null for a missing value rather than 0.0.
                        Double _tmpMin2 = _cursor.isNull(_cursorIndexOfMin) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfMin));
                        Temperature _tmpMin = WeatherForecastDao.this.converter.doubleToTemperature(_tmpMin2);
                        Double _tmpMax2 = _cursor.isNull(_cursorIndexOfMax) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfMax));
                        Temperature _tmpMax = WeatherForecastDao.this.converter.doubleToTemperature(_tmpMax2);
                        WeatherForecastTemperature _item = new WeatherForecastTemperature(_tmpCode, _tmpDate2, _tmpMin, _tmpMax);
                        _result.add(_item);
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
     * Reads WeatherForecastWeekTemperature rows for the point code and dates, with the same
     * placeholder building and NULL handling as fetchForecasts.
     */
    @Override
    public Object fetchTemperatures(final PointCode code, final List<LocalDate> dates, Continuation<? super List<WeatherForecastWeekTemperature>> continuation) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM WeatherForecastWeekTemperature WHERE code = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND date IN (");
        int _inputSize = dates.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY date ASC");
        String _sql = _stringBuilder.toString();
        int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        String _tmp = this.converter.codeToText(code);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        int _argIndex = 2;
        for (LocalDate _item : dates) {
            String _tmp2 = this.converter.localDateToText(_item);
            if (_tmp2 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _tmp2);
            }
            _argIndex++;
        }
        return CoroutinesRoom.execute(__db, false, new Callable<List<WeatherForecastWeekTemperature>>() {
            @Override
            public List<WeatherForecastWeekTemperature> call() {
                Cursor _cursor = DBUtil.query(WeatherForecastDao.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    int _cursorIndexOfMin = CursorUtil.getColumnIndexOrThrow(_cursor, "min");
                    int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "max");
                    List<WeatherForecastWeekTemperature> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmp = _cursor.getString(_cursorIndexOfCode);
                        PointCode _tmpCode = WeatherForecastDao.this.converter.toCode(_tmp);
                        String _tmp2 = _cursor.getString(_cursorIndexOfDate);
                        LocalDate _tmpDate2 = WeatherForecastDao.this.converter.parseLocalDate(_tmp2);
                        Double _tmpMin2 = _cursor.isNull(_cursorIndexOfMin) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfMin));
                        Temperature _tmpMin = WeatherForecastDao.this.converter.doubleToTemperature(_tmpMin2);
                        Double _tmpMax2 = _cursor.isNull(_cursorIndexOfMax) ? null : Double.valueOf(_cursor.getDouble(_cursorIndexOfMax));
                        Temperature _tmpMax = WeatherForecastDao.this.converter.doubleToTemperature(_tmpMax2);
                        WeatherForecastWeekTemperature _item = new WeatherForecastWeekTemperature(_tmpCode, _tmpDate2, _tmpMin, _tmpMax);
                        _result.add(_item);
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
     * Reads WeatherForecastWeek rows for the given WeekCode and dates; each row carries a single
     * precipitation probability.
     */
    @Override
    public Object fetchPrecipitations(final WeekCode code, final List<LocalDate> dates, Continuation<? super List<WeatherForecastWeek>> continuation) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM WeatherForecastWeek WHERE code = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND date IN (");
        int _inputSize = dates.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY date ASC");
        String _sql = _stringBuilder.toString();
        int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        String _tmp = this.converter.weekCodeToText(code);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        int _argIndex = 2;
        for (LocalDate _item : dates) {
            String _tmp2 = this.converter.localDateToText(_item);
            if (_tmp2 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _tmp2);
            }
            _argIndex++;
        }
        return CoroutinesRoom.execute(__db, false, new Callable<List<WeatherForecastWeek>>() {
            @Override
            public List<WeatherForecastWeek> call() {
                Cursor _cursor = DBUtil.query(WeatherForecastDao.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    int _cursorIndexOfWeatherCode = CursorUtil.getColumnIndexOrThrow(_cursor, "weatherCode");
                    int _cursorIndexOfPrecipitationProbability = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitationProbability");
                    List<WeatherForecastWeek> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmp = _cursor.getString(_cursorIndexOfCode);
                        WeekCode _tmpCode = WeatherForecastDao.this.converter.toWeekCode(_tmp);
                        String _tmp2 = _cursor.getString(_cursorIndexOfDate);
                        LocalDate _tmpDate2 = WeatherForecastDao.this.converter.parseLocalDate(_tmp2);
                        String _tmp3 = _cursor.getString(_cursorIndexOfWeatherCode);
                        ReportCode _tmpWeatherCode2 = WeatherForecastDao.this.converter.toReportCode(_tmp3);
                        // Same NULL check as the Srf read, for the single probability column.
                        Integer _tmpPrecipitationProbability2 = _cursor.isNull(_cursorIndexOfPrecipitationProbability) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfPrecipitationProbability));
                        NullableInt _tmpPrecipitationProbability3 = WeatherForecastDao.this.converter.intToNullableInt(_tmpPrecipitationProbability2);
                        WeatherForecastWeek _item = new WeatherForecastWeek(_tmpCode, _tmpDate2, _tmpWeatherCode2, _tmpPrecipitationProbability3);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Releasing returns the query to Room's pool; each fetch call acquires and
                    // binds its own query, so repeated calls never share one.
                    _statement.release();
                }
            }
        }, continuation);
    }
}
