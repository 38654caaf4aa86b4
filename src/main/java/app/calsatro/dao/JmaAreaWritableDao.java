/*
 * Writes the area tables of the database from suspend calls. Each insertX method hands its list to
 * the matching insertion adapter, whose bind method turns one entity into the parameters of a
 * fixed INSERT. Codes are converted to text by the shared converters field, and null strings go
 * through bindText. The private insert, delete and clear helpers all run on CoroutinesRoom.execute
 * and wrap their statement in an explicit begin, success and end sequence. truncateReplaceAll puts
 * the superclass's sequence inside withTransaction, so the inner per-table transactions join one
 * outer transaction.
 */
package app.calsatro.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.calsatro.converter.CalsatroConverter;
import app.calsatro.model.AreaCenter;
import app.calsatro.model.AreaClass10;
import app.calsatro.model.AreaClass15;
import app.calsatro.model.AreaClass20;
import app.calsatro.model.AreaForecast;
import app.calsatro.model.AreaForecastCalsatro;
import app.calsatro.model.AreaForecastWeek;
import app.calsatro.model.AreaForecastWeekRelation;
import app.calsatro.model.AreaOffice;
import app.calsatro.model.AreaUpdateLog;
import app.calsatro.model.PointCalsatro;
import app.calsatro.model.PointCalsatroFeature;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.threeten.bp.LocalDate;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements JmaAreaWritableRepository over the tables JmaAreaDatabase_Impl creates. Codes are
 * stored as the text CalsatroConverter makes, as AreaDaoImpl reads them back.
 */
public final class JmaAreaWritableDao extends JmaAreaWritableRepository {
  /**
   * Every adapter, shared statement and transaction here runs against this one database, which is
   * what lets truncateReplaceAll nest the helpers' transactions inside its own.
   */
  public final RoomDatabase __db;

  /**
   * One converter instance is read at bind time by every adapter below; field initialisers run
   * before the constructor body, so it exists before any adapter is built.
   */
  public final CalsatroConverter converters = new CalsatroConverter();

  /**
   * Each adapter owns one INSERT OR ABORT. When a row breaks a table constraint the statement
   * fails, insert() then never marks the transaction successful, and every row of that call is
   * rolled back.
   */
  private final EntityInsertionAdapter<AreaCenter> __insertionAdapterOfAreaCenter;
  private final EntityInsertionAdapter<AreaOffice> __insertionAdapterOfAreaOffice;
  private final EntityInsertionAdapter<AreaClass10> __insertionAdapterOfAreaClass10;
  private final EntityInsertionAdapter<AreaClass15> __insertionAdapterOfAreaClass15;
  private final EntityInsertionAdapter<AreaClass20> __insertionAdapterOfAreaClass20;
  private final EntityInsertionAdapter<AreaForecast> __insertionAdapterOfAreaForecast;
  private final EntityInsertionAdapter<AreaForecastCalsatro> __insertionAdapterOfAreaForecastCalsatro;
  private final EntityInsertionAdapter<AreaForecastWeek> __insertionAdapterOfAreaForecastWeek;
  private final EntityInsertionAdapter<AreaForecastWeekRelation> __insertionAdapterOfAreaForecastWeekRelation;
  private final EntityInsertionAdapter<PointCalsatro> __insertionAdapterOfPointCalsatro;
  private final EntityInsertionAdapter<AreaUpdateLog> __insertionAdapterOfAreaUpdateLog;

  /**
   * Compiled once and shared: delete() acquires it, binds the cutoff and releases it afterwards,
   * so the same DELETE is reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldRecords;

  /**
   * Only builds the adapters; their SQL is compiled when a statement is first acquired, not here.
   */
  public JmaAreaWritableDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAreaCenter = new EntityInsertionAdapter<AreaCenter>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaCenter` (`code`,`name`,`nameEn`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaCenter value) {
        // Parameter indexes follow the column order in createQuery; reordering one side without
        // the other writes values into the wrong columns.
        bindText(stmt, 1, converters.areaCodeToText(value.getCode()));
        bindText(stmt, 2, value.getName());
        bindText(stmt, 3, value.getNameEn());
      }
    };
    this.__insertionAdapterOfAreaOffice = new EntityInsertionAdapter<AreaOffice>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaOffice` (`code`,`name`,`nameEn`,`parentCode`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaOffice value) {
        bindText(stmt, 1, converters.officeCodeToText(value.getCode()));
        bindText(stmt, 2, value.getName());
        bindText(stmt, 3, value.getNameEn());
        // A parent code is always converted with the converter of the level above: an office
        // points to an area, a class10 to an office, a class15 to a class10 and a class20 to a
        // class15.
        bindText(stmt, 4, converters.areaCodeToText(value.getParentCode()));
      }
    };
    this.__insertionAdapterOfAreaClass10 = new EntityInsertionAdapter<AreaClass10>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaClass10` (`code`,`name`,`nameEn`,`parentCode`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaClass10 value) {
        bindText(stmt, 1, converters.class10CodeToText(value.getCode()));
        bindText(stmt, 2, value.getName());
        bindText(stmt, 3, value.getNameEn());
        bindText(stmt, 4, converters.officeCodeToText(value.getParentCode()));
      }
    };
    this.__insertionAdapterOfAreaClass15 = new EntityInsertionAdapter<AreaClass15>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaClass15` (`code`,`name`,`nameEn`,`parentCode`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaClass15 value) {
        bindText(stmt, 1, converters.class15CodeToText(value.getCode()));
        bindText(stmt, 2, value.getName());
        bindText(stmt, 3, value.getNameEn());
        bindText(stmt, 4, converters.class10CodeToText(value.getParentCode()));
      }
    };
    this.__insertionAdapterOfAreaClass20 = new EntityInsertionAdapter<AreaClass20>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaClass20` (`code`,`name`,`nameEn`,`parentCode`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaClass20 value) {
        bindText(stmt, 1, converters.class20CodeToText(value.getCode()));
        bindText(stmt, 2, value.getName());
        bindText(stmt, 3, value.getNameEn());
        bindText(stmt, 4, converters.class15CodeToText(value.getParentCode()));
      }
    };
    this.__insertionAdapterOfAreaForecast = new EntityInsertionAdapter<AreaForecast>(__db) {
      @Override
      protected String createQuery() {
        // No id column: a row is only the three codes, linking an office, a class10 area and a
        // class20 area.
        return "INSERT OR ABORT INTO `AreaForecast` (`officeCode`,`class10Code`,`class20Code`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaForecast value) {
        bindText(stmt, 1, converters.officeCodeToText(value.getOfficeCode()));
        bindText(stmt, 2, converters.class10CodeToText(value.getClass10Code()));
        bindText(stmt, 3, converters.class20CodeToText(value.getClass20Code()));
      }
    };
    // id 0 becomes NULL through nullif, so the AUTOINCREMENT key is assigned by the database.
    this.__insertionAdapterOfAreaForecastCalsatro = new EntityInsertionAdapter<AreaForecastCalsatro>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaForecastCalsatro` (`id`,`officeCode`,`class10Code`,`pointCalsatroCode`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaForecastCalsatro value) {
        // A non-zero id is written as given, so id 7 becomes key 7 and a second row with id 7
        // aborts the whole list.
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, converters.officeCodeToText(value.getOfficeCode()));
        bindText(stmt, 3, converters.class10CodeToText(value.getClass10Code()));
        bindText(stmt, 4, converters.codeToText(value.getPointCalsatroCode()));
      }
    };
    this.__insertionAdapterOfAreaForecastWeek = new EntityInsertionAdapter<AreaForecastWeek>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaForecastWeek` (`id`,`officeCode`,`srfCode`,`weekCode`,`pointCalsatroCode`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaForecastWeek value) {
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, converters.officeCodeToText(value.getOfficeCode()));
        // srfCode is converted by the class10 converter, so it is stored in the same text form as
        // the class10Code columns.
        bindText(stmt, 3, converters.class10CodeToText(value.getSrfCode()));
        bindText(stmt, 4, converters.weekCodeToText(value.getWeekCode()));
        bindText(stmt, 5, converters.codeToText(value.getPointCalsatroCode()));
      }
    };
    this.__insertionAdapterOfAreaForecastWeekRelation = new EntityInsertionAdapter<AreaForecastWeekRelation>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaForecastWeekRelation` (`class10Code`,`weekCode0`,`weekCode1`,`weekCode2`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaForecastWeekRelation value) {
        bindText(stmt, 1, converters.class10CodeToText(value.getClass10Code()));
        // Any of the three week codes may be null; bindText then stores SQL NULL in that column.
        bindText(stmt, 2, converters.weekCodeToText(value.getWeekCode0()));
        bindText(stmt, 3, converters.weekCodeToText(value.getWeekCode1()));
        bindText(stmt, 4, converters.weekCodeToText(value.getWeekCode2()));
      }
    };
    // The feature flags are stored as 0/1 in the eight feature_* columns.
    this.__insertionAdapterOfPointCalsatro = new EntityInsertionAdapter<PointCalsatro>(__db) {
      @Override
      protected String createQuery() {
        // Eighteen columns and eighteen placeholders; bind fills them in the same order, 1 to 18.
        return "INSERT OR ABORT INTO `PointCalsatro` (`code`,`class20Code`,`type`,`elements`,`name`,`nameKana`,`nameEn`,`latitude`,`longitude`,`altitude`,`feature_temperature`,`feature_precipitation`,`feature_wind`,`feature_windDirection`,`feature_sunDuration`,`feature_snow`,`feature_humidity`,`feature_pressure`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final PointCalsatro value) {
        bindText(stmt, 1, converters.codeToText(value.getCode()));
        bindText(stmt, 2, converters.class20CodeToText(value.getClass20Code()));
        bindText(stmt, 3, value.getType());
        bindText(stmt, 4, value.getElements());
        bindText(stmt, 5, value.getName());
        bindText(stmt, 6, value.getNameKana());
        bindText(stmt, 7, value.getNameEn());
        stmt.bindDouble(8, value.getLatitude());
        stmt.bindDouble(9, value.getLongitude());
        stmt.bindLong(10, value.getAltitude());
        // feature is dereferenced without a check, so a point whose feature is null fails here and
        // the whole list rolls back.
        final PointCalsatroFeature feature = value.getFeature();
        stmt.bindLong(11, feature.getTemperature() ? 1 : 0);
        stmt.bindLong(12, feature.getPrecipitation() ? 1 : 0);
        stmt.bindLong(13, feature.getWind() ? 1 : 0);
        stmt.bindLong(14, feature.getWindDirection() ? 1 : 0);
        stmt.bindLong(15, feature.getSunDuration() ? 1 : 0);
        stmt.bindLong(16, feature.getSnow() ? 1 : 0);
        stmt.bindLong(17, feature.getHumidity() ? 1 : 0);
        stmt.bindLong(18, feature.getPressure() ? 1 : 0);
      }
    };
    this.__insertionAdapterOfAreaUpdateLog = new EntityInsertionAdapter<AreaUpdateLog>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `AreaUpdateLog` (`id`,`time`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AreaUpdateLog value) {
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, converters.localDateTimeToText(value.getTime()));
      }
    };
    // time holds date-time text, so a date cutoff compares as text: rows of the cutoff day stay.
    this.__preparedStmtOfDeleteOldRecords = new SharedSQLiteStatement(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM AreaUpdateLog WHERE time < ?";
      }
    };
  }

  /**
   * bindString does not take null, so a null value is bound with bindNull and the column gets SQL
   * NULL; every text parameter in this class passes through here.
   */
  private static void bindText(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Inserts every item in one transaction on Room's transaction executor; one failing row rolls
   * back the whole list.
   */
  private <T> Object insert(final EntityInsertionAdapter<T> adapter, final Iterable<? extends T> items,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The order matters: begin before any row, mark success only after the last one, end in
        // finally. An exception from any row skips setTransactionSuccessful, so endTransaction
        // rolls the whole list back.
        __db.beginTransaction();
        try {
          // The adapter acquires its statement once, binds and executes it per item, then releases
          // it; an empty list inserts nothing and commits an empty transaction.
          adapter.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Runs one DELETE statement; cutoff, when given, is bound as its only argument (an unbound one
   * reads as NULL and matches nothing).
   */
  private Object delete(final SharedSQLiteStatement statement, final LocalDate cutoff,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // Parameters are bound before the transaction opens; the clear() statements take none, so
        // they always come with a null cutoff.
        final SupportSQLiteStatement stmt = statement.acquire();
        if (cutoff != null) {
          stmt.bindString(1, converters.localDateToText(cutoff));
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the count of deleted rows, which is not used here;
          // deleting nothing still counts as success.
          stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released in finally, so the shared statement is handed back even when the delete
          // throws.
          statement.release(stmt);
        }
      }
    }, continuation);
  }

  /**
   * Each call builds a new statement for the given table, quoted in backticks and with no WHERE,
   * so every row of that table goes; the callers below pass fixed table names.
   */
  private Object clear(final String table, final Continuation<? super Unit> continuation) {
    return delete(new SharedSQLiteStatement(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `" + table + "`";
      }
    }, null, continuation);
  }

  @Override
  public Object insertCenters(final List<AreaCenter> centers, final Continuation<? super Unit> continuation) {
    // Every insertX below only routes its list to insert() with its own adapter, so all of them
    // share the same transaction and rollback behaviour.
    return insert(__insertionAdapterOfAreaCenter, centers, continuation);
  }

  @Override
  public Object insertOffices(final List<AreaOffice> offices, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfAreaOffice, offices, continuation);
  }

  @Override
  public Object insertClass10s(final List<AreaClass10> class10s, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfAreaClass10, class10s, continuation);
  }

  @Override
  public Object insertClass15s(final List<AreaClass15> class15s, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfAreaClass15, class15s, continuation);
  }

  @Override
  public Object insertClass20s(final List<AreaClass20> class20s, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfAreaClass20, class20s, continuation);
  }

  @Override
  public Object insertAreaForecasts(final List<AreaForecast> areaForecasts, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfAreaForecast, areaForecasts, continuation);
  }

  @Override
  public Object insertAreaForecastCalsatros(final List<AreaForecastCalsatro> areaForecastCalsatro, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfAreaForecastCalsatro, areaForecastCalsatro, continuation);
  }

  @Override
  public Object insertAreaForecastWeeks(final List<AreaForecastWeek> areaForecastWeeks, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfAreaForecastWeek, areaForecastWeeks, continuation);
  }

  @Override
  public Object insertAreaForecastWeekRelations(final List<AreaForecastWeekRelation> areaForecastWeekRelations, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfAreaForecastWeekRelation, areaForecastWeekRelations, continuation);
  }

  @Override
  public Object insertPointCalsatros(final List<PointCalsatro> pointCalsatro, final Continuation<? super Unit> continuation) {
    return insert(__insertionAdapterOfPointCalsatro, pointCalsatro, continuation);
  }

  @Override
  public Object insertUpdateTime(final AreaUpdateLog areaUpdateLog, final Continuation<? super Unit> continuation) {
    // The single log row is wrapped in a list to reuse insert(); with id 0 the database assigns
    // its key.
    return insert(__insertionAdapterOfAreaUpdateLog, java.util.Collections.singletonList(areaUpdateLog), continuation);
  }

  @Override
  public Object deleteOldRecords(final LocalDate time, final Continuation<? super Unit> continuation) {
    // Reuses the one shared DELETE statement; each call binds its own cutoff before running it.
    return delete(__preparedStmtOfDeleteOldRecords, time, continuation);
  }

  @Override
  public Object clearCenters(final Continuation<? super Unit> continuation) {
    // Each clear empties one table in its own transaction, so clearing several tables in turn
    // commits them one by one unless a surrounding withTransaction joins them.
    return clear("AreaCenter", continuation);
  }

  @Override
  public Object clearOffices(final Continuation<? super Unit> continuation) {
    return clear("AreaOffice", continuation);
  }

  @Override
  public Object clearClass10s(final Continuation<? super Unit> continuation) {
    return clear("AreaClass10", continuation);
  }

  @Override
  public Object clearClass15s(final Continuation<? super Unit> continuation) {
    return clear("AreaClass15", continuation);
  }

  @Override
  public Object clearClass20s(final Continuation<? super Unit> continuation) {
    return clear("AreaClass20", continuation);
  }

  @Override
  public Object clearAreaForecasts(final Continuation<? super Unit> continuation) {
    return clear("AreaForecast", continuation);
  }

  @Override
  public Object clearAreaForecastCalsatros(final Continuation<? super Unit> continuation) {
    return clear("AreaForecastCalsatro", continuation);
  }

  @Override
  public Object clearAreaForecastWeeks(final Continuation<? super Unit> continuation) {
    return clear("AreaForecastWeek", continuation);
  }

  @Override
  public Object clearAreaForecastWeekRelations(final Continuation<? super Unit> continuation) {
    return clear("AreaForecastWeekRelation", continuation);
  }

  @Override
  public Object clearPointCalsatros(final Continuation<? super Unit> continuation) {
    return clear("PointCalsatro", continuation);
  }

  // Runs the inherited truncateReplaceAll inside one database transaction.
  @Override
  public Object truncateReplaceAll(final List<AreaCenter> centers, final List<AreaOffice> offices,
      final List<AreaClass10> class10s, final List<AreaClass15> class15s,
      final List<AreaClass20> class20s, final List<AreaForecast> areaForecasts,
      final List<AreaForecastCalsatro> areaForecastCalsatro, final List<AreaForecastWeek> areaForecastWeeks,
      final List<AreaForecastWeekRelation> areaForecastWeekRelations, final List<PointCalsatro> pointCalsatro,
      final Continuation<? super Unit> continuation) {
    // withTransaction opens the outer transaction, and the inner CoroutinesRoom.execute calls with
    // their beginTransaction nest inside it. Nothing commits until the block returns, and a
    // failure in any step rolls back every table.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Unit> __cont) {
        // The qualified super call reaches the inherited body; an unqualified call would re-enter
        // this override and open transactions without end.
        return JmaAreaWritableDao.super.truncateReplaceAll(centers, offices, class10s, class15s,
            class20s, areaForecasts, areaForecastCalsatro, areaForecastWeeks,
            areaForecastWeekRelations, pointCalsatro, __cont);
      }
    }, continuation);
  }
}
