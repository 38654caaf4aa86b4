/*
 * Sets up the Room database for area codes, forecast relations and observation points.
 * createOpenHelper wraps a RoomOpenHelper delegate with the schema steps: it creates the eleven
 * tables plus room_master_table, drops them on a destructive migration, passes create and open
 * events to registered callbacks, and compares each live table's shape with an expected TableInfo.
 * createInvalidationTracker names the same eleven tables so that writes to them can reach
 * observers, and clearAllTables empties that same set. The two getters each build one DAO lazily,
 * passing it this database. Both lock on this instance, so concurrent callers get a single object
 * per type.
 */
package jp.valvolix.weathernow.jma.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.room.DatabaseConfiguration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.calsatro.dao.CalsatroDataSource;
import app.calsatro.dao.AreaDaoImpl;
import app.calsatro.dao.JmaAreaWritableDao;
import app.calsatro.dao.JmaAreaWritableRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes the eleven area and point tables, checks their shape when the database opens, and
 * hands out one lazily created instance each of AreaDaoImpl and JmaAreaWritableDao.
 */
public final class JmaAreaDatabase_Impl extends JmaAreaDatabase {

    /**
     * Holds the AreaDaoImpl built by getAreaInfoDao and is null until the first call. Because it
     * is volatile, the unlocked null check in that getter sees a fully constructed object even
     * when another thread wrote it.
     */
    public volatile CalsatroDataSource cachedAreaDao;

    /**
     * Plays the same role as cachedAreaDao, but for getAreaDao: null until first use, then the
     * JmaAreaWritableDao that later calls return.
     */
    public volatile JmaAreaWritableRepository cachedWritableDao;

    /**
     * The returned tracker records changes per table name, so a query observing a table such as
     * AreaForecast can be re-run after a write to it.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so no shadow tables and no views are declared. The eleven names
        // after them must list the same tables that createAllTables creates and dropAllTables drops.
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewsMap = new HashMap<String, Set<String>>(0);
        // The tracker does not know any table left out of this list. Adding a table to
        // createAllTables therefore also means adding its name here, in dropAllTables and in
        // clearAllTables.
        return new InvalidationTracker(this, shadowTablesMap, viewsMap, "AreaUpdateLog", "AreaCenter",
                "AreaOffice", "AreaClass10", "AreaClass15", "AreaClass20", "AreaForecast",
                "AreaForecastCalsatro", "AreaForecastWeek", "AreaForecastWeekRelation", "PointCalsatro");
    }

    /**
     * Builds the helper Room uses for its connections. The anonymous delegate below holds all
     * knowledge of the schema, and RoomOpenHelper calls its methods as the file is created,
     * upgraded or opened.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // Version 1 is given to the delegate. The first string after the delegate is the identity
        // hash that RoomOpenHelper compares with the row in room_master_table; it is the same
        // literal that createAllTables writes, so a newly created file carries the hash checked on
        // its next open.
        final RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // This runs when the file is first created, and again after dropAllTables during a
                // destructive migration. IF NOT EXISTS leaves any existing table of the same name
                // untouched with its old columns, and onValidateSchema then catches that
                // difference.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaUpdateLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` TEXT NOT NULL)");
                // AreaCenter is the only code-keyed table without parentCode. AreaOffice and the
                // three AreaClass tables share the four-column shape code, name, nameEn,
                // parentCode, with code as their single primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaCenter` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaOffice` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `parentCode` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaClass10` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `parentCode` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaClass15` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `parentCode` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaClass20` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `parentCode` TEXT NOT NULL, PRIMARY KEY(`code`))");
                // The key is the pair (officeCode, class10Code). One office can hold many class10
                // codes, and one class10 code can appear under several offices, but each pair can
                // appear only once. class20Code is the only column in this table that may be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaForecast` (`officeCode` TEXT NOT NULL, `class10Code` TEXT NOT NULL, `class20Code` TEXT, PRIMARY KEY(`officeCode`, `class10Code`))");
                // AreaUpdateLog, AreaForecastCalsatro and AreaForecastWeek use an AUTOINCREMENT id
                // as their only key, so repeated code combinations are stored as separate rows.
                // AreaForecast, AreaForecastWeekRelation and the code-keyed tables key on their
                // codes, so a plain INSERT of a second row with the same key is rejected.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaForecastCalsatro` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `officeCode` TEXT NOT NULL, `class10Code` TEXT NOT NULL, `pointCalsatroCode` TEXT NOT NULL)");
                // No table declares a foreign key, so SQLite never checks codes such as
                // pointCalsatroCode here against PointCalsatro.code. Keeping the tables consistent
                // with each other is left to the code that writes them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaForecastWeek` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `officeCode` TEXT NOT NULL, `srfCode` TEXT NOT NULL, `weekCode` TEXT NOT NULL, `pointCalsatroCode` TEXT NOT NULL)");
                // weekCode0 is required, while weekCode1 and weekCode2 may be NULL, so each row
                // carries one to three week codes. class10Code alone is the key, which allows at
                // most one row per class10Code.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AreaForecastWeekRelation` (`class10Code` TEXT NOT NULL, `weekCode0` TEXT NOT NULL, `weekCode1` TEXT, `weekCode2` TEXT, PRIMARY KEY(`class10Code`))");
                // PointCalsatro has 18 columns. latitude and longitude are stored as REAL, and
                // altitude and the eight feature_ columns as INTEGER. Every column is NOT NULL, so
                // each insert must supply all of them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PointCalsatro` (`code` TEXT NOT NULL, `class20Code` TEXT NOT NULL, `type` TEXT NOT NULL, `elements` TEXT NOT NULL, `name` TEXT NOT NULL, `nameKana` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` INTEGER NOT NULL, `feature_temperature` INTEGER NOT NULL, `feature_precipitation` INTEGER NOT NULL, `feature_wind` INTEGER NOT NULL, `feature_windDirection` INTEGER NOT NULL, `feature_sunDuration` INTEGER NOT NULL, `feature_snow` INTEGER NOT NULL, `feature_humidity` INTEGER NOT NULL, `feature_pressure` INTEGER NOT NULL, PRIMARY KEY(`code`))");
                // room_master_table is created alongside the data tables. It is not in the tracker
                // list and is not emptied by clearAllTables, so the stored hash survives a clear.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single row for that id. Running
                // createAllTables again after a destructive migration overwrites the hash instead
                // of adding a second row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '68000dc775a4aed6966ff7dd37a8ae86')");
            }

            // Room calls this when it falls back to a destructive migration, and createAllTables
            // then rebuilds the schema. Every row in the eleven tables is lost along the way.
            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // IF EXISTS lets b run even when some tables were never created. room_master_table
                // is not dropped here. The mCallbacks entries are called only after all drops have run.
                db.execSQL("DROP TABLE IF EXISTS `AreaUpdateLog`");
                db.execSQL("DROP TABLE IF EXISTS `AreaCenter`");
                db.execSQL("DROP TABLE IF EXISTS `AreaOffice`");
                db.execSQL("DROP TABLE IF EXISTS `AreaClass10`");
                db.execSQL("DROP TABLE IF EXISTS `AreaClass15`");
                db.execSQL("DROP TABLE IF EXISTS `AreaClass20`");
                db.execSQL("DROP TABLE IF EXISTS `AreaForecast`");
                db.execSQL("DROP TABLE IF EXISTS `AreaForecastCalsatro`");
                db.execSQL("DROP TABLE IF EXISTS `AreaForecastWeek`");
                db.execSQL("DROP TABLE IF EXISTS `AreaForecastWeekRelation`");
                db.execSQL("DROP TABLE IF EXISTS `PointCalsatro`");
                // mCallbacks may be null, and then no callbacks run. The size is read once before the loop,
                // so entries appended during iteration are not visited.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            // On a brand-new file this is called after createAllTables, so the callbacks see the
            // empty tables and can fill them.
            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                // As in b, a null mCallbacks means no callbacks. Each entry's a is called in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // mDatabase is set before internalInitInvalidationTracker(db) and before the mCallbacks entries run, so it already refers to db
                // while they execute.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            // Room calls this before running migration steps. dropFtsSyncTriggers removes Room's
            // full-text sync triggers, and since none of the eleven tables is an FTS table,
            // createAllTables never creates such triggers.
            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Nothing needs rebuilding after a migration, because the schema declares no FTS
            // tables or views whose triggers would have to be restored.
            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            // g rebuilds the expected shape of every table from the same schema as the CREATE
            // statements in a, and compares it with the result of TableInfo.read for the same table name.
            // It stops at the first table that differs and returns false with an expected/found
            // message, so only that one table is reported. It returns true only when all eleven
            // match.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    final SupportSQLiteDatabase db) {
                // Each Column takes a name, a declared type, a not-null flag, a primary-key
                // position, a default value and a trailing flag. The key position is 0 for a
                // column outside the key and counts up from 1 in key order. Here id is the first
                // and only key column, and time has position 0.
                final HashMap<String, TableInfo.Column> columnsAreaUpdateLog = new HashMap<String, TableInfo.Column>(2);
                columnsAreaUpdateLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsAreaUpdateLog.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
                // The expected foreign keys and indices are empty sets for every table. This
                // matches the CREATE statements, which declare neither.
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaUpdateLog = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaUpdateLog = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaUpdateLog = new TableInfo("AreaUpdateLog", columnsAreaUpdateLog, foreignKeysAreaUpdateLog, indicesAreaUpdateLog);
                final TableInfo existingAreaUpdateLog = TableInfo.read(db, "AreaUpdateLog");
                // When the check fails, the message gives the table and its model class, then the
                // expected info followed by the found info. For example, a live AreaUpdateLog
                // whose time column allows NULL shows a different not-null flag for time under
                // Found.
                if (!infoAreaUpdateLog.equals(existingAreaUpdateLog)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaUpdateLog(jp.valvolix.weathernow.jma.model.AreaUpdateLog).\n"
                            + " Expected:\n" + infoAreaUpdateLog + "\n"
                            + " Found:\n" + existingAreaUpdateLog);
                }
                final HashMap<String, TableInfo.Column> columnsAreaCenter = new HashMap<String, TableInfo.Column>(3);
                columnsAreaCenter.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
                columnsAreaCenter.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsAreaCenter.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaCenter = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaCenter = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaCenter = new TableInfo("AreaCenter", columnsAreaCenter, foreignKeysAreaCenter, indicesAreaCenter);
                final TableInfo existingAreaCenter = TableInfo.read(db, "AreaCenter");
                if (!infoAreaCenter.equals(existingAreaCenter)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaCenter(jp.valvolix.weathernow.jma.model.AreaCenter).\n"
                            + " Expected:\n" + infoAreaCenter + "\n"
                            + " Found:\n" + existingAreaCenter);
                }
                final HashMap<String, TableInfo.Column> columnsAreaOffice = new HashMap<String, TableInfo.Column>(4);
                columnsAreaOffice.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
                columnsAreaOffice.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsAreaOffice.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0, null, 1));
                columnsAreaOffice.put("parentCode", new TableInfo.Column("parentCode", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaOffice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaOffice = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaOffice = new TableInfo("AreaOffice", columnsAreaOffice, foreignKeysAreaOffice, indicesAreaOffice);
                final TableInfo existingAreaOffice = TableInfo.read(db, "AreaOffice");
                if (!infoAreaOffice.equals(existingAreaOffice)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaOffice(jp.valvolix.weathernow.jma.model.AreaOffice).\n"
                            + " Expected:\n" + infoAreaOffice + "\n"
                            + " Found:\n" + existingAreaOffice);
                }
                final HashMap<String, TableInfo.Column> columnsAreaClass10 = new HashMap<String, TableInfo.Column>(4);
                columnsAreaClass10.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
                columnsAreaClass10.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsAreaClass10.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0, null, 1));
                columnsAreaClass10.put("parentCode", new TableInfo.Column("parentCode", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaClass10 = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaClass10 = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaClass10 = new TableInfo("AreaClass10", columnsAreaClass10, foreignKeysAreaClass10, indicesAreaClass10);
                final TableInfo existingAreaClass10 = TableInfo.read(db, "AreaClass10");
                if (!infoAreaClass10.equals(existingAreaClass10)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaClass10(jp.valvolix.weathernow.jma.model.AreaClass10).\n"
                            + " Expected:\n" + infoAreaClass10 + "\n"
                            + " Found:\n" + existingAreaClass10);
                }
                final HashMap<String, TableInfo.Column> columnsAreaClass15 = new HashMap<String, TableInfo.Column>(4);
                columnsAreaClass15.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
                columnsAreaClass15.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsAreaClass15.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0, null, 1));
                columnsAreaClass15.put("parentCode", new TableInfo.Column("parentCode", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaClass15 = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaClass15 = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaClass15 = new TableInfo("AreaClass15", columnsAreaClass15, foreignKeysAreaClass15, indicesAreaClass15);
                final TableInfo existingAreaClass15 = TableInfo.read(db, "AreaClass15");
                if (!infoAreaClass15.equals(existingAreaClass15)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaClass15(jp.valvolix.weathernow.jma.model.AreaClass15).\n"
                            + " Expected:\n" + infoAreaClass15 + "\n"
                            + " Found:\n" + existingAreaClass15);
                }
                final HashMap<String, TableInfo.Column> columnsAreaClass20 = new HashMap<String, TableInfo.Column>(4);
                columnsAreaClass20.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
                columnsAreaClass20.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsAreaClass20.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0, null, 1));
                columnsAreaClass20.put("parentCode", new TableInfo.Column("parentCode", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaClass20 = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaClass20 = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaClass20 = new TableInfo("AreaClass20", columnsAreaClass20, foreignKeysAreaClass20, indicesAreaClass20);
                final TableInfo existingAreaClass20 = TableInfo.read(db, "AreaClass20");
                if (!infoAreaClass20.equals(existingAreaClass20)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaClass20(jp.valvolix.weathernow.jma.model.AreaClass20).\n"
                            + " Expected:\n" + infoAreaClass20 + "\n"
                            + " Found:\n" + existingAreaClass20);
                }
                final HashMap<String, TableInfo.Column> columnsAreaForecast = new HashMap<String, TableInfo.Column>(3);
                columnsAreaForecast.put("officeCode", new TableInfo.Column("officeCode", "TEXT", true, 1, null, 1));
                // Position 2 puts class10Code second in the composite key, after officeCode at
                // position 1. This matches PRIMARY KEY(`officeCode`, `class10Code`) in the CREATE
                // statement.
                columnsAreaForecast.put("class10Code", new TableInfo.Column("class10Code", "TEXT", true, 2, null, 1));
                // The false not-null flag here agrees with the CREATE statement, where class20Code
                // has no NOT NULL.
                columnsAreaForecast.put("class20Code", new TableInfo.Column("class20Code", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaForecast = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaForecast = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaForecast = new TableInfo("AreaForecast", columnsAreaForecast, foreignKeysAreaForecast, indicesAreaForecast);
                final TableInfo existingAreaForecast = TableInfo.read(db, "AreaForecast");
                if (!infoAreaForecast.equals(existingAreaForecast)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaForecast(jp.valvolix.weathernow.jma.model.AreaForecast).\n"
                            + " Expected:\n" + infoAreaForecast + "\n"
                            + " Found:\n" + existingAreaForecast);
                }
                final HashMap<String, TableInfo.Column> columnsAreaForecastCalsatro = new HashMap<String, TableInfo.Column>(4);
                columnsAreaForecastCalsatro.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsAreaForecastCalsatro.put("officeCode", new TableInfo.Column("officeCode", "TEXT", true, 0, null, 1));
                columnsAreaForecastCalsatro.put("class10Code", new TableInfo.Column("class10Code", "TEXT", true, 0, null, 1));
                columnsAreaForecastCalsatro.put("pointCalsatroCode", new TableInfo.Column("pointCalsatroCode", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaForecastCalsatro = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaForecastCalsatro = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaForecastCalsatro = new TableInfo("AreaForecastCalsatro", columnsAreaForecastCalsatro, foreignKeysAreaForecastCalsatro, indicesAreaForecastCalsatro);
                final TableInfo existingAreaForecastCalsatro = TableInfo.read(db, "AreaForecastCalsatro");
                if (!infoAreaForecastCalsatro.equals(existingAreaForecastCalsatro)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaForecastCalsatro(jp.valvolix.weathernow.jma.model.AreaForecastCalsatro).\n"
                            + " Expected:\n" + infoAreaForecastCalsatro + "\n"
                            + " Found:\n" + existingAreaForecastCalsatro);
                }
                final HashMap<String, TableInfo.Column> columnsAreaForecastWeek = new HashMap<String, TableInfo.Column>(5);
                columnsAreaForecastWeek.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsAreaForecastWeek.put("officeCode", new TableInfo.Column("officeCode", "TEXT", true, 0, null, 1));
                columnsAreaForecastWeek.put("srfCode", new TableInfo.Column("srfCode", "TEXT", true, 0, null, 1));
                columnsAreaForecastWeek.put("weekCode", new TableInfo.Column("weekCode", "TEXT", true, 0, null, 1));
                columnsAreaForecastWeek.put("pointCalsatroCode", new TableInfo.Column("pointCalsatroCode", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaForecastWeek = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaForecastWeek = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaForecastWeek = new TableInfo("AreaForecastWeek", columnsAreaForecastWeek, foreignKeysAreaForecastWeek, indicesAreaForecastWeek);
                final TableInfo existingAreaForecastWeek = TableInfo.read(db, "AreaForecastWeek");
                if (!infoAreaForecastWeek.equals(existingAreaForecastWeek)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaForecastWeek(jp.valvolix.weathernow.jma.model.AreaForecastWeek).\n"
                            + " Expected:\n" + infoAreaForecastWeek + "\n"
                            + " Found:\n" + existingAreaForecastWeek);
                }
                final HashMap<String, TableInfo.Column> columnsAreaForecastWeekRelation = new HashMap<String, TableInfo.Column>(4);
                columnsAreaForecastWeekRelation.put("class10Code", new TableInfo.Column("class10Code", "TEXT", true, 1, null, 1));
                columnsAreaForecastWeekRelation.put("weekCode0", new TableInfo.Column("weekCode0", "TEXT", true, 0, null, 1));
                // The not-null flags must follow the CREATE statement column by column: true for
                // weekCode0, false for weekCode1 and weekCode2.
                columnsAreaForecastWeekRelation.put("weekCode1", new TableInfo.Column("weekCode1", "TEXT", false, 0, null, 1));
                columnsAreaForecastWeekRelation.put("weekCode2", new TableInfo.Column("weekCode2", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysAreaForecastWeekRelation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesAreaForecastWeekRelation = new HashSet<TableInfo.Index>(0);
                final TableInfo infoAreaForecastWeekRelation = new TableInfo("AreaForecastWeekRelation", columnsAreaForecastWeekRelation, foreignKeysAreaForecastWeekRelation, indicesAreaForecastWeekRelation);
                final TableInfo existingAreaForecastWeekRelation = TableInfo.read(db, "AreaForecastWeekRelation");
                if (!infoAreaForecastWeekRelation.equals(existingAreaForecastWeekRelation)) {
                    return new RoomOpenHelper.ValidationResult(false, "AreaForecastWeekRelation(jp.valvolix.weathernow.jma.model.AreaForecastWeekRelation).\n"
                            + " Expected:\n" + infoAreaForecastWeekRelation + "\n"
                            + " Found:\n" + existingAreaForecastWeekRelation);
                }
                // The capacity of 18 only sizes the HashMap for the 18 columns put below. It has
                // no effect on the comparison.
                final HashMap<String, TableInfo.Column> columnsPointCalsatro = new HashMap<String, TableInfo.Column>(18);
                columnsPointCalsatro.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
                columnsPointCalsatro.put("class20Code", new TableInfo.Column("class20Code", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("elements", new TableInfo.Column("elements", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("nameKana", new TableInfo.Column("nameKana", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                columnsPointCalsatro.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                columnsPointCalsatro.put("altitude", new TableInfo.Column("altitude", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_temperature", new TableInfo.Column("feature_temperature", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_precipitation", new TableInfo.Column("feature_precipitation", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_wind", new TableInfo.Column("feature_wind", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_windDirection", new TableInfo.Column("feature_windDirection", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_sunDuration", new TableInfo.Column("feature_sunDuration", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_snow", new TableInfo.Column("feature_snow", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_humidity", new TableInfo.Column("feature_humidity", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_pressure", new TableInfo.Column("feature_pressure", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeysPointCalsatro = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indicesPointCalsatro = new HashSet<TableInfo.Index>(0);
                final TableInfo infoPointCalsatro = new TableInfo("PointCalsatro", columnsPointCalsatro, foreignKeysPointCalsatro, indicesPointCalsatro);
                final TableInfo existingPointCalsatro = TableInfo.read(db, "PointCalsatro");
                if (!infoPointCalsatro.equals(existingPointCalsatro)) {
                    return new RoomOpenHelper.ValidationResult(false, "PointCalsatro(jp.valvolix.weathernow.jma.model.PointCalsatro).\n"
                            + " Expected:\n" + infoPointCalsatro + "\n"
                            + " Found:\n" + existingPointCalsatro);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "68000dc775a4aed6966ff7dd37a8ae86", "ac1330e1557820ad0e3b8969f1ffaeb7");

        // The open callback built above is handed to the builder here. The helper that
        // configuration.sqliteOpenHelperFactory returns from _sqliteConfig is what this method gives back, with
        // openCallback attached.
        final SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        // configuration.name is the file name the Room builder was given. A null name gives an
        // in-memory database in the SQLite helper.
        configBuilder.name(configuration.name);
        configBuilder.callback(openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = configBuilder.build();
        // Creating the helper does not open the file. That happens on the first
        // getReadableDatabase or getWritableDatabase call, and that is when openCallback's create,
        // migrate, validate and open steps run.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Once the DAO exists, the first read returns it without locking. Otherwise the second null
     * check under synchronized(this) stops two threads that both saw null from each building an
     * AreaDaoImpl. The lock is this database object, the same one getAreaDao uses.
     */
    @Override
    public CalsatroDataSource getAreaInfoDao() {
        if (cachedAreaDao != null) {
            return cachedAreaDao;
        } else {
            synchronized(this) {
                if(cachedAreaDao == null) {
                    // The DAO is given this database instance; it is built here and reused by
                    // later calls.
                    cachedAreaDao = new AreaDaoImpl(this);
                }
                // Returning from inside the lock yields the field value that was just confirmed
                // non-null, whichever thread created it.
                return cachedAreaDao;
            }
        }
    }

    /**
     * Same pattern as getAreaInfoDao, here for a single JmaAreaWritableDao kept in cachedWritableDao.
     */
    @Override
    public JmaAreaWritableRepository getAreaDao() {
        if (cachedWritableDao != null) {
            return cachedWritableDao;
        } else {
            synchronized(this) {
                // This is the same second check as in getAreaInfoDao. Because both getters lock on
                // this, creating one DAO holds up the other getter's locked path until it
                // finishes.
                if(cachedWritableDao == null) {
                    cachedWritableDao = new JmaAreaWritableDao(this);
                }
                return cachedWritableDao;
            }
        }
    }

    /**
     * Empties every table in one transaction, as Room's generated databases do.
     */
    @Override
    public void clearAllTables() {
        // Room's assertNotMainThread throws on the main thread unless main-thread queries were
        // allowed, so this method has to be called from a background thread.
        super.assertNotMainThread();
        // Getting the writable database opens the file if needed. That can run the open helper's
        // create or migration steps before any DELETE.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction goes through the database object rather than _db directly, so Room's
            // own transaction handling applies. If a DELETE throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back every DELETE that ran before it.
            super.beginTransaction();
            // A DELETE without WHERE removes all rows, but it does not reset the AUTOINCREMENT
            // counters in sqlite_sequence. For example, if the highest AreaUpdateLog id was 57,
            // the next insert after a clear gets 58; the same holds for AreaForecastCalsatro and
            // AreaForecastWeek.
            _db.execSQL("DELETE FROM `AreaUpdateLog`");
            _db.execSQL("DELETE FROM `AreaCenter`");
            _db.execSQL("DELETE FROM `AreaOffice`");
            _db.execSQL("DELETE FROM `AreaClass10`");
            _db.execSQL("DELETE FROM `AreaClass15`");
            _db.execSQL("DELETE FROM `AreaClass20`");
            _db.execSQL("DELETE FROM `AreaForecast`");
            _db.execSQL("DELETE FROM `AreaForecastCalsatro`");
            _db.execSQL("DELETE FROM `AreaForecastWeek`");
            _db.execSQL("DELETE FROM `AreaForecastWeekRelation`");
            _db.execSQL("DELETE FROM `PointCalsatro`");
            // Success is marked only after all eleven DELETEs, so the rows disappear together or
            // not at all.
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits or rolls back. Once no transaction remains, Room's
            // endTransaction can make the invalidation tracker refresh, so observers of the
            // emptied tables are told.
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log back into the main file and waits for
            // readers, so the deleted pages are in the main file before VACUUM. The cursor from
            // query is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If this call sits inside an outer
            // transaction that is still open after endTransaction, the file is not compacted, and
            // only the DELETEs and the checkpoint take effect.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
