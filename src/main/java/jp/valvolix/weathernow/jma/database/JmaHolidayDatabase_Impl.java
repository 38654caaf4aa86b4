/*
 * Implements the Room database for holidays: one Holiday table with an autoincrement id and
 * non-null type and date text, plus a HolidayRepository built on first request. Room opens the
 * file through createOpenHelper, whose RoomOpenHelper drives the nested delegate to create, drop,
 * validate and open the schema. onOpen stores the handle and starts the invalidation tracker that
 * watches Holiday. clearAllTables empties Holiday in one transaction, then checkpoints and vacuums
 * the file.
 */
package jp.valvolix.weathernow.jma.database;

import app.calsatro.dao.HolidayDao;
import app.calsatro.dao.HolidayRepository;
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

public final class JmaHolidayDatabase_Impl extends JmaHolidayDatabase {

    /**
     * Cached repository, written once under the lock in getHolidayDao; volatile so the unlocked
     * read sees a fully built object.
     */
    public volatile HolidayRepository holidayDao;

    class OpenHelperDelegate extends RoomOpenHelper.Delegate {
        OpenHelperDelegate(int version) {
            super(version);
        }

        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
            // Holiday has no composite key: id is the only key, so two rows may share the same
            // type and date.
            db.execSQL("CREATE TABLE IF NOT EXISTS `Holiday` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `date` TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE keeps a single master row at id 42; the hash matches the first
            // string passed to RoomOpenHelper in createOpenHelper.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '18e1a46d328d84cdca4ca650ecc5a2ed')");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `Holiday`");
            // The drop always runs; the callbacks run only when mCallbacks is non-null.
            if (JmaHolidayDatabase_Impl.this.mCallbacks != null) {
                int size = JmaHolidayDatabase_Impl.this.mCallbacks.size();
                int i = 0;
                while (i < size) {
                    ((RoomDatabase.Callback) JmaHolidayDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    i++;
                }
            }
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            if (JmaHolidayDatabase_Impl.this.mCallbacks != null) {
                int size = JmaHolidayDatabase_Impl.this.mCallbacks.size();
                int i = 0;
                while (i < size) {
                    ((RoomDatabase.Callback) JmaHolidayDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    i++;
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // The handle and the tracker are set up before the onOpen callbacks run.
            JmaHolidayDatabase_Impl.this.mDatabase = db;
            JmaHolidayDatabase_Impl.this.internalInitInvalidationTracker(db);
            if (JmaHolidayDatabase_Impl.this.mCallbacks != null) {
                int size = JmaHolidayDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) JmaHolidayDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                }
            }
        }

        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
        }

        @Override
        public void onPreMigrate(SupportSQLiteDatabase db) {
            // Removes full-text-search sync triggers before migration steps run; Holiday is an
            // ordinary table.
            DBUtil.dropFtsSyncTriggers(db);
        }

        @Override
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            HashMap hashMap = new HashMap(3);
            // Only id is a key column (position 1); type and date have position 0 and are
            // not-null, matching the CREATE statement.
            hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            hashMap.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
            hashMap.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
            TableInfo expected = new TableInfo("Holiday", hashMap, new HashSet(0), new HashSet(0));
            TableInfo found = TableInfo.read(db, "Holiday");
            // With one table the check returns directly. A file whose date column allowed NULL
            // would differ, yielding false with both shapes in the message.
            if (expected.equals(found)) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
            return new RoomOpenHelper.ValidationResult(false, "Holiday(jp.valvolix.weathernow.jma.model.Holiday).\n Expected:\n" + expected + "\n Found:\n" + found);
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; the first hash equals the one createAllTables writes.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new OpenHelperDelegate(1), "18e1a46d328d84cdca4ca650ecc5a2ed", "333d2fbbd4519825bd5c07cdf39ca755");
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        configBuilder.name(configuration.name);
        configBuilder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only Holiday is tracked; room_master_table is not.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "Holiday");
    }

    @Override
    public HolidayRepository getHolidayDao() {
        HolidayRepository holidayRepository;
        // Fast path without locking once the repository exists.
        if (this.holidayDao != null) {
            return this.holidayDao;
        }
        synchronized (this) {
            // Re-checked under the lock in case another thread built the repository between the
            // first check and entering synchronized.
            if (this.holidayDao == null) {
                this.holidayDao = new HolidayDao(this);
            }
            holidayRepository = this.holidayDao;
        }
        return holidayRepository;
    }

    /**
     * Empties every table in one transaction, as Room's generated databases do.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // endTransaction rolls the delete back if it throws before setTransactionSuccessful.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Holiday`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped while an outer transaction is open, since SQLite rejects it there.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
