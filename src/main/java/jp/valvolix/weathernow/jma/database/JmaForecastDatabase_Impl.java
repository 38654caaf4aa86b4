package jp.valvolix.weathernow.jma.database;

import app.calsatro.dao.CalsatroDao;
import app.calsatro.dao.CalsatroRepository;
import app.calsatro.dao.WeatherForecastDao;
import app.calsatro.dao.WeatherForecastRepository;
import f.b.i_2;
import f.b.l_2;
import f.b.o;
import f.b.w.f_2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room-style database with seven tables. The schema is written in a(), checked column by column in
 * g(), and listed again in e(); all three must change together.
 */
public final class JmaForecastDatabase_Impl extends JmaForecastDatabase {

    /**
     * volatile is needed for the double-checked locking in getForecastDao. Without it, a thread
     * skipping the lock could see a reference to a half-built CalsatroDao.
     */
    public volatile CalsatroRepository forecastDao;

    public volatile WeatherForecastRepository forecastTimeDao;

    /**
     * The version passed here is 1, and f() constructs it that way.
     */
    class OpenHelperDelegate extends o.a {
        OpenHelperDelegate(int version) {
            super(version);
        }

        @Override // f.b.o.a
        public void a(f.c.a.b db) {
            // Every CREATE here must match the expected maps in g(). A column added or renamed in
            // one but not the other makes g() return false with a message naming the table.
            db.u("CREATE TABLE IF NOT EXISTS `CalsatroUpdateLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `time` TEXT NOT NULL)");
            db.u("CREATE TABLE IF NOT EXISTS `WeatherForecastUpdateLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `time` TEXT NOT NULL)");
            // The primary key is the pair (code, date). A second row for the same code and date
            // conflicts instead of being added. All measurement columns may hold NULL.
            db.u("CREATE TABLE IF NOT EXISTS `Calsatro` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `pressure` REAL, `normalPressure` REAL, `temperature` REAL, `humidity` REAL, `snow` REAL, `snow1h` REAL, `snow6h` REAL, `snow12h` REAL, `snow24h` REAL, `sun10m` REAL, `sun1h` REAL, `precipitation10m` REAL, `precipitation1h` REAL, `precipitation3h` REAL, `precipitation24h` REAL, `wind` REAL, `wind_direction` TEXT, PRIMARY KEY(`code`, `date`))");
            db.u("CREATE TABLE IF NOT EXISTS `WeatherForecastSrf` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `weatherCode` TEXT NOT NULL, `precipitationProbability0` INTEGER NOT NULL, `precipitationProbability1` INTEGER NOT NULL, `precipitationProbability2` INTEGER NOT NULL, `precipitationProbability3` INTEGER NOT NULL, PRIMARY KEY(`code`, `date`))");
            db.u("CREATE TABLE IF NOT EXISTS `WeatherForecastTemperature` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `min` REAL, `max` REAL, PRIMARY KEY(`code`, `date`))");
            db.u("CREATE TABLE IF NOT EXISTS `WeatherForecastWeek` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `weatherCode` TEXT NOT NULL, `precipitationProbability` INTEGER NOT NULL, PRIMARY KEY(`code`, `date`))");
            db.u("CREATE TABLE IF NOT EXISTS `WeatherForecastWeekTemperature` (`code` TEXT NOT NULL, `date` TEXT NOT NULL, `min` REAL, `max` REAL, PRIMARY KEY(`code`, `date`))");
            // The id is fixed at 42 and the insert uses OR REPLACE, so running this again
            // overwrites the one row instead of adding another.
            db.u("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // This hash literal is the same string passed first to the o constructor in f().
            // Changing one without the other leaves them unequal.
            db.u("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '35685b8779ebdfd7eb2cb2d048b720f0')");
        }

        @Override // f.b.o.a
        public void b(f.c.a.b db) {
            // Drops the seven data tables in the order they are created. room_master_table is not
            // dropped here.
            db.u("DROP TABLE IF EXISTS `CalsatroUpdateLog`");
            db.u("DROP TABLE IF EXISTS `WeatherForecastUpdateLog`");
            db.u("DROP TABLE IF EXISTS `Calsatro`");
            db.u("DROP TABLE IF EXISTS `WeatherForecastSrf`");
            db.u("DROP TABLE IF EXISTS `WeatherForecastTemperature`");
            db.u("DROP TABLE IF EXISTS `WeatherForecastWeek`");
            db.u("DROP TABLE IF EXISTS `WeatherForecastWeekTemperature`");
            // The callback loops run only when h is non-null. The size is read once before the
            // loop starts.
            if (JmaForecastDatabase_Impl.this.h != null) {
                int size = JmaForecastDatabase_Impl.this.h.size();
                for (int i = 0; i < size; i++) {
                    ((l_2.b) JmaForecastDatabase_Impl.this.h.get(i)).b(db);
                }
            }
        }

        @Override // f.b.o.a
        public void c(f.c.a.b db) {
            if (JmaForecastDatabase_Impl.this.h != null) {
                int size = JmaForecastDatabase_Impl.this.h.size();
                for (int i = 0; i < size; i++) {
                    ((l_2.b) JmaForecastDatabase_Impl.this.h.get(i)).a(db);
                }
            }
        }

        @Override // f.b.o.a
        public void d(f.c.a.b db) {
            // a_4 is assigned before p(db) and before the callbacks run.
            JmaForecastDatabase_Impl.this.a_4 = db;
            JmaForecastDatabase_Impl.this.p(db);
            if (JmaForecastDatabase_Impl.this.h != null) {
                int size = JmaForecastDatabase_Impl.this.h.size();
                for (int i = 0; i < size; i++) {
                    ((l_2.b) JmaForecastDatabase_Impl.this.h.get(i)).c(db);
                }
            }
        }

        @Override // f.b.o.a
        public void e(f.c.a.b db) {
        }

        @Override // f.b.o.a
        public void f(f.c.a.b db) {
            f.b.w.c.a(db);
        }

        @Override // f.b.o.a
        public o.b g(f.c.a.b db) {
            // The initial capacity equals the column count. The Calsatro map below uses 19: code,
            // date and 17 measurement columns.
            HashMap hashMap = new HashMap(3);
            // The fourth argument follows the primary-key position in the CREATE statements: 1 for
            // id or code, 2 for date, 0 for other columns. The third argument is true exactly
            // where the column is NOT NULL.
            hashMap.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
            hashMap.put("code", new f_2.a("code", "TEXT", true, 0, null, 1));
            hashMap.put("time", new f_2.a("time", "TEXT", true, 0, null, 1));
            f_2 expected = new f_2("CalsatroUpdateLog", hashMap, new HashSet(0), new HashSet(0));
            f_2 found = f_2.a(db, "CalsatroUpdateLog");
            // Checking stops at the first table that differs, so later tables are not examined.
            // The message names the table, its model class, and the expected and found
            // descriptions.
            if (!expected.equals(found)) {
                return new o.b(false, "CalsatroUpdateLog(jp.valvolix.weathernow.jma.model.CalsatroUpdateLog).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
            HashMap hashMap2 = new HashMap(3);
            hashMap2.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
            hashMap2.put("code", new f_2.a("code", "TEXT", true, 0, null, 1));
            hashMap2.put("time", new f_2.a("time", "TEXT", true, 0, null, 1));
            f_2 expected2 = new f_2("WeatherForecastUpdateLog", hashMap2, new HashSet(0), new HashSet(0));
            f_2 found2 = f_2.a(db, "WeatherForecastUpdateLog");
            if (!expected2.equals(found2)) {
                return new o.b(false, "WeatherForecastUpdateLog(jp.valvolix.weathernow.jma.model.WeatherForecastUpdateLog).\n Expected:\n" + expected2 + "\n Found:\n" + found2);
            }
            HashMap hashMap3 = new HashMap(19);
            hashMap3.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
            hashMap3.put("date", new f_2.a("date", "TEXT", true, 2, null, 1));
            hashMap3.put("pressure", new f_2.a("pressure", "REAL", false, 0, null, 1));
            hashMap3.put("normalPressure", new f_2.a("normalPressure", "REAL", false, 0, null, 1));
            hashMap3.put("temperature", new f_2.a("temperature", "REAL", false, 0, null, 1));
            hashMap3.put("humidity", new f_2.a("humidity", "REAL", false, 0, null, 1));
            hashMap3.put("snow", new f_2.a("snow", "REAL", false, 0, null, 1));
            hashMap3.put("snow1h", new f_2.a("snow1h", "REAL", false, 0, null, 1));
            hashMap3.put("snow6h", new f_2.a("snow6h", "REAL", false, 0, null, 1));
            hashMap3.put("snow12h", new f_2.a("snow12h", "REAL", false, 0, null, 1));
            hashMap3.put("snow24h", new f_2.a("snow24h", "REAL", false, 0, null, 1));
            hashMap3.put("sun10m", new f_2.a("sun10m", "REAL", false, 0, null, 1));
            hashMap3.put("sun1h", new f_2.a("sun1h", "REAL", false, 0, null, 1));
            hashMap3.put("precipitation10m", new f_2.a("precipitation10m", "REAL", false, 0, null, 1));
            hashMap3.put("precipitation1h", new f_2.a("precipitation1h", "REAL", false, 0, null, 1));
            hashMap3.put("precipitation3h", new f_2.a("precipitation3h", "REAL", false, 0, null, 1));
            hashMap3.put("precipitation24h", new f_2.a("precipitation24h", "REAL", false, 0, null, 1));
            hashMap3.put("wind", new f_2.a("wind", "REAL", false, 0, null, 1));
            hashMap3.put("wind_direction", new f_2.a("wind_direction", "TEXT", false, 0, null, 1));
            f_2 expected3 = new f_2("Calsatro", hashMap3, new HashSet(0), new HashSet(0));
            f_2 found3 = f_2.a(db, "Calsatro");
            if (!expected3.equals(found3)) {
                return new o.b(false, "Calsatro(jp.valvolix.weathernow.jma.model.Calsatro).\n Expected:\n" + expected3 + "\n Found:\n" + found3);
            }
            // 7 = code, date, weatherCode and the four precipitationProbability columns, all NOT
            // NULL.
            HashMap hashMap4 = new HashMap(7);
            hashMap4.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
            hashMap4.put("date", new f_2.a("date", "TEXT", true, 2, null, 1));
            hashMap4.put("weatherCode", new f_2.a("weatherCode", "TEXT", true, 0, null, 1));
            hashMap4.put("precipitationProbability0", new f_2.a("precipitationProbability0", "INTEGER", true, 0, null, 1));
            hashMap4.put("precipitationProbability1", new f_2.a("precipitationProbability1", "INTEGER", true, 0, null, 1));
            hashMap4.put("precipitationProbability2", new f_2.a("precipitationProbability2", "INTEGER", true, 0, null, 1));
            hashMap4.put("precipitationProbability3", new f_2.a("precipitationProbability3", "INTEGER", true, 0, null, 1));
            f_2 expected4 = new f_2("WeatherForecastSrf", hashMap4, new HashSet(0), new HashSet(0));
            f_2 found4 = f_2.a(db, "WeatherForecastSrf");
            if (!expected4.equals(found4)) {
                return new o.b(false, "WeatherForecastSrf(jp.valvolix.weathernow.jma.model.WeatherForecastSrf).\n Expected:\n" + expected4 + "\n Found:\n" + found4);
            }
            HashMap hashMap5 = new HashMap(4);
            hashMap5.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
            hashMap5.put("date", new f_2.a("date", "TEXT", true, 2, null, 1));
            hashMap5.put("min", new f_2.a("min", "REAL", false, 0, null, 1));
            hashMap5.put("max", new f_2.a("max", "REAL", false, 0, null, 1));
            f_2 expected5 = new f_2("WeatherForecastTemperature", hashMap5, new HashSet(0), new HashSet(0));
            f_2 found5 = f_2.a(db, "WeatherForecastTemperature");
            if (!expected5.equals(found5)) {
                return new o.b(false, "WeatherForecastTemperature(jp.valvolix.weathernow.jma.model.WeatherForecastTemperature).\n Expected:\n" + expected5 + "\n Found:\n" + found5);
            }
            HashMap hashMap6 = new HashMap(4);
            hashMap6.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
            hashMap6.put("date", new f_2.a("date", "TEXT", true, 2, null, 1));
            hashMap6.put("weatherCode", new f_2.a("weatherCode", "TEXT", true, 0, null, 1));
            hashMap6.put("precipitationProbability", new f_2.a("precipitationProbability", "INTEGER", true, 0, null, 1));
            f_2 expected6 = new f_2("WeatherForecastWeek", hashMap6, new HashSet(0), new HashSet(0));
            f_2 found6 = f_2.a(db, "WeatherForecastWeek");
            if (!expected6.equals(found6)) {
                return new o.b(false, "WeatherForecastWeek(jp.valvolix.weathernow.jma.model.WeatherForecastWeek).\n Expected:\n" + expected6 + "\n Found:\n" + found6);
            }
            HashMap hashMap7 = new HashMap(4);
            hashMap7.put("code", new f_2.a("code", "TEXT", true, 1, null, 1));
            hashMap7.put("date", new f_2.a("date", "TEXT", true, 2, null, 1));
            hashMap7.put("min", new f_2.a("min", "REAL", false, 0, null, 1));
            hashMap7.put("max", new f_2.a("max", "REAL", false, 0, null, 1));
            f_2 expected7 = new f_2("WeatherForecastWeekTemperature", hashMap7, new HashSet(0), new HashSet(0));
            f_2 found7 = f_2.a(db, "WeatherForecastWeekTemperature");
            if (!expected7.equals(found7)) {
                return new o.b(false, "WeatherForecastWeekTemperature(jp.valvolix.weathernow.jma.model.WeatherForecastWeekTemperature).\n Expected:\n" + expected7 + "\n Found:\n" + found7);
            }
            // Reached only when all seven tables match.
            return new o.b(true, null);
        }
    }

    @Override // f.b.l_2
    public i_2 e() {
        // Names the same seven tables created in a(). A table left out here is missing from this
        // list even though it exists in the file.
        return new i_2(this, new HashMap(0), new HashMap(0), "CalsatroUpdateLog", "WeatherForecastUpdateLog", "Calsatro", "WeatherForecastSrf", "WeatherForecastTemperature", "WeatherForecastWeek", "WeatherForecastWeekTemperature");
    }

    @Override // f.b.l_2
    public f.c.a.c f(f.b.c configuration) {
        // The first hash must equal the value inserted into room_master_table in a().
        o openHelper = new o(configuration, new OpenHelperDelegate(1), "35685b8779ebdfd7eb2cb2d048b720f0", "c8bd70b50f397bc82a5d62ebb4644856");
        f.c.a.c.b.a configBuilder = f.c.a.c.b.a(configuration.b);
        // Both values come from the supplied configuration and are applied to the builder before
        // the open helper is attached.
        configBuilder.c(configuration.c);
        configBuilder.b(openHelper);
        return configuration.a.a(configBuilder.a());
    }

    @Override // jp.valvolix.weathernow.jma.database.JmaForecastDatabase
    public CalsatroRepository getForecastDao() {
        CalsatroRepository calsatroRepository;
        if (this.forecastDao != null) {
            return this.forecastDao;
        }
        // Locks on this, the same monitor getForecastTimeDao uses, so the first calls of the two
        // accessors wait on each other.
        synchronized (this) {
            if (this.forecastDao == null) {
                this.forecastDao = new CalsatroDao(this);
            }
            // Read under the lock into a local, then returned after the lock is released.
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
            if (this.forecastTimeDao == null) {
                this.forecastTimeDao = new WeatherForecastDao(this);
            }
            weatherForecastRepository = this.forecastTimeDao;
        }
        return weatherForecastRepository;
    }
}
