package jp.valvolix.weathernow.jma.database;

import app.calsatro.dao.HolidayDao;
import app.calsatro.dao.HolidayRepository;
import f.b.i_2;
import f.b.l_2;
import f.b.o;
import f.b.w.f_2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Single-table variant. The Holiday schema in a() must match the expected map in g() and the name
 * listed in e().
 */
public final class JmaHolidayDatabase_Impl extends JmaHolidayDatabase {

    /**
     * volatile is needed for the double-checked locking in getHolidayDao.
     */
    public volatile HolidayRepository holidayDao;

    class OpenHelperDelegate extends o.a {
        OpenHelperDelegate(int version) {
            super(version);
        }

        @Override
        public void a(f.c.a.b db) {
            // Only id is a key, so two rows with the same type and date are both accepted.
            db.u("CREATE TABLE IF NOT EXISTS `Holiday` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `date` TEXT NOT NULL)");
            db.u("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // This hash literal is the same string passed first to the o constructor in f().
            db.u("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '18e1a46d328d84cdca4ca650ecc5a2ed')");
        }

        @Override
        public void b(f.c.a.b db) {
            db.u("DROP TABLE IF EXISTS `Holiday`");
            // The drop always runs; the callbacks run only when h is non-null.
            if (JmaHolidayDatabase_Impl.this.h != null) {
                int size = JmaHolidayDatabase_Impl.this.h.size();
                int i = 0;
                while (i < size) {
                    ((l_2.b) JmaHolidayDatabase_Impl.this.h.get(i)).b(db);
                    i++;
                }
            }
        }

        @Override
        public void c(f.c.a.b db) {
            if (JmaHolidayDatabase_Impl.this.h != null) {
                int size = JmaHolidayDatabase_Impl.this.h.size();
                int i = 0;
                while (i < size) {
                    ((l_2.b) JmaHolidayDatabase_Impl.this.h.get(i)).a(db);
                    i++;
                }
            }
        }

        @Override
        public void d(f.c.a.b db) {
            JmaHolidayDatabase_Impl.this.a_4 = db;
            JmaHolidayDatabase_Impl.this.p(db);
            if (JmaHolidayDatabase_Impl.this.h != null) {
                int size = JmaHolidayDatabase_Impl.this.h.size();
                for (int i = 0; i < size; i++) {
                    ((l_2.b) JmaHolidayDatabase_Impl.this.h.get(i)).c(db);
                }
            }
        }

        @Override
        public void e(f.c.a.b db) {
        }

        @Override
        public void f(f.c.a.b db) {
            f.b.w.c.a(db);
        }

        @Override
        public o.b g(f.c.a.b db) {
            HashMap hashMap = new HashMap(3);
            // id is the only key column (position 1); type and date are NOT NULL with position 0.
            hashMap.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
            hashMap.put("type", new f_2.a("type", "TEXT", true, 0, null, 1));
            hashMap.put("date", new f_2.a("date", "TEXT", true, 0, null, 1));
            f_2 expected = new f_2("Holiday", hashMap, new HashSet(0), new HashSet(0));
            f_2 found = f_2.a(db, "Holiday");
            // With one table, this comparison alone decides the result.
            if (expected.equals(found)) {
                return new o.b(true, null);
            }
            return new o.b(false, "Holiday(jp.valvolix.weathernow.jma.model.Holiday).\n Expected:\n" + expected + "\n Found:\n" + found);
        }
    }

    @Override
    public f.c.a.c f(f.b.c configuration) {
        // The first hash must match the value inserted in a(). The delegate is built with version
        // 1.
        o openHelper = new o(configuration, new OpenHelperDelegate(1), "18e1a46d328d84cdca4ca650ecc5a2ed", "333d2fbbd4519825bd5c07cdf39ca755");
        f.c.a.c.b.a configBuilder = f.c.a.c.b.a(configuration.b);
        configBuilder.c(configuration.c);
        configBuilder.b(openHelper);
        return configuration.a.a(configBuilder.a());
    }

    @Override
    public i_2 e() {
        return new i_2(this, new HashMap(0), new HashMap(0), "Holiday");
    }

    @Override
    public HolidayRepository getHolidayDao() {
        HolidayRepository holidayRepository;
        if (this.holidayDao != null) {
            return this.holidayDao;
        }
        synchronized (this) {
            if (this.holidayDao == null) {
                this.holidayDao = new HolidayDao(this);
            }
            holidayRepository = this.holidayDao;
        }
        return holidayRepository;
    }
}
