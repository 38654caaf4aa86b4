/*
 * Implements the Room database for forecast data. It defines seven tables: two update logs keyed
 * by an autoincrement id, and five data tables keyed by code and date. It also hands out two
 * repository objects bound to this database. Room opens the file through createOpenHelper, whose
 * RoomOpenHelper calls the nested delegate to create, drop, validate and open the schema. onOpen
 * stores the live SQLite handle in mDatabase and starts the invalidation tracker, which watches
 * the same seven tables. Repositories are built on first request and cached in volatile fields, so
 * callers share one instance per database object.
 */
package jp.valvolix.weathernow.jma.database;

import app.calsatro.dao.CalsatroDao;
import app.calsatro.dao.CalsatroRepository;
import app.calsatro.dao.WeatherForecastDao;
import app.calsatro.dao.WeatherForecastRepository;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.room.DatabaseConfiguration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class JmaForecastDatabase_Impl extends JmaForecastDatabase {

    /**
     * volatile is needed for the double-checked locking in getForecastDao. Without it, a thread
     * skipping the lock could see a reference to a half-built CalsatroDao.
     */
    public volatile CalsatroRepository forecastDao;

    /**
     * Cached WeatherForecastDao returned by getForecastTimeDao; volatile for the same
     * double-checked locking as forecastDao.
     */
    public volatile WeatherForecastRepository forecastTimeDao;

    /**
     * Delegate that RoomOpenHelper calls at each stage of opening the file; the version passed in
     * (1 from createOpenHelper) is the schema version it reports.
     */
    class OpenHelperDelegate extends RoomOpenHelper.Delegate {
        OpenHelperDelegate(int version) {
            super(version);
        }

        @Override // RoomOpenHelper.Delegate
        public void createAllTables(SupportSQLiteDatabase db) {
            // IF NOT EXISTS lets this run against a file that already holds some of the tables
            // without failing. Both update-log tables share one shape: an autoincrement id plus
            // non-null code and time text.
            db.execSQL("CREATE TABLE IF NOT EXISTS `CalsatroUpdateLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `time` TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `WeatherForecastUpdateLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `time` TEXT NOT NULL)");
            // Every measurement column is nullable, so an absent reading is stored as NULL. The
            // composite key (code, date) allows one row per code per date, and a second insert
            // with the same pair conflicts.
            db.execSQL("CREATE TABLE IF NOT EXISTS `Calsatro` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `pressure` REAL, `normalPressure` REAL, `temperature` REAL, `humidity` REAL, `snow` REAL, `snow1h` REAL, `snow6h` REAL, `snow12h` REAL, `snow24h` REAL, `sun10m` REAL, `sun1h` REAL, `precipitation10m` REAL, `precipitation1h` REAL, `precipitation3h` REAL, `precipitation24h` REAL, `wind` REAL, `wind_direction` TEXT, PRIMARY KEY(`code`, `date`))");
            // Unlike Calsatro, weatherCode and the four precipitation probabilities are NOT NULL,
            // so every row must carry all of them.
            db.execSQL("CREATE TABLE IF NOT EXISTS `WeatherForecastSrf` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `weatherCode` TEXT NOT NULL, `precipitationProbability0` INTEGER NOT NULL, `precipitationProbability1` INTEGER NOT NULL, `precipitationProbability2` INTEGER NOT NULL, `precipitationProbability3` INTEGER NOT NULL, PRIMARY KEY(`code`, `date`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `WeatherForecastTemperature` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `min` REAL, `max` REAL, PRIMARY KEY(`code`, `date`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `WeatherForecastWeek` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `weatherCode` TEXT NOT NULL, `precipitationProbability` INTEGER NOT NULL, PRIMARY KEY(`code`, `date`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `WeatherForecastWeekTemperature` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `min` REAL, `max` REAL, PRIMARY KEY(`code`, `date`))");
            // The master table holds a single row with id 42, and INSERT OR REPLACE overwrites it
            // on each call instead of adding a second row. The hash written here is the same first
            // string passed to RoomOpenHelper in createOpenHelper.
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '35685b8779ebdfd7eb2cb2d048b720f0')");
        }

        @Override // RoomOpenHelper.Delegate
        public void dropAllTables(SupportSQLiteDatabase db) {
            // Drops the seven data tables in the order they were created; room_master_table is
            // left in place.
            db.execSQL("DROP TABLE IF EXISTS `CalsatroUpdateLog`");
            db.execSQL("DROP TABLE IF EXISTS `WeatherForecastUpdateLog`");
            db.execSQL("DROP TABLE IF EXISTS `Calsatro`");
            db.execSQL("DROP TABLE IF EXISTS `WeatherForecastSrf`");
            db.execSQL("DROP TABLE IF EXISTS `WeatherForecastTemperature`");
            db.execSQL("DROP TABLE IF EXISTS `WeatherForecastWeek`");
            db.execSQL("DROP TABLE IF EXISTS `WeatherForecastWeekTemperature`");
            // The callback loops run only when mCallbacks is non-null. The size is read once before the
            // loop starts.
            if (JmaForecastDatabase_Impl.this.mCallbacks != null) {
                int size = JmaForecastDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) JmaForecastDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                }
            }
        }

        @Override // RoomOpenHelper.Delegate
        public void onCreate(SupportSQLiteDatabase db) {
            // Creation callbacks run only when mCallbacks is non-null, each receiving the same db
            // handle in list order.
            if (JmaForecastDatabase_Impl.this.mCallbacks != null) {
                int size = JmaForecastDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) JmaForecastDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                }
            }
        }

        @Override // RoomOpenHelper.Delegate
        public void onOpen(SupportSQLiteDatabase db) {
            // mDatabase is assigned before internalInitInvalidationTracker(db) and before the callbacks run.
            JmaForecastDatabase_Impl.this.mDatabase = db;
            // The tracker is initialised before the onOpen callbacks, so it is ready by the time
            // any callback runs.
            JmaForecastDatabase_Impl.this.internalInitInvalidationTracker(db);
            if (JmaForecastDatabase_Impl.this.mCallbacks != null) {
                int size = JmaForecastDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) JmaForecastDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                }
            }
        }

        @Override // RoomOpenHelper.Delegate
        public void onPostMigrate(SupportSQLiteDatabase db) {
        }

        @Override // RoomOpenHelper.Delegate
        public void onPreMigrate(SupportSQLiteDatabase db) {
            // Removes full-text-search sync triggers before migration steps run; the seven tables
            // created above are ordinary tables.
            DBUtil.dropFtsSyncTriggers(db);
        }

        @Override // RoomOpenHelper.Delegate
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // The initial capacity equals the column count. The Calsatro map below uses 19: code,
            // date and 17 measurement columns.
            HashMap hashMap = new HashMap(3);
            // Column arguments are name, SQL type, not-null flag and primary-key position, where 0
            // means the column is not in the key; here id is the sole key column at position 1.
            hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            hashMap.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, 1));
            hashMap.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
            TableInfo expected = new TableInfo("CalsatroUpdateLog", hashMap, new HashSet(0), new HashSet(0));
            TableInfo found = TableInfo.read(db, "CalsatroUpdateLog");
            // Checking stops at the first table whose on-disk shape differs. The result then
            // carries false and a message with both shapes, and later tables are not read.
            if (!expected.equals(found)) {
                return new RoomOpenHelper.ValidationResult(false, "CalsatroUpdateLog(jp.valvolix.weathernow.jma.model.CalsatroUpdateLog).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
            HashMap hashMap2 = new HashMap(3);
            hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            hashMap2.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, 1));
            hashMap2.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
            TableInfo expected2 = new TableInfo("WeatherForecastUpdateLog", hashMap2, new HashSet(0), new HashSet(0));
            TableInfo found2 = TableInfo.read(db, "WeatherForecastUpdateLog");
            if (!expected2.equals(found2)) {
                return new RoomOpenHelper.ValidationResult(false, "WeatherForecastUpdateLog(jp.valvolix.weathernow.jma.model.WeatherForecastUpdateLog).\n Expected:\n" + expected2 + "\n Found:\n" + found2);
            }
            // code and date take key positions 1 and 2, matching PRIMARY KEY(code, date). If a
            // file had the key reversed, or a measurement column declared NOT NULL, expected3
            // would differ from found3 and validation would fail here.
            HashMap hashMap3 = new HashMap(19);
            hashMap3.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
            hashMap3.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
            hashMap3.put("pressure", new TableInfo.Column("pressure", "REAL", false, 0, null, 1));
            hashMap3.put("normalPressure", new TableInfo.Column("normalPressure", "REAL", false, 0, null, 1));
            hashMap3.put("temperature", new TableInfo.Column("temperature", "REAL", false, 0, null, 1));
            hashMap3.put("humidity", new TableInfo.Column("humidity", "REAL", false, 0, null, 1));
            hashMap3.put("snow", new TableInfo.Column("snow", "REAL", false, 0, null, 1));
            hashMap3.put("snow1h", new TableInfo.Column("snow1h", "REAL", false, 0, null, 1));
            hashMap3.put("snow6h", new TableInfo.Column("snow6h", "REAL", false, 0, null, 1));
            hashMap3.put("snow12h", new TableInfo.Column("snow12h", "REAL", false, 0, null, 1));
            hashMap3.put("snow24h", new TableInfo.Column("snow24h", "REAL", false, 0, null, 1));
            hashMap3.put("sun10m", new TableInfo.Column("sun10m", "REAL", false, 0, null, 1));
            hashMap3.put("sun1h", new TableInfo.Column("sun1h", "REAL", false, 0, null, 1));
            hashMap3.put("precipitation10m", new TableInfo.Column("precipitation10m", "REAL", false, 0, null, 1));
            hashMap3.put("precipitation1h", new TableInfo.Column("precipitation1h", "REAL", false, 0, null, 1));
            hashMap3.put("precipitation3h", new TableInfo.Column("precipitation3h", "REAL", false, 0, null, 1));
            hashMap3.put("precipitation24h", new TableInfo.Column("precipitation24h", "REAL", false, 0, null, 1));
            hashMap3.put("wind", new TableInfo.Column("wind", "REAL", false, 0, null, 1));
            hashMap3.put("wind_direction", new TableInfo.Column("wind_direction", "TEXT", false, 0, null, 1));
            TableInfo expected3 = new TableInfo("Calsatro", hashMap3, new HashSet(0), new HashSet(0));
            TableInfo found3 = TableInfo.read(db, "Calsatro");
            if (!expected3.equals(found3)) {
                return new RoomOpenHelper.ValidationResult(false, "Calsatro(jp.valvolix.weathernow.jma.model.Calsatro).\n Expected:\n" + expected3 + "\n Found:\n" + found3);
            }
            // The key pair, weatherCode and the four probabilities are all declared not-null,
            // mirroring the CREATE statement.
            HashMap hashMap4 = new HashMap(7);
            hashMap4.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
            hashMap4.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
            hashMap4.put("weatherCode", new TableInfo.Column("weatherCode", "TEXT", true, 0, null, 1));
            hashMap4.put("precipitationProbability0", new TableInfo.Column("precipitationProbability0", "INTEGER", true, 0, null, 1));
            hashMap4.put("precipitationProbability1", new TableInfo.Column("precipitationProbability1", "INTEGER", true, 0, null, 1));
            hashMap4.put("precipitationProbability2", new TableInfo.Column("precipitationProbability2", "INTEGER", true, 0, null, 1));
            hashMap4.put("precipitationProbability3", new TableInfo.Column("precipitationProbability3", "INTEGER", true, 0, null, 1));
            TableInfo expected4 = new TableInfo("WeatherForecastSrf", hashMap4, new HashSet(0), new HashSet(0));
            TableInfo found4 = TableInfo.read(db, "WeatherForecastSrf");
            if (!expected4.equals(found4)) {
                return new RoomOpenHelper.ValidationResult(false, "WeatherForecastSrf(jp.valvolix.weathernow.jma.model.WeatherForecastSrf).\n Expected:\n" + expected4 + "\n Found:\n" + found4);
            }
            // The daily and weekly temperature tables are validated with identical column sets;
            // only the table name differs.
            HashMap hashMap5 = new HashMap(4);
            hashMap5.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
            hashMap5.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
            hashMap5.put("min", new TableInfo.Column("min", "REAL", false, 0, null, 1));
            hashMap5.put("max", new TableInfo.Column("max", "REAL", false, 0, null, 1));
            TableInfo expected5 = new TableInfo("WeatherForecastTemperature", hashMap5, new HashSet(0), new HashSet(0));
            TableInfo found5 = TableInfo.read(db, "WeatherForecastTemperature");
            if (!expected5.equals(found5)) {
                return new RoomOpenHelper.ValidationResult(false, "WeatherForecastTemperature(jp.valvolix.weathernow.jma.model.WeatherForecastTemperature).\n Expected:\n" + expected5 + "\n Found:\n" + found5);
            }
            HashMap hashMap6 = new HashMap(4);
            hashMap6.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
            hashMap6.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
            hashMap6.put("weatherCode", new TableInfo.Column("weatherCode", "TEXT", true, 0, null, 1));
            hashMap6.put("precipitationProbability", new TableInfo.Column("precipitationProbability", "INTEGER", true, 0, null, 1));
            TableInfo expected6 = new TableInfo("WeatherForecastWeek", hashMap6, new HashSet(0), new HashSet(0));
            TableInfo found6 = TableInfo.read(db, "WeatherForecastWeek");
            if (!expected6.equals(found6)) {
                return new RoomOpenHelper.ValidationResult(false, "WeatherForecastWeek(jp.valvolix.weathernow.jma.model.WeatherForecastWeek).\n Expected:\n" + expected6 + "\n Found:\n" + found6);
            }
            HashMap hashMap7 = new HashMap(4);
            hashMap7.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
            hashMap7.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, 1));
            hashMap7.put("min", new TableInfo.Column("min", "REAL", false, 0, null, 1));
            hashMap7.put("max", new TableInfo.Column("max", "REAL", false, 0, null, 1));
            TableInfo expected7 = new TableInfo("WeatherForecastWeekTemperature", hashMap7, new HashSet(0), new HashSet(0));
            TableInfo found7 = TableInfo.read(db, "WeatherForecastWeekTemperature");
            if (!expected7.equals(found7)) {
                return new RoomOpenHelper.ValidationResult(false, "WeatherForecastWeekTemperature(jp.valvolix.weathernow.jma.model.WeatherForecastWeekTemperature).\n Expected:\n" + expected7 + "\n Found:\n" + found7);
            }
            // Reached only when all seven tables match.
            return new RoomOpenHelper.ValidationResult(true, null);
        }
    }

    @Override // RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the same seven tables that createAllTables makes, without room_master_table. The
        // two empty maps supply no shadow-table or view mappings.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "CalsatroUpdateLog", "WeatherForecastUpdateLog", "Calsatro", "WeatherForecastSrf", "WeatherForecastTemperature", "WeatherForecastWeek", "WeatherForecastWeekTemperature");
    }

    @Override // RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first string equals the hash createAllTables writes to room_master_table, and
        // RoomOpenHelper checks it when the file is opened.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new OpenHelperDelegate(1), "35685b8779ebdfd7eb2cb2d048b720f0", "c8bd70b50f397bc82a5d62ebb4644856");
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        configBuilder.name(configuration.name);
        // The RoomOpenHelper becomes the SQLite callback, so create, upgrade and open events on
        // the file are routed into OpenHelperDelegate.
        configBuilder.callback(openHelper);
        // The actual helper comes from the factory in the configuration, so the SQLite backend is
        // chosen by whoever built that configuration.
        return configuration.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override // jp.valvolix.weathernow.jma.database.JmaForecastDatabase
    public CalsatroRepository getForecastDao() {
        CalsatroRepository calsatroRepository;
        // Fast path without locking once the repository exists.
        if (this.forecastDao != null) {
            return this.forecastDao;
        }
        synchronized (this) {
            // Re-checked under the lock because another thread may have created it between the
            // first check and entering synchronized. Both getters lock on this, so they also wait
            // on each other.
            if (this.forecastDao == null) {
                this.forecastDao = new CalsatroDao(this);
            }
            // Read into a local inside the lock so the returned value is the one seen there.
            calsatroRepository = this.forecastDao;
        }
        return calsatroRepository;
    }

    @Override // jp.valvolix.weathernow.jma.database.JmaForecastDatabase
    public WeatherForecastRepository getForecastTimeDao() {
        WeatherForecastRepository weatherForecastRepository;
        if (this.forecastTimeDao != null) {
            return this.forecastTimeDao;
        }
        synchronized (this) {
            // Same double-checked pattern as getForecastDao, producing a WeatherForecastDao.
            if (this.forecastTimeDao == null) {
                this.forecastTimeDao = new WeatherForecastDao(this);
            }
            weatherForecastRepository = this.forecastTimeDao;
        }
        return weatherForecastRepository;
    }

    /**
     * Empties every table in one transaction, as Room's generated databases do.
     */
    @Override
    public void clearAllTables() {
        // Fails on the main thread unless the database was built to allow main-thread queries; the
        // deletes, checkpoint and VACUUM below block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven deletes share one transaction. If any throws, setTransactionSuccessful is
            // skipped and endTransaction rolls every delete back.
            super.beginTransaction();
            // DELETE keeps the table definitions and room_master_table, so the schema still
            // validates on the next open.
            _db.execSQL("DELETE FROM `CalsatroUpdateLog`");
            _db.execSQL("DELETE FROM `WeatherForecastUpdateLog`");
            _db.execSQL("DELETE FROM `Calsatro`");
            _db.execSQL("DELETE FROM `WeatherForecastSrf`");
            _db.execSQL("DELETE FROM `WeatherForecastTemperature`");
            _db.execSQL("DELETE FROM `WeatherForecastWeek`");
            _db.execSQL("DELETE FROM `WeatherForecastWeekTemperature`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, so the transaction never stays open.
            super.endTransaction();
            // The full checkpoint copies write-ahead log pages into the main file; the cursor is
            // closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. It runs only when no outer transaction
            // is still open, so a caller that wrapped clearAllTables in its own transaction skips
            // it.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
