/*
 * Opens and maintains the Room database that holds the single table selected_location, and hands
 * out one shared LocationDao. createOpenHelper connects OpenHelperDelegate to the SQLite open
 * helper, so creating, opening, migrating and validating the file all run through the delegate,
 * and mCallbacks hear about each stage. createInvalidationTracker watches selected_location so
 * that observers learn of writes. clearAllTables empties the table inside a transaction.
 */
package jp.valvolix.weathernow.location.database;

import app.location.repository.LocationDao;
import app.location.repository.LocationRepository;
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

/**
 * Single-table database of the selected locations. The selected_location schema in
 * createAllTables must match the expected map in onValidateSchema and the name listed in
 * createInvalidationTracker.
 */
public final class LocationDatabase_Impl extends LocationDatabase {

    /**
     * volatile is needed for the double-checked locking in getLocationDao.
     */
    public volatile LocationRepository locationDao;

    /**
     * Version 1 delegate that RoomOpenHelper calls while the file is created, opened or migrated;
     * each hook that loops over mCallbacks skips that step when no callbacks were registered.
     */
    class OpenHelperDelegate extends RoomOpenHelper.Delegate {
        OpenHelperDelegate(int version) {
            super(version);
        }

        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
            // IF NOT EXISTS leaves an existing table alone; the four columns, with their types,
            // NOT NULL settings and key, must equal the expected map in onValidateSchema.
            db.execSQL("CREATE TABLE IF NOT EXISTS `selected_location` (`id` INTEGER NOT NULL, `calsatroCode` TEXT NOT NULL, `reloadCalsatroDuration` INTEGER NOT NULL, `reloadForecastDuration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // This hash literal (the MD5 of the create statement above) is the same string passed
            // to the RoomOpenHelper constructor in createOpenHelper.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '87a40d185380bc199f475405eb9de93c')");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase db) {
            // Callbacks hear onDestructiveMigration only after the table is dropped, so they see
            // the emptied file.
            db.execSQL("DROP TABLE IF EXISTS `selected_location`");
            if (LocationDatabase_Impl.this.mCallbacks != null) {
                int size = LocationDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) LocationDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                }
            }
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            if (LocationDatabase_Impl.this.mCallbacks != null) {
                int size = LocationDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) LocationDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // mDatabase is set before the invalidation tracker is initialised and before any
            // callback runs, so both work on the file that was just opened.
            LocationDatabase_Impl.this.mDatabase = db;
            LocationDatabase_Impl.this.internalInitInvalidationTracker(db);
            if (LocationDatabase_Impl.this.mCallbacks != null) {
                int size = LocationDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) LocationDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                }
            }
        }

        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
        }

        @Override
        public void onPreMigrate(SupportSQLiteDatabase db) {
            // Removes Room's FTS content-sync triggers before a migration; the schema created here
            // declares no FTS table.
            DBUtil.dropFtsSyncTriggers(db);
        }

        @Override
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            HashMap hashMap = new HashMap(4);
            // id is the only key column (position 1); every column is NOT NULL.
            hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            hashMap.put("calsatroCode", new TableInfo.Column("calsatroCode", "TEXT", true, 0, null, 1));
            hashMap.put("reloadCalsatroDuration", new TableInfo.Column("reloadCalsatroDuration", "INTEGER", true, 0, null, 1));
            hashMap.put("reloadForecastDuration", new TableInfo.Column("reloadForecastDuration", "INTEGER", true, 0, null, 1));
            TableInfo expected = new TableInfo("selected_location", hashMap, new HashSet(0), new HashSet(0));
            TableInfo found = TableInfo.read(db, "selected_location");
            // TableInfo equality compares the column map together with the empty foreign-key and
            // index sets, so a changed type, nullability or key position fails validation.
            if (expected.equals(found)) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
            // A false result carries both schemas as text, and Room stops with an error instead of
            // opening a database whose table differs.
            return new RoomOpenHelper.ValidationResult(false, "selected_location(app.location.model.SelectedLocation).\n Expected:\n" + expected + "\n Found:\n" + found);
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The hash must match the value inserted in createAllTables; it also serves as the legacy
        // hash. The delegate is built with version 1.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new OpenHelperDelegate(1), "87a40d185380bc199f475405eb9de93c", "87a40d185380bc199f475405eb9de93c");
        // The factory builds the platform helper with the file name from the configuration and
        // openHelper as its callback; that callback is how the delegate's hooks get called.
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        configBuilder.name(configuration.name);
        configBuilder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps declare no shadow tables and no views, so only writes to
        // selected_location notify observers.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "selected_location");
    }

    @Override
    public LocationRepository getLocationDao() {
        LocationRepository locationRepository;
        // Once the DAO exists, this fast path returns it without taking the lock; the check is
        // repeated inside the lock so that two threads racing on first use still create only one
        // LocationDao.
        if (this.locationDao != null) {
            return this.locationDao;
        }
        synchronized (this) {
            if (this.locationDao == null) {
                this.locationDao = new LocationDao(this);
            }
            locationRepository = this.locationDao;
        }
        return locationRepository;
    }

    /**
     * Empties every table in one transaction, as Room's generated databases do.
     */
    @Override
    public void clearAllTables() {
        // Room throws here when this is called on the main thread, unless main-thread queries were
        // allowed, because the DELETE and the VACUUM below touch the disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `selected_location`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction even when the DELETE throws, then runs a full
            // WAL checkpoint so that the deletion reaches the main database file.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
