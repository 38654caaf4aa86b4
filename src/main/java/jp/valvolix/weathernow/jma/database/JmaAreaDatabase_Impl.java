package jp.valvolix.weathernow.jma.database;

import f.b.i_2;
import f.b.o;
import f.b.w.f_2;

import app.calsatro.dao.CalsatroDataSource;
import app.calsatro.dao.AreaDaoImpl;
import app.calsatro.dao.AreaDaoImpl2;
import app.calsatro.dao.JmaAreaWritableRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes the eleven area and point tables, checks their shape when the database opens, and
 * hands out one lazily created instance each of AreaDaoImpl and AreaDaoImpl2.
 */
public final class JmaAreaDatabase_Impl extends JmaAreaDatabase {

    public volatile CalsatroDataSource cachedAreaDao;

    public volatile JmaAreaWritableRepository cachedForecastDao;

    @Override
    public i_2 e() {
        // Both maps are empty, so no shadow tables and no views are declared. The eleven names
        // after them must list the same tables that a creates and b drops.
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewsMap = new HashMap<String, Set<String>>(0);
        return new i_2(this, shadowTablesMap, viewsMap, "AreaUpdateLog", "AreaCenter",
                "AreaOffice", "AreaClass10", "AreaClass15", "AreaClass20", "AreaForecast",
                "AreaForecastCalsatro", "AreaForecastWeek", "AreaForecastWeekRelation", "PointCalsatro");
    }

    @Override
    public f.c.a.c f(final f.b.c configuration) {
        final o openCallback = new o(configuration, new o.a(1) {
            @Override
            public void a(final f.c.a.b db) {
                // Every statement uses IF NOT EXISTS. Running a on a database that already holds
                // some of these tables leaves them and their rows untouched and only adds the
                // missing ones.
                db.u("CREATE TABLE IF NOT EXISTS `AreaUpdateLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` TEXT NOT NULL)");
                db.u("CREATE TABLE IF NOT EXISTS `AreaCenter` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.u("CREATE TABLE IF NOT EXISTS `AreaOffice` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `parentCode` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.u("CREATE TABLE IF NOT EXISTS `AreaClass10` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `parentCode` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.u("CREATE TABLE IF NOT EXISTS `AreaClass15` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `parentCode` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.u("CREATE TABLE IF NOT EXISTS `AreaClass20` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `parentCode` TEXT NOT NULL, PRIMARY KEY(`code`))");
                db.u("CREATE TABLE IF NOT EXISTS `AreaForecast` (`officeCode` TEXT NOT NULL, `class10Code` TEXT NOT NULL, `class20Code` TEXT, PRIMARY KEY(`officeCode`, `class10Code`))");
                // AreaUpdateLog, AreaForecastCalsatro and AreaForecastWeek use an AUTOINCREMENT id
                // as their only key, so repeated code combinations are stored as separate rows.
                // AreaForecast, AreaForecastWeekRelation and the code-keyed tables key on their
                // codes, so a plain INSERT of a second row with the same key is rejected.
                db.u("CREATE TABLE IF NOT EXISTS `AreaForecastCalsatro` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `officeCode` TEXT NOT NULL, `class10Code` TEXT NOT NULL, `pointCalsatroCode` TEXT NOT NULL)");
                db.u("CREATE TABLE IF NOT EXISTS `AreaForecastWeek` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `officeCode` TEXT NOT NULL, `srfCode` TEXT NOT NULL, `weekCode` TEXT NOT NULL, `pointCalsatroCode` TEXT NOT NULL)");
                db.u("CREATE TABLE IF NOT EXISTS `AreaForecastWeekRelation` (`class10Code` TEXT NOT NULL, `weekCode0` TEXT NOT NULL, `weekCode1` TEXT, `weekCode2` TEXT, PRIMARY KEY(`class10Code`))");
                db.u("CREATE TABLE IF NOT EXISTS `PointCalsatro` (`code` TEXT NOT NULL, `class20Code` TEXT NOT NULL, `type` TEXT NOT NULL, `elements` TEXT NOT NULL, `name` TEXT NOT NULL, `nameKana` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` INTEGER NOT NULL, `feature_temperature` INTEGER NOT NULL, `feature_precipitation` INTEGER NOT NULL, `feature_wind` INTEGER NOT NULL, `feature_windDirection` INTEGER NOT NULL, `feature_sunDuration` INTEGER NOT NULL, `feature_snow` INTEGER NOT NULL, `feature_humidity` INTEGER NOT NULL, `feature_pressure` INTEGER NOT NULL, PRIMARY KEY(`code`))");
                db.u("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash literal is the same one passed as the first string argument to o at
                // the end of this callback. A schema edit must update both together, or the stored
                // value and that argument disagree. INSERT OR REPLACE on the fixed id keeps a
                // single row for that id, however often a runs.
                db.u("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '68000dc775a4aed6966ff7dd37a8ae86')");
            }

            @Override
            public void b(final f.c.a.b db) {
                // IF EXISTS lets b run even when some tables were never created. room_master_table
                // is not dropped here. The h entries are called only after all drops have run.
                db.u("DROP TABLE IF EXISTS `AreaUpdateLog`");
                db.u("DROP TABLE IF EXISTS `AreaCenter`");
                db.u("DROP TABLE IF EXISTS `AreaOffice`");
                db.u("DROP TABLE IF EXISTS `AreaClass10`");
                db.u("DROP TABLE IF EXISTS `AreaClass15`");
                db.u("DROP TABLE IF EXISTS `AreaClass20`");
                db.u("DROP TABLE IF EXISTS `AreaForecast`");
                db.u("DROP TABLE IF EXISTS `AreaForecastCalsatro`");
                db.u("DROP TABLE IF EXISTS `AreaForecastWeek`");
                db.u("DROP TABLE IF EXISTS `AreaForecastWeekRelation`");
                db.u("DROP TABLE IF EXISTS `PointCalsatro`");
                // h may be null, and then no callbacks run. The size is read once before the loop,
                // so entries appended during iteration are not visited.
                if (h != null) {
                    for (int _i = 0, _size = h.size(); _i < _size; _i++) {
                        h.get(_i).b(db);
                    }
                }
            }

            @Override
            public void c(final f.c.a.b db) {
                // As in b, a null h means no callbacks. Each entry's a is called in list order.
                if (h != null) {
                    for (int _i = 0, _size = h.size(); _i < _size; _i++) {
                        h.get(_i).a(db);
                    }
                }
            }

            @Override
            public void d(final f.c.a.b db) {
                // a_4 is set before p(db) and before the h entries run, so it already refers to db
                // while they execute.
                a_4 = db;
                p(db);
                if (h != null) {
                    for (int _i = 0, _size = h.size(); _i < _size; _i++) {
                        h.get(_i).c(db);
                    }
                }
            }

            @Override
            public void f(final f.c.a.b db) {
                f.b.w.c.a(db);
            }

            @Override
            public void e(final f.c.a.b db) {
            }

            // g rebuilds the expected shape of every table from the same schema as the CREATE
            // statements in a, and compares it with the result of f_2.a for the same table name.
            // It stops at the first table that differs and returns false with an expected/found
            // message, so only that one table is reported. It returns true only when all eleven
            // match.
            @Override
            public o.b g(
                    final f.c.a.b db) {
                // Each column entry mirrors its CREATE statement. The boolean is true exactly
                // where the column is NOT NULL. The integer after it is the column's position in
                // the primary key, or 0 when the column is not part of the key. A column added to
                // a CREATE statement needs a matching entry here, or the two no longer describe
                // the same table.
                final HashMap<String, f_2.a> columnsAreaUpdateLog = new HashMap<String, f_2.a>(2);
                columnsAreaUpdateLog.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
                columnsAreaUpdateLog.put("time", new f_2.a("time", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaUpdateLog = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaUpdateLog = new HashSet<f_2.d>(0);
                final f_2 infoAreaUpdateLog = new f_2("AreaUpdateLog", columnsAreaUpdateLog, foreignKeysAreaUpdateLog, indicesAreaUpdateLog);
                final f_2 existingAreaUpdateLog = f_2.a(db, "AreaUpdateLog");
                if (!infoAreaUpdateLog.equals(existingAreaUpdateLog)) {
                    return new o.b(false, "AreaUpdateLog(jp.valvolix.weathernow.jma.model.AreaUpdateLog).\n"
                            + " Expected:\n" + infoAreaUpdateLog + "\n"
                            + " Found:\n" + existingAreaUpdateLog);
                }
                final HashMap<String, f_2.a> columnsAreaCenter = new HashMap<String, f_2.a>(3);
                columnsAreaCenter.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
                columnsAreaCenter.put("name", new f_2.a("name", "TEXT", true, 0, null, 1));
                columnsAreaCenter.put("nameEn", new f_2.a("nameEn", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaCenter = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaCenter = new HashSet<f_2.d>(0);
                final f_2 infoAreaCenter = new f_2("AreaCenter", columnsAreaCenter, foreignKeysAreaCenter, indicesAreaCenter);
                final f_2 existingAreaCenter = f_2.a(db, "AreaCenter");
                if (!infoAreaCenter.equals(existingAreaCenter)) {
                    return new o.b(false, "AreaCenter(jp.valvolix.weathernow.jma.model.AreaCenter).\n"
                            + " Expected:\n" + infoAreaCenter + "\n"
                            + " Found:\n" + existingAreaCenter);
                }
                final HashMap<String, f_2.a> columnsAreaOffice = new HashMap<String, f_2.a>(4);
                columnsAreaOffice.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
                columnsAreaOffice.put("name", new f_2.a("name", "TEXT", true, 0, null, 1));
                columnsAreaOffice.put("nameEn", new f_2.a("nameEn", "TEXT", true, 0, null, 1));
                columnsAreaOffice.put("parentCode", new f_2.a("parentCode", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaOffice = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaOffice = new HashSet<f_2.d>(0);
                final f_2 infoAreaOffice = new f_2("AreaOffice", columnsAreaOffice, foreignKeysAreaOffice, indicesAreaOffice);
                final f_2 existingAreaOffice = f_2.a(db, "AreaOffice");
                if (!infoAreaOffice.equals(existingAreaOffice)) {
                    return new o.b(false, "AreaOffice(jp.valvolix.weathernow.jma.model.AreaOffice).\n"
                            + " Expected:\n" + infoAreaOffice + "\n"
                            + " Found:\n" + existingAreaOffice);
                }
                final HashMap<String, f_2.a> columnsAreaClass10 = new HashMap<String, f_2.a>(4);
                columnsAreaClass10.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
                columnsAreaClass10.put("name", new f_2.a("name", "TEXT", true, 0, null, 1));
                columnsAreaClass10.put("nameEn", new f_2.a("nameEn", "TEXT", true, 0, null, 1));
                columnsAreaClass10.put("parentCode", new f_2.a("parentCode", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaClass10 = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaClass10 = new HashSet<f_2.d>(0);
                final f_2 infoAreaClass10 = new f_2("AreaClass10", columnsAreaClass10, foreignKeysAreaClass10, indicesAreaClass10);
                final f_2 existingAreaClass10 = f_2.a(db, "AreaClass10");
                if (!infoAreaClass10.equals(existingAreaClass10)) {
                    return new o.b(false, "AreaClass10(jp.valvolix.weathernow.jma.model.AreaClass10).\n"
                            + " Expected:\n" + infoAreaClass10 + "\n"
                            + " Found:\n" + existingAreaClass10);
                }
                final HashMap<String, f_2.a> columnsAreaClass15 = new HashMap<String, f_2.a>(4);
                columnsAreaClass15.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
                columnsAreaClass15.put("name", new f_2.a("name", "TEXT", true, 0, null, 1));
                columnsAreaClass15.put("nameEn", new f_2.a("nameEn", "TEXT", true, 0, null, 1));
                columnsAreaClass15.put("parentCode", new f_2.a("parentCode", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaClass15 = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaClass15 = new HashSet<f_2.d>(0);
                final f_2 infoAreaClass15 = new f_2("AreaClass15", columnsAreaClass15, foreignKeysAreaClass15, indicesAreaClass15);
                final f_2 existingAreaClass15 = f_2.a(db, "AreaClass15");
                if (!infoAreaClass15.equals(existingAreaClass15)) {
                    return new o.b(false, "AreaClass15(jp.valvolix.weathernow.jma.model.AreaClass15).\n"
                            + " Expected:\n" + infoAreaClass15 + "\n"
                            + " Found:\n" + existingAreaClass15);
                }
                final HashMap<String, f_2.a> columnsAreaClass20 = new HashMap<String, f_2.a>(4);
                columnsAreaClass20.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
                columnsAreaClass20.put("name", new f_2.a("name", "TEXT", true, 0, null, 1));
                columnsAreaClass20.put("nameEn", new f_2.a("nameEn", "TEXT", true, 0, null, 1));
                columnsAreaClass20.put("parentCode", new f_2.a("parentCode", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaClass20 = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaClass20 = new HashSet<f_2.d>(0);
                final f_2 infoAreaClass20 = new f_2("AreaClass20", columnsAreaClass20, foreignKeysAreaClass20, indicesAreaClass20);
                final f_2 existingAreaClass20 = f_2.a(db, "AreaClass20");
                if (!infoAreaClass20.equals(existingAreaClass20)) {
                    return new o.b(false, "AreaClass20(jp.valvolix.weathernow.jma.model.AreaClass20).\n"
                            + " Expected:\n" + infoAreaClass20 + "\n"
                            + " Found:\n" + existingAreaClass20);
                }
                // AreaForecast has a composite key, so officeCode is key position 1 and
                // class10Code is position 2, matching the order in PRIMARY KEY(`officeCode`,
                // `class10Code`). class20Code is its only nullable column and so carries false.
                final HashMap<String, f_2.a> columnsAreaForecast = new HashMap<String, f_2.a>(3);
                columnsAreaForecast.put("officeCode", new f_2.a("officeCode", "TEXT", true, 1, null, 1));
                columnsAreaForecast.put("class10Code", new f_2.a("class10Code", "TEXT", true, 2, null, 1));
                columnsAreaForecast.put("class20Code", new f_2.a("class20Code", "TEXT", false, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaForecast = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaForecast = new HashSet<f_2.d>(0);
                final f_2 infoAreaForecast = new f_2("AreaForecast", columnsAreaForecast, foreignKeysAreaForecast, indicesAreaForecast);
                final f_2 existingAreaForecast = f_2.a(db, "AreaForecast");
                if (!infoAreaForecast.equals(existingAreaForecast)) {
                    return new o.b(false, "AreaForecast(jp.valvolix.weathernow.jma.model.AreaForecast).\n"
                            + " Expected:\n" + infoAreaForecast + "\n"
                            + " Found:\n" + existingAreaForecast);
                }
                final HashMap<String, f_2.a> columnsAreaForecastCalsatro = new HashMap<String, f_2.a>(4);
                columnsAreaForecastCalsatro.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
                columnsAreaForecastCalsatro.put("officeCode", new f_2.a("officeCode", "TEXT", true, 0, null, 1));
                columnsAreaForecastCalsatro.put("class10Code", new f_2.a("class10Code", "TEXT", true, 0, null, 1));
                columnsAreaForecastCalsatro.put("pointCalsatroCode", new f_2.a("pointCalsatroCode", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaForecastCalsatro = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaForecastCalsatro = new HashSet<f_2.d>(0);
                final f_2 infoAreaForecastCalsatro = new f_2("AreaForecastCalsatro", columnsAreaForecastCalsatro, foreignKeysAreaForecastCalsatro, indicesAreaForecastCalsatro);
                final f_2 existingAreaForecastCalsatro = f_2.a(db, "AreaForecastCalsatro");
                if (!infoAreaForecastCalsatro.equals(existingAreaForecastCalsatro)) {
                    return new o.b(false, "AreaForecastCalsatro(jp.valvolix.weathernow.jma.model.AreaForecastCalsatro).\n"
                            + " Expected:\n" + infoAreaForecastCalsatro + "\n"
                            + " Found:\n" + existingAreaForecastCalsatro);
                }
                final HashMap<String, f_2.a> columnsAreaForecastWeek = new HashMap<String, f_2.a>(5);
                columnsAreaForecastWeek.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
                columnsAreaForecastWeek.put("officeCode", new f_2.a("officeCode", "TEXT", true, 0, null, 1));
                columnsAreaForecastWeek.put("srfCode", new f_2.a("srfCode", "TEXT", true, 0, null, 1));
                columnsAreaForecastWeek.put("weekCode", new f_2.a("weekCode", "TEXT", true, 0, null, 1));
                columnsAreaForecastWeek.put("pointCalsatroCode", new f_2.a("pointCalsatroCode", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaForecastWeek = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaForecastWeek = new HashSet<f_2.d>(0);
                final f_2 infoAreaForecastWeek = new f_2("AreaForecastWeek", columnsAreaForecastWeek, foreignKeysAreaForecastWeek, indicesAreaForecastWeek);
                final f_2 existingAreaForecastWeek = f_2.a(db, "AreaForecastWeek");
                if (!infoAreaForecastWeek.equals(existingAreaForecastWeek)) {
                    return new o.b(false, "AreaForecastWeek(jp.valvolix.weathernow.jma.model.AreaForecastWeek).\n"
                            + " Expected:\n" + infoAreaForecastWeek + "\n"
                            + " Found:\n" + existingAreaForecastWeek);
                }
                // weekCode1 and weekCode2 are nullable in the CREATE statement, so only they carry
                // false. weekCode0 is required.
                final HashMap<String, f_2.a> columnsAreaForecastWeekRelation = new HashMap<String, f_2.a>(4);
                columnsAreaForecastWeekRelation.put("class10Code", new f_2.a("class10Code", "TEXT", true, 1, null, 1));
                columnsAreaForecastWeekRelation.put("weekCode0", new f_2.a("weekCode0", "TEXT", true, 0, null, 1));
                columnsAreaForecastWeekRelation.put("weekCode1", new f_2.a("weekCode1", "TEXT", false, 0, null, 1));
                columnsAreaForecastWeekRelation.put("weekCode2", new f_2.a("weekCode2", "TEXT", false, 0, null, 1));
                final HashSet<f_2.b> foreignKeysAreaForecastWeekRelation = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesAreaForecastWeekRelation = new HashSet<f_2.d>(0);
                final f_2 infoAreaForecastWeekRelation = new f_2("AreaForecastWeekRelation", columnsAreaForecastWeekRelation, foreignKeysAreaForecastWeekRelation, indicesAreaForecastWeekRelation);
                final f_2 existingAreaForecastWeekRelation = f_2.a(db, "AreaForecastWeekRelation");
                if (!infoAreaForecastWeekRelation.equals(existingAreaForecastWeekRelation)) {
                    return new o.b(false, "AreaForecastWeekRelation(jp.valvolix.weathernow.jma.model.AreaForecastWeekRelation).\n"
                            + " Expected:\n" + infoAreaForecastWeekRelation + "\n"
                            + " Found:\n" + existingAreaForecastWeekRelation);
                }
                // The capacity 18 equals the column count: ten plain columns plus eight feature_
                // columns. The other maps in g are likewise sized to their table's column count.
                final HashMap<String, f_2.a> columnsPointCalsatro = new HashMap<String, f_2.a>(18);
                columnsPointCalsatro.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
                columnsPointCalsatro.put("class20Code", new f_2.a("class20Code", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("type", new f_2.a("type", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("elements", new f_2.a("elements", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("name", new f_2.a("name", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("nameKana", new f_2.a("nameKana", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("nameEn", new f_2.a("nameEn", "TEXT", true, 0, null, 1));
                columnsPointCalsatro.put("latitude", new f_2.a("latitude", "REAL", true, 0, null, 1));
                columnsPointCalsatro.put("longitude", new f_2.a("longitude", "REAL", true, 0, null, 1));
                columnsPointCalsatro.put("altitude", new f_2.a("altitude", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_temperature", new f_2.a("feature_temperature", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_precipitation", new f_2.a("feature_precipitation", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_wind", new f_2.a("feature_wind", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_windDirection", new f_2.a("feature_windDirection", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_sunDuration", new f_2.a("feature_sunDuration", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_snow", new f_2.a("feature_snow", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_humidity", new f_2.a("feature_humidity", "INTEGER", true, 0, null, 1));
                columnsPointCalsatro.put("feature_pressure", new f_2.a("feature_pressure", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b> foreignKeysPointCalsatro = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> indicesPointCalsatro = new HashSet<f_2.d>(0);
                final f_2 infoPointCalsatro = new f_2("PointCalsatro", columnsPointCalsatro, foreignKeysPointCalsatro, indicesPointCalsatro);
                final f_2 existingPointCalsatro = f_2.a(db, "PointCalsatro");
                if (!infoPointCalsatro.equals(existingPointCalsatro)) {
                    return new o.b(false, "PointCalsatro(jp.valvolix.weathernow.jma.model.PointCalsatro).\n"
                            + " Expected:\n" + infoPointCalsatro + "\n"
                            + " Found:\n" + existingPointCalsatro);
                }
                return new o.b(true, null);
            }
        }, "68000dc775a4aed6966ff7dd37a8ae86", "ac1330e1557820ad0e3b8969f1ffaeb7");

        // The open callback built above is handed to the builder here. The helper that
        // configuration.a returns from _sqliteConfig is what this method gives back, with
        // openCallback attached.
        final f.c.a.c.b.a configBuilder = f.c.a.c.b.a(configuration.b);
        configBuilder.c(configuration.c);
        configBuilder.b(openCallback);
        final f.c.a.c.b _sqliteConfig = configBuilder.a();
        final f.c.a.c _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    /**
     * Lazily creates one AreaDaoImpl per database object. The field is volatile and is checked
     * again inside synchronized(this), so concurrent first calls still create a single instance,
     * and every caller sees it fully constructed. Both getters lock on this, so a first call to
     * one can briefly wait on a first call to the other.
     */
    @Override
    public CalsatroDataSource calsatroDataSource() {
        if (cachedAreaDao != null) {
            return cachedAreaDao;
        } else {
            synchronized(this) {
                if(cachedAreaDao == null) {
                    cachedAreaDao = new AreaDaoImpl(this);
                }
                return cachedAreaDao;
            }
        }
    }

    /**
     * Same pattern as calsatroDataSource, here for a single AreaDaoImpl2 kept in cachedForecastDao.
     */
    @Override
    public JmaAreaWritableRepository writableRepository() {
        if (cachedForecastDao != null) {
            return cachedForecastDao;
        } else {
            synchronized(this) {
                if(cachedForecastDao == null) {
                    cachedForecastDao = new AreaDaoImpl2(this);
                }
                return cachedForecastDao;
            }
        }
    }
}
